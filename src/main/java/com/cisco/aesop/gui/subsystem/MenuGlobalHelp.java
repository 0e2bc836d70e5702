package com.cisco.aesop.gui.subsystem;

public class MenuGlobalHelp extends MenuLinkItem
{

  public MenuGlobalHelp(String sortKey, String caption, String url)
  {
      super(sortKey, caption, url);
      // There are some default features that a Helpwindow should use
      setScrollbar(true);
      // Set after super, so these override any defaults from MenuLinkItem.
      setWidth(700);
      setHeight(700);
      setWindowName("popupHelpWind");
  }

}
