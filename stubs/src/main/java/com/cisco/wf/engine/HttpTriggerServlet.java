// Stands in for the workflow engine's HTTP triggers (/mwiapp, /msgnotifytrg): traces each request and answers for the application the trigger names.
package com.cisco.wf.engine;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpTriggerServlet extends HttpServlet {
    static final int tRef = atraceLog.id("WFHT");

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String trigger = req.getContextPath().substring(1), dir = WorkflowEngine.CFG + "/triggers/http/" + trigger;
        String answer;
        try {
            boolean on = new sysdbAttr(new sysdbDir(dir), "hTrigger", "enabled").get(attrType.INT32).int32() == 1;
            String app = new sysdbAttr(new sysdbDir(dir), "hTrigger", "applicationName").get(attrType.STR).str();
            // Answers a fixed word after checking the trigger and its application; unlike the
            // engine, which runs the application's script to answer, no script runs here.
            answer = on && WorkflowEngine.isDir(WorkflowEngine.APPS + "/" + app) ? "successful" : "failed: trigger " + trigger + " is disabled";
        } catch (sysdbException e) {
            answer = "failed: no trigger " + trigger;
        }
        atraceLog.log_str(tRef, trigger + "?" + req.getQueryString() + " -> " + answer, 0);
        resp.setContentType("text/plain");
        resp.getWriter().print(answer);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doGet(req, resp);
    }
}
