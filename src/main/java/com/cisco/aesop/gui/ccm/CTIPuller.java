/*
 * Background thread that loads one user, jtapiUser, through AXL and keeps those of its devices
 * whose type is "CTI Port". It reads every line of those ports into CTIPort objects. Progress runs
 * from 10 to 70 while scanning devices and from 70 to 100 while reading lines. getNumbers returns
 * the ports, or throws the stored AVMException, once run has finished. A missing AXL username or
 * password is caught in the constructor and rethrown at the start of run.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.gui.workflow.CTIPort;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Reads the CTI port lines of the JTAPI user's devices through AXL.
 */

public class CTIPuller extends Thread {
  /**
   * Codes carried by the AVMException that getNumbers throws; E_INCOMPLETECALCULATION means run
   * has not produced a list.
   */
  public final static int E_UNKNOWNHOSTEXCEPTION	= 0;
  public final static int E_IOEXCEPTION				= 1;
  public final static int E_SAXEXCEPTION			= 2;
  public final static int E_INCOMPLETECALCULATION	= 3;
  public final static int E_USERNOTFOUND			= 4;
  public final static int E_NOAXLUSER				= 5;

  private AXLQueryManipulator qm;
  private boolean bRunning;
  private String jtapiUser;
  private AVMException exception;
  private ArrayList numbers;
  private int pDone;

  public CTIPuller(String ip, String username, String passw, String user, boolean query) {
    qm = new AXLQueryManipulator(ip, username, passw, query);
    jtapiUser = user;
    bRunning = true;
    // An empty username or password stores E_NOAXLUSER, so run ends before any AXL request.
    if (username.length() == 0 || passw.length() == 0) {
      exception =
        new AVMException(
          E_NOAXLUSER,
          "Error: Can not import data, as the CUCM "
            + "Web Administrator Username has not been configured.");
    }
  }

  public void run() {
    try {
      // stop at once if the constructor found a configuration error
      if (exception != null) {
        // The empty AVMException handler below leaves this stored exception in place, and finally
        // still sets progress to 100.
        throw exception;
      }
      pDone = 0;
      int numphones = 0;
      // Obtain the user's definition
      CCMUser u = qm.getUser(jtapiUser);
      ArrayList devices = u.getDevices();
      ArrayList ctiList = new ArrayList();
      // Collect the user's CTI port devices
      pDone = 10;
      for (int i = 0; i < devices.size() && bRunning; i++) {
        try {
        CCMPhone cp = qm.getPhone((String) devices.get(i));
        if (cp.getType().equals("CTI Port")) {
        	Trace.log_str(Trace.axl_ref, 1, 0, "Lines for CTI phone " + devices.get(i) + " :: " + cp.getExtensions());
            ctiList.add(cp);
            // Counts lines across all CTI ports; it is the denominator for the line phase.
            numphones += cp.getExtensions().size();
        }
        } catch (AXLError e) {
          Trace.log_str(Trace.axl_ref, 1, 0,"Error reading individual phone, " + e.getMessage());
        } finally {
          // the device progress is approximated from 10 to 70
          pDone = 10 + ((i * 60) / devices.size());
        }
      }
      // Now, walk through each device, and add the
      // extensions on that device
      StringBuffer sb;
      ArrayList ctiports = new ArrayList();
      for (int i = 0; i < ctiList.size(); i++) {
        CCMPhone cp = (CCMPhone) ctiList.get(i);
        for (int j = 0; j < cp.getExtensions().size(); j++) {
          try{
            // A failed line is logged and skipped, so the other lines of the port still become
            // CTIPort entries.
            sb = qm.getLine((String) cp.getExtensions().get(j));
          Trace.log_str(Trace.axl_ref, 1, 0,"Adding CTI Line " + sb);
          ctiports.add(new CTIPort(sb.toString(), cp.getName()));
          } catch (AXLError e){
            Trace.log_str(Trace.axl_ref, 1, 0,"Error reading individual line, " + e.getMessage());
          } finally {
          	// Counts only the lines read so far. For example, 4 lines with 2 read gives
          	// 70+60/4=85, so failed lines leave progress short until finally sets 100.
          	pDone = 70 + ((ctiports.size() * 30) / numphones);
          }
        }
      }
      // Set only when both phases finish; it stays null after any caught error.
      numbers = new ArrayList(ctiports);
    } catch (AXLError e) {
      // Any AXLError that reaches here, including a failed getUser, is reported as E_USERNOTFOUND.
      exception = new AVMException(E_USERNOTFOUND, e.getMessage());
    } catch (AVMException e) {} 
	  catch (java.net.UnknownHostException e) {
      exception = new AVMException(E_UNKNOWNHOSTEXCEPTION, "Lost Contact: " + e.getMessage());
    }
 	catch (IOException e) {
      exception = new AVMException(E_IOEXCEPTION, "IOException: " + e.getMessage());
    } catch (SAXException e) {
      exception = new AVMException(E_SAXEXCEPTION, "XML Parse Error: " + e.getMessage());
    } finally {
      pDone = 100;
    }
  }

  public void shutdown() {
    bRunning = false;
  }

  public int getPercentDone() {
    return pDone;
  }

  /**
   * Checks the stored error first, so a configuration error wins over the incomplete case. Calling
   * while run is still busy gives E_INCOMPLETECALCULATION.
   */
  public ArrayList getNumbers() throws AVMException {
    if (exception != null) {
      throw exception;
    }
    if (numbers == null) {
      throw new AVMException(E_INCOMPLETECALCULATION, "Import not completed");
    }
    return numbers;
  }

  
  /* Tester for this class */
  public static void main(String[] args) throws Exception{
	  // Tester: it spins without sleeping until the thread ends, then prints the ports or throws
	  // the stored error.
	  CTIPuller ctip = new CTIPuller(System.getProperty("aesop.axl.host", "127.0.0.1"),"administrator",System.getProperty("aesop.axl.password"),"jtapi",false);
	  ctip.start();
	  while(ctip.isAlive()){
		  
	  }
	  
	  System.out.println(ctip.getNumbers());
  }
}
