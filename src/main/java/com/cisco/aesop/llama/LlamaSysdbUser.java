/*
 * Reads and writes one sysdb attribute on behalf of a caller whose id prefixes its trace messages.
 * setPath must be called first: it checks an absolute path and splits it into directory, node and
 * attribute fields, which set, getString and getInt then reuse on every access. Each access opens
 * a sysdbDir and a sysdbAttr, does one get or set, releases both and turns sysdb failures into
 * LlamaException. The main method traces how setPath handles a series of valid and invalid paths.
 */
package com.cisco.aesop.llama;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

//	Abstraction:	Llama sysdb user class
//	

public class LlamaSysdbUser {

	//	Variables

	private static final LlamaTrace llamaTrace =
		new LlamaTrace(LlamaTrace.T_LSDB);

	private String		userId;			//sysdb user id string
	private String		dir;			//dir of sysdb attribute
	private String		node;			//node containing attr
	private String 		attr;			//attribute name

	//	Constructor

	public LlamaSysdbUser(String id) {
		userId = new String(id+"LlamaSysdbUser(): ");
	}

	//	Set the absolute path for the sysdb attribute, in the form
	//	/<dir>/.../<dir>/<node>/<attr>.  The path is split into the
	//	directory, node and attribute parts.
	//
	//	We throw a LlamaException for any violation of the basic expectations,
	//	because it's a programmatic error.

	public void setPath(String p) throws LlamaException {

		// These are reset before any checks so no part of an earlier path survives; a failure
		// before dir is assigned leaves dir null, and check then refuses any access.
		dir = null;
		node = null;
		attr = null;

		if(p == null) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("sysdb path is null", e);
			throw e;
		}

		if(p.length() == 0) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("sysdb path is empty", e);
			throw e;
		}

		// Only the first character is compared, so "a/b/c" is refused here while
		// "//a/b/c/node/attr" passes and is caught later.
		if((p.substring(0, 1)).equals(LlamaSysdbSchema.SYSDB_SEPARATOR) == false) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("sysdb requires an absolute path", e);
			throw e;
		}

		// String.split drops trailing empty strings, so "/a/b/" yields only "", a, b and is
		// refused as too short rather than as having an empty attribute.
		String terms[] = p.split("[" + LlamaSysdbSchema.SYSDB_SEPARATOR + "]");


		// terms[0] is empty, because p.substring(0, 1) == '/'

		int nTerms = terms.length;

		// Four terms is the minimum: the leading empty one, one directory, the node and the
		// attribute. So "/dir/node/attr" just passes, while "/a/b", which has three terms, fails.
		if(nTerms < 4) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("sysdb path has too few terms", e);
			throw e;
		}

		// The final term is supposed to be the attribute name.  This can't
		// be empty.

		attr = terms[nTerms - 1];

		if(attr.length() < 1) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("sysdb attribute is empty", e);
			throw e;
		}

		// The next-to-final term is supposed to be the node name.  This can't
		// be empty.

		node = terms[nTerms - 2];

		// For "/a//c", the terms are "", a, "", c: attr is c and the empty node at index 2 is
		// refused here.
		if(node.length() < 1) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("sysdb node is empty", e);
			throw e;
		}

		dir = new String("");

		// Directory terms run from index 1 to nTerms-3, and each is prefixed with the separator
		// again. "//a/b/c/node/attr" gives seven terms with index 1 empty, so it is refused here.
		for(int i = 1; i <= nTerms - 3; i += 1) {
			if(terms[i].length() < 1) {
				LlamaException e =
 					new LlamaException(10,
					 	LlamaException.Text[10]);
				llamaTrace.debug("sysdb directory term is empty", e);
				throw e;
			}
			dir = dir+LlamaSysdbSchema.SYSDB_SEPARATOR+terms[i];
		}
	}

	//	Check the variables
		
	private void check() throws LlamaException {
		// Refuses access until setPath has assigned dir, node and attr; this check tests only for
		// null.
		if(dir == null || node == null || attr == null) {
			LlamaException e =
 				new LlamaException(10,
					 	LlamaException.Text[10]);
			llamaTrace.debug("check of sysdb user class variables fails", e);
			throw e;
		}
	}

	//	Methods.

	public void set(String s) throws LlamaException {
		String f = new String(userId+"setString(): ");
		llamaTrace.debug(f+"Setting "+dir+"/"+node+"/"+attr+" to "+s);
		set(new attrValue(s));
	}

	public void set(int i) throws LlamaException {
		String f = new String(userId+"setInt(): ");
		llamaTrace.debug(f+"Setting "+dir+"/"+node+"/"+attr+" to "+i);
		set(new attrValue(i));
	}

	/**
	 * Both handles are released, the attribute first and then the directory, on success and on
	 * failure. In the catch blocks the release calls swallow their own errors, so the sysdb error
	 * that caused the failure is the one reported.
	 */
	private void set(attrValue v) throws LlamaException {

		sysdbDir  sdir = null;
		sysdbAttr sattr = null;

		check();

		try {
			sdir = new sysdbDir(dir);
			sattr = new sysdbAttr(sdir, node, attr);
			sattr.set(v);
			sattr.relse();
			sdir.relse();

		} catch (xactSysdbException xse) {		// write operation failure
			if(sattr != null) try {sattr.relse();} catch (Exception e) {}
			if(sdir != null) try {sdir.relse();} catch (Exception e) {}
			llamaTrace.debug("sysdb set fails", xse);
			throw new LlamaException(xse.errcode(), xse.getMessage());

		} catch (sysdbException se) { 
			if(sattr != null) try {sattr.relse();} catch (Exception e) {}
			if(sdir != null) try {sdir.relse();} catch (Exception e) {}
			llamaTrace.debug("sysdb set fails", se);
			throw new LlamaException(3, se.getMessage());
		}

		return;
	}

	String getString() throws LlamaException {

		String f = new String(userId+"getString(): ");
		sysdbDir  sdir = null;
		sysdbAttr sattr = null;
		String val;

		llamaTrace.debug(f+"Getting string "+dir+"/"+node+"/"+attr);
		check();

		try {
			sdir = new sysdbDir(dir);
			sattr = new sysdbAttr(sdir, node, attr);
			val = sattr.get(attrType.STR).str();
			sattr.relse();
			sdir.relse();

		} catch (sysdbException se) { 
			if(sattr != null) try {sattr.relse();} catch (Exception e) {}
			if(sdir != null) try {sdir.relse();} catch (Exception e) {}
			llamaTrace.debug(f+"Getting string "+dir+"/"+node+"/"+attr+" fails", se);
			throw new LlamaException(3, se.getMessage());
		}

		llamaTrace.debug(f+"Getting string "+dir+"/"+node+"/"+attr+" returns "+val);
		return val;
	}

	/**
	 * Uses the same open, read and release sequence as getString but reads the value as INT32. It
	 * writes no trace before check, so only the trace from check shows a missing path.
	 */
	public int getInt() throws LlamaException {
		String f = new String(userId+"getInt(): ");
		sysdbDir  sdir = null;
		sysdbAttr sattr = null;
		int val;

		check();

		try {
			sdir = new sysdbDir(dir);
			sattr = new sysdbAttr(sdir, node, attr);
			val = sattr.get(attrType.INT32).int32();
			sattr.relse();
			sdir.relse();

		} catch (sysdbException se) { 
			if(sattr != null) try {sattr.relse();} catch (Exception e) {}
			if(sdir != null) try {sdir.relse();} catch (Exception e) {}
			llamaTrace.debug(f+"Getting int "+dir+"/"+node+"/"+attr+" fails", se);
			throw new LlamaException(3, se.getMessage());
		}

		llamaTrace.debug(f+"Getting int "+dir+"/"+node+"/"+attr+" returns "+val);
		return val;
	}

	//	Unit test

	public static void main(String args[]) {

		// Expected results: cases 1 and 2 split cleanly (2 gives dir /sw/apps/Voicemail, node
		// defaults), 3 is empty, 4 is not absolute, 5 has an empty node, 6 and 7 have too few
		// terms and 8 has an empty directory term.
		LlamaSysdbUser user  = new LlamaSysdbUser("unit-test");
		String teststring1  = new String("/dir/node/attr");
		String teststring2  = new String("/sw/apps/Voicemail/defaults/totalMessageTime");
		String teststring3  = new String("");
		String teststring4  = new String("a/b/c");
		String teststring5  = new String("/a//c");
		String teststring6  = new String("/a/b/");
		String teststring7  = new String("/a/b");
		String teststring8  = new String("//a/b/c/node/attr");

		llamaTrace.debug("path: "+teststring1);
		try {
			user.setPath(teststring1);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring2);
		try {
			user.setPath(teststring2);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring3);
		try {
			user.setPath(teststring3);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring4);
		try {
			user.setPath(teststring4);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring5);
		try {
			user.setPath(teststring5);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring6);
		try {
			user.setPath(teststring6);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring7);
		try {
			user.setPath(teststring7);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}

		llamaTrace.debug("path: "+teststring8);
		try {
			user.setPath(teststring8);
			llamaTrace.debug("dir:  "+user.dir);
			llamaTrace.debug("node: "+user.node);
			llamaTrace.debug("attr: "+user.attr);
		} catch (Exception e) {
			llamaTrace.debug("caught exception", e);
		}
	}
}
