package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.taglib.ui.ToolbarItemTag;
import com.cisco.taglib.ui.ToolbarTag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * This class generates all buttons on a toolbar based on an array list.
 * All parameters are essential except scope.
 */
public class ButtonListTag
   extends TagSupport
{
   private String scope;
   private String name;
   private String property;

   /**
    * Creates a list of buttons based on the collection received
    *
    * @return EVAL_PAGE, always.
    * @throws JspException if a JSP exception has occurred
    */
   public int doStartTag()
      throws JspException
   {
      // Looks up a bean by name and optional property in the given scope, or in all scopes when
      // scope is null.
      ArrayList buttons =
          (ArrayList)RequestUtils.lookup(pageContext, name,
                                         property, scope);
      if(buttons == null)
         throw new JspException("Collection is null");


      // The toolbar is created here rather than taken from an enclosing tag, so this tag writes
      // the whole toolbar itself.
      ToolbarTag tb = new ToolbarTag();

      tb.setPageContext(pageContext);
      tb.setParent(this);
      tb.doStartTag();

      for(int i=0; i<buttons.size();i++)
      {
         // Every element must be a ToolbarButton, or the cast throws.
         ToolbarButton bt = (ToolbarButton) buttons.get(i);

         ToolbarItemTag titem =
             new ToolbarItemTag();
         titem.setPageContext(pageContext);
         titem.setParent(tb);
         // Unlike AddButtonTag, the id is the bare key with no toolbar prefix.
         titem.setId(bt.getKey());
         // A null image falls back to the resource named by imageKey, always under
         // /Common/Images/.
         if (bt.getImage() != null && bt.getImage().indexOf("/")!=-1)
         {
             titem.setImage
                 (((HttpServletRequest)pageContext.getRequest()).
                      getContextPath() +  bt.getImage());
         }
         else
         {
             titem.setImage
                 (((HttpServletRequest)pageContext.getRequest()).
                      getContextPath() + "/Common/Images/" +
                      (bt.getImage() != null ? bt.getImage() : PropertyUtils.getKeyValue(pageContext, bt.getImageKey())));
         }

         titem.setOnclick(bt.getLink());
         titem.setCaption(PropertyUtils.getKeyValue(pageContext, bt.getKey()));
         // if caption is null, the key is taken as value and placed
         // in the caption
         titem.setTooltip(PropertyUtils.getKeyValue(pageContext, bt.getKey()));
         // Each item is opened and closed at once; no body is evaluated.
         titem.doStartTag();
         titem.doEndTag();

         try
         {
             // Extra HTML goes out after the item closes and before the next button.
             if (bt.getExtraHTML() != null)
             {
                 pageContext.getOut().println(bt.getExtraHTML());
             }
         }
         catch (IOException e)
         {
             throw new JspException(e.getMessage());
         }
         

      }
   
      // Closes the toolbar after all items, even when the list is empty.
      tb.doEndTag();

      return EVAL_PAGE;
   }

   /**
    * Getting the list scope.
    * @return the scope at which to look for the button list.
    */
   public String getScope()
   {
      return (this.scope);
   }

   /**
    * Setting the list scope
    * @param scope The new scope
    */
   public void setScope(String scope)
   {
      this.scope = scope;
   }


   /**
    * Getter for property name.
    * @return Value of property name.
    */
   public String getName()
   {
      return this.name;
   }

   /**
    * Setter for property name.
    * @param name New value of property name.
    */
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Getter for property property.
    * @return Value of property property.
    */
   public String getProperty()
   {
      return this.property;
   }

   /**
    * Setter for property property.
    * @param property New value of property property.
    */
   public void setProperty(String property)
   {
      this.property = property;
   }
}
