package com.cisco.aesop.gui.subsystem;

/**
 * This class holds toolbar buttons data
 */
public class ToolbarButton
{
    /**
     * The key is both the resource key for caption and tooltip and the item id in ButtonListTag.
     */
    private String key;
    /**
     * This can be an URL or a javascript method
     */
    private String link;
    private String image;
    private String imageKey;
    /** extra HTML to be inserted after the button */
 
    private String extraHTML;
    
    /**
     * Basic Constructor
     *
     * @param key      Used to get the text value of the StrutsResources
     * @param link       This can be either a link or a javascript method
     * @param image Url or name(to be prefixed with "/Common/Images/"); if null, the imageKey decides the image
     */
    public ToolbarButton(String key, String link, String image)
    {
        // Leaves imageKey null, so image should be given for ButtonListTag to find a picture.
        this(key, link, image, null);
    }

    /**
     * Constructor
     *
     * @param key      Used to get the text value of the StrutsResources
     * @param link       This can be either a link or a javascript method
     * @param image      Url or name(to be prefixed with "/Common/Images/"); if null, the imageKey decides the image
     * @param imageKey   Resource key of the image name, used when image is null
     */
    public ToolbarButton(String key, String link, String image, String imageKey)
    {
        this.key = key;
        this.link = link;
        this.image = image;
        this.imageKey = imageKey;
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
     * Getter for property link.
     * @return Value of property link.
     */
    public String getLink()
    {
        return this.link;
    }
    /**
     * Getter for property image.
     * @return Value of property image.
     */
    public String getImage()
    {
        return this.image;
    }
    /**
     * Getter for property imageKey.
     * @return Value of property imageKey.
     */
    public String getImageKey()
    {
        return this.imageKey;
    }

    /**
     * Printed verbatim after the button by ButtonListTag; null means nothing is written.
     */
    public void setExtraHTML(String extraHTML)
    {
        this.extraHTML = extraHTML;
    }
    
    public String getExtraHTML()
    {
        return extraHTML;
    }
}
