/*
 * Reads voicemail configuration and runtime state from two stores: a sysdb tree (mailbox
 * subscriber nodes, platform and default limits, IMAP session data) and a SQL database
 * (notification queues, the configured message space, mailbox sizes). Most methods open their own
 * sysdb or database handle, read what they need, and release the handle in a finally block. The
 * IMAP path is instance-based: a session name is obtained, chunks are requested and read one at a
 * time, the session is released, and the joined bytes are deserialized into one object. Failures
 * become MsgNotificationConfigException, a wrapped Exception, a RuntimeException, or a fallback
 * value such as null, false or 120.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Debug;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Only the IMAP session methods need an instance, because they read the sessionsDir field; all
 * other methods are static.
 */
public class VoicemailHelper
{
    /**
     * Get the list of Voicemail subscribers.
     */
    public static String[] getVMSubscribers() throws MsgNotificationConfigException
    {
        ArrayList list = new ArrayList();
        sysdbAccess access = null;
        try
        {
            access = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");
            Iterator it = access.node_iterator();
            while (it.hasNext())
            {
                sysdbNode node = (sysdbNode)it.next();
                list.add(node.name());
                // Each node is released as soon as its name has been read, so node handles are not
                // held across the loop.
                node.relse();
            }
            access.relse();
            // Nulling after the release keeps the finally block from releasing it a second time;
            // if the loop throws, the finally block releases it instead.
            access = null;
        }

        catch (sysdbException e)
        {
            
            // The sysdb exception detail is dropped, and callers see only code 1.
            throw new MsgNotificationConfigException(1);
        }
        finally
        {
            try
            {
                if (access != null)
                    access.relse();
            }
            catch (Exception e) {}
        }

        // An empty directory gives an empty array, not null.
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * iType 1 reads phone jobs, 2 reads email jobs and 3 reads the cascading queue, each limited
     * to the 50 entries due soonest. Every row has owner in column 0 and target in column 1.
     * Column 2 holds the device name (or uid for type 3), column 3 holds the time as a string, and
     * type 1 adds the notification type in column 4. The result is null when there are no rows.
     */
    public static String[][] getNotificationQueue(int iType) throws MsgNotificationConfigException
    {
        String[][] results = null;
        ResultSet rs = null;
        Database aesopDB = null;
        String sql = null;
        // Four columns is the layout for types 2 and 3; only the phone query also selects
        // notif_type, which needs a fifth column.
        int numCols = 4;
        
        switch (iType)
        {
            case 1:
                sql = "SELECT owner_id, target_id, notif_type, nextSendTime, device_type FROM outcall_phone_job," +
                     " device_table WHERE device_table.device_id = outcall_phone_job.device_id "+
                      "ORDER BY nextSendTime ASC LIMIT 50;";                
                numCols = 5;
                break;
            case 2:
                sql = "SELECT owner_id, target_id, nextSendTime, device_type FROM outcall_email_job, device_table"+
                      " WHERE device_table.device_id = outcall_email_job.device_id ORDER BY nextSendTime ASC LIMIT 50;";
                break;
            case 3:   
                sql = "SELECT * from cascading_queue ORDER BY cascade_time ASC LIMIT 50;";
                break;
        }
        
        DBHandle handle = DBRegister.getDBHandle();
        
        try
        {
            aesopDB = Database.getObject(handle);
            rs = aesopDB.query(sql);
            
            // last() plus getRow() gives the row count used to size the array; with 3 rows, last()
            // lands on row 3, getRow() returns 3 and the array is 3 by numCols. first() then
            // rewinds, so the result set must be scrollable.
            if(rs!=null && rs.last())
            {
                results = new String[rs.getRow()][numCols];
                rs.first();                
                int i = 0;
                
                // A do-while is used because first() already sits on row one, and a plain
                // while(rs.next()) would skip it.
                do
                {
                    switch (iType)
                    {
                        case 1:
                        case 2:
                        {
                            results[i][0] = rs.getString("owner_id");
                            results[i][1] = rs.getString("target_id");
                            // Device flags that getDeviceString does not map leave null in column
                            // 2.
                            results[i][2] = getDeviceString(rs.getInt("device_type"));
                            results[i][3] = Long.toString(rs.getLong("nextSendTime"));
                            
                            // Only the phone query selects notif_type, so reading it for email
                            // jobs would fail.
                            if(iType == 1) 
                                results[i][4] = getNotifType(rs.getInt("notif_type"));
                                
                        }
                        break;
                        case 3:
                        {
                            results[i][0] = rs.getString("owner_id");
                            results[i][1] = rs.getString("target_id");
                            results[i][2] = Integer.toString(rs.getInt("uid"));
                            results[i][3] = Long.toString(rs.getLong("cascade_time"));
                        }
                        break;
                    }
                    i++;
                }while(rs.next());
            }
        }
        catch (DBException e)
        {
            
            throw new MsgNotificationConfigException(1, e.getMessage());
        } catch (SQLException e) {
            
            throw new MsgNotificationConfigException(1, e.getMessage());
        } finally {
            // The pooled database object is returned on both success and failure.
            if(aesopDB!=null) Database.freeObject(aesopDB);
        }
        return results;
        
    }

 /* Maps a notification device type flag to its display name:
0x01 home phone
0x02 work phone
0x04 cell phone
0x08 numeric pager
0x10 text pager
0x20 email account
*/
private static String getDeviceString(int type)
    {
        // Any value other than the six single-bit flags, including combinations such as 0x03,
        // returns null.
        String dev = null;
        
        switch(type)
        {
            case 0x01: dev = "Home Phone"; break;
            case 0x02: dev = "Work Phone"; break;
            case 0x04: dev = "Cell Phone"; break;
            case 0x08: dev = "Numeric Pager"; break;
            case 0x10: dev = "Text Pager"; break;
            case 0x20: dev = "Email Inbox"; break;    
        }
        return dev;
    }

/**
 * 0x02 maps to Regular and 0x03 to Cascaded; every other value gives Unknown, so the result is
 * never null.
 */
private static String getNotifType(int type)
{
    String ty = "Unknown";
    if(type == 0x02)
        ty = "Regular";
    else if(type == 0x03)
        ty = "Cascaded";
        
    return ty;
} 

    /**
     * The sysdb path where getSession and releaseSession write their requests.
     */
    private String sessionsDir = "/sw/apps/imap/sessions";
    private final String NO_IMAP_SESSIONS = "No IMAP sessions.";
    
    /**
     * Returns null when no session could be obtained. doRequest either returns true or throws, so
     * the loop ends only through the break or an exception.
     */
    public Object getImapSessionInfo() throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String session = getSession();
        if(session==null)
            return null;
        else try
        {
            while(doRequest(session,"sendNextSessionInfo"))
            {
                byte[] data = getBinaryValue(session);
                if(data!=null)
                    baos.write(data);
                // a chunk shorter than 1024 bytes is the last one
                if(data==null || data.length <1024  )
                {
                    baos.close();
                    break;
                }                
            }
        }
        finally
        {
            // The session is released even when a chunk read throws, and the exception then
            // propagates.
            releaseSession(session);
        }
        
        // Deserializing happens only after the session is released, so a failure here leaves no
        // session open.
        Object o = deserialize(baos.toByteArray());
        
        return o;
    }
    
    /**
     * Reads the binaryValue attribute of SessionNode under the session path; zero length gives
     * null, and a sysdb failure becomes a RuntimeException.
     */
    private byte[] getBinaryValue(String session)    
    {
        byte[] ret = null;
        sysdbAccess dbacc = null;
        try
        {
            dbacc = new sysdbAccess(session);
            attrValue val = dbacc.get("SessionNode","binaryValue",attrType.BIN);
            int len = val.bin_sz();
            if(len != 0)
            {
                byte[] tmp = new byte[len];            
                val.bin(tmp);
                ret = tmp;
            }
            
        }
        catch(sysdbException s)
        {
            s.printStackTrace();
            throw new RuntimeException(s.getMessage(), s);
        }
        finally
        {
            try
            {
                if(dbacc!=null)
                    dbacc.relse();
            }
            catch(Exception e){}
        }
        return ret;
    }
    
    /**
     * Reads exactly one object; any bytes after it are ignored.
     */
    private static Object deserialize(byte[] data) throws Exception
    {
        ObjectInputStream oos = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o = oos.readObject();
        oos.close();
        oos = null;
        return o;
    }
    
    /**
     * Writes the command into Request/doCmd under the session path, which prompts the next chunk
     * to be made available. It never returns false.
     */
    private boolean doRequest(String sess, String cmd)
    {
        sysdbAccess dbacc = null;
        try
        {
            dbacc = new sysdbAccess(sess);            
            dbacc.set("Request","doCmd", new attrValue(cmd));
        }
        catch(sysdbException s)
        {
            s.printStackTrace();
            throw new RuntimeException(s.getMessage(), s);
        }
        finally
        {  
            try
            {
                if(dbacc!=null)
                    dbacc.relse();
            }
            catch(Exception e){}
        }
        return true;   
    }

    /**
     * Asks sessionsDir for a session by reading Request/getSession as a string; a sysdb failure
     * gives null, which getImapSessionInfo treats as no session.
     */
    private String getSession()
    {
        String ret = null;
        sysdbAccess dbacc = null;
        try
        {
            dbacc = new sysdbAccess(sessionsDir);
            attrValue val = dbacc.get("Request","getSession",attrType.STR);
            ret = val.str();
        }
        catch(sysdbException s)
        {
            s.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(dbacc!=null)
                    dbacc.relse();
            }
            catch(Exception e){}
        }
        return ret;
    }

    
    /**
     * Hands the session name back through Request/releaseSession. Failure gives false, but
     * getImapSessionInfo ignores the result.
     */
    private boolean releaseSession(String session)
    {
        sysdbAccess dbacc = null;
        try
        {
            dbacc = new sysdbAccess(sessionsDir);
            dbacc.set("Request","releaseSession",new attrValue(session));
        }
        catch(sysdbException s)
        {
            s.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if(dbacc!=null)
                    dbacc.relse();
            }
            catch(Exception e){}
        }
        return true;
    }
    
    /**
     * Returns the smaller of the platform capability and the /sw/limits default. For example, a
     * cap of 200 with a default of 150 gives 150, and a cap of 100 with a default of 150 gives
     * 100. If either read fails, the result stays 120.
     */
    public static int getSystemMaxMessageSpace()
    {
        sysdbDir dir = null;
        sysdbAttr attr = null;
        int retval = 120;
        
        try
        {
            dir = new sysdbDir("/sw/apps/platformCapabilities");
            attr = new sysdbAttr(dir,"voicemail","max_system_message_space");
            
            int platformCap = attr.get(attrType.INT32).int32();
            // The first pair is released and nulled before the variables are reused for
            // /sw/limits, so it is not leaked and the finally block does not release it twice.
            attr.relse(); attr=null;
            dir.relse();  dir=null;
                        
            dir = new sysdbDir("/sw/limits");
            attr = new sysdbAttr(dir,"voicemail","max_message_space");
            
            int defLimit = attr.get(attrType.INT32).int32();
        
            if(defLimit>platformCap)
                retval = platformCap;
            else
                retval = defLimit;
        }
        catch(Exception e)
        {
            e.printStackTrace();    
        } 
        finally
        {
            try
            {
                if(dir!=null)
                    dir.relse();    
            } catch(sysdbException e){}
            
            try
            {
                if(attr!=null) 
                    attr.relse();
            } catch(sysdbException e) {}
            finally
            {    
                attr = null;
                dir = null;
            }
        }   
        return retval;     
    }
        
    /**
     * Reads MAX_MESSAGE_SPACE from vm_config. A missing row gives -1; a non-numeric value throws
     * NumberFormatException, which is caught and rethrown wrapped.
     */
    public static int getConfiguredMaxMessageSpace() throws Exception
    {
        int retval = -1;
        Database database = null;
        
        DBHandle h = DBRegister.getDBHandle();
        
        try
        {
            database = Database.getObject(h);
            ResultSet set = database.query("select value from vm_config where parameter='MAX_MESSAGE_SPACE';");
            if(set!=null && set.next()) 
            {
                retval = Integer.parseInt(set.getString("value"));
            }        
        }
        catch(Exception e)
        {
            // Logged at level 3 before rethrowing, with the original exception kept as the cause.
            Debug.log(VoicemailHelper.class.getName(),3,
                      "getMaxMessageSpace: got exception: " + e.getMessage());
            throw new Exception("Unable to get max message size" , e);
        } finally
        {
             if (database != null)
            {
                Database.freeObject(database);
            }            
        }
        
        return retval;     
    }

    /**
     * Sums mailboxsize over all vm_mailbox rows and returns 0 when no row comes back.
     */
    public static int getTotalMailboxSize() throws Exception
    {
        int retval = 0;
        Database database = null;
        
        DBHandle h = DBRegister.getDBHandle();
        
        try
        {
            database = Database.getObject(h);
            ResultSet set = database.query("select sum(mailboxsize) from vm_mailbox;");
            if(set!=null && set.next()) 
            {
                // The aggregate has no alias, so this reads it by the label sum and depends on the
                // database naming the column that way. A NULL sum over an empty table reads as 0
                // through getInt.
                retval = set.getInt("sum");
            }        
        }
        catch(Exception e)
        {
            Debug.log(VoicemailHelper.class.getName(),3,
                      "getTotalMailboxSize: got exception: " + e.getMessage());
            throw new Exception("Unable to get total mailbox size", e);
        } finally
        {
             if (database != null)
            {
                Database.freeObject(database);
            }        
        }
        
        return retval;     
    }
}
