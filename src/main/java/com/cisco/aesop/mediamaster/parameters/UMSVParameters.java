package com.cisco.aesop.mediamaster.parameters;

import java.net.URL;

/**
 * URL service parameters for UMSV requests.
 */
public class UMSVParameters extends 
    URLServiceParameters
{
    /*
     * Constants.
     */

    // Attributes that will be returned in each part of the
    // UMSV response body.
    public static final String  ATTRIBUTE_MESSAGE_ID            = "messageId";
    public static final String  ATTRIBUTE_OPCODE_ID             = "opCode";
    public static final String  ATTRIBUTE_PROFILE_ID            = "profileId";
    public static final String  ATTRIBUTE_STREAM_ID             = "streamId";
    public static final String  ATTRIBUTE_SERIALIZED_FMT_LIST_ID= "serializedFormats";

    // UMSV OpCodes.
    public static final String  OPCODE_GETAUDIO = "getAudio";
    public static final String  OPCODE_GETSTATS = "getStats";
    public static final String  OPCODE_PUTAUDIO = "putAudio";
    public static final String  OPCODE_GETCODEC = "getCodec";

    /*
     * Instance variables.
     */
    
    // The UMSV 'actionPath' is the service specified URI path. It is unique
    // per OpCode.
    String  actionPath;

    // The complete URL string is the service URL + the action URL.
    String  actionUrlString;

    // The action URL is the service URL + the action URL path.
    URL     actionUrl;

    // The number of expected parts in the UMSV response body.
    int     partCount;

    /*
     * Construction.
     */

    public UMSVParameters()
    {
        // The action path starts as null and partCount as -1.
        init();
    }

    /**
     * 
     * @param serviceUrlString
     *          
     * @param actionPath
     *
     */
    public UMSVParameters(
        final String    serviceUrlString,
        final String    actionPath )
    {
        super(serviceUrlString);
        
        // Runs after the superclass constructor and before actionPath is assigned, because init()
        // clears actionPath and any cached URL.
        init();
        
        this.actionPath = actionPath;
    }

    /**
     * 
     * @param serviceUrl
     *          
     * @param actionPath
     *
     */
    public UMSVParameters(
        final URL       serviceUrl,
        final String    actionPath )
    {
        super(serviceUrl);
        
        init();
        
        this.actionPath = actionPath;
    }

    /*
     * Constructor support methods.
     */
    
    protected void 
    init()
    {
        actionPath      = null;
        actionUrlString = null;
        actionUrl       = null;
        // Stays -1 until setPartCount() is called.
        partCount       = -1;
    }
    
    /**
     * Clone a copy of ourselves.
     * 
     * @return
     *      A clone copy of this object.
     */
    public Object
    clone()
    {
        // The copy starts from the service URL and action path, then the superclass step runs on
        // it, then the part count is copied. The cached action URL strings are not copied and are
        // rebuilt on first use.
        UMSVParameters  clone = new UMSVParameters( getServiceUrlString(), actionPath );

        super.clone( clone );
    
        clone.setPartCount( this.getPartCount() );
        
        return ( clone );
    }
    
    /**
     * Return the complete service URI string for the set OpCode.
     * 
     * @return
     *      The complete service URI string for the set OpCode.
     */
    public String
    getActionUrlString()
    {
        // Builds and caches the service URL string followed directly by the action path, with no
        // separator added. A service string ending in a slash needs a path without a leading one.
        // Returns null without an action path. Without a service URL nothing is cached, so a later
        // call tries again.
        String anurl    = null;
        
        // No service specified URL path.
        if( actionPath == null )
            return ( anurl );
        
        // Do we have an action URL string?
        if((actionPath != null) && (actionUrlString == null))
        {
            // No.
            String  aurli = getServiceUrlString();
            
            // There is a service URL?
            if(aurli != null)
            {
                // Yes, so combine it with the provided path.
                StringBuffer    sb = new StringBuffer();
                sb.append( aurli );
                sb.append( actionPath );
                
                actionUrlString = sb.toString();
            }
        }
        
        anurl = actionUrlString;
        
        return ( anurl );
    }
    
    public URL
    getActionUrl()
    {
        // Fills actionUrlString first if needed. A malformed string gives null, and since
        // actionUrl then stays null, the parse is retried on every call.
        if(actionUrlString == null)
            getActionUrlString();

        // No valid action URL string.
        if(actionUrlString == null)
            return ( null );

        if(actionUrl == null)
        {
            // No
            try 
            {
                actionUrl = new URL( actionUrlString );
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
                actionUrl = null;
            }
        }
            
        return ( actionUrl );
    }
    
    public int
    getPartCount()
    {
        return ( partCount );
    }
    
    public String
    getOpCode()
    {
        // A non-String value stored under this key makes the cast in getValue throw
        // ClassCastException. The same holds for the getters below.
        return ( getValue( ATTRIBUTE_OPCODE_ID ) );
    }

    public String
    getMessageId()
    {
        return ( getValue( ATTRIBUTE_MESSAGE_ID ) );
    }

    public String
    getProfileId()
    {
        return ( getValue( ATTRIBUTE_PROFILE_ID ) );
    }

    public String
    getStreamId()
    {
        return ( getValue( ATTRIBUTE_STREAM_ID ) );
    }

    public String 
    getSerializedFormats()
    {
        return ( getValue( ATTRIBUTE_SERIALIZED_FMT_LIST_ID ) );
    }


    public void
    setOpCode( 
        final String opcoden )
    {
        addAndSet( ATTRIBUTE_OPCODE_ID, opcoden );
    }

    public void
    setMessageId( 
        final String messageid )
    {
        addAndSet( ATTRIBUTE_MESSAGE_ID, messageid );
    }

    public void
    setProfileId( 
        final String profileid )
    {
        addAndSet( ATTRIBUTE_PROFILE_ID, profileid );
    }

    public void
    setStreamId( 
        final String streamid )
    {
        addAndSet( ATTRIBUTE_STREAM_ID, streamid );
    }

    public void
    setSerializedFormats( 
        final String fmts )
    {
        addAndSet( ATTRIBUTE_SERIALIZED_FMT_LIST_ID, fmts );
    }

    public void 
    setActionPath(
        String  actionPath )
    {
        this.actionPath = actionPath;
        // Clears both cached URLs so the next get rebuilds them from the new path.
        actionUrlString = null;
        actionUrl       = null;
    }

    public void 
    setPartCount(
        int    partCount )
    {
        this.partCount = partCount;
    }

    public void 
    setServiceUrl(
        URL serviceUrl )
    {
        super.setServiceUrl( serviceUrl );
        // Clears the caches so that an action URL built from the old service URL is not returned.
        actionUrl       = null;
        actionUrlString = null;
    }
    
    public void 
    setServiceUrlString(
        String  serviceUrlString )
    {
        super.setServiceUrlString( serviceUrlString );
        // Clears the caches for the same reason as setServiceUrl().
        actionUrl       = null;
        actionUrlString = null;
    }
    
    public String
    toString()
    {
        StringBuffer    stringb = null;
        String          result  = null;

        stringb = toString( stringb );
        result  = stringb.toString();

        return ( result );
    }
    
    public StringBuffer
    toString(
        StringBuffer  stringBuffer )
    {
        StringBuffer    target  = stringBuffer;

        if(target == null)
            target = new StringBuffer();
        
        target.append( "UMSVParameters [" );
        
        target              = super.toString( target );
        
        target.append( ", actionPath=" + this.actionPath );
        // Goes through getActionUrlString(), so printing can fill the cached action URL string.
        target.append( ", actionUrlString=" + getActionUrlString() );
        target.append( ", partCount=" + this.partCount );

        return ( target );
    }

}
