// Stands in for the appliance's Tomcat manager application /webappManager: the text commands list, deploy, start, stop, reload and undeploy for user web applications on the platform's Tomcat.
package webappmanager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Container;
import org.apache.catalina.ContainerServlet;
import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;

/**
 * Answers "OK - ..." or "FAIL - ..." lines as Tomcat's manager does. A user application is one
 * whose context file, copied at deploy, is in the user apps folder (aesop.data/userapps); those
 * are deployed again when the platform starts. Requests need the Basic credentials of the
 * settings aesop.webapp.manager.user (default manager) and aesop.webapp.manager.password.
 */
public class ManagerServlet extends HttpServlet implements ContainerServlet {
    private Wrapper wrapper;
    private Host host;
    private File base;

    public Wrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(Wrapper w) {
        wrapper = w;
        if (w != null)
            host = (Host) w.getParent().getParent();
    }

    public void init() {
        base = new File(System.getProperty("aesop.data", "data"), "userapps");
        base.mkdirs();
        File[] f = base.listFiles();
        for (int i = 0; f != null && i < f.length; i++) {
            String n = f[i].getName();
            try {
                if (n.endsWith(".xml"))
                    add("/" + n.substring(0, n.length() - 4), f[i]);
            } catch (Exception e) {
                log("cannot deploy " + n, e);
            }
        }
    }

    private Context add(String path, File config) throws Exception {
        StandardContext ctx = new StandardContext();
        ctx.setName(path);
        ctx.setPath(path);
        ctx.setConfigFile(config.toURI().toURL());
        ctx.setDocBase(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
            .getDocumentElement().getAttribute("docBase"));
        ctx.addLifecycleListener(new Tomcat.DefaultWebXmlListener());
        ContextConfig cc = new ContextConfig();
        cc.setDefaultWebXml(Constants.NoDefaultWebXml);
        ctx.addLifecycleListener(cc);
        host.addChild(ctx);
        return ctx;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String pw = System.getProperty("aesop.webapp.manager.password");
        String user = System.getProperty("aesop.webapp.manager.user", "manager");
        if (pw == null || !("Basic " + Base64.getEncoder().encodeToString((user + ":" + pw).getBytes("UTF-8")))
                .equals(req.getHeader("Authorization"))) {
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        res.setContentType("text/plain; charset=UTF-8");
        PrintWriter out = res.getWriter();
        String cmd = req.getPathInfo(), path = req.getParameter("path");
        try {
            if ("/list".equals(cmd)) {
                out.println("OK - Listed applications for virtual host " + host.getName());
                Container[] c = host.findChildren();
                for (int i = 0; i < c.length; i++) {
                    Context x = (Context) c[i];
                    if (x.getPath().length() > 0 && new File(base, x.getPath().substring(1) + ".xml").isFile())
                        out.println(x.getPath() + ":" + (x.getState().isAvailable() ? "running" : "stopped") + ":"
                            + (x.getManager() == null ? 0 : x.getManager().getActiveSessions()) + ":" + x.getDocBase());
                }
                return;
            }
            if (path == null || !path.matches("/[\\w-]+")) {
                out.println("FAIL - Invalid context path " + path + " was specified");
                return;
            }
            Context ctx = (Context) host.findChild(path);
            File xml = new File(base, path.substring(1) + ".xml");
            if ("/deploy".equals(cmd)) {
                if (ctx != null) {
                    out.println("FAIL - Application already exists at path " + path);
                    return;
                }
                String config = req.getParameter("config");
                Files.copy(new File(config.substring("file:".length())).toPath(), xml.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
                try {
                    ctx = add(path, xml);
                } catch (Exception e) {
                    xml.delete();
                    throw e;
                }
                out.println(ctx.getState().isAvailable() ? "OK - Deployed application at context path " + path
                    : "FAIL - Deployed application at context path " + path + " but context failed to start");
            } else if (ctx == null || !xml.isFile()) {
                out.println("FAIL - No context exists for path " + path);
            } else if ("/start".equals(cmd)) {
                ctx.start();
                out.println(ctx.getState().isAvailable() ? "OK - Started application at context path " + path
                    : "FAIL - Application at context path " + path + " could not be started");
            } else if ("/stop".equals(cmd)) {
                ctx.stop();
                out.println("OK - Stopped application at context path " + path);
            } else if ("/reload".equals(cmd)) {
                ctx.reload();
                out.println("OK - Reloaded application at context path " + path);
            } else if ("/undeploy".equals(cmd)) {
                host.removeChild(ctx);
                xml.delete();
                out.println("OK - Undeployed application at context path " + path);
            } else {
                out.println("FAIL - Unknown command " + cmd);
            }
        } catch (Exception e) {
            out.println("FAIL - Encountered exception " + e);
        }
    }
}
