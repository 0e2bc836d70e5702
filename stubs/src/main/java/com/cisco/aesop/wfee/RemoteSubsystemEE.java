// Stands in for the workflow engine's remote script-editor subsystem (RMI name com.cisco.aesop.wfee.RemoteSubsystemEE).
package com.cisco.aesop.wfee;

import com.cisco.aesop.script2.SEScriptTree;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSubsystemEE extends Remote {
    SEScriptTree loadScript(String name) throws RemoteException, WFEEException;
    void saveScript(SEScriptTree script) throws RemoteException, WFEEException;
}
