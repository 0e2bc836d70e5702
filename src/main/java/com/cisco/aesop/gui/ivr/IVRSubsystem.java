/*
 * Plugs the IVR feature into the admin GUI through the GUISubsystem hooks. init adds an add-on
 * package name to the branding, initializeMenubar builds the IVR menu from the session's
 * permissions, and initializePageConstants registers the IVR page definitions with the application
 * data. Each of these three returns at once when Llama.isIvrEnabled() is false, so with IVR off
 * the subsystem adds nothing; destroy and initializeObservables do nothing at all.
 */
package com.cisco.aesop.gui.ivr;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.llama.Llama;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.ArrayList;
import java.util.HashMap;

public class IVRSubsystem extends GUISubsystem {

	/**
	 * Appends the add-on name to the branding's package list, but only when IVR is enabled.
	 */
	public void init(GUIApplicationData appData) {
		if (!Llama.isIvrEnabled()) {
			return;
		}
		appData.getBranding().getProductAddOnPackages().add("Cisco Unified IVR Express");
	}

	public void destroy(GUIApplicationData appData) {
	}

	public void initializeMenubar(Menu menubar, SessionProperties session) {
		if (!Llama.isIvrEnabled()) {
			return;
		}

		// lookupOrCreateMenu reuses an existing IVR menu or makes one. The menu is made before any
		// permission check, so a user who holds none of the permissions below still gets the menu,
		// only empty.
		Menu ivr = menubar.lookupOrCreateMenu("menubar.ivr", "i.ivr");
		// The document submenu for templates, TIFFs and generic files needs system.documents, the
		// same permission DocumentListAction demands before serving those lists.
		if (session.getCueAAAInterface()
				 	.isAuthorized("system.documents")) {
			ArrayList docMenu = new ArrayList();
			docMenu.add(new MenuItem("document.templates", "a",
							"/ivr/TemplateList.do?submitType=RECONFIGURE"));
			docMenu.add(new MenuItem("document.tiffs", "b",
							"/ivr/TIFFList.do?submitType=RECONFIGURE"));
			docMenu.add(new MenuItem("document.generics", "c",
							"/ivr/GenericList.do?submitType=RECONFIGURE"));
			ivr.add(new MenuItem("document.menubar", "h", new Menu(docMenu)));
		}
		// Either webapp permission is enough to show the web application list.
		if (session.getCueAAAInterface()
					.isAuthorized("webapp.modify")
				|| session.getCueAAAInterface()
					.isAuthorized("webapp.control")) {
			ivr.add(new MenuItem("webapp.menubar", "e",
				"/ivr/WebappList.do?submitType=RECONFIGURE"));
		}
		if (session.getCueAAAInterface()
				 	.isAuthorized("database.enterprise")) {
			ivr.add(new MenuItem("edbs.menubar","f",
						"/ivr/EDBSList.do?submitType=RECONFIGURE"));
		}
		if (session.getCueAAAInterface()
					.isAuthorized("services.configuration")) {
			ivr.add(new MenuItem("email.menubar","g",
						"/ivr/EmailConfig.do?submitType=RECONFIGURE"));
		}
		// The HTTP trigger entry sits in the IVR menu but links into the workflow pages, and it is
		// gated by system.numbers.
		if (session.getCueAAAInterface()
					.isAuthorized("system.numbers")) {
			ivr.add(new MenuItem("http.menubar","d",
						"/workflow/HTTPTriggerList.do?submitType=RECONFIGURE"));
		}
	}

	public void initializeObservables(GUIApplicationData appData) {
	}

	/**
	 * Builds a map from page keys such as ivr_TIFFList to Page entries and hands the whole map to
	 * appData in one call. Each entry is made from a title key, a breadcrumb, a second message key
	 * and the JSP to render.
	 */
	public void initializePageConstants(GUIApplicationData appData) {
		if (!Llama.isIvrEnabled()) {
			return;
		}
		HashMap pages = new HashMap();
		// Each breadcrumb is a single object shared by several pages. documentBreadcrumb adds a
		// document.menubar level under the same static root, and the three document list pages use
		// it.
		Breadcrumb ivrBreadcrumb = new Breadcrumb();
		ivrBreadcrumb.setStatic("workflow.privilege.ivr");
		Breadcrumb documentBreadcrumb = new Breadcrumb();
		documentBreadcrumb.setStatic("workflow.privilege.ivr");
		documentBreadcrumb.add("document.menubar");
		pages.put("ivr_EDBSList", new Page("edbs.list.title",
						ivrBreadcrumb,
						"edbs.menubar","/WEB-INF/screens/edbs/EDBSList.jsp"));
		pages.put("ivr_AddEDBS", new Page("edbs.add.title",
						ivrBreadcrumb,
						"edbs.add.title","/WEB-INF/screens/edbs/AddEDBS.jsp"));
		// The edit page is the only one given neither a breadcrumb nor the second key.
		pages.put("ivr_EditEDBS", new Page("edbs.edit.title",
						null, null,
						"/WEB-INF/screens/edbs/EditEDBS.jsp"));
		pages.put("ivr_TemplateList",
			new Page("document.template.title",
						documentBreadcrumb,
						"document.templates",
						"/WEB-INF/screens/document/TemplateList.jsp"));
		pages.put("ivr_TIFFList",
			new Page("document.tiff.title",
						documentBreadcrumb,
						"document.tiffs",
						"/WEB-INF/screens/document/TIFFList.jsp"));
		pages.put("ivr_GenericList",
			new Page("document.generic.title",
						documentBreadcrumb,
						"document.generics",
						"/WEB-INF/screens/document/GenericList.jsp"));
		// The upload pages use the plain IVR breadcrumb, not the document one, even for documents.
		pages.put("ivr_UploadTemplate",
			new Page("prompt.upload",
						ivrBreadcrumb,
						"prompt.upload",
						"/WEB-INF/screens/document/UploadTemplate.jsp"));
		pages.put("ivr_UploadTIFF",
			new Page("prompt.upload",
						ivrBreadcrumb,
						"prompt.upload",
						"/WEB-INF/screens/document/UploadTIFF.jsp"));
		pages.put("ivr_UploadGeneric",
			new Page("prompt.upload",
						ivrBreadcrumb,
						"prompt.upload",
						"/WEB-INF/screens/document/UploadGeneric.jsp"));
		pages.put("ivr_EmailConfig", new Page("email.config.title",
						ivrBreadcrumb,
						"email.menubar",
						"/WEB-INF/screens/email/EmailConfig.jsp"));
		pages.put("ivr_WebappList", new Page("webapp.list.title",
						ivrBreadcrumb,
						"webapp.menubar",
						"/WEB-INF/screens/webapp/WebappList.jsp"));
		pages.put("ivr_UploadWebapp",
			new Page("prompt.upload",
						ivrBreadcrumb,
						"prompt.upload",
						"/WEB-INF/screens/webapp/UploadWebapp.jsp"));

		appData.addPageConstants(pages);
	}
}
