// Stands in for the Netscape LDAP SDK's JNDI context factory: hands each context on to the JDK's LDAP provider.
package com.netscape.jndi.ldap;

import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.spi.InitialContextFactory;

public class LdapContextFactory implements InitialContextFactory {
    public Context getInitialContext(Hashtable env) throws NamingException {
        Hashtable e = new Hashtable(env);
        e.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        return new InitialDirContext(e);
    }
}
