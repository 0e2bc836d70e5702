// Stands in for the appliance's LDAP directory server: an in-memory LDAP server on loopback (port: system property aesop.ldap.port) holding the branch base entry the voicemail engine and the entity library search.
package directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;

public class LdapDirectory {
    public static final String BASE = "ou=branch123,o=corp.example";
    private static InMemoryDirectoryServer server;

    /** Starts the directory once per process; the voicemail engine and the entity library read it. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        InMemoryDirectoryServerConfig c = new InMemoryDirectoryServerConfig("o=corp.example");
        c.setSchema(null);
        c.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
            Integer.getInteger("aesop.ldap.port", 389).intValue(), null));
        InMemoryDirectoryServer s = new InMemoryDirectoryServer(c);
        s.add("dn: o=corp.example", "objectClass: top", "objectClass: organization", "o: corp.example");
        s.add("dn: " + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: branch123");
        s.add("dn: ou=profiles," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: profiles");
        s.add("dn: cn=SystemProfile," + BASE, "objectClass: ciscoCCNocSystemProfile", "cn: SystemProfile",
            "ciscoCCNatProfileBase: ou=profiles," + BASE);
        s.startListening();
        new com.cisco.aesop.sysdb.sysdbProducer("/sw/local").node_attach("<attrList><attrDecl type=\"STR\"><node>SystemProfile</node>"
            + "<attr>URL</attr><value>ldap://localhost:" + s.getListenPort() + "/</value></attrDecl><attrDecl type=\"STR\"><node>SystemProfile</node>"
            + "<attr>profilesBase</attr><value>ou=profiles," + BASE + "</value></attrDecl></attrList>");
        server = s;
    }
}
