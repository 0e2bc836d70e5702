package com.cisco.aesop.usermanagement2.factory;

/**
 * The foundation's own factories; an appliance extends this class as
 * com.cisco.aesop.usermanagement2.customize.AppCustomFactories to name its own.
 */
public class FndnDefaultFactories implements FactoryClassNames {
    public static final String CUSTOM_FACTORIES =
        "com.cisco.aesop.usermanagement2.customize.AppCustomFactories";

    public String getUserFactoryClassName() {
        return "com.cisco.aesop.umfactory.factory.defaults.DefaultUserFactory";
    }

    public String getUserFactoryJarName() {
        return null;
    }

    public String getGroupFactoryClassName() {
        return "com.cisco.aesop.umfactory.factory.defaults.DefaultGroupFactory";
    }

    public String getGroupFactoryJarName() {
        return null;
    }

    /**
     * The appliance's AppCustomFactories when present, else these defaults.
     */
    static FactoryClassNames names() {
        try {
            return (FactoryClassNames)Class.forName(CUSTOM_FACTORIES).newInstance();
        } catch (Exception e) {
            return new FndnDefaultFactories();
        }
    }

    /**
     * Loads the named class from its jar, or from the class path when the jar is absent.
     */
    static Object load(String className, String jarName) throws Exception {
        ClassLoader parent = FndnDefaultFactories.class.getClassLoader();
        ClassLoader cl = parent;
        if (jarName != null && new java.io.File(new java.net.URL(jarName).getPath()).exists()) {
            cl = new java.net.URLClassLoader(new java.net.URL[] { new java.net.URL(jarName) }, parent);
        }
        return Class.forName(className, true, cl).newInstance();
    }
}
