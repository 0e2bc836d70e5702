// Stands in for the workflow engine's VVE media subsystem (RMI interface): RTP play and record sessions for IP phones.
package com.cisco.aesop.wf.vve;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;

public interface RemoteSubsystemVVE extends Remote {
    String requestNewSession() throws RemoteException, VVEException;
    void terminateSession(String callId) throws RemoteException;
    int getSessionsCount() throws RemoteException;
    void initPlay(String callId, Locale locale, ArrayList docs) throws RemoteException, VVEException;
    void setTxDestination(String callId, String host, int port) throws RemoteException, VVEException;
    void play(String callId) throws RemoteException;
    void stopPlay(String callId) throws RemoteException;
    void togglePlayPause(String callId) throws RemoteException;
    void rewind(String callId) throws RemoteException;
    void fastforward(String callId) throws RemoteException;
    OperationResults initRecord(String callId, int maxSizeSecs, String localHost) throws RemoteException, VVEException;
    void setRxTxPorts(String callId, String remoteHost, int remotePort, String localHost, int localPort) throws RemoteException, VVEException;
    OperationResults record(String callId) throws RemoteException;
    void stopRecord(String callId) throws RemoteException;
}
