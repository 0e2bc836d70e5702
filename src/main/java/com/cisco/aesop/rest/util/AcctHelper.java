/*
 * Records AAA accounting entries for REST requests. Each static method fetches the request's audit
 * object from AesopServletHelper and builds a resource name from the HTTP method and request URI.
 * It then passes "success" or "error", with an exec or config command type, to authorizeAudit.
 * When the request carries no audit object, nothing is recorded and no error is raised.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.rest.aaa.intf.RestAaaIntf;
import com.cisco.aesop.rest.filter.AesopServletHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * Overloads without a resourceDesc pass null as the description on success and the bare errMsg on
 * failure. The overloads that take a resourceDesc pass it as the description instead.
 */
public class AcctHelper {
    /* Helper method for AAA accounting */
    public static void auditExec(HttpServletRequest request) {
        // The audit object is the per-request one returned by AesopServletHelper; a null result is
        // tolerated by the check below.
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);

        // The resource name is the method followed by the URI in square brackets, so a GET on
        // /rest/apps gives "GET[/rest/apps]"; getRequestURI does not include the query string.
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Exec account success
        if (auditData != null)
            auditData.authorizeAudit("success", resourceName, null, RestAaaIntf.COMMAND_TYPE_EXEC);
    }

    /* Helper method for AAA accounting */
    public static void auditExecFail(HttpServletRequest request, String errMsg) {
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Exec account failure
        if (auditData != null)
            auditData.authorizeAudit("error", resourceName, errMsg, RestAaaIntf.COMMAND_TYPE_EXEC);
    }

    /* Helper method for AAA accounting */
    public static void auditConfig(HttpServletRequest request) {
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Config account success
        if (auditData != null)
            auditData.authorizeAudit("success", resourceName, null, RestAaaIntf.COMMAND_TYPE_CONFIG);
    }

    /* Helper method for AAA accounting */
    public static void auditConfigFail(HttpServletRequest request,
                                       String errMsg) {
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Config account failure
        if (auditData != null)
            auditData.authorizeAudit("error", resourceName, errMsg, RestAaaIntf.COMMAND_TYPE_CONFIG);
    }

    /* Helper method for AAA accounting */
    public static void auditExec(HttpServletRequest request, String resourceDesc) {
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);

        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Exec account success
        if (auditData != null)
            auditData.authorizeAudit("success", resourceName, resourceDesc, RestAaaIntf.COMMAND_TYPE_EXEC);
    }

    /* Helper method for AAA accounting */
    public static void auditExecFail(HttpServletRequest request, String errMsg,
                                     String resourceDesc) {
        // The failure description joins errMsg and resourceDesc with one space, so "Write Failed"
        // and "app1" give "Write Failed app1". Under string concatenation, a null in either part
        // appears as the text "null".
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Exec account failure
        if (auditData != null)
            auditData.authorizeAudit("error", resourceName, errMsg +" "+ resourceDesc, RestAaaIntf.COMMAND_TYPE_EXEC);
    }

    /* Helper method for AAA accounting */
    public static void auditConfig(HttpServletRequest request, String resourceDesc) {
        // Same as the exec variant, except the entry is tagged COMMAND_TYPE_CONFIG.
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Config account success
        if (auditData != null)
            auditData.authorizeAudit("success", resourceName, resourceDesc, RestAaaIntf.COMMAND_TYPE_CONFIG);
    }

    /* Helper method for AAA accounting */
    public static void auditConfigFail(HttpServletRequest request, String errMsg,
                                       String resourceDesc) {
        RestAaaIntf auditData = AesopServletHelper.getAuditData(request);
        String resourceName = request.getMethod()+"[" +
                              request.getRequestURI() + "]";

        //Config account failure
        if (auditData != null)
            auditData.authorizeAudit("error", resourceName, errMsg +" "+ resourceDesc, RestAaaIntf.COMMAND_TYPE_CONFIG);
    }
}
