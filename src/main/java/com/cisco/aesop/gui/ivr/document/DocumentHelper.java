/*
 * Maps document operations onto sysdb. A type index picks a directory and a filter node from the
 * two parallel arrays, and the language is appended to the directory to form the per-language
 * store. getDocuments lists the names there and builds an IVRDocument for each through
 * getDocument. upload, download and deleteDocument each write a one-word command (add, get or del)
 * with the file name to the filter node, and isPresent tests for an entry. A type outside 0 to 2
 * fails with ArrayIndexOutOfBoundsException.
 */
package com.cisco.aesop.gui.ivr.document;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;

public class DocumentHelper {
	//{Template = 0, TIFF = 1, Generic = 2};
	private static final String DOCUMENT_DIR [] = new String [] {
			"/sw/apps/wf/ccnapps/documents/template/user/",
			"/sw/apps/wf/ccnapps/documents/tiff/user/",
			"/sw/apps/wf/ccnapps/documents/generic/user/"};
	/**
	 * Parallel to DOCUMENT_DIR: entry i is the node listed and commanded for the same type, so
	 * both arrays must keep the same order and length.
	 */
	private static final String FILTER_NODE[] = new String [] {
			"aeTemplateDir",
			"aeTiffDir", "aeGenericDir"};
	/**
	 * File directory shared with the upload and download actions.
	 */
	public static final String DOWNLOAD_PATH = "/tmp/documents/";

	public static IVRDocument getDocument(int type, String language, String name)
	throws xactSysdbException, nativeSysdbException {
		
		// Each DOCUMENT_DIR entry ends with a slash, so type 1 with language L gives the directory
		// .../documents/tiff/user/L.
		String aeDir = DOCUMENT_DIR [type] + language;
		IVRDocument document = new IVRDocument();
		document.setName(name);
		document.setType(type);
		document.setLanguage(language);
		document.setLength(CommonSysdbOperations.loadIntAttr(aeDir, name,  "length"));
		document.setLastModifiedDate(CommonSysdbOperations.loadStringAttr(aeDir, name,
							"lastModifiedDate"));
		return document;
	}

	/**
	 * Never throws. A sysdb failure while listing, or while loading any entry, is logged and the
	 * documents built so far are returned, so an error can yield a partial or empty list.
	 */
	public static ArrayList getDocuments(int type, String language) {
		ArrayList list = new ArrayList();
		try {
			ArrayList names = CommonSysdbOperations.listNodeNamesInArrayList(DOCUMENT_DIR [type] + language,
						FILTER_NODE[type]);
			for (int i = 0; i < names.size(); i++) {
				list.add(getDocument(type, language, (String) names.get(i)));
			}
		}
		catch (xactSysdbException e) {
			Trace.log_str(Trace.ivr_ref, Trace.A_IVR_DOCUMENT,
				0, "Error reading document " + e.getMessage());
		}
		catch (nativeSysdbException e) {
			Trace.log_str(Trace.ivr_ref, Trace.A_IVR_DOCUMENT,
				0, "No documents found " + e.getMessage());
		}
		return list;
	}
	public static void upload(int type, String language, String name)
	throws xactSysdbException, nativeSysdbException {
		CommonSysdbOperations.saveStringAttr(DOCUMENT_DIR [type] + language, FILTER_NODE[type],
						"add", name);
	}
	public static void download(int type, String language, String name)
	throws xactSysdbException, nativeSysdbException {
		CommonSysdbOperations.saveStringAttr(DOCUMENT_DIR [type] + language, FILTER_NODE[type],
						"get", name);
	}
	public static void deleteDocument(int type, String language, String name)
	throws xactSysdbException, nativeSysdbException {
		CommonSysdbOperations.saveStringAttr(DOCUMENT_DIR [type] + language, FILTER_NODE[type],
						"del", name);
	}
	/**
	 * An entry counts as present when its length attribute node exists.
	 */
	public static boolean isPresent(int type, String language, String name) {
		return (CommonSysdbOperations.isNode(DOCUMENT_DIR [type] + language, name, "length"));

	}
}
