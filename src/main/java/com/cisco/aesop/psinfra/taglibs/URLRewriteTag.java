/*
 * Writes phone URLs, either echoing special schemes unchanged or prefixing the Struts rewrite
 * result with the request's scheme, host and any non-default port; a bean name and property can
 * supply the page.
 */
package com.cisco.aesop.psinfra.taglibs;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class URLRewriteTag extends RewriteTag {
	// attributes
	private String vvName;
	private String vvProperty;

	public URLRewriteTag() {
		super();
	}

	public int doStartTag() throws JspException {
		String page;

		if (vvName != null) {
			setHref(null);
			// The bean value becomes the page, and any href is dropped so the looked-up page is
			// used.
			setPage((String)RequestUtils.lookup(pageContext, vvName, vvProperty, null));
		}

		page = getPage();
		
		if (page != null && (page.startsWith("SoftKey:") || 
			page.startsWith("QueryStringParam:") || 
			page.startsWith("Dial:") || 
			page.startsWith("EditDial:") || 
			page.length() == 0)) {
				// no absolute URL is needed
				ResponseUtils.write(pageContext, getPage());
				// Returning 0 (SKIP_BODY) ends the tag here, so no server prefix or rewritten link
				// is written; an empty page writes nothing.
				return 0;
		}					
		else if (page != null && page.startsWith("Absolute:")) {
			// remove these 9 characters out of the URL
			setHref(page.substring(9));
			setPage(null);						
		}

		ServletRequest req = pageContext.getRequest();
		String serverName = req.getServerName();
		ResponseUtils.write(pageContext, req.getScheme() + "://" + serverName);

		int serverPort = req.getServerPort();
		if (serverPort != ("https".equals(req.getScheme()) ? 443 : 80)) {
			ResponseUtils.write(pageContext, ":" + serverPort);			
		}
		
		return super.doStartTag();
	}

	// getter/setter methods
	public String getVvName() {
		return vvName;
	}

	public void setVvName(String vvName) {
		this.vvName = vvName;
	}

	public String getVvProperty() {
		return vvProperty;
	}

	public void setVvProperty(String vvProperty) {
		this.vvProperty = vvProperty;
	}
}
