// Stands in for the workflow engine's real-time reporting subsystem (RMI name com.cisco.wf.subsystems.corereporting.CoreRemoteReport).
package com.cisco.wf.subsystems.corereporting;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CoreRemoteReport extends Remote {
    long getAuthenticationToken() throws RemoteException;
}
