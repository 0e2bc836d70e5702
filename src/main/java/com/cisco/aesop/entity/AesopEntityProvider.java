/*
 * Runs as a background thread that registers four sysdb producers: add and delete nodes under
 * /sw/local/users and /sw/local/groups. Each is built from an XML template loaded from the
 * classpath and handled by this provider. run waits for APP_SERV2_READY, registers the nodes,
 * waits for APP_CONF_READY, backfills extra user properties once, announces APP_ONLINE and then
 * sleeps without end. The sysdbProvider callbacks tell the nodes apart by the node id on
 * AesopEntityProducer: check vets ids for AddUser and AddGroup through UserHelper.checkUser, and
 * commit adds or removes extra user properties and collection relations.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class AesopEntityProvider extends Thread
    implements sysdbProvider, AesopConstants, AesopError {

    /**
     * Reassigned for every producer created in run, so after registration it holds only the
     * AddGroup producer.
     */
    private sysdbProducer prod = null;
    private ClassLoader lder = null;

    StartupSync startup = new StartupSync("entitymanager");

    public void startup(sysdbProducer producer) {

    }

    public void run() {
        // Wait for the APP_SERV2_READY startup stage
        try { startup.waitfor(StartupSync.APP_SERV2_READY); }
        catch(Exception ex) {}

        try {
            // One template text serves both delete nodes; the "?NODE?" entry in the attach map is
            // the only thing that differs between them.
            String Delete = readFile("com/cisco/aesop/entity/Delete.xml");
            prod = new AesopEntityProducer("/sw/local/users", "DeleteUser");
            HashMap attach = new HashMap();
            attach.put("?NODE?", "DeleteUser");
            prod.node_attach(Delete, attach);
            prod.node_handle("DeleteUser", this, "ENTDELUSR");

            prod = new AesopEntityProducer("/sw/local/groups", "DeleteGroup");
            attach = new HashMap();
            attach.put("?NODE?", "DeleteGroup");
            prod.node_attach(Delete, attach);
            prod.node_handle("DeleteGroup", this, "ENTDELGRP");
            
            String Add = readFile("com/cisco/aesop/entity/Add.xml");
            prod = new AesopEntityProducer("/sw/local/users", "AddUser");
            attach = new HashMap();
            attach.put("?NODE?", "AddUser");
            prod.node_attach(Add, attach);
            prod.node_handle("AddUser", this, "ENTADDUSR");

            prod = new AesopEntityProducer("/sw/local/groups", "AddGroup");
            attach = new HashMap();
            attach.put("?NODE?", "AddGroup");
            prod.node_attach(Add, attach);
            prod.node_handle("AddGroup", this, "ENTADDGRP");

        }
        catch(Exception ex) {
            // Any failure here ends run before the upgrade tasks and before APP_ONLINE is
            // announced.
            ex.printStackTrace();
            return;
        }

        try { startup.waitfor(StartupSync.APP_CONF_READY); }
        catch(Exception ex) {}
        runRestoreUpgradeTasks();

        // heart-beat. Have it sleep for a long time.
        startup.arrived(StartupSync.APP_ONLINE);
        // The loop never exits; an interrupt is caught and the sleep starts again, which keeps the
        // thread alive.
        while(true) {
            try {
                sleep(145440000);
            }
            // Catch exception, restart.
            catch(InterruptedException e) {
            }
        }
    }


    public String readFile(String file) throws IOException {
        // The class loader is looked up once and cached in lder; a null loader, as Java returns
        // for classes on the bootstrap loader, is reported as IOException.
        if (lder == null){
            try {
                Class cls = Class.forName("com.cisco.aesop.entity.AesopEntityProvider");
                lder = cls.getClassLoader();

                // If we didn't get the class loader, throw an exception
                if(lder == null) throw new IOException("Unable to find ClassLoader");
            }
            catch (ClassNotFoundException cnfe) {
                throw new IOException("Unable to find ClassLoader");
            }
        }

        InputStream in = lder.getResourceAsStream(file);
        if (in == null) throw new IOException("Unable to find resource " + file);
        InputStreamReader is = new InputStreamReader(in);
        StringBuffer sb = new StringBuffer();
        char cbuf[] = new char[4096];
        int slen=0;
        // Reads up to 4096 chars per call until read returns -1; InputStreamReader decodes with
        // the platform default charset.
        while((slen = is.read(cbuf, 0, cbuf.length)) != -1) {
            sb.append(cbuf, 0, slen);
        }
        is.close();

        return(sb.toString());
    }
    
    private void runRestoreUpgradeTasks() {
        // Runs only while the user table is not marked initialized. The flag is set afterwards
        // even if the scan failed with sysdbException, so this path does not retry a failed scan.
        if (!UserHelper.getUserTableInitialized()) {
            //iterate thru user table and add extra properties for each
            //user in the table 
            try {
                sysdbAccess db = new sysdbAccess("/sw/local/users");
                try {
                    Iterator userIter = db.dir_iterator();
                    while (userIter.hasNext()) {
                        sysdbDir user = (sysdbDir) userIter.next();
                        UserHelper.addExtraUserProperties(user.name());
                    }
                } finally {
                    // Releases the access even when the iteration throws.
                    db.relse();
                }
            }
            catch (sysdbException se) {
                se.printStackTrace();
            }
            UserHelper.setUserTableInitialized(true);
        }
    }

    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue attrv)
        throws nativeSysdbException {
        return null;
    }

    public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue attrv)
        throws xactSysdbException, nativeSysdbException {

        String strValue = attrv.str();
        // The cast assumes producer is an AesopEntityProducer, as all four producers registered in
        // run are.
        String nodeId = ((AesopEntityProducer)producer).getNodeId();

        // Groups are vetted by the same UserHelper.checkUser call as users; delete nodes skip the
        // check.
        if (nodeId.equals("AddUser") || nodeId.equals("AddGroup")) {
            try {
                UserHelper.checkUser(strValue, 6);
            } catch (AesopEntityException aee) {
                int errcode = aee.getErrorCode();
                // The two id-collision codes become xactSysdbException codes 99 and 98 with fixed
                // messages; any other error keeps its own message under code 100.
                if (errcode == USER_UID_EXISTS_ERROR)
                    throw new xactSysdbException("Remote User exists with this id", 99);
                else if (errcode == USER_CASE_INSENSITIVE_ID_EXISTS_ERROR)
                    throw new xactSysdbException("Remote User exists with this id, differing only by case", 98);
                else
                   { aee.printStackTrace();
                     throw new xactSysdbException(aee.getMessage(), 100);
                   }
            }
        }
        return true;
    }

  /**
   * Synchronized, so commits on this provider run one at a time.
   */
  public synchronized void commit(sysdbProducer producer, sysdbAttr attr,
    attrValue attrv) throws xactSysdbException, nativeSysdbException{


        String strValue = attrv.str();
        String nodeId = ((AesopEntityProducer)producer).getNodeId();
        try {
            if (nodeId.equals("AddUser")) {
                UserHelper.addExtraUserProperties(strValue);
            } else if (nodeId.equals("DeleteUser")) {
                // A deleted user's collection relations are removed before its extra properties
                // are deleted.
                AesopCollectionHelper.removeRelations(LOCAL_USER, strValue);
                UserHelper.deleteExtraUserProperties(strValue);
            } else if (nodeId.equals("DeleteGroup")) {
                // The deleted id's relations are removed under both the GROUP and GDM types.
                AesopCollectionHelper.removeRelations(GROUP, strValue);
                AesopCollectionHelper.removeRelations(GDM, strValue);
            }
        } catch (AesopEntityException aee) {
            // AddGroup has no commit branch and falls through; failures from the helpers are
            // rethrown with code 100.
            throw new xactSysdbException(aee.getMessage(), 100);
        }
    }

    /**
     * As a non-static inner class, each instance holds a reference to the enclosing provider and
     * carries the node id that check and commit branch on.
     */
    public class AesopEntityProducer extends sysdbProducer {
        String nodeId = null;
        protected AesopEntityProducer(String name, String nodeId)
            throws nativeSysdbException {
            super(name);
            this.nodeId = nodeId;
        }

        protected String getNodeId() {
            return  nodeId;
        }

    }
}
