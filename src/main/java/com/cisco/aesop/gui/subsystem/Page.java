/*
 * Plain holder for a page's window title, page title, URL and breadcrumb, all filled by the
 * constructor.
 */
package com.cisco.aesop.gui.subsystem;

import com.cisco.taglib.ui.Breadcrumb;

public class Page
{

  public String windowTitle;
  public String pageTitle;
  public String url;
  public Breadcrumb breadcrumb;


  /**
   * Arguments come as window, breadcrumb, page title, URL.
   */
  public Page(String win, Breadcrumb bread, String page, String url)
  {
      this.windowTitle = win;
      this.pageTitle = page;
      this.url = url;
      this.breadcrumb = bread;
  }


}
