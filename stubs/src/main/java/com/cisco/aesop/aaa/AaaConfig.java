// Stands in for the AAA service's configuration nodes in sysdb (/sw/aaa: RADIUS servers, policy, accounting settings and events).
package com.cisco.aesop.aaa;

import com.cisco.aesop.sysdb.sysdbProducer;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AaaConfig {
    /** Attaches each attrList of aaa.xml under its directory. */
    public static void start() throws Exception {
        InputStream in = AaaConfig.class.getResourceAsStream("aaa.xml");
        String xml = new String(in.readAllBytes(), "ISO-8859-1");
        in.close();
        Matcher m = Pattern.compile("<attrList dir=\"([^\"]*)\">(.*?)</attrList>", Pattern.DOTALL).matcher(xml);
        while (m.find())
            new sysdbProducer(m.group(1)).node_attach("<attrList>" + m.group(2) + "</attrList>");
    }
}
