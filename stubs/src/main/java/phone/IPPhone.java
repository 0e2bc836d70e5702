// Stands in for an IP phone, for runs: its /DeviceInformationX page and its /CGI/Execute push (RTP streams of u-law silence/sink, page fetches).
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: IPPhone port phoneDN [mac [model [authenticationURL]]]. With an authentication URL,
 * a push is executed only when that URL answers AUTHORIZED for the push's credentials.
 */
public class IPPhone {
    private final String dn, mac, model, authUrl;
    private DatagramSocket rx;
    private volatile Thread tx;

    IPPhone(String dn, String mac, String model, String authUrl) {
        this.dn = dn;
        this.mac = mac;
        this.model = model;
        this.authUrl = authUrl;
    }

    public static void main(String[] a) throws Exception {
        IPPhone p = new IPPhone(a[1], a.length > 2 ? a[2] : "00AABBCCDDEE", a.length > 3 ? a[3] : "CP-7970G",
                a.length > 4 ? a[4] : null);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        s.createContext("/DeviceInformationX", x -> p.answer(x, 200, "<DeviceInformation><MACAddress>" + p.mac
                + "</MACAddress><phoneDN>" + p.dn + "</phoneDN><modelNumber>" + p.model + "</modelNumber></DeviceInformation>"));
        s.createContext("/CGI/Execute", p::execute);
        s.start();
        System.out.println("phone " + p.dn + " on port " + a[0]);
    }

    void answer(HttpExchange x, int status, String xml) throws java.io.IOException {
        byte[] b = xml.getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "text/xml");
        x.sendResponseHeaders(status, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    void execute(HttpExchange x) throws java.io.IOException {
        String body;
        try (InputStream in = x.getRequestBody()) {
            body = new String(in.readAllBytes(), "ISO-8859-1");
        }
        String xml = URLDecoder.decode(body.startsWith("XML=") ? body.substring(4) : body, "UTF-8");
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String[] cred = auth == null ? new String[] {"", ""}
            : new String(Base64.getDecoder().decode(auth.substring(auth.indexOf(' ') + 1)), "ISO-8859-1").split(":", 2);
        System.out.println("phone " + dn + " push from user " + cred[0] + ": " + xml);
        if (authUrl != null && !authorized(cred[0], cred.length > 1 ? cred[1] : "")) {
            // Error number 4 is the authentication error a real phone returns. Here it is sent
            // with HTTP status 200 whenever the authentication URL does not answer AUTHORIZED,
            // including when that URL cannot be reached.
            answer(x, 200, "<CiscoIPPhoneError Number=\"4\"/>");
            return;
        }
        StringBuffer r = new StringBuffer("<CiscoIPPhoneResponse>");
        Matcher m = Pattern.compile("URL=\"([^\"]*)\"").matcher(xml);
        while (m.find()) {
            String url = m.group(1).replace("&amp;", "&");
            r.append("<ResponseItem Status=\"0\" Data=\"").append(item(url)).append("\" URL=\"")
             .append(m.group(1)).append("\"/>");
        }
        answer(x, 200, r.append("</CiscoIPPhoneResponse>").toString());
    }

    boolean authorized(String user, String password) {
        try (InputStream in = new URL(authUrl + "?UserID=" + URLEncoder.encode(user, "UTF-8") + "&Password="
                + URLEncoder.encode(password, "UTF-8") + "&devicename=SEP" + mac).openStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1").trim().equals("AUTHORIZED");
        } catch (Exception e) {
            return false;
        }
    }

    /** Executes one item; the data is the port the phone receives RTP on, else 0. */
    synchronized int item(String url) {
        try {
            if (url.equals("RTPRx:Stop")) {
                if (rx != null)
                    rx.close();
            } else if (url.startsWith("RTPRx:")) {
                // A real phone listens on the port named in the RTPRx URI. This stub ignores that
                // port, binds any free one and reports it as the item's Data, and its thread drops
                // every packet instead of playing it.
                rx = new DatagramSocket(0);
                DatagramSocket sink = rx;
                new Thread(() -> {
                    byte[] b = new byte[2048];
                    try {
                        while (true)
                            sink.receive(new DatagramPacket(b, b.length));
                    } catch (Exception e) {
                        // closed
                    }
                }).start();
                return rx.getLocalPort();
            } else if (url.equals("RTPTx:Stop")) {
                tx = null;
            } else if (url.startsWith("RTPTx:")) {
                String[] hp = url.split(":");
                InetSocketAddress to = new InetSocketAddress(hp[1], Integer.parseInt(hp[2]));
                Thread t = new Thread(() -> send(to));
                tx = t;
                t.start();
            } else if (url.startsWith("http")) {
                // A real phone displays the fetched page; this stub only prints it.
                new Thread(() -> {
                    try (InputStream in = new URL(url).openStream()) {
                        System.out.println("phone " + dn + " shows " + url + ":\n" + new String(in.readAllBytes(), "UTF-8"));
                    } catch (Exception e) {
                        System.out.println("phone " + dn + " cannot show " + url + ": " + e);
                    }
                }).start();
            }
        } catch (Exception e) {
            System.out.println("phone " + dn + " cannot execute " + url + ": " + e);
        }
        return 0;
    }

    /** Sends RTP packets of u-law silence, one each 20 ms, until RTPTx:Stop. */
    void send(InetSocketAddress to) {
        // Only u-law silence (0xff payload bytes) is sent, where a real phone sends its microphone
        // audio. The RTP timestamp and SSRC stay zero.
        byte[] p = new byte[12 + 160];
        Arrays.fill(p, 12, p.length, (byte)0xff);
        p[0] = (byte)0x80;
        try (DatagramSocket out = new DatagramSocket()) {
            for (int seq = 0; tx == Thread.currentThread(); seq++) {
                p[2] = (byte)(seq >> 8);
                p[3] = (byte)seq;
                out.send(new DatagramPacket(p, p.length, to));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // stopped
        }
    }
}
