package com.cisco.aesop.entity;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;

import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The static block runs once per class load. It registers the "entityLib" handle and seeds the
 * "everyone" public distribution list if it is missing.
 */
public class DBRegister
{
	private static DBHandle dbh = null;
    
    static
    {
        Database db = null;
        
        try
        {
            // dbh is set before any seeding work, so getDBHandle still returns it if seeding
            // fails. If registration throws, dbh stays null.
            dbh = Database.register( new DBSetup( "entityLib", 25 ) );

            java.io.File snd_file = new java.io.File( DBRegister.class.getResource( "everyonespkn.wav" ).getPath() );
            java.io.InputStream fis = null;
            long snd_fsz = snd_file.length();
            // The file size is narrowed to int and read in one call. A short read skips seeding
            // without any error.
            int msgBinSize = new Long(snd_fsz).intValue();
            fis = new FileInputStream( snd_file );
            byte[] msgBin = new byte[msgBinSize];
            if ( fis.read( msgBin, 0, msgBinSize ) == msgBinSize )
            {
                db = Database.getObject( dbh );
                ResultSet res_set = null;
                res_set = db.query("SELECT * FROM public_dist_list WHERE listname = 'everyone'");
                // The insert runs only when no 'everyone' row exists, so later loads do not add
                // duplicates.
                if ( (res_set == null) || (!res_set.next()) )
                {
                    String sendEveryoneSQL = "INSERT INTO public_dist_list (primaryextension, listname, description, keypadMapping, spokenname)VALUES('9999', 'everyone', 'All local users on this system', '38379663', ?);";
                    PreparedStatement contentStatement;
                    contentStatement = db.getDBConnection().prepareStatement( sendEveryoneSQL );
                    contentStatement.setBytes( 1, msgBin );
                    contentStatement.execute();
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
            // This runs on every path, so the database object is always freed once acquired.
            if ( db != null ) Database.freeObject( db );
        }
    }
    
    public static DBHandle getDBHandle() { return dbh; }
}
