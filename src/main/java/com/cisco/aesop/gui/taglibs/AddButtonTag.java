package com.cisco.aesop.gui.taglibs;

import com.cisco.taglib.ui.ToolbarItemTag;
import com.cisco.taglib.ui.ToolbarTag;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Implements a toolbar button whose link, image and caption are chosen by its key
 */
public class AddButtonTag extends TagSupport
{
    /**
     * Created in doStartTag and used again by doEndTag, so the two must run in that order on the
     * same instance.
     */
    private ToolbarItemTag  titem;

    /** the keyValue used to lookup the property from resource file and also
    * to set the name/id properties */
    private String key;
    private String m_link = null;
    private String m_src = null;
    private String m_srcKey = null;


    /**
     * Maps a fixed set of keys, matched without case, to a click handler, image and caption. The
     * key must be set, and the tag must sit inside a ToolbarTag.
     */
    public int doStartTag() throws JspException
    {
        int retVal;
        String buttonImg = "";
        String buttonLink = "";
        String buttonValue = "";

        // Each known key fixes its own script call, icon file name and caption resource key;
        // several keys share one caption.
        if (key.equalsIgnoreCase("adddlist"))
        {
            buttonLink = "javascript:OnAddDList();";
            buttonImg = "Group24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNADD");
        }
        else if (key.equalsIgnoreCase("adduser"))
        {
            buttonLink = "javascript:OnAddUser();";
            buttonImg = "User24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNADD");
        }
        else if (key.equalsIgnoreCase("importuser"))
        {
            buttonLink = "javascript:OnImportUser();";
            buttonImg = "User24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNIMPORT");
        }
        else if (key.equalsIgnoreCase("addmailbox"))
        {
            buttonLink = "javascript:OnAddMailbox();";
            buttonImg = "MailBox24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNADD");
        }
        else if (key.equalsIgnoreCase("addgroup"))
        {
            buttonLink = "javascript:OnAddGroup();";
            buttonImg = "Group24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNADD");
        }
        else if (key.equalsIgnoreCase("addmember"))
        {
            buttonLink = "javascript:OnAddMember();";
            buttonImg = "Plus24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_SUBSCRIBE");
        }
        else if (key.equalsIgnoreCase("addserver"))
        {
            buttonLink = "javascript:OnAddServer();";
            buttonImg = "Server24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNADD");
        }
        else if (key.equalsIgnoreCase("addtrigger"))
        {
            buttonLink = "javascript:OnAddTrigger();";
            buttonImg = "Plus24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNADD");
        }
        else if (key.equalsIgnoreCase("removemember"))
        {
            buttonLink = "javascript:OnRemoveMember();";
            buttonImg = "Minus24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_UNSUBSCRIBE");
        }
        else if (key.equalsIgnoreCase("delete"))
        {
            buttonLink = "javascript:OnDelete();";
            buttonImg = "Delete24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNDELETE");
        }
        else if (key.equalsIgnoreCase("find"))
        {
            buttonLink = "javascript:OnFind();";
            buttonImg = "Find24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNFIND");
        }
        else if (key.equalsIgnoreCase("save"))
        {
            buttonLink = "javascript:OnSave();";
            buttonImg = "Save24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNAPPLY");
        }
        else if (key.equalsIgnoreCase("refresh"))
        {
            buttonLink = "javascript:OnRefresh();";
            buttonImg = "Refresh24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNREFRESH");
        }        
        else if (key.equalsIgnoreCase("chooseephone"))
        {
            buttonLink = "javascript:OnSelectPhones();";
            buttonImg = "Phone24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"LBL_TLBBTNSELPHONES");
        }
        else if (key.equalsIgnoreCase("serviceactivate"))       
        {
            buttonLink = "javascript:OnServiceActivate();";
            buttonImg = "User24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext, "service.activate");
        }
        else if (key.equalsIgnoreCase("servicedeactivate"))
        {
            buttonLink = "javascript:OnServiceDeactivate();";
            buttonImg = "User24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext, "service.deactivate");
        }
        else if (key.equalsIgnoreCase("globalcancel"))
        {
            buttonLink = "javascript:OnGlobalCancel();";
            buttonImg = "Close24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"cancel");
        }
        else if (key.equalsIgnoreCase("upload"))
        {
            buttonLink = "javascript:OnUpload();";
            buttonImg = "Export24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext,"upload");
        }
        else if (key.equalsIgnoreCase("copyholidays"))
        {
            buttonLink = "javascript:OnCopy();";
            buttonImg = "Copy24.gif";
            buttonValue = PropertyUtils.getKeyValue(pageContext, "holiday.cptonextyear");
        }
        else
        {
            // An unknown key gets no link or image of its own; its caption is the resource for the
            // key itself.
            buttonValue = PropertyUtils.getKeyValue(pageContext, key);
        }

        // If the resource lookup returns null, the raw key is shown, e.g. "save".
        if (buttonValue == null)
        {
            buttonValue = key;
        }

        // Explicit attributes override the defaults above; srcKey is checked last, so it wins over
        // src.
        if (m_src != null)
        {
            buttonImg = m_src;
        }
        if (m_srcKey != null)
        {
            String srcKeyImg = PropertyUtils.getKeyValue(pageContext, m_srcKey);
            if (srcKeyImg != null)
            {
                buttonImg = srcKeyImg;
            }
        }

        if(m_link != null)
        {
            buttonLink = m_link;
        }

        // The enclosing toolbar supplies the id prefix, so this tag must be nested in one.
        ToolbarTag tb =
            (ToolbarTag)findAncestorWithClass(this, ToolbarTag.class);
        titem = new ToolbarItemTag();

        titem.setPageContext(pageContext);
        titem.setParent(this);
        // E.g. toolbar id "tb" and key "save" give "tb_save".
        titem.setId((tb.getId() + "_" + getKey()));
        // A name containing a slash or the platform separator is taken as a path under the context root. A
        // bare name gets /Common/Images/ in front, e.g. Find24.gif becomes the context path plus
        // /Common/Images/Find24.gif.
        if (buttonImg.indexOf('/') != -1 || buttonImg.indexOf(File.separator) != -1)
        {
            titem.setImage
                (((HttpServletRequest)pageContext.getRequest()).
                     getContextPath() + buttonImg);
        }
        else
        {
            titem.setImage
                (((HttpServletRequest)pageContext.getRequest()).
                     getContextPath() + "/Common/Images/" + buttonImg);
        }
        titem.setOnclick(buttonLink);
        titem.setCaption(buttonValue);
        // Caption and tooltip use the same text.
        titem.setTooltip(buttonValue);
        // The item's own start result is passed back to the JSP engine.
        retVal = titem.doStartTag();

        return (retVal);
    }


    /**
     * Ends the toolbar item created in doStartTag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public final int doEndTag() throws JspException
    {
        // Relies on titem from doStartTag; calling this first throws NullPointerException.
        return titem.doEndTag();
    }

    /**
     * Getter for property key.
     * @return Value of property key.
     */
    public String getKey()
    {
        return this.key;
    }

    /**
     * Setter for property key.
     * @param key New value of property key.
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * Getter for property link.
     * @return Value of property link.
     */
    public String getLink()
    {
       return this.m_link;
    }

    /**
    * Setter for property link.
    * @param m_link New value of property link.
    */
    public void setLink(String m_link)
    {
       this.m_link = m_link;
    }

    /**
     * Getter for property image source.
     * @return Value of image property src.
     */
    public String getSrc()
    {
       return this.m_src;
    }

   /**
    * Setter for property image source.
    * @param m_src New value of property src.
    */
   public void setSrc(String m_src)
   {
      this.m_src = m_src;
   }

   /**
    * Getter for property image source key.
    * @return Value of image property srckey.
    */
   public String getSrcKey()
   {
      return this.m_srcKey;
   }

   /**
    * Setter for property image source key.
    * @param m_srcKey New value of property srckey.
    */
   public void setSrcKey(String m_srcKey)
   {
      this.m_srcKey = m_srcKey;
   }

}
