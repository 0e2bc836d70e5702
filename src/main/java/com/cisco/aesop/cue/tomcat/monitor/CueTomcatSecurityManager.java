package com.cisco.aesop.cue.tomcat.monitor;

import java.security.Permission;

/**
 * Security manager that lets trusted threads skip permission checks;
 * all other threads get the standard checks.
 */
public final class CueTomcatSecurityManager extends SecurityManager {

	private CueTrustCheckerIntf checker = null;

	/**
	 * Prevented; a trust checker is required.
	 */
	private CueTomcatSecurityManager() {
		
		super();
	}
	
	public CueTomcatSecurityManager(CueTrustCheckerIntf checker) {
		
		// The private constructor is chained so no instance exists without a checker. Both
		// checkPermission overloads dereference it on every call.
		this();
		this.checker = checker;
	}

	/* (non-Javadoc)
	 * @see java.lang.SecurityManager#checkPermission(java.security.Permission)
	 */
	@Override
	public void checkPermission(Permission perm) {

		// Short the recursive calls
		
		if (recursiveCall() == true) return;
		
		// Allow trusted threads to ignore security controls.
		if (checker.isTrustedThread(Thread.currentThread())) return;
		
		// Reached only for a check that is not nested in another check and comes from an untrusted
		// thread.
		super.checkPermission(perm);
	}

	/* (non-Javadoc)
	 * @see java.lang.SecurityManager#checkPermission(java.security.Permission, java.lang.Object)
	 */
	@Override
	public void checkPermission(Permission perm, Object context) {

		// Short the recursive calls
		
		if (recursiveCall() == true) return;
		
		// Allow trusted threads to ignore security controls.
		if (checker.isTrustedThread(Thread.currentThread())) return;
		
		super.checkPermission(perm, context);

	}

	/**
	 * Tells whether this class appears again further down the call stack,
	 * past its own leading frames, i.e. the check was triggered from within
	 * a check.
	 */
	private boolean recursiveCall() {
		
		// getClassContext lists the class of the running method first, so index 0 is this class.
		final Class<?>[] classes = getClassContext();
		
		// Skip the leading frames of this class
		final int idx = 0;
		int idx1 = 0;
		
		// For example, the stack [this, this, A, B, this] skips the first two frames and then
		// finds this class at index 4, so it is recursive. The stack [this, this, A, B] is not.
		while (idx1 < classes.length) {
			
			if (classes[idx] == classes[idx1]) {
				
				idx1 = idx1 + 1;
				
			} else {
				
				break;
			}
			
		}
		
		// Check for recursive ancestors
		while (idx1 < classes.length) {
			
			if (classes[idx] == classes[idx1]) {
				
				return true;
			}
			else {
				
				idx1 = idx1 + 1;
			}
				
		}
		
		// No recursion
		
		return false;
		
	}
	
	@SuppressWarnings("unused")
	private void SMDebug(final String when, final Permission perm) {
		
		final Class<?> permCls = perm.getClass();
		final Thread pTh = Thread.currentThread();

		System.out.println(
				"CUE SMD " + when + permCls.getName() + " (" + perm.getActions() + ") [" + perm.getName() +"] -- " +
				pTh + "-" + pTh.hashCode());
	}
	
}
