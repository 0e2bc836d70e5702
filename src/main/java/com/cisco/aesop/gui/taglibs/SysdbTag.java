/*
 * Prints a single attribute at the end of the tag, loaded through CommonSysdbOperations from dir,
 * node and attr. The type attribute, compared case-insensitively, selects the loader: str, int32,
 * float64 or ipv4addr. Any failure, including an unsupported or missing type, prints onErrorValue,
 * or the default red error text, in place of the value.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SysdbTag extends BodyTagSupport
{
   private static final String defaultErrorValue = "<font color='#FF0000'>< Error reading value ></font>";

   private String dir, node, attr, onErrorValue, type;

   public void setDir(String dir)
   {
      this.dir = dir;
   }

   public void setNode(String node)
   {
      this.node = node;
   }

   public void setAttr(String attr)
   {
      this.attr = attr;
   }

   public void setOnErrorValue(String onErrorValue)
   {
      this.onErrorValue = onErrorValue;
   }

   public void setType(String type)
   {
      this.type = type;
   }

   public int doEndTag() throws JspException
   {
      JspWriter out = pageContext.getOut();

      try
      {
         try
         {
            // A null type throws NullPointerException here, which the catch below handles like any
            // other load error.
            if(type.equalsIgnoreCase("str"))
            {
               String str = CommonSysdbOperations.loadStringAttr(dir, node, attr);
               out.print(str);
            }
            else if(type.equalsIgnoreCase("int32"))
            {
               out.print(CommonSysdbOperations.loadIntAttr(dir, node, attr));
            }
            else if(type.equalsIgnoreCase("float64"))
            {
               out.print(CommonSysdbOperations.loadFloatAttr(dir, node, attr));
            }
            else if(type.equalsIgnoreCase("ipv4addr"))
            {
               String ipv4Addr = CommonSysdbOperations.loadIPV4AttrAsString(dir, node, attr);
               out.print(ipv4Addr);
            }
            else
            {
               // The exception is thrown inside the inner try, so it ends up as error text instead
               // of propagating to the page.
               throw new JspException("Type not supported");
            }
         }
            catch(Exception e)
         {
            // onErrorValue is written as raw markup.
            if(onErrorValue != null)
               out.print(onErrorValue);
            else
               out.print(defaultErrorValue);
         }
      }
         catch(IOException e)
      {
      }

      return EVAL_PAGE;
   }

   public void release()
   {
      // Clears every attribute before the instance is reused.
      dir = null;
      node = null;
      attr = null;
      onErrorValue = null;
      type = null;

      super.release();
   }

}
