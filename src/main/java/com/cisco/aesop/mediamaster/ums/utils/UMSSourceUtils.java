package com.cisco.aesop.mediamaster.ums.utils;

import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.parameters.UMSVParameters;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;
import com.cisco.aesop.mediamaster.ums.UMSStreamStats;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Static helpers that fetch UMS stream statistics from a service URL, or derive them from an
 * in-memory response cache.
 */
public class UMSSourceUtils {

    //  Make a correctly encoded method URL
    //  from the getMethod portion of a fully
    //  specified URL string.
    //
    private static final URL makeMethodURL(UMSVParameters parms){

        // Stays null when the getMethod string is not a valid URL; every caller then returns null
        // stats instead of connecting.
        URL methodURL = null;
        try {
            methodURL = new URL(parms.getGetMethodUrlString());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return methodURL;
    }


    //  Return the proper service cookie string
    //  to support service statistic requests based
    //  on service cookie disable status.
    //
    private static final String makeServiceCookies(UMSVParameters parms){

        // Null means no Cookie header is sent; the connection code also skips empty strings.
        String cookieStr = null;

        if(!parms.getCookiesSupportDisabled()){
            cookieStr = parms.getServiceCookiesString();
        }

        return cookieStr;
    }


    //  Make a non-null UMSVParameters instance
    //  from the fully specified URL string and
    //  a boolean to indicate cookie disable status.
    //
    private static final UMSVParameters makeUMSVParameters(
        String urlString,
        boolean disableCookies){

        UMSVParameters parms = new UMSVParameters();
        parms.parseAndSetUrlAndParameters(urlString);
        // The setter runs only when the parsed value differs from the caller's flag, and the
        // caller's flag always wins.
        if(parms.getCookiesSupportDisabled() != disableCookies){
            parms.setCookiesSupportDisabled(disableCookies);
        }

        return parms;
    }

	public static UMSStreamStats getPartStatistics(UMSVParameters umsvParms)
	{
        URL methodURL = makeMethodURL(umsvParms);
        String cookieStr = makeServiceCookies(umsvParms);

        return getPartStatistics(methodURL, cookieStr);
	}

	public static UMSStreamStats getServerCodecInfo(UMSVParameters umsvParms)
	{
        URL methodURL = makeMethodURL(umsvParms);
        String cookieStr = makeServiceCookies(umsvParms);

        return getServerCodecInfo(methodURL, cookieStr);
	}

	/**
	 * Same as the two-argument form with cookies enabled; the string is parsed as a full URL with
	 * parameters.
	 */
	public static UMSStreamStats getPartStatistics(String getMethodURLString){
        return getPartStatistics(getMethodURLString, false);
    }

	public static UMSStreamStats getServerCodecInfo(String urlAndParms){
        return getServerCodecInfo(urlAndParms, false);
    }

	public static UMSStreamStats getPartStatistics(String urlAndParms, boolean disableCookies)
	{
        UMSVParameters parms = makeUMSVParameters(urlAndParms, disableCookies);
        return getPartStatistics(parms);
	}

	public static UMSStreamStats getServerCodecInfo(String urlAndParms, boolean disableCookies)
	{
        UMSVParameters parms = makeUMSVParameters(urlAndParms, disableCookies);
        return getServerCodecInfo(parms);
	}

    /**
     * Reads all statistics from response headers. A header the service omits arrives as a null
     * string. Any failure while connecting or reading returns null, never a partly filled object.
     */
    public static UMSStreamStats getPartStatistics(URL getMethodURL, String serviceCookieString)
    {
        if(getMethodURL == null){
            return null;
        }

        URLConnection urlConnection = null;
        UMSStreamStats umsStreamStats = null;

        try
        {
            // Create the connection
            urlConnection = getMethodURL.openConnection();

            // add cookies if any
            if(serviceCookieString != null && serviceCookieString.length() > 0)
            {
                // Must be set before connect(); request properties cannot be changed once the
                // connection is open.
                urlConnection.setRequestProperty("Cookie", serviceCookieString);
            }

            // Establish the connection
            urlConnection.connect();

            //  Get the codec encoding from the UMS service
            String encString = urlConnection.getHeaderField("ums-stats-encoding");

            //  Get the size from the UMS service
            String sizeString = urlConnection.getHeaderField("ums-stats-size");

            //  Get the duration from the UMS service
            String durationString = urlConnection.getHeaderField("ums-stats-duration");
            //  Get the part index from the UMS service
            String partIndexString = urlConnection.getHeaderField("ums-stats-part-index");

            //  Get the part count from the UMS service
            String partCountString = urlConnection.getHeaderField("ums-stats-part-count");

            //  Get the active format from the UMS service
            String activeFormatString = urlConnection.getHeaderField("ums-stats-active-format");

            //  Get the supported formats from the UMS service
            String supportedFormatsString =
                urlConnection.getHeaderField("ums-stats-supported-formats");

            // Built only after every header has been read, so an exception above leaves nothing
            // half-populated.
            umsStreamStats = new UMSStreamStats();
            // set the encoding string
            umsStreamStats.setAudioEncoding(encString);
            // set the duration in millis
            umsStreamStats.setDurationMillis(durationString);
            // set the part count
            umsStreamStats.setPartCount(partCountString);
            // set the part index
            umsStreamStats.setPartIndex(partIndexString);
            // set the file size
            umsStreamStats.setSize(sizeString);
            // Set the server format
            umsStreamStats.setServerFormat(activeFormatString);
            // Set the server formats
            umsStreamStats.setServerFormats(supportedFormatsString);
        }
        catch (Exception ignored){
            ignored.printStackTrace();
            umsStreamStats = null;
        }
        finally {
            if(urlConnection instanceof HttpURLConnection){
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
        return umsStreamStats;

    }

	public static UMSStreamStats getServerCodecInfo(URL getMethodURL, String serviceCookieString)
	{
        if(getMethodURL == null){
            return null;
        }

        return new UMSStreamStats();
	}

    /**
     * Derives statistics locally from a cached response. The caller supplies the part count and
     * index. The encoding is always left null here.
     */
    public static UMSStreamStats getPartStatistics(
        ByteArrayCache responseStream, int partCount, int partIndex)
    {
        if(responseStream == null){
            return null;
        }

        try
        {
            String encodingString = null;
            // The size is the cached byte count, not a value reported by the server.
            String sizeString = Long.toString(responseStream.size());
            String durationString = null;
            String partIndexString = Integer.toString(partIndex);
            String partCountString = Integer.toString(partCount);

            // Audio decoding failures are caught here so that size, part count and index are still
            // returned. Only the duration then stays null.
            try{
                Object dd = null;
                AudioInputStream audioInputStream = null;
                // Without a data descriptor, the helper must work out the format from the stream
                // itself. With one, the descriptor and total size are passed instead.
                if ((dd = responseStream.getDataDescriptor()) == null)
                {
                    audioInputStream = JavaSoundHelper.makeAudioInputStream(
                        new ByteArrayCacheInputStream(responseStream), true);
                }
                else
                {
                    audioInputStream = JavaSoundHelper.makeAudioInputStream(
                        new ByteArrayCacheInputStream(responseStream),
                        dd, responseStream.size());
                }

                if(audioInputStream != null)
                {
                    AudioFormat format = audioInputStream.getFormat();
                    long durationMillis =
                        JavaSoundHelper.getDurationMillis(format,
                                                          JavaSoundHelper.getPlaybackFrameDuration(audioInputStream));

                    // set the duration string
                    durationString = Long.toString(durationMillis);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            UMSStreamStats umsStreamStats = new UMSStreamStats();
            // set the encoding string
            umsStreamStats.setAudioEncoding(encodingString);
            // set the duration in millis
            umsStreamStats.setDurationMillis(durationString);
            // set the part count
            umsStreamStats.setPartCount(partCountString);
            // set the part index
            umsStreamStats.setPartIndex(partIndexString);
            // set the file size
            umsStreamStats.setSize(sizeString);

            return umsStreamStats;
        }
        catch (Exception e)
        {
        }
        return null;
    }
}
