// Stand-in for the browser Java plug-in: hosts an applet (MMApplet by default) in a window with the page's <applet> parameters.
package plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JFrame;

/**
 * Usage: AppletHost [class=AppletClass] [width=W] [height=H] name=value ...
 * Every name=value is an applet parameter, e.g. guiType=player srcUrl=http://host/... srcMSID=1.
 * Lines on the standard input are the page script's calls on the applet (LiveConnect).
 */
public class AppletHost implements AppletStub, AppletContext {

    private final Map params = new HashMap();
    private final Map streams = new HashMap();
    private Applet applet;
    private URL base;

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        host.base = new File(".").getAbsoluteFile().toURI().toURL();
        String cls = host.param("class", "com.cisco.aesop.mediamaster.MMApplet");
        host.applet = (Applet) Class.forName(cls).getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        final JFrame frame = new JFrame(cls);
        frame.getContentPane().add(host.applet);
        frame.setSize(Integer.parseInt(host.param("width", "560")), Integer.parseInt(host.param("height", "140")));
        final Applet a = host.applet;
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                a.stop();
                a.destroy();
                System.exit(0);
            }
        });
        a.init();
        frame.setVisible(true);
        a.start();
        // The page's script: each line read is a call on the applet, "method" or "method argument",
        // e.g. "saveData" or "saveData http://host/path?userid=u1".
        java.io.BufferedReader page = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = page.readLine()) != null; ) {
            String[] call = line.trim().split(" ", 2);
            try {
                Object r = call.length == 1 ? a.getClass().getMethod(call[0]).invoke(a) : a.getClass().getMethod(call[0], String.class).invoke(a, call[1]);
                System.out.println("page: " + line + " = " + r);
            } catch (Exception e) {
                System.out.println("page: " + line + ": " + e);
            }
        }
    }

    private String param(String name, String def) {
        String v = (String) params.get(name);
        return v == null ? def : v;
    }

    /**
     * This gives true as soon as the applet exists, even before start and after stop. A browser's
     * stub reports active only between start and stop.
     */
    public boolean isActive() { return applet != null; }
    public URL getDocumentBase() { return base; }
    /**
     * Both bases are fixed to the current directory, not the page's and the applet's locations.
     */
    public URL getCodeBase() { return base; }
    /**
     * The lookup is case-sensitive here, unlike Applet.getParameter, whose name argument is
     * case-insensitive.
     */
    public String getParameter(String name) { return (String) params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return name != null && name.equals(getParameter("name")) ? applet : null; }
    public Enumeration getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    /**
     * A browser would load the URL; this stub only logs it.
     */
    public void showDocument(URL url) { System.out.println("page: showDocument " + url); }
    public void showDocument(URL url, String target) { System.out.println("page: showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("page: status " + status); }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return (InputStream) streams.get(key); }
    public Iterator getStreamKeys() { return streams.keySet().iterator(); }
}
