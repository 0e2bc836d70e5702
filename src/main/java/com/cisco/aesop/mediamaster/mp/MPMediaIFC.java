package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.streams.ByteArrayCache;

import java.net.URL;

/**
 * Media Device Interface Class
 *
 */
public interface MPMediaIFC {

	/**
	 * Clear the set media connection from the player / playbackDevice.
	 * @return The result of the clear operation.
	 */
	public boolean clearMediaDevice();


	/**
	 * Provide the media byte array cache holding the player / playbackDevice streaming media.
	 * @return The active media cache instance, or null if none.
	 */
	public ByteArrayCache getMediaCache();
	/**
	 * Provide the media byte array cache format descriptor associated with the current cache.
	 * @return The media byte array cache format descriptor, or null if no cache present.
	 */
	public Object getMediaCacheFormat();


	/**
	 * Provides the URL media source content for the player / playbackDevice.
	 * @return The URL of the player / playbackDevice media source.
	 */
	public URL getMediaURL();


	/**
	 * Assigns a media byte array cache and associated parameters to the Media Device.
	 * @param mediaCache The media byte array cache instance
	 * @param cacheFormat The media byte array cache format parameters instance
	 * @return true for a successfully initiated media cache connection, otherwise false.
	 */
	public boolean setMediaCache( ByteArrayCache mediaCache, Object cacheFormat );

	/**
	 * Assigns a URL media source for the media device to use
	 * @param url The URL source for the media connection
	 * @param systemTime The system start time for playback of the indicated stream
	 * @return true for a successfully initiated media URL connection, otherwise false.
	 */
	public boolean setMediaURL(  URL url, long systemTime );

}
