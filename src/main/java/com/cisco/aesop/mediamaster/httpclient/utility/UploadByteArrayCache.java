/*
 * Builds and sends an HTTP multipart POST that uploads the contents of a ByteArrayCache as a file
 * part, along with optional form parameters and request headers. Callers set the cache, the field
 * and file names, parameters, headers, an optional HttpState and the server URL. They then call
 * sendMultipartPostRequest, which builds the method through getMultipartPostMethod when needed and
 * hands it to sendRequest. Setting an https URL prepares a Protocol backed by
 * SelfSignedCertSSLProtocolSocketFactory, and the method is bound to it when built. The built
 * method is cached in mppm_, so settings changed after the first build do not reach it.
 */
package com.cisco.aesop.mediamaster.httpclient.utility;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.httpclient.ByteArrayCachePartSource;
import com.cisco.aesop.mediamaster.httpclient.protocol.SelfSignedCertSSLProtocolSocketFactory;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.protocol.Protocol;

public class UploadByteArrayCache {

//===========================================================================//
//         NON-PUBLIC FIELDS
//===========================================================================//

    ByteArrayCache                 bac_        = null;
    String                         fieldName_  = null;
    String                         filename_   = null;

    /**
     * Parameters and headers are held as ParamListEntry objects and are copied into the method
     * only when it is first built; an identical name/value pair is dropped on add.
     */
    List                           paramList_  = new ArrayList();
    List                           headrList_  = new ArrayList();

    URL                            serverURL_  = null;
    
    /**
     * Sum of the lengths of the method's parts, filled in by getMultipartPostMethod; it stays 0
     * until the method has been built, and getSize reports it.
     */
    long                           partsLength_  = 0;

    ByteArrayCachePartSource       bacPs_      = null;
    /**
     * Built once and then reused: later calls to getMultipartPostMethod return this same object.
     */
    MultipartPostMethod            mppm_       = null;
    
    /**
     * Optional; when set, it is given to each HttpClient created in sendRequest, so any cookies or
     * credentials it holds go with the request.
     */
    HttpState                      httpState_ = null;

    /**
     * Non-null only after setServerUrl was given an https URL; while null, the method keeps the
     * protocol handling it gets from its URL.
     */
    Protocol                       protocol_  = null;

    //===========================================================================//
//         NON-PUBLIC FIELDS
//===========================================================================//

    static final String            DEFAULT_FILENAME_VALUE = "bac-noname";
    /**
     * Connect timeout in milliseconds for the first attempt, 7500; each timed-out attempt adds
     * this much again, so the second attempt waits 15000.
     */
    static final long              DEFAULT_CONNECT_TIMEOUT = 15000 / 2;
    /**
     * Total attempts in sendRequest, counting the first; only a connect timeout leads to another
     * attempt.
     */
    static final int               DEFAULT_CONNECT_RETRY = 2;
    
//===========================================================================//
//         LOGGING HANDLES
//===========================================================================//
    
    static MMLog                   _log       = MMLog.Factory.getInstance();

//===========================================================================//
//
//         CONSTRUCTORS
//
//===========================================================================// 

    public UploadByteArrayCache() {
        this.partsLength_ = 0;
        this.httpState_ = null;
    }
    
    public UploadByteArrayCache( String fieldName, String filename, ByteArrayCache bac ) {
        // Runs the no-argument constructor first so its field resets happen before the names and
        // cache are stored.
        this();
        this.bac_ = bac;
        this.fieldName_ = fieldName;
        this.filename_ = filename;
    }
    
//===========================================================================//
//
//         PUBLIC METHODS
//
//===========================================================================// 
    
    public void addParameter( String name, String value ) {
        if( this.paramList_ == null ) {
            this.paramList_ = new ArrayList();
        }
        // Duplicates are found through ParamListEntry.equals, which matches on both name and
        // value, so the same name with a different value is added as a second entry; a null name
        // throws NullPointerException once the list holds any entry.
        ParamListEntry entry = new ParamListEntry( name, value );
        if( !this.paramList_.contains( entry ) ) {
            this.paramList_.add( entry );
            if( _log.isInfoEnabled() ) {
                _log.info( this.getClass().getName() + "::addParameter() - Added: " + name + ", " + value );
            }
        }
    }

    
    public void addRequestHeader( String name, String value ) {
        if( this.headrList_ == null ) {
            this.headrList_ = new ArrayList();
        }
        ParamListEntry entry = new ParamListEntry( name, value );
        if( !this.headrList_.contains( entry ) ) {
            this.headrList_.add( entry );
            if( _log.isInfoEnabled() ) {
                _log.info( this.getClass().getName() + "::addRequestHeader() - Added: " + name + ", " + value );
            }
        }
    }
    
    public ByteArrayCachePartSource getByteArrayCachePartSource() {
        return bacPs_;
    }
    
    /**
     * Returns the part lengths totalled when the method was built, or 0 if getMultipartPostMethod
     * has not yet succeeded.
     */
    public long getSize() {
        return partsLength_;
    }
    
//===========================================================================//
//
//         PUBLIC ACCESSOR METHODS
//
//===========================================================================// 

    public void setByteArrayCache( ByteArrayCache bac ) {
        bac_ = bac;
    }
    
    public void setFilename( String fname ) {
        filename_ = fname;
    }

    public void setHttpState( HttpState httpState ) {
        httpState_ = httpState;
    }
    
    public void setServerUrl( URL serverURL ) {
        serverURL_ = serverURL;
        // protocol_ is rebuilt for every non-null URL, which also clears it when the new URL is
        // not https; a null URL leaves the previous protocol_ in place.
        if( serverURL_ != null ) {
            updateProtocolSocketFactory( serverURL_ );
        }
    }
    
//===========================================================================//
//
//         MULTIPART POST
//
//===========================================================================// 
    
    public MultipartPostMethod getMultipartPostMethod() {
        if( _log.isInfoEnabled() ) {
            _log.info( this.getClass().getName() + "::getMultipartPostMethod() - Server URL: " + serverURL_ + ", Filename: " + filename_ );
        }
        // Once built, the method is returned unchanged, so later addParameter, addRequestHeader or
        // setter calls are not applied to it.
        if( this.mppm_ != null ) {
            return this.mppm_;
        }
        // Both the URL and the cache are required; if either is missing, null is returned and
        // nothing is cached, so a later call can try again.
        if( this.serverURL_ == null ) {
            _log.warn( this.getClass().getName() + "::getMultipartPostMethod() - out - Can't create a new MultipartPostMethod - Missing Server URL" );
            return null;
        }
        if( this.bac_ == null ) {
            _log.warn( this.getClass().getName() + "::getMultipartPostMethod() - out - Can't create a new MultipartPostMethod - Missing Audio Data Cache" );
            return null;
        }
        if( _log.isInfoEnabled() ) {
            _log.info( this.getClass().getName() + "::getMultipartPostMethod() - Bac.size(): " + bac_.size() );
        }
        String surl = this.serverURL_.toString();
        this.bacPs_ = new ByteArrayCachePartSource( this.filename_, this.bac_ ); 
        if( _log.isInfoEnabled() ) {
            _log.info( this.getClass().getName() + "::getMultipartPostMethod() - BacPs.getLength(): " + this.bacPs_.getLength() );
        }
        this.mppm_ = new MultipartPostMethod( surl );
        // For https URLs the method is bound to the self-signed-certificate protocol, keeping the
        // host from the URL and the port already in the method's host configuration.
        if( this.protocol_ != null ) {
            this.mppm_.getHostConfiguration().setHost( this.serverURL_.getHost(), this.mppm_.getHostConfiguration().getPort(), this.protocol_ );
        }
        
        if( this.headrList_ == null || this.headrList_.isEmpty() ) {
            // No Headers - ignore.
        } else {
            for( ParamListEntry entry : (List<ParamListEntry>) this.headrList_ ) {
                
                this.mppm_.addRequestHeader( entry.getName(), entry.getValue() );
            }
            if( _log.isInfoEnabled() ) {
                _log.info( this.getClass().getName() + "::getMultipartPostMethod() - Header.size(): " + this.headrList_.size() );
            }
        }
        
        if( this.paramList_ == null || this.paramList_.isEmpty() ) {
            // No Parameters - ignore.
        } else {
            for( ParamListEntry entry : (List<ParamListEntry>) this.paramList_ ) {
                this.mppm_.addParameter( entry.getName(), entry.getValue() );
            }
            if( _log.isInfoEnabled() ) {
                _log.info( this.getClass().getName() + "::getMultipartPostMethod() - Param.size(): " + this.paramList_.size() );
            }
        }
        
        // With no field name, the part source's file name is used and is stored in fieldName_.
        if( this.fieldName_ == null ) {
            this.fieldName_ = this.bacPs_.getFileName();
        }
        FilePart fp = new FilePart( this.fieldName_, this.bacPs_ );
        
        this.mppm_.addPart( fp );
        
        // Totals the length of each part for getSize; a part whose length is zero or less adds
        // nothing, and a part that throws is logged and skipped, so the total can fall short of
        // the real size.
        Part[] parts = this.mppm_.getParts();
        if( parts != null && parts.length > 0 ) {
            for( int i = 0; i < parts.length; i++ ) {
                try {
                    if( parts[i].length() > 0 ) {
                        this.partsLength_ += parts[i].length();
                    }
                } catch( Exception e ) {
                    _log.warn( this.getClass().getName() + "::getMultipartPostMethod() - Exception while computing length", e );
                }
            }
        } else {
            _log.warn( this.getClass().getName() + "::getMultipartPostMethod() - Can't get the request parts to calculate the length" );
        }
        
        _log.info( this.getClass().getName() + "::getMultipartPostMethod() - out - Created a new MultipartPostMethod" );
        
        return this.mppm_;
    }
    
    public boolean sendMultipartPostRequest() {
        // Builds the method on first use; a null after building means the URL or the cache was
        // missing.
        if( this.mppm_ == null ) {
            this.getMultipartPostMethod();
            if( this.mppm_ == null ) {
                _log.warn( this.getClass().getName() + "::sendMultipartPostRequest() - out - Can't send MultipartPostRequest - No Method created" );
                return false;
            }
        }
        
        // sendRequest returns 0 for HTTP 200, 1 for any other status and -1 when no response was
        // obtained; only 0 maps to true.
        int sendRes = this.sendRequest( this.mppm_ );
        
        boolean result = true;
        
        if( sendRes == 0 ) {
            // The method was sent successfully and the server responded with OK.
            _log.info( this.getClass().getName() + "::sendMultipartPostRequest() - out - Sent MultipartPostMethod - OK_RESPONSE" );
        } else if( sendRes > 0 ) {
            // The method was sent successfully but the server responded with an error.
            _log.warn( this.getClass().getName() + "::sendMultipartPostRequest() - out - Sent MultipartPostMethod - BAD_RESPONSE" );
            result = false;
        } else {
            // the method failed completely-no response.
            _log.error( this.getClass().getName() + "::sendMultipartPostRequest() - out - Error while sending MultipartPostMethod - EXCEPTION" );
            result = false;
        }
        
        return( result );
    }

    /**
     * Each attempt runs the method with a fresh HttpClient, and a new attempt follows only a
     * connect timeout, with a longer timeout. With the defaults, the first attempt waits 7500 ms;
     * if that times out, the second waits 15000 ms, and a second timeout ends the loop with -1.
     * Any status code ends the loop at once. Any other exception reaches the outer catch and gives
     * -1.
     */
    protected int sendRequest( MultipartPostMethod method ) {
        int result = 0;

        int statusCode = 0;
        
        long requestTime = 0;
        int maxTotalAttempts = DEFAULT_CONNECT_RETRY;
        int connectTimeout = (int) DEFAULT_CONNECT_TIMEOUT;
        
        try {
            while( maxTotalAttempts > 0 ) {
                HttpClient client = new HttpClient();
                if( _log.isInfoEnabled() ) {
                    _log.info( this.getClass().getName() + "::sendRequest() - Connect Timeout: " + connectTimeout );
                }
                client.setConnectionTimeout( connectTimeout );
                if( this.httpState_ != null ) {
                    client.setState( this.httpState_ );
                }
                try {
                    requestTime = System.currentTimeMillis();
    
                    // executeMethod returns the response status code, which is checked only
                    // against 200.
                    statusCode = client.executeMethod( method );
                    
                    requestTime = System.currentTimeMillis() - requestTime;
                    
                    if( statusCode == HttpStatus.SC_OK ) {
                        _log.log( this.getClass().getName() + "::sendRequest( HTTPClient-MultipartPostMethod ) - out - Upload complete" );
                        result = 0;
                        break;
                    } else {
                        _log.warn( this.getClass().getName() + "::sendRequest( HTTPClient-MultipartPostMethod ) - out - Upload failed: " + HttpStatus.getStatusText( statusCode ) );
                        result = 1;
                        break;
                    }
                } catch ( HttpConnection.ConnectionTimeoutException cte ) {
                    requestTime = System.currentTimeMillis() - requestTime;
                    _log.error( this.getClass().getName() + "::sendRequest( HTTPClient-MultipartPostMethod ) - out - Upload failed with exception: " + cte.getMessage() + ", Time Elapsed: " + requestTime + ", Connect Timeout: " + connectTimeout , cte );
                    result = -1;
                    // Lengthens the next attempt's connect timeout by the base value.
                    connectTimeout += DEFAULT_CONNECT_TIMEOUT;
                }
                maxTotalAttempts--;
            }
        } catch( Exception e ) {
            long timeDiff = System.currentTimeMillis() - requestTime;
            _log.error( this.getClass().getName() + "::sendRequest( HTTPClient-MultipartPostMethod ) - out - Upload failed with exception: " + e.getMessage() + ", Time Elapsed: " + timeDiff + ", Exception Class: " + e.getClass().getName(), e );
            result = -1;
        } finally {
            // Runs on every path, including success, so the method's connection is released after
            // each call.
            method.releaseConnection();
        }
        return result;
    }
    
    /**
     * Called from setServerUrl; protocol_ is cleared first so that a non-https URL keeps no secure
     * protocol from an earlier URL.
     */
    private void updateProtocolSocketFactory( URL serverURL ) {
        String protocol = serverURL.getProtocol();

        protocol_ = null;
        if( protocol.equalsIgnoreCase( "HTTPS" ) == false ) {
            // No Changes Needed to the Protocol Socket Factory
            return;
        }
        // Gets the port to use.
        int port = serverURL.getPort();
        // If the server location uses the default port, use the 
        // default port for the protocol.
        if( port == -1 ) {
            // For an https URL getDefaultPort gives 443; the fallback below covers a URL that
            // reports no default port.
            port = serverURL.getDefaultPort();
            if( port == -1 ) {
                port = 443;
            }
        }
        // A secure protocol using the self-signed certificate protocol socket factory,
        // for this upload's own server only.
        protocol_ = new Protocol( protocol, new SelfSignedCertSSLProtocolSocketFactory(), port );
    }
    
//===========================================================================//
//
//         INNER CLASS ParamListEntry
//
//===========================================================================// 
    /**
     *  Helper class to store Parameters and Header Values.
     */
    public class ParamListEntry {
        String name = null;
        String value = null;
        
        public ParamListEntry( String n, String v ){
            this.name = n;
            this.value = v;
        }
        
        /**
         * A String argument matches on name alone, an entry matches on both name and value, and
         * anything else never matches; addParameter and addRequestHeader rely on the entry case
         * through List.contains.
         */
        @Override
        public boolean equals(Object obj) {
            if( obj instanceof String ) {
                return this.name.equals( (String) obj );
            }
            
            if( obj instanceof ParamListEntry ) {
                ParamListEntry e = (ParamListEntry) obj;
                return this.name.equals( e.getName() ) && this.value.equals( e.getValue() );
            }
            return false;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

}
