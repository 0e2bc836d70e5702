/*
 * Holds a media description both as the raw strings it was set from and as parsed values. The
 * setters for URL, byte size, maximum and minimum time, and MaxSId each store the raw string and
 * parse it into a URL, long or int. Parsing goes through NumberStringConversionUtils with a
 * fallback default, MEDIA_NOT_DEFINED for the sizes and times and 0 for the index. Failures on
 * URL, size and time are logged, but the setter still completes. The getParam* methods return the
 * raw strings, while getDuration, getSize, getUrl and getMaxSId return the parsed forms; toString
 * renders both for logging.
 */
package com.cisco.aesop.mediamaster.parameters;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.utils.NumberStringConversionUtils;

import java.net.URL;

public class MediaParameters
{
    /**
     * Sentinel stored in mediaBytes, mediaMaxTime and mediaMinTime when their string yields the
     * fallback, and the value the setters test to decide whether to warn.
     */
    public static final long    MEDIA_NOT_DEFINED       = -1;
    public static final MMLog   _log                    = MMLog.Factory.getInstance();
    
    /**
     * Raw strings exactly as passed to the setters, returned by getParam* and printed by toString.
     */
    String paramUrl;
    String paramId;
    String paramDevice;
    String paramFormat;
    String paramByteSize;
    String paramTimeMaxSize;
    String paramTimeMinSize;
    String paramMaxSId;
   
    /**
     * Parsed values; until their setter runs they keep Java defaults (0 or null), not
     * MEDIA_NOT_DEFINED, so "never set" and "bad input" read differently.
     */
    long   mediaBytes;
    long   mediaMaxTime;
    long   mediaMinTime;
    int    mediaMaxIndex;
    URL    mediaUrl;

    public MediaParameters()
    {
        
    }

    public String
    getParamByteSize()
    {
        return paramByteSize;
    }

    public String
    getParamDevice()
    {
        return paramDevice;
    }
    
    public String
    getParamFormatDesc()
    {
        return paramFormat;
    }

    public String
    getParamId()
    {
        return paramId;
    }

    public String
    getParamMSId()
    {
        return paramMaxSId;
    }

    public String
    getParamTimeSize()
    {
        return paramTimeMaxSize;
    }

    public String
    getParamTimeMinSize()
    {
        return paramTimeMinSize;
    }

    public String
    getParamUrl()
    {
        return paramUrl;
    }
    
    public void
    setParamUrl( String paramUrl )
    {
        this.paramUrl   = paramUrl;
        // The default passed is null, so a null, blank or malformed string leaves mediaUrl null,
        // replacing any earlier URL, and logs an error.
        this.mediaUrl   = parseUrl( paramUrl, null );
        if( this.mediaUrl == null )
        {
            _log.error( getClass().getName() + "::setParamUrl() - " +
                "Bar URL String: " + this.paramUrl );
        }        
    }
    
    public void
    setParamId( String paramId )
    {
        this.paramId = paramId;
    }

    public void
    setParamByteSize( String paramByteSize )
    {
        this.paramByteSize  = paramByteSize;
        // For example "2048" gives 2048, while a string the utility can't parse yields -1 and a
        // warning.
        this.mediaBytes     = parseLong( paramByteSize, MEDIA_NOT_DEFINED );
        if ( this.mediaBytes == MEDIA_NOT_DEFINED )
        {
            _log.warn( getClass().getName() + "::setParamByteSize() - " +
                "Bad number value: " + this.paramByteSize );
        }
    }

    public void
    setParamDevice( String paramDevice )
    {
        this.paramDevice = paramDevice;
    }

    public void
    setParamFormatDesc( String paramFormatDesc )
    {
        this.paramFormat = paramFormatDesc;
    }
    
    public void
    setParamTimeSize( String paramTimeSize )
    {
        this.paramTimeMaxSize   = paramTimeSize;
        // This parsed value is what getDuration returns.
        this.mediaMaxTime       = parseLong( paramTimeSize, MEDIA_NOT_DEFINED );
        if ( this.mediaMaxTime == MEDIA_NOT_DEFINED )
        {
            _log.warn( getClass().getName() + "::setParamTimeSize() - " +
                "Bad number value: " + this.paramTimeMaxSize );
        }
    }

    public void
    setParamTimeMinSize( String paramTimeMinSize )
    {
        this.paramTimeMinSize   = paramTimeMinSize;
        this.mediaMinTime       = parseLong( paramTimeMinSize, MEDIA_NOT_DEFINED );
        if ( this.mediaMinTime == MEDIA_NOT_DEFINED )
        {
            _log.warn( getClass().getName() + "::setParamTimeMinSize() - " +
                "Bad number value: " + this.paramTimeMinSize );
        }
    }
    
    public void
    setParamMSId( String paramMaxSId )
    {
        this.paramMaxSId    = paramMaxSId;
        // Unlike the other numeric setters, a bad value silently becomes 0 with no warning.
        this.mediaMaxIndex  = parseInt( paramMaxSId, 0 );
    }

    /**
     * Returns -1 after a bad time string, or 0 if setParamTimeSize was never called.
     */
    public long
    getDuration()
    {
        return mediaMaxTime;
    }

    public long
    getMinimumDuration()
    {
        return mediaMinTime;
    }
    
    public long
    getSize()
    {
        return mediaBytes;
    }
    
    public String
    getId()
    {
        return getParamId();
    }
    
    public URL
    getUrl()
    {
        return mediaUrl;
    }
    
    public int
    getMaxSId()
    {
        return mediaMaxIndex;
    }

    // Wrap the number conversion utility to prevent NFE.
    //
    protected long
    parseLong( String str, long defaultVal )
    {
        return ( NumberStringConversionUtils.parseLong( str, defaultVal ) );
    }
    
    protected int
    parseInt( String str, int defaultVal )
    {
        return ( NumberStringConversionUtils.parseInt( str, defaultVal ) );
    }

    protected URL
    parseUrl( String str, URL defaultVal )
    {   
        URL result  = defaultVal;
        str         = ( ( str == null )     ? null : str.trim() );

        if ( str == null )
        {
            if ( _log.isDebugEnabled() )
            {
                _log.debug( getClass().getName() + "::parseUrl() - out - " +
                    "Missing String, Default returned: " + result );
            }
            return result;
        }
        else if ( str.length() <= 0 )
        {
            if ( _log.isDebugEnabled() )
            {
                _log.debug( getClass().getName() + "::parseUrl() - out - " +
                    "Empty String, Default returned: " + result );
            }
            return result;
        }

        try
        {
            // A string such as "host/a" with no protocol makes the URL constructor throw; the
            // catch keeps result at the default and logs it.
            result = new URL( str );
        }
        catch ( Exception e )
        {
            _log.warn( getClass().getName() + "::parseUrl() - Bad URL String: " + str + 
                ", Default returned: " + result, e );
        }
        
        return result;
    }

    public StringBuffer
    toString ( StringBuffer sb )
    {
        // A null buffer starts a new one; otherwise text is appended to the caller's buffer, and
        // that same buffer is returned.
        sb = ( ( sb == null ) ? new StringBuffer() : sb );
        
        sb.append( "ParameterByteSize     = " + paramByteSize );
        sb.append( "\nParameterDevice       = " + paramDevice );
        sb.append( "\nParameterId           = " + paramId );
        sb.append( "\nParameterFormatDesc   = " + paramFormat );
        sb.append( "\nParameterTimeSize     = " + paramTimeMaxSize );
        sb.append( "\nParameterTimeMinSize  = " + paramTimeMinSize );
        sb.append( "\nParameterUrl          = " + paramUrl );
        sb.append( "\nMediaUrl              = " + mediaUrl );
        sb.append( "\nMediaBytes            = " + mediaBytes );
        sb.append( "\nMediaMinTime          = " + mediaMinTime );
        sb.append( "\nMediaMaxTime          = " + mediaMaxTime );
        
        return sb;
    }

    public String
    toString()
    {
        // Renders into a fresh buffer through the overload above.
        String result = toString( null ).toString();
        
       return ( result );
    }
    
    /**
     * For Debug purposes - Print pertinent info in a serialized format.
     */
    public void
    print()
    {
        // Writes the whole multi-line dump as a single info-level log entry.
        _log.info( getClass().getName() + "print() - " + toString() );
    }

}
