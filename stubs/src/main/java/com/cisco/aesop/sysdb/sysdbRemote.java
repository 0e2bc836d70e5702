// Stands in for the sysdb daemon's wire protocol: one call (operation name, arguments) to the store or to a producer.
package com.cisco.aesop.sysdb;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface sysdbRemote extends Remote {
    Object call(String op, Object[] args) throws sysdbException, RemoteException;
}
