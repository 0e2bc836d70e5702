package com.cisco.aesop.cue.tomcat.monitor;

import com.cisco.aesop.cue.tomcat.monitor.intf.MonitorInstaller;
import com.cisco.aesop.cue.tomcat.monitor.intf.TrustedThreadMonitor;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.apache.catalina.Context;
import org.apache.catalina.InstanceEvent;
import org.apache.catalina.InstanceListener;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.util.LifecycleSupport;
import org.apache.catalina.valves.ValveBase;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Tomcat valve that marks the request threads of trusted applications so the
 * CUE security manager lets them skip permission checks.
 */
public class CueHttpMonitor extends ValveBase
			implements Lifecycle, LifecycleListener,
			InstanceListener, CueTrustCheckerIntf, TrustedThreadMonitor {
	
	static private Set trustedThreads = null;

	/**
	 * Docbase prefixes of the configured applications.
	 */
	private static String[] docBaseArray = new String[]{ };

	/**
	 * Whether to match trusted or untrusted apps.
	 */
	private static boolean matchTrusted = true;	

	/**
	 * Docbases of the stand alone apps.
	 */
	private static String[]	standAloneApps = new String[]{ };
	
	/**
	 * Descriptive information about this implementation.
	 */
	protected static String info = "com.cisco.aesop.cue.tomcat.monitor.CueHttpMonitor";
	
	/**
	 * Lifecycle events
	 */
	protected LifecycleSupport	lifecycle = new LifecycleSupport(this);

    private static Log log = LogFactory.getLog(CueHttpMonitor.class);

	/** 
	 * Adds a listener to the list of listeners that are
	 * notified when the Lifecycle event is fired.
	 * 
	 * @param l LifecycleListener object to add
	 */
	@Override
	public void addLifecycleListener(LifecycleListener l) {

		lifecycle.addLifecycleListener(l);		
	}
	
	/**
	 * @return the set of notification listeners.
	 */
	@Override
	public LifecycleListener[] findLifecycleListeners() {
	
		return lifecycle.findLifecycleListeners();
	}

	/**
	 * Removes a listener from the list of listeners that are
	 * notified when the Lifecycle event is fired.
	 * 
	 * @param l LifecycleListener object to remove
	 */
	@Override
	public void removeLifecycleListener(LifecycleListener l) {

		lifecycle.removeLifecycleListener(l);
	}
	
	/**
	 * Install the CUE security manager.
	 */
	@Override
	protected synchronized void startInternal() throws LifecycleException {
		super.startInternal();
		// Replaces the JVM-wide security manager. From here on, every permission check in the
		// process consults this monitor's trust set.
		System.setSecurityManager(new CueTomcatSecurityManager(this));
		
		// Log the initial setup
		//
		String logDocBases = "trusted";
		
		if (!matchTrusted) logDocBases = "untrusted";
		
		String s = "";
		
		for (int idx = 0; idx < docBaseArray.length; idx++) {
			
			s = s + docBaseArray[idx] + " ";
		}
		
		if (log.isDebugEnabled())
			log.debug("Cue Http Monitoring for " + logDocBases + " applications " + s );
		
	}

	@Override
	protected synchronized void stopInternal() throws LifecycleException {
		super.stopInternal();
	}
	
	/**
	 * Adds this monitor as instance listener to the contexts of the
	 * stand alone apps before they start.
	 * @param event The lifecycle event that has occurred
	 */
	@Override
	public void lifecycleEvent(LifecycleEvent event) {
		
        final Lifecycle lifecycle = event.getLifecycle();

        if (lifecycle instanceof Context) {
        	
            final Context context = (Context) lifecycle;
            
            if (log.isDebugEnabled())
				log.debug("Got " + event + " event for context with docbase " + context.getDocBase());	

            // The listener is added only before start, so it is in place before any servlet of the
            // context is created or initialized.
            if (event.getType() == Lifecycle.BEFORE_START_EVENT) {

				// Add a listener to monitor stand alone servlets

            	for ( int idx = 0; idx < standAloneApps.length; idx++ ) {
            		
            		final String servletPath = standAloneApps[idx];
            		
					try {
						
						// This is an exact docbase match, unlike the prefix match used to decide
						// request trust.
						if (context.getDocBase().equals(servletPath)) {
						
		                	// Log the installation
		                	if (log.isDebugEnabled())
		                		log.debug("Context with docbase " + context.getDocBase() +
		                				"is a stand alone app");
								                	  
		                    // Monitor servlet constructor / init / destroy
							//
							context.addInstanceListener("com.cisco.aesop.cue.tomcat.monitor.CueHttpMonitor");
						}
					}
	                catch (Exception e) {
						
						if (log.isWarnEnabled())
							log.warn("CueHttpMonitor unable to initialize stand alone application at docbase " +
									servletPath, e);

	                }
            	}
            }                
        }
		else {
			
			if (log.isWarnEnabled())
				log.warn("Got unexpected " + event + " event for container " + lifecycle );
		}
		
		return;

	}
	
	@Override
	public void instanceEvent(InstanceEvent event) {

		final String type = event.getType();
		
		if ("beforeInit".equals(type)) {
			
			final Servlet servlet;
			
			if ((servlet = event.getServlet()) == null) {
				
				// Tomcat hasn't loaded the servlet
				if (log.isWarnEnabled())
					log.warn("CueHttpMonitor: servlet unavailable");
				
			} else if (servlet instanceof MonitorInstaller) {

				// A servlet that implements MonitorInstaller receives this monitor, so it can add
				// and remove trusted threads itself.
				final MonitorInstaller installer = (MonitorInstaller) servlet;
				
				installer.install(this);

			}
			
		}
		
	}
	
	/**
	 * Return descriptive information about this Valve implementation.
	 */
	@Override
	public String getInfo() {
	
		return (info);
	
	}

	/**
	 * Remember this servlet as trusted while it processes the request.
	 * When the call returns (or throws) the servlet is no longer trusted
     * in this thread.
	 * 
	 * @param request
	 * @param response
	 */
	@Override
	public void invoke(Request request, Response response) throws IOException,
			ServletException {

		final boolean isTrusted = isTrustedApplication(request);
				
		if (isTrusted) {
			
			final Thread thread = Thread.currentThread();
			
			// The thread is marked before the try, so the finally below clears it even when the
			// rest of the pipeline throws.
			trustedThreads.add(thread);
		
		}
		
		try {
			
			this.getNext().invoke(request, response);
			
		} finally {
			
			final Thread thread = Thread.currentThread();
			
			// The thread is removed whether or not this request added it. A pooled request thread
			// never carries trust into its next request, and a mark made through addTrustedThread
			// during the request is cleared here too.
			trustedThreads.remove(thread);
		}
		
	}
	
	/**
	 * Implement CueTrustCheckerIntf.
	 */
	@Override
	public boolean isTrustedThread(Thread thread) {

		if (trustedThreads.contains(thread))
			return true;

		return false;
	}

	/**
	 * Implement TrustedThreadMonitor
	 */
	@Override
	public void addTrustedThread(Thread thread) {
		trustedThreads.add(thread);
		
	}
	
	/**
	 * Implement TrustedThreadMonitor
	 */
	@Override
	public void removeTrustedThread(Thread thread) {
		trustedThreads.remove(thread);
		
	}
	
	public CueHttpMonitor() {
		
		super();
		
		// Only the first constructed instance creates the set. Later instances, including those
		// Tomcat creates from addInstanceListener, reuse it.
		if (trustedThreads == null)
			trustedThreads = Collections.synchronizedSet(new HashSet<Thread>());
	}
	
	public String getDocBases() {
		
		String s = "";
		int idx;
		
		for (idx = 0; idx < docBaseArray.length; idx++) {
			
			s = s + docBaseArray[idx];
			
			if (idx < docBaseArray.length - 1)
				s = s + " ";
		}
		
		return s;
	}
	
	public void setDocBases(String docBases) {
		
		// Splits on runs of whitespace, e.g. "/a  /b" gives the prefixes "/a" and "/b". A null
		// argument throws.
		final String trimmed = docBases.trim();
		docBaseArray = trimmed.isEmpty() ? new String[]{ } : trimmed.split("\\s+");
		
	}
	
	public String getMode() {
		
		if (matchTrusted) {
			
			return "trusted";
		}
		
		return "untrusted";
	}

	public void setMode(String mode) {
		
		// An unrecognized value only logs and keeps the previous mode.
		if ( (mode.equalsIgnoreCase("trusted")) ) matchTrusted = true;
		else if ( (mode.equalsIgnoreCase("untrusted")) ) matchTrusted = false;
		else if (log.isWarnEnabled())
			log.warn("Cue Http Monitor unrecognized mode " + mode);
	}
	
	public void setStandAloneApps(String apps) {
		
		// Uses the same whitespace splitting as setDocBases. Entries are compared to docbases
		// exactly, not as prefixes.
		standAloneApps = apps.split("\\s+");
	}
	
	public String getStandAloneApps() {
		
		String apps = "";
		int idx;
		
		for (idx = 0; idx < standAloneApps.length; idx++) {
			
			apps = apps + standAloneApps[idx];
			
			if (idx < standAloneApps.length - 1 ) {
				
				apps = apps + " ";
			}
		}		
		return apps;		
	}

	/**
	 * An application is trusted or not trusted based on what's been defined at configuration
	 * and the request's origin (docbase)
	 * 
	 * @param request
	 * @return
	 */
	private boolean isTrustedApplication(Request request) {
		
		final Context context = request.getContext();
		
        if(context != null) {

   			final String thisDocBase = context.getDocBase();
        	
        	if (thisDocBase != null) {

            	for(int idx = 0; idx < docBaseArray.length; idx++) {
            		
            		// The first matching prefix decides. A prefix also matches longer docbases,
            		// e.g. "/apps/x" matches "/apps/xyz".
            		if(thisDocBase.startsWith(docBaseArray[idx])) {
            			
            			if (matchTrusted) {             				
            				
            				return true;
            			}
            			else {

                            return false;
            			}
            			
            		}
            		
            	}

            }
        }

        // Reached on no match, a missing context or a missing docbase. Trusted mode denies and
        // untrusted mode grants, so with no prefixes configured, untrusted mode trusts every
        // request.
        if (matchTrusted) {
        	
        	return false;
        }
        
		return true;		
	}	
}
