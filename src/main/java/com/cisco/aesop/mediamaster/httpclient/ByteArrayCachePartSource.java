package com.cisco.aesop.mediamaster.httpclient;

import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/** Cache Part Source allows streaming upload via HttpClient library.
 *  It creates, possibly indirectly, an InputStream that a PartBaseSource
 *  uses as a source of 'bytes'.  
 *  <p>
 */
public class ByteArrayCachePartSource implements PartSource {

	/** Default filename to return if none is supplied  
	 */
	static final String DEFAULT_FILENAME_VALUE = "bac-noname";
	
	/** Cache as source of data
	 */
	ByteArrayCache bac_ = null;

	/** File name for part
	 */
	String filename_ = null;

	/** Currently active stream for part
	 */
	ByteArrayCacheInputStream activeStream_ = null;
	
	/** Simple object Constructor.
	 *  Creates an instance of ByteArrayCachePartSource based on <code>bac</code> argument.
	 *  <p>
	 *  Uses the supplied ByteArrayCache to get the data for the post.
	 *  The ByteArrayCache is assumed to start at Cache offset of 0.
	 *  It uses the ByteArrayCache id as the filename.
	 *  
	 *  @param bac - ByteArrayCache that is source for post part.
	 */
	public ByteArrayCachePartSource(ByteArrayCache bac) {
		if (bac == null)
			throw new IllegalArgumentException("Cache must not be null");
		
		bac_ = bac;
		filename_ = bac_.getCacheId();
	}
	
	/** Constructor.
	 *  Creates an instance of ByteArrayCachePartSource based on input arguments
	 *  and properties.
	 *  <p>
	 *  Uses the supplied ByteArrayCache to get the data for the post.
	 *  The ByteArrayCache is assumed to start at Cache offset of 0.
	 *  If no filename is supplied, the ByteArrayCache id is used.
	 *  
	 *  @param bac - ByteArrayCache that is source for post part.
	 */
	public ByteArrayCachePartSource(String filename, ByteArrayCache bac) {
		if (bac == null)
			throw new IllegalArgumentException("Cache must not be null");
		
		bac_ = bac;
		if (filename == null) {
			filename = bac_.getCacheId();
		}
		filename_ = filename;
	}
	
	
	/* (non-Javadoc)
	 * @see org.apache.commons.httpclient.methods.multipart.PartSource#createInputStream()
	 */
	public synchronized InputStream createInputStream() throws IOException {
		if (bac_ != null) {
			activeStream_ =  new ByteArrayCacheInputStream(bac_);
			return activeStream_;
		}
		
		throw new IOException("No source Cache to get a Stream from");
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.httpclient.methods.multipart.PartSource#getFileName()
	 */
	public String getFileName() {
		// Use supplied filename if one exists
		if (filename_ == null) {
			return DEFAULT_FILENAME_VALUE;
		}
		
		return filename_;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.httpclient.methods.multipart.PartSource#getLength()
	 */
	public long getLength() {
		// Use amount of data in Cache as amount to upload
		if (bac_ != null) return bac_.size();
		
		return 0;
	}

	/** Position of the most recently created stream, or -1 if none.
	 */
	public synchronized long getActiveStreamPosition() {
		if (activeStream_ != null) {
			return activeStream_.position();
		}
		return -1;
	}
	
	/** Size of the most recently created stream, or -1 if none.
	 */
	public synchronized long getActiveStreamSize() {
		if (activeStream_ != null) {
			return activeStream_.size();
		}
		return -1;
	}
	

}
