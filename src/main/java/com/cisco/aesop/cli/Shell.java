/*
 * Runs the command-line session: main loads the grammar, logs a user in (or takes commands from
 * its arguments) and feeds each line to run. run splits the line, strips a leading no/default,
 * matches the words against the current mode's entries plus the built-ins, and hands the chosen
 * entry to execute, which handles built-ins, mode entry, authorization and the command call. The
 * shared field state holds the current ModeState; run and execute replace it, and each later line
 * is matched against its mode. runningConfig walks config mode and the modes entered from it
 * through gen, then sorts and prints the nvgen lines.
 */
package com.cisco.aesop.cli;

import com.cisco.aesop.cli.security.AaaSession;

import java.io.BufferedReader;
import java.io.Console;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The CLI shell (bin/cli): reads command lines, matches them against the grammar of the mode it
 * is in, runs the command (its "no"/"default" form through noeval) and moves between modes.
 * Built in: "configure terminal" and "show running-config" in exec mode, "end" and "exit" in
 * the config modes, "exit" in exec mode ends the session.
 */
public class Shell {
    Gram gram;
    ModeState exec, state;
    TtyDriver tty;
    PrintWriter out;
    /**
     * Prototype command per class name, built once by command() and cloned for each call.
     */
    Map protos = new HashMap();
    List execBuiltins = new ArrayList(), configBuiltins = new ArrayList();
    /**
     * done is set only by exit in exec mode and stops the read loops; failed is set by any error
     * or non-1 status and becomes exit code 1 in --verbose runs.
     */
    boolean done, failed;
    String host = "cli";

    public Shell(Gram gram, AaaSession session, BufferedReader in, Writer w) {
        this.gram = gram;
        tty = new TtyDriver(in, w);
        out = tty.out;
        exec = new ModeState(null, gram.getMode("exec"));
        exec.session = session;
        state = exec;
        builtin(execBuiltins, "configure terminal");
        builtin(execBuiltins, "show running-config");
        builtin(execBuiltins, "exit");
        builtin(configBuiltins, "end");
        builtin(configBuiltins, "exit");
        // The prompt's host is the first label of the local host name (a.b.c gives a); on any
        // error it stays cli.
        try {
            host = InetAddress.getLocalHost().getHostName().split("\\.")[0];
        } catch (Exception e) {
        }
    }

    /**
     * Built-ins are marked by an enter value of # plus the first word ("show running-config" gives
     * #show), which execute dispatches on; the empty class and form make them ordinary entries
     * that reject a no/default prefix.
     */
    private static void builtin(List l, String words) {
        Gram.Entry e = new Gram.Entry();
        e.words = words.split(" ");
        e.cls = "";
        e.enter = "#" + e.words[0];
        e.form = "";
        l.add(e);
    }

    /**
     * With host mail, config mode shows mail(config)# and exec, whose prompt is empty, shows mail#
     * .
     */
    public String prompt() {
        String p = state.mode == null ? "" : state.mode.prompt;
        return host + (p.length() == 0 ? "" : "(" + p + ")") + "# ";
    }

    /** Splits a line into words; double quotes keep spaces in a word. */
    static List split(String line) {
        List l = new ArrayList();
        StringBuffer sb = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote only toggles quoting and is dropped, but it starts a word, so "" yields an
            // empty word and a"b c"d yields the single word ab cd.
            if (c == '"') {
                quoted = !quoted;
                if (sb == null)
                    sb = new StringBuffer();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (sb != null)
                    l.add(sb.toString());
                sb = null;
            } else {
                if (sb == null)
                    sb = new StringBuffer();
                sb.append(c);
            }
        }
        if (sb != null)
            l.add(sb.toString());
        return l;
    }

    private static boolean argOk(String w, String t) {
        // Only {int} positions are checked (-12 passes, 12a fails); {word} and other arguments
        // accept any token.
        return !w.startsWith("{int") || t.matches("-?\\d+");
    }

    /** The entry the words name among entries; keywords in toks are written out in full. */
    static Gram.Entry match(List entries, List toks) {
        List cand = new ArrayList(entries);
        int n = toks.size();
        // For each typed word, keyword candidates are entries whose word here starts with it
        // ignoring case; an exact match drops the prefix matches, otherwise two different keywords
        // make it ambiguous (sh with show and shutdown). Argument entries survive only when no
        // keyword matches.
        for (int i = 0; i < n; i++) {
            String t = (String)toks.get(i);
            List kw = new ArrayList(), args = new ArrayList(), exact = new ArrayList();
            Set kws = new HashSet();
            for (int j = 0; j < cand.size(); j++) {
                Gram.Entry e = (Gram.Entry)cand.get(j);
                // Entries with fewer words than were typed drop out here.
                if (e.words.length <= i)
                    continue;
                String w = e.words[i];
                if (w.startsWith("{")) {
                    if (argOk(w, t))
                        args.add(e);
                } else if (w.toLowerCase().startsWith(t.toLowerCase())) {
                    kw.add(e);
                    // kws holds distinct keywords, so several entries sharing the word show are
                    // not ambiguous.
                    kws.add(w);
                    if (w.equalsIgnoreCase(t))
                        exact.add(e);
                }
            }
            if (!exact.isEmpty())
                kw = exact;
            else if (kws.size() > 1)
                throw new ExecException("% Ambiguous command: \"" + join(toks, i + 1) + "\"");
            cand = kw.isEmpty() ? args : kw;
            if (cand.isEmpty())
                throw new ExecException("% Invalid input detected at \"" + t + "\" in \"" + join(toks, n) + "\"");
        }
        // After the last word, the first remaining entry with exactly as many words wins; if only
        // longer entries remain the command is incomplete. Keyword tokens are replaced by the
        // grammar word (sh becomes show), arguments keep what was typed.
        for (int j = 0; j < cand.size(); j++) {
            Gram.Entry e = (Gram.Entry)cand.get(j);
            if (e.words.length == n) {
                for (int i = 0; i < n; i++)
                    if (!e.words[i].startsWith("{"))
                        toks.set(i, e.words[i]);
                return e;
            }
        }
        throw new ExecException("% Incomplete command.");
    }

    private static String join(List l, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++)
            sb.append(i > 0 ? " " : "").append(l.get(i));
        return sb.toString();
    }

    /** Runs one command line; false once the session has ended. */
    public boolean run(String line) {
        List toks = split(line);
        // Empty lines and lines starting with ! are skipped without touching failed.
        if (toks.isEmpty() || ((String)toks.get(0)).startsWith("!"))
            return !done;
        String prefix = null;
        String first = ((String)toks.get(0)).toLowerCase();
        // The prefix is taken only when more words follow, so a lone no is matched as an ordinary
        // word.
        if (toks.size() > 1 && (first.equals("no") || first.equals("default")))
            prefix = (String)toks.remove(0);
        try {
            List entries = new ArrayList();
            for (int i = 0; state.mode != null && i < state.mode.entries.size(); i++) {
                Gram.Entry e = (Gram.Entry)state.mode.entries.get(i);
                // Entries with form="no" are offered only after a no/default prefix.
                if (prefix != null || !e.form.equals("no"))
                    entries.add(e);
            }
            // Exec built-ins apply only when state is the exec state object itself; every other
            // state gets end and exit.
            entries.addAll(state == exec ? execBuiltins : configBuiltins);
            Gram.Entry e = match(entries, toks);
            // last is reset so that, if the command's output through getOutput ended without a
            // newline, one is added before the shell's own message and the next prompt.
            tty.last = 0;
            // The command gets a copy of the entry's words, so changing that list leaves the
            // grammar intact.
            Response r = execute(e, prefix, toks, new ArrayList(Arrays.asList(e.words)));
            if (tty.last != 0 && tty.last != '\n')
                out.println();
            if (r != null) {
                if (r.msg != null && r.msg.length() > 0)
                    out.println(r.msg);
                // A failed response never changes state; a successful one with a state moves the
                // session there, while built-ins return null and set state themselves.
                if (r.status != 1)
                    failed = true;
                else if (r.state != null)
                    state = r.state;
            }
        } catch (ExecException e) {
            out.println(e.getMessage());
            failed = true;
        } catch (Exception e) {
            out.println("% " + e);
            failed = true;
        }
        out.flush();
        return !done;
    }

    Object command(String cls) throws Exception {
        Object p = protos.get(cls);
        if (p == null) {
            // Built once per class with its no-argument constructor; a class implementing neither
            // Command nor AuthorizeExecCommand fails the cast below, which run reports.
            p = Class.forName(cls).getDeclaredConstructor().newInstance();
            protos.put(cls, p);
        }
        return p instanceof Command ? ((Command)p).clone() : ((AuthorizeExecCommand)p).clone();
    }

    Response execute(Gram.Entry e, String prefix, List tokens, List words) throws Exception {
        // Built-ins and enter-only entries have no class and so no no/default form.
        if (prefix != null && e.cls.length() == 0)
            throw new ExecException("% Invalid input detected at \"" + prefix + "\"");
        // exit ends the session in the exec state, else pops one state, falling back to exec when
        // there is no parent; end goes straight to exec from any depth.
        if (e.enter.startsWith("#")) {
            if (e.enter.equals("#configure"))
                state = new ModeState(exec, gram.getMode("config"));
            else if (e.enter.equals("#show"))
                runningConfig();
            else if (e.enter.equals("#end"))
                state = exec;
            else if (state == exec)
                done = true;
            else
                state = state.pop() == null ? exec : state.pop();
            return null;
        }
        Object c = e.cls.length() == 0 ? null : command(e.cls);
        // Authorize* commands skip the shell's authorization, get the entry's operations as
        // operlist to check themselves, and run eval or noeval by prefix.
        if (c instanceof AuthorizeExecCommand) {
            AuthorizeCommandContext ctx = new AuthorizeCommandContext();
            ctx.mstate = state;
            ctx.gram = gram;
            ctx.prefix = prefix;
            ctx.tokens = tokens;
            ctx.grammar = words;
            ctx.tty = tty;
            ctx.operlist = e.opers;
            AuthorizeExecCommand a = (AuthorizeExecCommand)c;
            return prefix == null ? a.eval(ctx) : a.noeval(ctx);
        }
        // Every other entry, enter-only ones included, needs the session's authorize to accept the
        // entry's operations.
        if (!state.cred().authorize(e.opers))
            return new Response(3, "% Authorization failed.");
        // An enter-only entry opens its mode as a child of the current state with the last typed
        // word as property: backup schedule 7 enters sched-backup-mode with property 7.
        if (c == null) {
            ModeState ms = new ModeState(state, gram.getMode(e.enter));
            ms.property = tokens.get(tokens.size() - 1);
            return new Response(ms);
        }
        Command cmd = (Command)c;
        if (prefix == null)
            return cmd.eval(state, gram, tokens, words, tty);
        // The prefix reaches noeval only for ConfigCommand and PrefixCommand; a plain Command
        // rejects it with status 3.
        if (cmd instanceof ConfigCommand)
            return ((ConfigCommand)cmd).noeval(state, gram, prefix, tokens, words, tty);
        if (cmd instanceof PrefixCommand)
            return ((PrefixCommand)cmd).noeval(state, gram, prefix, tokens, words, tty);
        return new Response(3, "% \"" + prefix + "\" is not valid for this command.");
    }

    /** Prints every config command's nvgen lines, ordered by phase and sort key. */
    void runningConfig() {
        // Each collected line is {phase, sort key, text}; the top call passes phase -1 so each
        // command's own phase is used.
        List lines = new ArrayList();
        gen(new ModeState(exec, gram.getMode("config")), lines, -1);
        // Sorted by phase then sort key; Collections.sort is stable, so lines with equal keys keep
        // the order gen produced them in.
        Collections.sort(lines, new Comparator() {
            public int compare(Object a, Object b) {
                Object[] x = (Object[])a, y = (Object[])b;
                int c = ((Integer)x[0]).compareTo((Integer)y[0]);
                return c != 0 ? c : ((String)x[1]).compareTo((String)y[1]);
            }
        });
        Set shown = new HashSet();
        for (int i = 0; i < lines.size(); i++) {
            Object[] l = (Object[])lines.get(i);
            // A line is shown once per sort key and text; the same text under two keys prints
            // twice.
            if (shown.add(l[1] + "\n" + l[2]))
                out.println(l[2]);
        }
        out.println("end");
    }

    /**
     * Adds the lines of every config entry of s's mode. A command whose nvgen returns a state
     * of another mode entered from here has that mode's lines added next; it is called again in
     * the state that mode's end pops to, until it returns the state it started from. Returns the
     * state a command of this mode popped to (its end), else s's parent.
     */
    ModeState gen(ModeState s, List lines, int phase) {
        GramMode m = s.mode;
        ModeState exit = null;
        for (int i = 0; i < m.entries.size(); i++) {
            Gram.Entry e = (Gram.Entry)m.entries.get(i);
            Object c = null;
            try {
                // Entries with form="no" and enter-only entries give no lines of their own; a
                // class that cannot be built is reported and skipped.
                if (e.cls.length() > 0 && !e.form.equals("no"))
                    c = command(e.cls);
            } catch (Exception ex) {
                out.println("% " + e.cls + ": " + ex);
            }
            // An enter-only entry without arguments collects its mode's lines into sublines, that
            // mode's getsort being its words plus a dot.
            if (e.cls.length() == 0 && e.enter.length() > 0 && join(Arrays.asList(e.words), e.words.length).indexOf('{') < 0) {
                ModeState sub = new ModeState(s, gram.getMode(e.enter));
                String key = join(Arrays.asList(e.words), e.words.length);
                sub.sort = key + ".";
                List sublines = new ArrayList();
                gen(sub, sublines, phase);
                // Only a mode that gives lines gets a header: its words, at the first subline's
                // phase, keyed by the words; all its lines take that phase, and the header sorts
                // before any of them whose key starts with those words.
                if (!sublines.isEmpty()) {
                    Object[] first = (Object[])sublines.get(0);
                    lines.add(new Object[] {first[0], key, s.format(key)});
                    for (int j = 0; j < sublines.size(); j++)
                        ((Object[])sublines.get(j))[0] = first[0];
                    lines.addAll(sublines);
                }
            }
            if (!(c instanceof ConfigCommand) && !(c instanceof AuthorizeConfigCommand))
                continue;
            ModeState cur = s;
            // guard caps one entry's nvgen calls at 100000 in case it never returns null or a
            // stopping state.
            for (int guard = 0; guard < 100000; guard++) {
                List words = new ArrayList(Arrays.asList(e.words));
                Response r;
                try {
                    r = c instanceof ConfigCommand ? ((ConfigCommand)c).nvgen(cur, gram, words)
                        : ((AuthorizeConfigCommand)c).nvgen(cur, gram, words);
                } catch (Exception ex) {
                    r = new Response(3, ex.toString());
                }
                if (r == null)
                    break;
                if (r.status != 1) {
                    out.println("% " + e.cls + ": " + r.msg);
                    break;
                }
                // A phase passed down from an enclosing mode overrides the command's own, keeping
                // a submode's lines together with its header.
                int p = phase >= 0 ? phase : r.phase;
                for (int j = 0; r.lines != null && j < r.lines.size(); j++) {
                    // An element may hold several lines separated by newlines; blank ones are
                    // dropped and each is passed through cur.format for indentation.
                    String[] ls = String.valueOf(r.lines.get(j)).split("\n");
                    for (int k = 0; k < ls.length; k++)
                        if (ls[k].trim().length() > 0)
                            lines.add(new Object[] {new Integer(p), r.sortKey == null ? "" : r.sortKey, cur.format(ls[k])});
                }
                ModeState next = r.state;
                // The loop stops when nvgen gives no new state or returns to where this mode
                // started.
                if (next == null || next == cur || next == s)
                    break;
                // For a state of another mode entered below cur, that mode's lines are gathered
                // now and the loop goes on from the state its gen returns, unless that is s or a
                // state s was entered from, which means this mode is finished.
                if (next.mode != null && next.mode != m && above(cur, next)) {
                    ModeState back = gen(next, lines, p);
                    if (back == null || back == s || above(back, s))
                        break;
                    cur = back;
                } else if (above(next, s)) {
                    exit = next;
                    break;
                } else {
                    // Anything else, such as another state of the same mode, is where nvgen is
                    // asked next.
                    cur = next;
                }
            }
        }
        return exit != null ? exit : s.pop();
    }

    /** True when a is one of the states b was entered from. */
    static boolean above(ModeState a, ModeState b) {
        // Walks only b's parents, so a state is never above itself.
        for (ModeState x = b.parent; x != null; x = x.parent)
            if (x == a)
                return true;
        return false;
    }

    /**
     * bin/cli: logs in and prompts for commands; "--verbose cmd1,cmd2" runs each command in turn
     * (the words after --verbose are joined, then split at commas) and prints its output.
     */
    public static void main(String[] args) throws Exception {
        Gram g = Gram.loadAll();
        PrintWriter w = new PrintWriter(new OutputStreamWriter(System.out), true);
        System.setOut(System.err); // what commands print to System.out is their log, not the session's
        // --verbose runs without login on empty input, so any question a command asks ends in
        // EOFException; --verbose show running-config, configure terminal runs two commands.
        if (args.length > 0 && args[0].equals("--verbose")) {
            Shell sh = new Shell(g, new AaaSession(null), new BufferedReader(new StringReader("")), w);
            String[] cmds = join(Arrays.asList(args).subList(1, args.length), args.length - 1).split(",");
            for (int i = 0; i < cmds.length && !sh.done; i++) {
                w.println(sh.prompt() + cmds[i].trim());
                sh.run(cmds[i]);
            }
            // Exit code 1 if any command failed.
            System.exit(sh.failed ? 1 : 0);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        AaaSession session = null;
        // Up to three login tries; end of input at either prompt exits with 1.
        for (int i = 0; i < 3 && session == null; i++) {
            w.print("Username: ");
            w.flush();
            String user = in.readLine();
            if (user == null)
                System.exit(1);
            Console con = System.console();
            String pw;
            // With a console the password is read without echo; otherwise it is read as a plain
            // line from the same input.
            if (con != null) {
                char[] p = con.readPassword("Password: ");
                pw = p == null ? null : new String(p);
            } else {
                w.print("Password: ");
                w.flush();
                pw = in.readLine();
            }
            if (pw == null)
                System.exit(1);
            session = AaaSession.login(user.trim(), pw);
            if (session == null)
                w.println("% Login invalid");
        }
        if (session == null)
            System.exit(1);
        Shell sh = new Shell(g, session, in, w);
        // Lets askuser read unechoed answers from the console.
        sh.tty.console = true;
        String line = "";
        while (line != null && !sh.done) {
            w.print(sh.prompt());
            w.flush();
            line = in.readLine();
            if (line != null)
                sh.run(line);
        }
        // Interactive sessions exit 0 whether or not commands failed.
        System.exit(0);
    }
}
