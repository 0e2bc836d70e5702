package com.cisco.aesop.mediamaster;

import com.cisco.aesop.mediamaster.parameters.MMParameters;
import com.cisco.aesop.mediamaster.parameters.MediaParameters;
import com.cisco.aesop.mediamaster.utils.NumberStringConversionUtils;

/*
 * Holds the applet parameters for the source (playback) and target (recording) media.
 */
public class AppletParameters implements MMParameters
{
    String uiType          = null;
    String profileId       = null;
    String primaryExtension= null;
    String allowSaving     = null;
    String allowLoading    = null;

    /**
     * The URL, byte size, time size and device for each side are stored in these MediaParameters
     * objects. The MIME type and SLEV are stored in fields of this class.
     */
    MediaParameters source = null;
    MediaParameters target = null;

    String srcMIME   = null;
    String srcSLEV   = null;

    String tgtMIME   = null;
    String tgtSLEV   = null;

    public AppletParameters()
    {
        super();

        // Both objects are created here and never reassigned in this class, so the source and
        // target accessors delegate to them without a null check.
        source = new MediaParameters();
        target = new MediaParameters();
    }

    public String getProfileId()
    {
        return profileId;
    }

    public String getUIType()
    {
        return uiType;
    }

    public String getPrimaryExtension()
    {
        return primaryExtension;
    }

    public String getAllowLoading()
    {
        return allowLoading;
    }

    public String getAllowSaving()
    {
        return allowSaving;
    }

    public String getSourceURL()
    {
        return source.getParamUrl();
    }

    public String getSourceMIME()
    {
        return srcMIME;
    }

    public String getSourceBYTE()
    {
        return source.getParamByteSize();
    }

    public String getSourceTIME()
    {
        return source.getParamTimeSize();
    }

    public String getSourceSLEV()
    {
        return srcSLEV;
    }

    public String getSourceDEVICE()
    {
        return source.getParamDevice();
    }

    public MediaParameters getSourceParameters()
    {
        return source;
    }


    public String getTargetURL()
    {
        return target.getParamUrl();
    }

    public String getTargetMIME()
    {
        return tgtMIME;
    }

    public String getTargetBYTE()
    {
        return target.getParamByteSize();
    }

    public String getTargetTIME()
    {
        return target.getParamTimeSize();
    }

    /**
     * Only the target side has a minimum time; no source accessor pairs with this one.
     */
    public String getTargetMINTIME()
    {
        return target.getParamTimeMinSize();
    }

    public String getTargetSLEV()
    {
        return tgtSLEV;
    }

    public String getTargetDEVICE()
    {
        return target.getParamDevice();
    }

    public MediaParameters getTargetParameters()
    {
        return target;
    }



    public void setProfileId(String newProfileId)
    {
        this.profileId = newProfileId;
    }

    public void setUIType(String newUiType)
    {
        this.uiType = newUiType;
    }

    public void setPrimaryExtension(String newPrimaryExtension)
    {
        this.primaryExtension = newPrimaryExtension;
    }

    public void setAllowLoading(String newAllowLoading)
    {
        this.allowLoading = newAllowLoading;
    }

    public void setAllowSaving(String newAllowSaving)
    {
        this.allowSaving = newAllowSaving;
    }

    public void setSourceURL(String newSourceURL)
    {
        source.setParamUrl(newSourceURL);
    }

    public void setSourceMIME(String newSourceMIME)
    {
        this.srcMIME = newSourceMIME;
    }

    public void setSourceBYTE(String newSourceByte)
    {
        source.setParamByteSize(newSourceByte);
    }

    public void setSourceTIME(String newSourceTime)
    {
        source.setParamTimeSize(newSourceTime);
    }

    public void setSourceSLEV(String newSourceSlev)
    {
        this.srcSLEV = newSourceSlev;
    }

    public void setSourceDEVICE(String newSourceDevice)
    {
        source.setParamDevice(newSourceDevice);
    }

    public void setTargetURL(String newTargetURL)
    {
        target.setParamUrl(newTargetURL);
    }

    public void setTargetMIME(String newTargetMIME)
    {
        this.tgtMIME = newTargetMIME;
    }

    public void setTargetBYTE(String newTargetByte)
    {
        target.setParamByteSize(newTargetByte);
    }

    public void setTargetTIME(String newTargetTime)
    {
        target.setParamTimeSize(newTargetTime);
    }

    public void setTargetMINTIME(String newTargetMinTime)
    {
        target.setParamTimeMinSize(newTargetMinTime);
    }

    public void setTargetSLEV(String newTargetSLEV)
    {
        this.tgtSLEV = newTargetSLEV;
    }

    public void setTargetDEVICE(String newTargetDevice)
    {
        target.setParamDevice(newTargetDevice);
    }

    /**
     * Parses the supplied {@link String} that represents a number into
     * a <code>long</code> primitive.
     *
     * @param stringValue the String to be parsed as a long
     * @param defaultValue the default value of the long if not properly parsed.
     * @return the long value represented by the argument or the default value.
     */
    public long parseLong(String stringValue, long defaultValue)
    {
        return NumberStringConversionUtils.parseLong(stringValue, defaultValue);
    }

    /**
     * Parses the supplied {@link String} into a <code>boolean</code> primitive.
     * <br>
     * Accepted true values (case insensitive) are:
     * <code>true</code>, <code>yes</code> or <code>1</code>; any other
     * non-empty value is false.
     *
     * @param booleanString the String to be parsed as a boolean
     * @param defaultBoolean the value returned for a null or empty String.
     * @return the boolean value represented by the argument or the default value.
     */
    public boolean parseBoolean(String booleanString, boolean defaultBoolean)
    {
        // Stays false for every non-empty string other than the accepted words.
        boolean value = false;

        // The emptiness test runs before trimming. A blank string such as "  " therefore reaches
        // the else branch, trims to empty and gives false, not the default.
        if (booleanString == null || booleanString.length() <= 0)
        {
            value = defaultBoolean;
        }
        else
        {
            // Try to parse the argument
            booleanString = booleanString.toLowerCase().trim();

            if (booleanString.equals("true") || booleanString.equals("yes") || booleanString.equals("1"))
            {
                value = true;
            }
        }
        return value;
    }
}
