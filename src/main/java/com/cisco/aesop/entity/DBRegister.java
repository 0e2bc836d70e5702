/*
 * Registers the "entityLib" database setup once, when the class loads, and hands out the resulting
 * handle. The same static block seeds the public distribution list with an 'everyone' row whose
 * spoken name is the bytes of the everyonespkn.wav resource beside this class, inserting only when
 * no such row exists. Failures are printed and rolled back, and the database object and resource
 * stream are released in finally.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;

import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBRegister
{
	private static DBHandle dbh = null;
    
    static
    {
        Database db = null;
        java.io.InputStream fis = null;
        
        try
        {
            // Done before any seeding, so the handle stays set even if reading the resource or the
            // insert fails.
            dbh = Database.register( new DBSetup( "entityLib", 25 ) );

            java.net.URL snd_url = DBRegister.class.getResource( "everyonespkn.wav" );
            // Turns a missing resource into the FileNotFoundException branch, where db is still
            // null and nothing is rolled back.
            if ( snd_url == null ) throw new java.io.FileNotFoundException( "everyonespkn.wav" );
            java.net.URLConnection snd_conn = snd_url.openConnection();
            long snd_fsz = snd_conn.getContentLength();
            // The file size is narrowed to int and read until full or end of stream. A short read
            // skips seeding without any error.
            int msgBinSize = new Long(snd_fsz).intValue();
            fis = snd_conn.getInputStream();
            byte[] msgBin = new byte[msgBinSize];
            int msgBinRead = 0, n;
            while ( msgBinRead < msgBinSize && (n = fis.read( msgBin, msgBinRead, msgBinSize - msgBinRead )) > 0 ) msgBinRead += n;
            if ( msgBinRead == msgBinSize )
            {
                db = Database.getObject( dbh );
                ResultSet res_set = null;
                // The existence check keeps repeated class loads from inserting a second
                // 'everyone' row.
                res_set = db.query("SELECT * FROM public_dist_list WHERE listname = 'everyone'");
                if ( (res_set == null) || (!res_set.next()) )
                {
                    String sendEveryoneSQL = "INSERT INTO public_dist_list (primaryextension, listname, description, keypadMapping, spokenname)VALUES('9999', 'everyone', 'All local users on this system', '38379663', ?);";
                    PreparedStatement contentStatement;
                    contentStatement = db.getDBConnection().prepareStatement( sendEveryoneSQL );
                    try
                    {
                        // The whole resource is bound as the spokenname column through the single
                        // "?" parameter.
                        contentStatement.setBytes( 1, msgBin );
                        contentStatement.execute();
                    }
                    finally
                    {
                        // Closed even when execute throws, before the SQLException branch rolls
                        // back.
                        contentStatement.close();
                    }
                    db.commit();
                }
            }
        }
        catch(DBException e)
        {
            if ( db != null ) db.rollback();
            e.printStackTrace();
            if ( db != null ) db.rollback();
        }
        catch(java.io.FileNotFoundException e)
        {
            if ( db != null ) db.rollback();
            e.printStackTrace();
        }
        catch(java.io.IOException e)
        {
            if ( db != null ) db.rollback();
            e.printStackTrace();
        }
        catch(java.sql.SQLException e)
        {
            if ( db != null ) db.rollback();
            e.printStackTrace();
            if ( db != null ) db.rollback();
        }
        catch (OutOfMemoryError e)
        {
            if ( db != null ) db.rollback();
            e.printStackTrace();
            if ( db != null ) db.rollback();
        }
        finally
        {
            // Runs whether or not seeding happened; db is non-null only once getObject succeeded.
            if ( db != null ) Database.freeObject( db );
            if ( fis != null ) try { fis.close(); } catch ( java.io.IOException e ) { e.printStackTrace(); }
        }
    }
    
    /**
     * Null when Database.register threw, since dbh keeps its initial value.
     */
    public static DBHandle getDBHandle() { return dbh; }
}
