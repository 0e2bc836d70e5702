package com.cisco.aesop.cli;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The grammar of every loaded package: its modes by name and the command entries of each.
 *
 * Every class on the class path whose name starts with Install (Install, InstallSite, ...) and
 * that implements Installer names one grammar file (a class-path resource; "" adds nothing).
 * A grammar file reads:
 * <pre>
 * &lt;grammar&gt;
 *   &lt;mode name="service_imap" prompt="config-imap"/&gt;
 *   &lt;command mode="config" words="service imap" class="com.cisco.aesop.imap4.cli.conf_imap" oper="services.configuration"/&gt;
 *   &lt;command mode="exec" words="show restriction-table {word:table}" class="..." oper="system.view"/&gt;
 *   &lt;command mode="config" words="smtp server" class="..." form="no"/&gt;
 *   &lt;command mode="config" words="backup schedule {word:job-id}" enter="sched-backup-mode"/&gt;
 * &lt;/grammar&gt;
 * </pre>
 * mode: where the command is typed: "exec", "config" or a mode some file declares with
 *   &lt;mode&gt; (its prompt shows as host(prompt)#).
 * words: the words of the command in order. A keyword may be typed as any prefix that no other
 *   keyword at that place shares. An argument is {word} (one word; double quotes keep spaces)
 *   or {int} (digits); a name may follow the type, {word:table}, for the reader only. Each
 *   alternative or optional part is an entry of its own. The command gets the typed words
 *   (keywords written out) and these words.
 * class: the command class (Command, ConfigCommand, PrefixCommand, AuthorizeExecCommand or
 *   AuthorizeConfigCommand), cloned for each call. An entry with enter= and no class only enters
 *   that mode, with its last word as the mode's property.
 * oper: the authorization operations, comma separated, that the user must hold; Authorize*
 *   commands get them as operlist and check them themselves.
 * form="no": the entry is only the "no"/"default" form (noeval), typed after that word.
 * show running-config calls nvgen of every config entry with the entry's words (the class
 *   leaves out the entries it does not answer), and shows the lines once each, ordered by phase
 *   and sort key; an enter= entry without arguments shows its words above its mode's lines.
 */
public class Gram {
    Map modes = new HashMap();

    /** One command entry of the grammar. */
    static class Entry {
        String mode, cls, enter, form;
        String[] words;
        List opers = new ArrayList();
    }

    public GramMode getMode(String name) {
        return (GramMode)modes.get(name);
    }

    GramMode mode(String name, String prompt) {
        GramMode m = getMode(name);
        if (m == null) {
            m = new GramMode(name, prompt);
            modes.put(name, m);
        } else if (prompt != null) {
            m.prompt = prompt;
        }
        return m;
    }

    Gram() {
        mode("exec", "");
        mode("config", "config");
    }

    /** Adds the entries of one grammar file. */
    void load(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        NodeList nl = root.getElementsByTagName("mode");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element)nl.item(i);
            mode(e.getAttribute("name"), e.getAttribute("prompt"));
        }
        nl = root.getElementsByTagName("command");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element)nl.item(i);
            Entry en = new Entry();
            en.mode = e.getAttribute("mode");
            en.words = e.getAttribute("words").trim().split("\\s+");
            en.cls = e.getAttribute("class");
            en.enter = e.getAttribute("enter");
            en.form = e.getAttribute("form");
            if (e.getAttribute("oper").length() > 0)
                en.opers.addAll(Arrays.asList(e.getAttribute("oper").split("\\s*,\\s*")));
            mode(en.mode, null).entries.add(en);
            if (en.enter.length() > 0)
                mode(en.enter, null);
        }
    }

    /** The grammar of every Installer on the class path. */
    static Gram loadAll() {
        Gram g = new Gram();
        List names = new ArrayList();
        String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
        for (int i = 0; i < cp.length; i++)
            findInstallers(new File(cp[i]), names);
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.get(i);
            try {
                Class c = Class.forName(name);
                if (!Installer.class.isAssignableFrom(c) || c.isInterface())
                    continue;
                String file = ((Installer)c.getDeclaredConstructor().newInstance()).grammarFile();
                if (file == null || file.length() == 0)
                    continue;
                URL u = Gram.class.getClassLoader().getResource(file);
                if (u == null) {
                    System.err.println("grammar " + file + " of " + name + " not found");
                    continue;
                }
                InputStream in = u.openStream();
                try {
                    g.load(in);
                } finally {
                    in.close();
                }
            } catch (Throwable e) {
                System.err.println("grammar of " + name + " not loaded: " + e);
            }
        }
        return g;
    }

    private static boolean isInstaller(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return path.startsWith("com/cisco/") && name.startsWith("Install") && name.endsWith(".class") && name.indexOf('$') < 0;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - 6).replace('/', '.');
    }

    private static void findInstallers(File f, List names) {
        if (f.isDirectory()) {
            findInDir(f, "", names);
        } else if (f.getName().endsWith(".jar")) {
            try (ZipFile z = new ZipFile(f)) {
                for (Enumeration en = z.entries(); en.hasMoreElements(); ) {
                    String p = ((ZipEntry)en.nextElement()).getName();
                    if (isInstaller(p) && !names.contains(className(p)))
                        names.add(className(p));
                }
            } catch (Exception e) {
            }
        }
    }

    private static void findInDir(File dir, String path, List names) {
        File[] fs = dir.listFiles();
        if (fs == null)
            return;
        for (int i = 0; i < fs.length; i++) {
            String p = path + fs[i].getName();
            if (fs[i].isDirectory())
                findInDir(fs[i], p + "/", names);
            else if (isInstaller(p) && !names.contains(className(p)))
                names.add(className(p));
        }
    }
}
