/*
 * Static helpers that read and write notification devices and their weekly schedules in
 * device_table and schedule_table. Each method borrows a Database object through the shared
 * DBRegister handle, builds its SQL as a string, runs it, commits any edit, and hands the object
 * back with Database.freeObject in a finally block on both success and failure. Failures are
 * traced at the read or edit level and rethrown as NotificationException with INTERNAL_ERROR and
 * the original message. A device is tied to its schedule row through device_table.schedule_id, and
 * a schedule id of 0 means the device has no row of its own and gets a default Schedule.
 */
package com.cisco.aesop.entity.notification;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Utils;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.DBRegister;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/*
* The class provides the database level operations for the Notification profile.
* It contains database specific queries for the same and error returns if any.
*/
public class NotificationDB implements NotificationConstants{
  //Trace 
    private static int T_READ=1;
    /**
     * Trace levels: reads log when level 1 is enabled, edits when level 2 is; traceHandle is
     * looked up once, when the class loads.
     */
    private static int T_EDIT=2;
    private static int traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER, AesopConstants.T_NTF_DB);
    
    /**
     * Loads every device row of the profile into Device objects that all reference the given
     * profile. Returns an empty array, not null, when the profile has no devices.
     */
    protected static Device[] getDevices(NotificationProfile profile) throws NotificationException{
        ResultSet results=null;
        int  deviceId=-1, deviceType=-1, schedId=-1;
        String extraText=null;
        String contact=null;
        Device[] devices=null;
        ArrayList list=new ArrayList();
        int pId=-1;
        
        pId=profile.getProfileId();
        
        
        if(atraceLog.if_trace(traceHandle,T_READ)){
              atraceLog.log_str(traceHandle, getString()+"getDevices(): For profile:"+pId,0);
        }
    
        // Sorting by device_type ascending puts devices in the bit order of NotificationConstants,
        // so a home phone (1) comes before an email inbox (32).
        String getDevicesQuery="SELECT * FROM device_table WHERE " +
                                   "profile_id = " + pId +
                                   " ORDER BY device_type ASC;";
                                  
        DBHandle handle = DBRegister.getDBHandle();
        Database db=null;
        
        try{
            db=Database.getObject(handle);
            if(atraceLog.if_trace(traceHandle,T_READ)){
                  atraceLog.log_str(traceHandle, getString()+"getDevices(): query: "+getDevicesQuery,0);
            }
          results = db.query(getDevicesQuery);
          
          while( results.next() ){
            // JDBC getInt returns 0 for a SQL NULL schedule_id, which the schedule methods here
            // read as no custom schedule.
            deviceId = results.getInt("device_id");
            deviceType = results.getInt("device_type");
            contact = results.getString("contact");
            extraText = results.getString("extra_text");
            schedId = results.getInt("schedule_id");
            if(atraceLog.if_trace(traceHandle,T_READ)){
                  atraceLog.log_str(traceHandle, getString()+"getDevices(): "+
                                                 "DeviceId: "+deviceId+
                                                 ", DeviceType: "+deviceType+
                                                 ", Contact: "+contact+
                                                 ", ExtraText: "+extraText+
                                                 ", Schedule: "+schedId,0);
            }
            
            list.add(new Device(deviceId, deviceType, profile, contact, extraText, schedId));
          }
        }
        catch(Exception e){
            if(atraceLog.if_trace(traceHandle,T_READ)){
                  atraceLog.log_str(traceHandle, getString()+"getDevices(): "+
                                                 " Exception: "+e,0);
            }
        // Any exception, including one from Database.getObject, becomes INTERNAL_ERROR; the
        // finally block still frees db whenever one was obtained.
        throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());
    }finally{
            if(db!=null){
                Database.freeObject(db);
            }
        }
    
        devices = (Device[])(list.toArray(new Device[list.size()]));
        return devices;
    }

    /**
     * Returns the profile's device of type devType, or null when no row matches. If several rows
     * match, each one overwrites device, so the last row read is returned.
     */
    protected static Device getDevice(NotificationProfile profile, int devType) throws NotificationException{
    ResultSet results=null;
    int pId=-1, deviceId=-1, deviceType=-1, schedId=-1;;
        String extraText=null;
        String contact=null;
        Device device=null;
        
    pId = profile.getProfileId();
    
    if(atraceLog.if_trace(traceHandle,T_READ)){
          atraceLog.log_str(traceHandle,getString()+"getDevice(): For profile:"+pId+", DeviceType: "+devType,0);
    }
    
    String getDevicesQuery="SELECT * FROM device_table WHERE "+
                                    "profile_id = "+pId+
                                    " AND device_type = "+devType+";";
                                  
    DBHandle handle = DBRegister.getDBHandle();
    Database db=null;
        
    try{
      
            db=Database.getObject(handle);
            if(atraceLog.if_trace(traceHandle, T_READ)){
                atraceLog.log_str(traceHandle, getString()+"getDevice():query:"+getDevicesQuery,0);
          }
            results = db.query(getDevicesQuery);
            while( results.next() ){
              deviceId = results.getInt("device_id");
              deviceType = results.getInt("device_type");
              contact = results.getString("contact");
              extraText = results.getString("extra_text");
              schedId = results.getInt("schedule_id");
              if(atraceLog.if_trace(traceHandle, T_READ)){
                    atraceLog.log_str(traceHandle, getString()+"getDevice(): "+
                                                "DeviceId: "+deviceId+  
                                                "Contact: "+contact+
                                                ", ExtraText: "+extraText+
                                                "Schedule: "+schedId,0);
            }
              device =  new Device(deviceId, deviceType, profile, contact, extraText, schedId);
      }            
      }catch(Exception e){
        if(atraceLog.if_trace(traceHandle,T_READ)){
              atraceLog.log_str(traceHandle,getString()+"getDevice(): "+
                                          " Exception: "+e,0);
        }
        throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());
        }finally{
      if(db!=null){
                Database.freeObject(db);
      }
    } 
        return device;
  }
    
  /**
   * Writes contact and/or extra_text for one device. Only keys present in devHash are written, and
   * a key mapped to null sets the column to SQL NULL. With neither key present, no query is built
   * and the database is not touched.
   */
  protected static void setDeviceAttributes(int devId, HashMap devHash) throws NotificationException{
      String query=null;
      String contact=null, extra=null;
      
      if( devHash.containsKey(DEVICE_CONTACT) ){
          contact = (String)devHash.get(DEVICE_CONTACT);
          if(atraceLog.if_trace(traceHandle, T_EDIT)){
              atraceLog.log_str(traceHandle, getString()+"setDeviceAttributes(): "+
                                                "Attribute: Contact, Value: "+contact,0);
        }
        
        // A null value becomes the unquoted literal null; only non-null text goes through
        // Utils.parseAndEscape and is wrapped in quotes.
        if( contact == null ){
          query = "UPDATE device_table SET contact = null";
        }else{
            query = "UPDATE device_table SET contact"+
                            " = '"+Utils.parseAndEscape(contact)+"'";
        }
      }
      
      if( devHash.containsKey(DEVICE_EXTRA)){
          extra = (String)devHash.get( DEVICE_EXTRA );
          if(atraceLog.if_trace(traceHandle, T_EDIT)){
               atraceLog.log_str(traceHandle, getString()+"setDeviceAttributes(): "+
                                                 "Attribute: ExtraText, Value: "+extra,0);
          }
          
          // query is still null only when no contact key was present, so extra_text opens the SET
          // clause. Otherwise it is appended after a comma; for example, contact "555" plus a null
          // extra on device 9 yields UPDATE device_table SET contact = '...', extra_text = null
          // WHERE device_id = 9;.
          if(query==null){
              if(extra==null){
                          query = "UPDATE device_table SET extra_text = null";
              }else{
                          query = "UPDATE device_table SET extra_text"+
                              " = '"+Utils.parseAndEscape((String)devHash.get(DEVICE_EXTRA))+"'";
                        
                }
              
            }else{
                if( extra == null ){
                    query += ", extra_text = null";
                }else{
                    query += ", extra_text"+
                     " = '"+Utils.parseAndEscape((String)devHash.get(DEVICE_EXTRA))+"'";
                }
            }
      
         }
      
      if(query != null){
          // The WHERE clause is added last, after the SET list is complete, so that exactly one
          // device row is changed.
          query += " WHERE device_id = "+devId+";";
          DBHandle dbHandle = DBRegister.getDBHandle();
          Database db = null;
      
            try{
              db = Database.getObject( dbHandle );
              if(atraceLog.if_trace(traceHandle, T_EDIT)){
                atraceLog.log_str(traceHandle, getString()+"setDeviceAttributes(): query: "+query,0);
            }
              db.execute( query );
              db.commit();      
            }catch(DBException de){
        db.rollback();
              
        if(atraceLog.if_trace(traceHandle, T_EDIT)){
                atraceLog.log_str(traceHandle, getString()+"setDeviceAttributes(): "+
                                               "Exception: "+de,0);
        }      
              throw new NotificationException(NotificationException.INTERNAL_ERROR, de.getMessage());
      }finally{
        if(db != null){
              Database.freeObject( db );
        }
      }
    }
      return;
  }

    /**
     * Takes one of two paths. With schedule id 0, it inserts a full seven-day row taken from
     * schedule.getScheduleForDay and links it to the device; days and values are ignored on this
     * path. Otherwise it updates only the listed days of the existing row. It returns the schedule
     * id in effect afterwards.
     */
    protected static int setSchedule(Schedule schedule,int[] days,String[]values) throws NotificationException{
        int schedId=schedule.getScheduleId();
        String sundaySched, mondaySched, tuesdaySched, wednesdaySched, thursdaySched,
                     fridaySched, saturdaySched, query=null;
        int deviceId = schedule.getDevice().getDeviceId();
        if(atraceLog.if_trace(traceHandle, T_EDIT)){
            atraceLog.log_str(traceHandle, getString()+"setSchedule(): "+
                                               "SchedId: "+schedId+
                                               ", deviceId: "+deviceId,0);
        }
    
        //No schedule for the device exists
        if(schedId==0){
            sundaySched=schedule.getScheduleForDay(SUNDAY);
            mondaySched=schedule.getScheduleForDay(MONDAY);
            tuesdaySched=schedule.getScheduleForDay(TUESDAY);
            wednesdaySched=schedule.getScheduleForDay(WEDNESDAY);
            thursdaySched=schedule.getScheduleForDay(THURSDAY);
            fridaySched=schedule.getScheduleForDay(FRIDAY);
            saturdaySched=schedule.getScheduleForDay(SATURDAY);

            // default lets the database assign sched_id. The values are positional, so they follow
            // the table's column order: the id first, then Sunday through Saturday.
            query = "INSERT INTO schedule_table VALUES(default, '" + escapeSchedule(sundaySched) + "', '" +
                            escapeSchedule(mondaySched) + "', '" + escapeSchedule(tuesdaySched) + "', '"+escapeSchedule(wednesdaySched)+"', '" + escapeSchedule(thursdaySched)
                            + "', '"+escapeSchedule(fridaySched)+"', '"+escapeSchedule(saturdaySched)+"');";
        
            if(atraceLog.if_trace(traceHandle, T_EDIT)){
                atraceLog.log_str(traceHandle, getString()+"setSchedule(): query: "+query,0);
            }
        
            DBHandle handle = DBRegister.getDBHandle();
            Database db=null;
            try{
                ResultSet results = null;
                db=Database.getObject(handle);
          // The insert is committed before the new id is read, and the device link is committed
          // separately afterwards, so these are two separate transactions.
          db.execute(query);
                db.commit();
      
          //We need to update the schedule_id in the device_table for this device
                results = db.query( "SELECT currval('schedule_seq');" );
                // currval('schedule_seq') gives the value that sequence last produced in this
                // session, which is read here as the new row's id. If no row comes back, schedId
                // stays 0.
                if(results.first()){
                    schedId=results.getInt(1);
                }
                // Linking the device to the new row is what makes later reads of this device see a
                // non-zero schedule_id and load this schedule.
                query = "UPDATE device_table SET "+
          "schedule_id = "+schedId+
          " WHERE device_id = "+deviceId+";";
                if(atraceLog.if_trace(traceHandle, T_EDIT)){
                    atraceLog.log_str(traceHandle, getString()+"setSchedule(): query: "+query,0);
                }
                db.execute( query );
                db.commit();      
                }catch(Exception e){
                    if(atraceLog.if_trace(traceHandle, T_EDIT)){
                        atraceLog.log_str(traceHandle,getString()+"setSchedule(): "+
                                              "Exception: "+e,0);
                    }
          if(db!=null){
              db.rollback();
          }
                    throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());
        }finally{
                    if(db!=null){
            Database.freeObject(db);
                    }
                }
                return schedId;
        }
    
        // days and values are paired by position: days[i] is a day index from 0 to 6 and values[i]
        // is its schedule text. A day listed twice keeps the later value, and days not listed stay
        // null and are left out of the update.
        String[] scheds = new String[7];
        query="UPDATE schedule_table set ";
        
        for(int i=0;i<days.length;i++){
            scheds[days[i]]=values[i];
        }
        
        sundaySched=scheds[SUNDAY];
        mondaySched=scheds[MONDAY];
        tuesdaySched=scheds[TUESDAY];
        wednesdaySched=scheds[WEDNESDAY];
        thursdaySched=scheds[THURSDAY];
        fridaySched=scheds[FRIDAY];
        saturdaySched=scheds[SATURDAY];
    
    // count records how many columns have been added, so a comma goes only between assignments and
    // never before the first one.
    int count=0;    
    query = "UPDATE schedule_table SET ";
    // For example, days {1, 3} with two values produce UPDATE schedule_table SET monday = '...',
    // wednesday = '...' WHERE sched_id = N;.
    if(sundaySched != null){
      query += "sunday = '"+escapeSchedule(sundaySched)+"'";
      count++;
    }
    if(mondaySched != null){
      if(count>0){
        query += ", ";
      }
      query += "monday = '"+escapeSchedule(mondaySched)+"'";
      count++;
    }
    if(tuesdaySched!=null){
      if(count>0){
        query += ", ";
      }
      query += "tuesday = '"+escapeSchedule(tuesdaySched)+"'";
      count++;
    }
    if(wednesdaySched!=null){
      if(count>0){
        query += ", ";
      }
      query += "wednesday = '"+escapeSchedule(wednesdaySched)+"'";
      count++;
    }
    if(thursdaySched!=null){
      if(count>0){
        query += ", ";
      }
      query += "thursday = '"+escapeSchedule(thursdaySched)+"'";
      count++;
    }
    if(fridaySched!=null){
      if(count>0){
        query += ", ";
      }
      query += "friday = '"+escapeSchedule(fridaySched)+"'";
      count++;
    }
    if(saturdaySched!=null){
      if(count>0){
        query += ", ";
      }
      query += "saturday = '"+escapeSchedule(saturdaySched)+"'";
      count++;
    }
    
    // No day was supplied, so no statement is run and the existing id is returned unchanged.
    if(count==0){
        return schedId;
    }
    
    query += " WHERE sched_id = " + schedId + ";";
    if(atraceLog.if_trace(traceHandle, T_EDIT)){
        atraceLog.log_str(traceHandle, getString()+"setSchedule(): query: "+query,0);
    }
    
    DBHandle dbHandle = DBRegister.getDBHandle();
        Database db=null;
        try{
            db = Database.getObject( dbHandle );
            db.execute( query );
            db.commit();      
        }catch(DBException de){
          db.rollback();
          if(atraceLog.if_trace(traceHandle, T_EDIT)){
              atraceLog.log_str(traceHandle, getString()+"setSchedule(): "+
                                    "Exception: "+de,0);
      }
      throw new NotificationException(NotificationException.INTERNAL_ERROR, de.getMessage());
    }finally{
      if(db!=null){
            Database.freeObject( db );
      }
    }
    return schedId;
  }

  /**
   * Builds the Schedule for a device. Both id 0 and an id with no matching schedule_table row give
   * the default Schedule(device); otherwise the seven day columns of the row with that id are
   * used.
   */
  protected static Schedule getSchedule(int sId, Device device) throws NotificationException{
      
      String sunday=null, monday=null, tuesday=null, wednesday=null, 
                 thursday=null, friday=null, saturday=null;
    Schedule schedule;
    ResultSet results=null;
    String query = null;
    
    if( sId == 0 ) {
        //No schedule, get the default schedule
        if(atraceLog.if_trace(traceHandle, T_READ)){
        atraceLog.log_str(traceHandle, getString()+"getSchedule(): "+
                                         "No custom schedule for device: "+device.getDeviceId()+
                                         ", returning default schedule",0);
      }
        schedule = new Schedule(device);
        return schedule;
    }
    
    query = "SELECT * FROM schedule_table WHERE "+
                "sched_id = "+sId+";";
    
    DBHandle dbHandle = DBRegister.getDBHandle();
        Database db=null;
        try{
            db = Database.getObject( dbHandle );
            if(atraceLog.if_trace(traceHandle, T_READ)){
                atraceLog.log_str(traceHandle, getString()+"getSchedule(): query: "+query,0);
            }
            results = db.query( query );
            // Only the first row returned is read; sched_id is the lookup key.
            if( results.first() ){
                sunday = results.getString( "sunday" );
                monday = results.getString( "monday" );
                tuesday = results.getString( "tuesday" );
                wednesday = results.getString( "wednesday" );
                thursday = results.getString( "thursday" );
                friday = results.getString( "friday" );
                saturday = results.getString( "saturday" );
                if(atraceLog.if_trace(traceHandle, T_READ)){
                    atraceLog.log_str(traceHandle, getString()+"getSchedule(): "+
                                          "Results: Sun: "+sunday+
                                          ", Mon: "+monday+
                                          ", Tue: "+tuesday+
                                          ", Wed: "+wednesday+
                                          ", Thu: "+thursday+
                                          ", Fri: "+friday+
                                          ", Sat: "+saturday,0);
                }
                schedule = new Schedule(sId, sunday, monday, tuesday, wednesday, thursday, 
                      friday, saturday, device);
        }else{
                schedule = new Schedule(device);
            }
        }catch(Exception e){
            if(atraceLog.if_trace(traceHandle, T_READ)){
                atraceLog.log_str(traceHandle, getString()+"getSchedule(): "+
                                   "Exception: "+e,0);
        }
            throw new NotificationException(NotificationException.INTERNAL_ERROR, e.getMessage());
        }finally{
            if(db != null ){
                Database.freeObject( db );
            }
        }
    
    return schedule;
  }

    /**
     * Sends two statements in one execute call and one commit: it deletes the schedule row, then
     * sets schedule_id to null on every device that pointed at it. Those devices then read back a
     * 0 id and get the default schedule.
     */
    protected static void deleteSchedule( int sId ) throws NotificationException{
        DBHandle dbHandle = DBRegister.getDBHandle();
        Database db=null;
        String query="DELETE FROM schedule_table WHERE "+
                               "sched_id = "+sId+"; ";
        query+="UPDATE device_table SET schedule_id"+
                   " = null WHERE schedule_id = "+sId+";";
    
        if(atraceLog.if_trace(traceHandle, T_EDIT)){
             atraceLog.log_str(traceHandle,getString()+"deleteSchedule(): "+
                                              "query: "+query,0);
        
        }
    
        try{
          db = Database.getObject( dbHandle );
          db.execute(query);
          db.commit();      
        }catch(DBException de){
          if(atraceLog.if_trace(traceHandle, T_EDIT)){
          atraceLog.log_str(traceHandle, getString()+"deleteSchedule(): "+
                          "Exception: "+de,0);
      }
      db.rollback();
      throw new NotificationException(NotificationException.INTERNAL_ERROR, de.getMessage());
    }finally{
      if(db!=null){
            Database.freeObject( db );
      }
    }
  }

    /**
     * Prefix placed in front of every trace message from this class.
     */
    private static String getString(){
        return "NotificationDB::";
    }

    /**
     * Keeps null as null, so callers can still test for it; non-null text is passed through
     * Utils.parseAndEscape before the caller puts it inside quotes.
     */
    private static String escapeSchedule(String value){
        return (value == null) ? null : Utils.parseAndEscape(value);
    }
}
