// Stands in for the call-control server's AXL SOAP service (listUserByName, getUser, getPhone, getLine, updateLine) and its user web logon, for runs.
package callagent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: AxlService port user password directoryFile. The file holds the server's directory, one
 * entry a line: "user ID FIRST LAST EXTENSION|none DEVICE...", "phone NAME PRODUCT DN..." (an
 * underscore in PRODUCT stands for a space) and "login ID PASSWORD", a user's web logon. A line's
 * uuid is its DN in braces.
 */
public class AxlService {
    final Map<String, String[]> users = new LinkedHashMap<>();
    final Map<String, String[]> phones = new LinkedHashMap<>();
    final Map<String, String[]> lines = new LinkedHashMap<>();   // uuid -> {pattern, cfna, cfb}
    final Map<String, String> logins = new LinkedHashMap<>();
    final String auth;

    AxlService(String user, String password, String file) throws Exception {
        auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String l; (l = in.readLine()) != null;) {
                String[] w = l.trim().split("\\s+");
                if (w[0].equals("user") && w.length >= 5)
                    users.put(w[1], w);
                else if (w[0].equals("login") && w.length == 3)
                    logins.put(w[1], w[2]);
                else if (w[0].equals("phone") && w.length >= 3) {
                    phones.put(w[1], w);
                    for (int i = 3; i < w.length; i++)
                        lines.put("{" + w[i] + "}", new String[] {w[i], "", ""});
                }
            }
        }
    }

    public static void main(String[] a) throws Exception {
        AxlService s = new AxlService(a[1], a[2], a[3]);
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        h.createContext("/CCMApi/AXL/V1/soapisapi.dll", s::handle);
        h.createContext("/axl/", s::handle);
        h.createContext("/ccmuser/logon.asp", s::logon);
        h.start();
    }

    void handle(HttpExchange x) throws java.io.IOException {
        String req = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!auth.equals(x.getRequestHeaders().getFirst("Authorization"))) {
            x.sendResponseHeaders(401, -1);
            x.close();
            return;
        }
        byte[] b = envelope(answer(req)).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // Faults go out with status 200 here as well, while SOAP 1.1 over HTTP, which the real AXL
        // service follows, answers a fault with status 500.
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    // A form post of userID and password: a redirect to the user pages when they match a login.
    void logon(HttpExchange x) throws java.io.IOException {
        Map<String, String> f = new LinkedHashMap<>();
        for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2)
                f.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        String password = logins.get(f.get("userID"));
        boolean ok = password != null && password.equals(f.get("password"));
        if (ok)
            x.getResponseHeaders().set("Location", "/ccmuser/main.asp");
        x.sendResponseHeaders(ok ? 302 : 200, -1);
        x.close();
    }

    static String field(String req, String name) {
        // Only a bare start tag with no attributes or namespace prefix matches here, and numeric
        // character references stay encoded, while the XML parsing of a real SOAP service accepts
        // both.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(req);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static boolean glob(String pattern, String value) {
        return value.toLowerCase().matches(Pattern.quote(pattern.toLowerCase()).replace("*", "\\E.*\\Q"));
    }

    // Answers one request body with the body of the response envelope.
    synchronized String answer(String req) {
        // The request is found only under the literal prefix axl, while XML namespaces let a real
        // SOAP service accept any prefix bound to the AXL namespace.
        Matcher m = Pattern.compile("<axl:(\\w+)").matcher(req);
        String cmd = m.find() ? m.group(1) : "";
        if (cmd.equals("listUserByName")) {
            String first = field(req, "firstname"), last = field(req, "lastname");
            StringBuilder r = new StringBuilder();
            for (String[] u : users.values())
                if (glob(first, u[2]) && glob(last, u[3]))
                    r.append("<user ldapRN=\"").append(esc(u[1])).append("\"/>");
            return r.length() == 0 ? fault(cmd, 5000, "No user matches " + first + " " + last)
                    : response(cmd, r.toString());
        } else if (cmd.equals("getUser")) {
            String[] u = users.get(field(req, "userid"));
            if (u == null)
                return fault(cmd, 5007, "Item not valid: The specified User was not found");
            StringBuilder r = new StringBuilder("<user><firstname>" + esc(u[2]) + "</firstname><lastname>"
                    + esc(u[3]) + "</lastname><userid>" + esc(u[1]) + "</userid><extension>" + esc(u[4])
                    + "</extension><associatedDevices>");
            for (String d : Arrays.copyOfRange(u, 5, u.length))
                r.append("<device>").append(esc(d)).append("</device>");
            return response(cmd, r + "</associatedDevices></user>");
        } else if (cmd.equals("getPhone")) {
            String[] p = phones.get(field(req, "phoneName"));
            if (p == null)
                return fault(cmd, 5007, "Item not valid: The specified Phone was not found");
            StringBuilder r = new StringBuilder("<device><name>" + esc(p[1]) + "</name><product>"
                    + esc(p[2].replace('_', ' ')) + "</product><lines>");
            for (String dn : Arrays.copyOfRange(p, 3, p.length))
                r.append("<line><dirn uuid=\"{").append(esc(dn)).append("}\"/></line>");
            return response(cmd, r + "</lines></device>");
        } else if (cmd.equals("getLine") || cmd.equals("updateLine")) {
            String uuid = field(req, "uuid");
            String[] line = uuid == null ? null : lines.get(uuid);
            if (line == null)
                return fault(cmd, 5007, "Item not valid: The specified Line was not found");
            if (cmd.equals("getLine"))
                return response(cmd, "<directoryNumber><pattern>" + esc(line[0]) + "</pattern></directoryNumber>");
            String[] fwd = req.split("<callForwardNoAnswer>");
            line[2] = field(fwd[0], "destination");
            line[1] = fwd.length > 1 ? field(fwd[1], "destination") : "";
            return "<axl:updateLineResponse xmlns:axl=\"http://www.cisco.com/AXL/1.0\"><return>" + esc(uuid)
                    + "</return></axl:updateLineResponse>";
        }
        return fault(cmd, 5002, "Unknown request " + cmd);
    }

    static String response(String cmd, String body) {
        return "<axl:" + cmd + "Response xmlns:axl=\"http://www.cisco.com/AXL/1.0\"><return>" + body
                + "</return></axl:" + cmd + "Response>";
    }

    static String fault(String cmd, int code, String message) {
        return "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + esc(message)
                + "</faultstring><detail><axl:error xmlns:axl=\"http://www.cisco.com/AXL/1.0\"><code>" + code
                + "</code><message>" + esc(message) + "</message><request>" + cmd
                + "</request></axl:error></detail></SOAP-ENV:Fault>";
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>" + body
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }
}
