package com.cisco.aesop.gui.cme;

import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class SyslogDaemon extends Thread {

	/**
	 * Single instance, so port 514 is bound once. getInstance is synchronized so two callers
	 * cannot both bind.
	 */
	private static SyslogDaemon instance;
	
	private volatile boolean bRunning = true;
	
	public static final int SYSLOG_PORT = 514;
	
	private DatagramSocket port;
	
	private ITSSyncWorker m_Worker;
		
	private static int T_EMPTY = 0;
	
	/**
	 * Binds first, so if the port is taken the constructor throws before the worker thread starts.
	 */
	protected SyslogDaemon() throws SocketException {
		bind();
		this.m_Worker = new ITSSyncWorker();
		
		// start the worker...
		m_Worker.start();
	}
	
	public synchronized static SyslogDaemon getInstance() throws SocketException {
		if( instance == null ) {
			instance = new SyslogDaemon();
		}
		return instance;
	}
	
	public void run() {
		DatagramPacket servicePacket;
		// One 1024-byte buffer is reused. A longer datagram is truncated to this size.
		byte[] buffer = new byte[1024];
		
		Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION,T_EMPTY,"Syslog Server Starting" );
		
		while( bRunning ) {
			
			// outer try/catch
			try {
				servicePacket = new DatagramPacket( buffer, buffer.length );
				
				// need to terminate this since we need to exit.....
				Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION,T_EMPTY,"Waiting for Packet" );
				// Timeout 0 blocks with no limit; stopDaemon closes the socket to end the wait.
				port.receive( servicePacket );
				Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION, T_EMPTY,
									"Received Packet from "+servicePacket.getAddress().getHostAddress()+": "+new String(servicePacket.getData(), 0, servicePacket.getLength()) );
				
				// The source address text must equal the configured hostname preference exactly.
				// Packets from any other sender are ignored.
				if( servicePacket.getAddress().getHostAddress().equals( SystemPreferences.getCAHostname() ) ){
					if( bRunning )
						doGet( servicePacket );
				}
				
			} catch( Exception e ) {
				Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION,T_EMPTY,"Got exception: "+e.getMessage() );
			}
		}

		
		port.close();
		Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION,T_EMPTY,"Syslog Server Exiting" );
	}
	
	private void bind() throws SocketException {
		port = new DatagramSocket( Integer.getInteger("aesop.syslog.port", SYSLOG_PORT).intValue() ); // this will bind to the wildcard address
		port.setSoTimeout( 0 );
	}
		
	public synchronized void stopDaemon() {
		bRunning = false;
		port.close();
	}
	
	protected void doGet( DatagramPacket dp ) {
		
		// only the bytes of this datagram; the receive buffer is reused
		String packet = new String(dp.getData(), 0, dp.getLength());
		int index = 0;

		// the syslog messages starting from this string belongs to a configuration...
		if( packet.startsWith("<181>") ) {

			// A config change or restart queues one worker pass.
			if( packet.indexOf("%SYS-5-CONFIG_I") != -1 || packet.indexOf("%SYS-5-RESTART") != -1 ) {
				Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION,T_EMPTY,"Possible change in config. Queueing the job" );
				m_Worker.queueJob(true); // set the state to true.
			}
		}
		
	}
	
	public static void main(String[] args) {
		try {
			SyslogDaemon slog = SyslogDaemon.getInstance();
			slog.start();
		} catch( Exception e ) {
			Trace.log_str(Trace.syslogd_ref, Trace.A_OPERATION,T_EMPTY,"Syslog Daemon could not bind to the port" );
		}
	}

}
