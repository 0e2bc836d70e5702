package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * An InputStream interface for acts as a wrapper around the Postgres Large Object backend.
 * Except for reset(), skip(), seek(), and getlength(), use the InputStream interface.
 */
public class VMLargeObjectInputStream extends InputStream {
   private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_STRM);
   private static int T_LO_IN = 4;

   /**
    * db is borrowed from the VMDatabase pool by checkOpen and returned by close, or by checkOpen
    * itself if opening fails.
    */
   private VMDatabase db = null;
   private LargeObjectManager lobj = null;
   private LargeObject obj = null;
   /**
    * Once aborted, every read and skip throws until a new stream is made.
    */
   private boolean aborted = false; // Has something gone wrong ? 
   private boolean closed = true;
   private int oid = 0;
   /**
    * 0 means "length not fetched yet". An empty object is therefore queried again on each
    * getLength call.
    */
   private int size = 0;
   private int currentPos = 0;

   /**
    * Creates a stream over the large object with the given oid.
    * The object itself is opened lazily on first use.
    */
   protected VMLargeObjectInputStream(int oid) {
      this.oid = oid;
   }

   /**
    * Opens an existing large object.
    */
   private void open() throws IOException {
      try {

         // PostgreSQL large object calls must run inside a transaction, so autocommit is turned
         // off before opening. close commits.
         db.setAutoCommit(false);
         obj = lobj.open(oid, LargeObjectManager.READ); 
         currentPos = 0;
         closed = false;

      } catch (SQLException se) {
         aborted = true;
         if (db != null)
            db.rollback();
         throw new IOException("VMLargeObjectInputStream: Unable to open large object " + oid);
      }
   }

   /**
    * Checks to make sure that a large object is open and ready for use.
    */
   private void checkOpen() throws IOException {
      // The object is opened lazily on first use, and again after close.
      if (closed) {
         try {
            db = VMDatabase.getObject();
            lobj = db.lobjManager;
            open();
         } catch (Exception le) {
            if (db != null)
               VMDatabase.freeObject(db);
            throw new IOException("VMLargeObjectInputStream: Cannot open large object: " + le);
         }
      }
   } 

   /**
    * Read len bytes from the large object, starting from off, into b.
    * Returns: number of bytes read on success or -1 if at the end of stream.
    */
   public int read(byte[] b, int off, int len) throws IOException {
      if (aborted)
         throw new IOException("VMLargeObjectInputStream: Invalid Large Object");
      if (b == null)
         throw new NullPointerException();
      // The off + len < 0 test catches int overflow that the other bounds would miss.
      if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
         throw new IndexOutOfBoundsException();
      if (len == 0)
         return 0;
      // An oid of 0 reads as an empty stream, without touching the database.
      if(oid == 0)
         return -1; // Defensive coding.

      checkOpen();
 
      int bytes = -1;

      if (VMDatabase.isShutdown())
         throw new IOException("VMLargeObjectInputStream: read: DB is shutdown");

      try {

         bytes = obj.read(b, off, len);
         // currentPos only tracks bytes actually read. End of stream (-1) leaves it unchanged.
         if (bytes > 0)
            currentPos += bytes;
         return bytes;

      } catch (SQLException se) {
         aborted = true;
         obj = null;
         if (db != null)
            db.rollback();
         throw new IOException("VMLargeObjectInputStream: Large Object read exception: " + se);
      }
   }
  
   /**
    * Read n bytes of data from the large object and put into b.
    */ 
   public int read(byte[] b) throws IOException {
      return read(b, 0, b.length);
   }

   /**
    * Read one byte from the large object
    */
   public int read() throws IOException {
      byte[] b = new byte[1];
      int len = read(b, 0, b.length);
      if (len == 1)
         return b[0] & 0xff;
      else
         return -1;
   }

   /**
    * Skip charCount bytes, and returns the number of actual bytes skipped.
    */
   public long skip(long charCount) throws IOException {
      if (aborted)
         throw new IOException("VMLargeObjectInputStream: Invalid Large Object");
      checkOpen();
      if (VMDatabase.isShutdown())
         throw new IOException("VMLargeObjectInputStream: skip: DB is shutdown");
      if (size == 0)
         getLength();

      // The skip is clamped to the remaining bytes. For example, size 1000, position 900, skip 500
      // gives 100.
      if (currentPos + charCount > size) {
         charCount = size - currentPos;
      }

      try {
         obj.seek((int)charCount, LargeObject.SEEK_CUR);
      } catch (SQLException se) {
         if (db != null)
            db.rollback();
         throw new IOException("VMLargeObjectInputStream: Skip error: " + se);
      }

      currentPos += charCount;

      return charCount;
   }

   /**
    * Close a large object
    */
   public void close() throws IOException {
      // With no open stream there is nothing to commit or release.
      if (closed)
         return;

      try {

         if (obj != null)
            obj.close();
         db.commit();

      } catch (SQLException se) {
         if (db != null)
            db.rollback();
         throw new IOException("VMLargeObjectInputStream: Object close exception: " + se);
      } catch (Exception ge) {
         throw new IOException("VMLargeObjectInputStream: Object close exception: " + ge);
      } finally {
         // The stream is marked closed and the connection returned to the pool even when commit
         // fails.
         obj = null;
         closed = true;
         if (db != null)
            VMDatabase.freeObject(db);
      }
   }

   /**
    * Resets the large object to the beginning
    */
   public void reset() throws IOException {

      // If the clip is closed (lazy call), then it automatically resets.
      // If not closed, seek to zero (position of the stream).
      if (closed) {
         // A closed stream reopens at position 0, which is already the start.
         checkOpen();
         return;
      }

      if (VMDatabase.isShutdown()) 
         throw new IOException("VMLargeObjectInputStream: reset: DB is shutdown");

      if (obj == null)
         return;

      try {
         obj.seek(0,LargeObject.SEEK_SET);
         currentPos = 0;
      } catch (SQLException se) {
         if (db != null)
            db.rollback();
         throw new IOException("VMLargeObjectInputStream: reset exception: " + se);
      } 
   }

   /**
    * Seek to read at given position socd be used if you want to read a 
    * clip from source clip etc.
    * @param pos position to seek, relative to the beginning of the stream
    */
   public void seek(long pos) throws IOException {
      seek(pos, LargeObject.SEEK_SET);
   }   

   /**
    * Seek to read at given position socd be used if you want to read a 
    * clip from source clip etc.
    * @param pos position to seek
    * @param posType specify the logical location in the stream to where the 
    *        position variable is based. e.g. can be SEEK_SET (if relative to 
    *        the beginning of the stream), SEEK_CUR (if relative to the current 
    *        position within the stream), and SEEK_END (if relative to the end 
    *        of the stream). 
    */
   public void seek(long pos, int posType) throws IOException {
      checkOpen();
      if (VMDatabase.isShutdown())
         throw new IOException("VMLargeObjectInputStream: seek: DB is shutdown");
      if (obj == null)
         throw new IOException("VMLargeObjectInputStream: Invalid Large Object");
      try {
         // Positions are cast to int, so large objects beyond the int range cannot be addressed.
         obj.seek((int)pos, posType);
         switch(posType) {
            case LargeObject.SEEK_SET:
               currentPos = (int)pos;
               break;
            case LargeObject.SEEK_CUR:
               currentPos += (int)pos;
               break;
            case LargeObject.SEEK_END:
               if (size == 0)
                  getLength();
               currentPos = size + (int)pos;
               break;
            default:
               break;
         }
      } catch (SQLException se) {
         throw new IOException("VMLargeObjectInputStream: Seek error: " + se);
      }
   }

   /**
    * Returns size (length) of Large Object
    */
   public int getLength() throws IOException {
      if (size != 0)
         return size;
      if(oid == 0) {
         size = 0;
         return size; // Defensive coding.
      }
      checkOpen();
      if (VMDatabase.isShutdown())
         throw new IOException("VMLargeObjectInputStream: length: DB is shutdown");
      try {
         size = obj.size();
         return size;
      } catch (SQLException se) {
         if (db != null)
            db.rollback();
         throw new IOException("VMLargeObjectInputStream: LargeObject size error: " + se);
      }
   }

   /**
    * Returns the oid of the Large Object
    */
   public int getOid() {
      return oid;
   }

   /**
    * Check and close if things are faulty
    */
   public void finalize() {
      // Releases the pooled connection if the caller never closed the stream. Errors are ignored.
      try {
         close();
      } catch (IOException ioe) {}
   }
}
