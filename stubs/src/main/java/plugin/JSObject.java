// Stand-in for the browser Java plug-in's JSObject.getWindow: the page window, which logs the calls made on it.
package plugin;

import java.applet.Applet;
import java.util.Arrays;

public abstract class JSObject extends netscape.javascript.JSObject {

    /**
     * The window of the page that holds the applet; the example host has no script engine,
     * so each call is written to the log and gives no value.
     */
    public static JSObject getWindow(final Applet applet) {
        return new JSObject() {
            public Object call(String name, Object... args) {
                System.out.println("page: " + name + (args == null ? "()" : Arrays.asList(args).toString()));
                return null;
            }
            public Object eval(String script) {
                System.out.println("page: eval " + script);
                return null;
            }
            public Object getMember(String name) {
                System.out.println("page: get " + name);
                return null;
            }
            public void setMember(String name, Object value) {
                System.out.println("page: set " + name + "=" + value);
            }
            public void removeMember(String name) {
                System.out.println("page: remove " + name);
            }
            public Object getSlot(int index) {
                return getMember(Integer.toString(index));
            }
            public void setSlot(int index, Object value) {
                setMember(Integer.toString(index), value);
            }
        };
    }
}
