// Stands in for a CME router's web interface (ITSMain page and its CLI posts, telephony_service.html, admin/normal user scripts, phone authentication, XML API), for runs.
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: CmeRouter port configFile. The file holds the router's configuration as CLI lines, the
 * same commands the ITSMain page accepts by POST (command1..commandN): "web admin system name U
 * password P", "telephony-service" with " voicemail N", " url services U", " url authentication
 * U", " authentication credential U P", " xml user U password P"; "ephone-dn T" with " number N
 * [secondary S]", " name X", " mwi on|off|on-off", " call-forward all|busy|noan N [timeout S]";
 * "ephone T" with " mac-address M", " username U password P", " no username U", " button 1:T
 * 2:T"; "no ephone T", "no ephone-dn T". The page reports the IOS and CME versions given by
 * "version IOS CME".
 */
public class CmeRouter {
    String webUser = "admin", webPassword = "", xmlUser = "", xmlPassword = "";
    String iosVersion = "12.4(11)XW", itsVersion = "4.1", voicemail = "", urlServices = "", urlAuthentication = "";
    final Map<Integer, String[]> dns = new TreeMap<>();     // tag -> number, secondary, name, mwi, cfa, cfb, cfna, cfnaTime
    final Map<Integer, String[]> ephones = new TreeMap<>(); // tag -> mac, username, password, dn tags
    int feedIndex = -1;

    public static void main(String[] a) throws Exception {
        CmeRouter r = new CmeRouter();
        List<String> cfg = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(a[1]))) {
            for (String l; (l = in.readLine()) != null;)
                cfg.add(l);
        }
        r.execute(cfg);
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        h.createContext("/", r::handle);
        h.start();
    }

    void handle(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String out;
        synchronized (this) {
            if (path.equals("/CCMCIP/authenticate.asp")) {
                Map<String, String> q = form(x.getRequestURI().getRawQuery());
                out = authorized(q.get("UserID"), q.get("Password")) ? "AUTHORIZED" : "UN-AUTHORIZED";
            } else if (path.equals("/ios_xml_app/cme")) {
                if (!basic(x, xmlUser, xmlPassword))
                    return;
                out = xml(body);
            } else {
                if (!basic(x, webUser, webPassword))
                    return;
                if (path.equals("/ITSMain")) {
                    if (x.getRequestMethod().equals("POST")) {
                        Map<String, String> f = form(body);
                        List<String> cmds = new ArrayList<>();
                        for (int i = 1; f.containsKey("command" + i); i++)
                            cmds.add(f.get("command" + i));
                        execute(cmds);
                    }
                    out = page();
                } else if (path.equals("/telephony_service.html")) {
                    out = "<script>\ntop.FeedString[0] = \"Configuration saved\"\ntop.FeedString[1] = \"Command rejected\"\n"
                            + "top.FeedString[2] = \"Operation failed\"\ntop.FailReason[0] = \"Reason: \"\n"
                            + "top.FailReason[1] = \"unknown command\"\ntop.GenFeed[0] = \"Done\"\n</script>\n"
                            + "<frameset rows=\"60,*\">\n<frame name=\"banner\" src=\"/ITSMain\">\n"
                            + "<frame name=\"dispframe\" src=\"/ITSMain\">\n</frameset>";
                } else if (path.equals("/admin_user.js") || path.equals("/normal_user.js")) {
                    out = "var userType = \"" + (path.startsWith("/admin") ? "admin" : "normal") + "\";\n";
                } else {
                    x.sendResponseHeaders(404, -1);
                    x.close();
                    return;
                }
            }
        }
        byte[] b = out.getBytes(StandardCharsets.ISO_8859_1);
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    boolean basic(HttpExchange x, String user, String password) throws java.io.IOException {
        String want = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
        if (want.equals(x.getRequestHeaders().getFirst("Authorization")))
            return true;
        x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"router\"");
        x.sendResponseHeaders(401, -1);
        x.close();
        return false;
    }

    boolean authorized(String user, String password) {
        for (String[] p : ephones.values())
            if (p[1].length() > 0 && p[1].equals(user) && p[2].equals(password))
                return true;
        return false;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new TreeMap<>();
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.ISO_8859_1),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.ISO_8859_1));
            }
        return m;
    }

    /**
     * Runs configuration lines; a line without a leading space, or one that enters ephone, ephone-dn
     * or telephony-service mode, picks the mode of those after it.
     */
    void execute(List<String> cmds) {
        String mode = "";
        int tag = -1;
        feedIndex = -1;
        for (String c : cmds) {
            if (c.trim().length() == 0)
                continue;
            String[] w = c.trim().split("\\s+");
            if (!Character.isWhitespace(c.charAt(0)) || w[0].startsWith("ephone") || w[0].equals("telephony-service")) {
                mode = w[0];
                tag = -1;
                if (w[0].equals("ephone-dn") && w.length > 1) {
                    tag = Integer.parseInt(w[1]);
                    dns.putIfAbsent(tag, new String[] {"", "", "", "", "", "", "", ""});
                } else if (w[0].equals("ephone") && w.length > 1) {
                    tag = Integer.parseInt(w[1]);
                    ephones.putIfAbsent(tag, new String[] {"", "", "", ""});
                } else if (w[0].equals("no") && w.length > 2 && w[1].equals("ephone")) {
                    ephones.remove(Integer.parseInt(w[2]));
                } else if (w[0].equals("no") && w.length > 2 && w[1].equals("ephone-dn")) {
                    dns.remove(Integer.parseInt(w[2]));
                } else if (c.startsWith("web admin system name") && w.length >= 7) {
                    webUser = w[4];
                    webPassword = w[w.length - 1];
                } else if (w[0].equals("version") && w.length > 2) {
                    iosVersion = w[1];
                    itsVersion = w[2];
                } else if (!w[0].equals("telephony-service") && !w[0].equals("write") && !w[0].equals("end"))
                    feedIndex = 1;
                continue;
            }
            if (mode.equals("ephone-dn") && tag >= 0) {
                String[] d = dns.get(tag);
                if (w[0].equals("number")) {
                    d[0] = w[1];
                    d[1] = w.length > 3 && w[2].equals("secondary") ? w[3] : "";
                } else if (w[0].equals("name"))
                    d[2] = c.trim().substring(5);
                else if (w[0].equals("mwi"))
                    d[3] = w[1];
                else if (w[0].equals("call-forward") && w.length > 2)
                    d[w[1].equals("all") ? 4 : w[1].equals("busy") ? 5 : 6] = w[2];
                if (w[0].equals("call-forward") && w[1].equals("noan") && w.length > 4)
                    d[7] = w[4];
            } else if (mode.equals("ephone") && tag >= 0) {
                String[] p = ephones.get(tag);
                if (w[0].equals("mac-address"))
                    p[0] = w[1];
                else if (w[0].equals("username")) {
                    p[1] = w[1];
                    p[2] = w.length > 3 ? w[3].replace("\"", "") : "";
                } else if (w[0].equals("no") && w.length > 1 && w[1].equals("username")) {
                    p[1] = "";
                    p[2] = "";
                } else if (w[0].equals("button")) {
                    StringBuilder b = new StringBuilder();
                    for (int i = 1; i < w.length; i++)
                        b.append(i > 1 ? " " : "").append(w[i].substring(w[i].indexOf(':') + 1));
                    p[3] = b.toString();
                }
            } else if (mode.equals("telephony-service")) {
                if (w[0].equals("voicemail"))
                    voicemail = w[1];
                else if (w[0].equals("url") && w.length > 2)
                    if (w[1].equals("services"))
                        urlServices = w[2];
                    else
                        urlAuthentication = w[2];
                else if (w[0].equals("xml") && w.length > 4) {
                    xmlUser = w[2];
                    xmlPassword = w[4];
                }
            }
        }
    }

    static String q(String s) {
        return "\"" + s.replace("\"", "'") + "\"";
    }

    /** The ITSMain page: the configuration as script values. */
    String page() {
        StringBuilder p = new StringBuilder("<html><head><script>\n");
        // Family, image and feature set are fixed strings whatever the configuration holds, where
        // a real router reports its own.
        p.append("var SysFamily = \"C2800\";\nvar SysImage = \"c2800nm-ipvoice-mz\";\nvar SysFeature = \"IP VOICE\";\n");
        p.append("var SysVersion = ").append(q(iosVersion)).append(";\nvar ITSVersion = ").append(q(itsVersion)).append(";\n");
        p.append("var VoicemailNumber = ").append(q(voicemail)).append(";\nvar UrlServices = ").append(q(urlServices))
                .append(";\nvar UrlAuthentication = ").append(q(urlAuthentication)).append(";\n");
        p.append("var FeedPrompt = ").append(q(feedIndex >= 0 ? "1" : "0")).append(";\nvar FeedIndex = ")
                .append(q("" + feedIndex)).append(";\nvar ReasonIndex = \"1\";\n");
        for (Map.Entry<Integer, String[]> e : dns.entrySet()) {
            p.append("ephoneDn[").append(e.getKey()).append("] = new EphoneDn(").append(q("" + e.getKey()));
            for (String v : e.getValue())
                p.append(",").append(q(v));
            p.append(");\n");
        }
        for (Map.Entry<Integer, String[]> e : ephones.entrySet()) {
            p.append("ephone[").append(e.getKey()).append("] = new Ephone(").append(q("" + e.getKey()));
            for (String v : e.getValue())
                p.append(",").append(q(v));
            p.append(");\n");
        }
        return p.append("</script></head><body></body></html>\n").toString();
    }

    /** The XML API: ISgetGlobal, ISgetUser, ISupdateUser. */
    String xml(String body) {
        Matcher m = Pattern.compile("xsi:type='(\\w+)'").matcher(body);
        String type = m.find() ? m.group(1) : "";
        String user = field(body, "ISuserID");
        String r = "";
        // Only ISgetGlobal, ISgetUser and ISupdateUser are answered here. Any other request type,
        // which the router's XML interface would handle, gets an empty response element.
        if (type.equals("ISgetGlobal"))
            r = "<ISMode>Telephony-Service</ISMode><ISVersion>" + itsVersion + "</ISVersion><ISName>CME</ISName>";
        else if (type.equals("ISgetUser")) {
            for (Map.Entry<Integer, String[]> e : ephones.entrySet())
                if (e.getValue()[1].equals(user))
                    r = "<ISuser><ISuserID>" + user + "</ISuserID><ISuserType>ephone</ISuserType><ISuserTag>" + e.getKey()
                            + "</ISuserTag></ISuser>";
        } else if (type.equals("ISupdateUser")) {
            boolean done = false;
            for (String[] p : ephones.values())
                if (p[1].length() > 0 && p[1].equals(user)) {
                    p[2] = field(body, "ISpassword");
                    done = true;
                }
            r = "<ISsetResult>" + done + "</ISsetResult><ISsetError>" + (done ? "" : "no such user") + "</ISsetError>";
        }
        return "<?xml version='1.0' encoding='UTF-8'?><SOAP-ENV:Envelope><SOAP-ENV:Body><axl><response>" + r
                + "</response></axl></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String field(String s, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(s);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }
}
