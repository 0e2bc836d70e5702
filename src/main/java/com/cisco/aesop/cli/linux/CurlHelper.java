package com.cisco.aesop.cli.linux;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File transfers to and from a URL (ftp, http, ...) with the curl program.
 */
public class CurlHelper {
    URL url;
    String user, pw, fullPath, localFile, direction = "get", pipeCmd;

    public CurlHelper(String url, String user, String pw)
        throws MalformedURLException, DNSNotEnabledException, MalformedHostNameException {
        this.url = new URL(url);
        this.user = user;
        this.pw = pw;
        DNSHelper.DnsEnabled(this.url);
    }

    /** Runs cmd; returns its standard output, or throws with its error output when it fails. */
    static String run(List cmd, String stdinFile) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (stdinFile != null)
            pb.redirectInput(new File(stdinFile));
        Process p = pb.start();
        // Error output is read on its own thread while standard output is read here, so a child
        // that fills the error pipe before it closes standard output does not block.
        StringBuffer err = new StringBuffer();
        Thread t = new Thread(() -> {
            try {
                err.append(read(p.getErrorStream()));
            } catch (IOException e) {
            }
        });
        t.start();
        String out = read(p.getInputStream());
        t.join();
        if (p.waitFor() != 0)
            throw new IOException(err.toString().trim().length() > 0 ? err.toString().trim() : "curl failed with code " + p.exitValue());
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            b.write(buf, 0, n);
        in.close();
        return b.toString();
    }

    /**
     * Adds to cmd a config file, only this user can read, that gives curl the option name with
     * value, so that a password in value stays out of curl's argument list. The caller deletes
     * the file after the run.
     */
    private static File config(List cmd, String name, String value) throws IOException {
        File f = Files.createTempFile("curl", ".cfg").toFile();
        Files.write(f.toPath(), (name + " = \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n").getBytes());
        cmd.addAll(Arrays.asList(new String[] {"-K", f.getPath()}));
        return f;
    }

    /** Runs curl on args, whose last one is the URL; it goes in a config file, as it may hold user:password. */
    private static String curl(String[] args) throws CurlException {
        List cmd = new ArrayList(Arrays.asList(new String[] {"curl", "-s", "-S", "-f"}));
        cmd.addAll(Arrays.asList(args).subList(0, args.length - 1));
        File cfg = null;
        try {
            cfg = config(cmd, "url", args[args.length - 1]);
            return run(cmd, null);
        } catch (Exception e) {
            throw new CurlException(e.getMessage());
        } finally {
            if (cfg != null)
                cfg.delete();
        }
    }

    /** Asks for user's password on host; on success buf holds "user:password". */
    public static Response prompt_for_passwd(TtyDriver tty, String user, String host, StringBuffer buf)
        throws IOException {
        if (tty == null)
            return new Response(3, "No terminal to ask the password on");
        String pw = tty.askuser("Password for " + user + "@" + host + ": ", false);
        buf.append(user).append(':').append(pw);
        return new Response(1);
    }

    /** The size the host gives for url, -1 when it gives none. */
    public static long get_file_size_from_host(URL url, File f) throws CurlException {
        String[] lines = curl(new String[] {"-I", url.toString()}).split("\r?\n");
        long size = -1;
        for (int i = 0; i < lines.length; i++)
            if (lines[i].toLowerCase().startsWith("content-length:"))
                size = Long.parseLong(lines[i].substring(15).trim());
        return size;
    }

    public static void download_file_from_host(URL url, File f) throws CurlException {
        curl(new String[] {"-o", f.getPath(), url.toString()});
    }

    public static void upload_file_to_host(File f, URL url) throws CurlException {
        curl(new String[] {"-T", f.getPath(), url.toString()});
    }

    public void setFullPath(String path) {
        fullPath = path;
    }

    /** Takes the local file from the full path, whose first '/' only marks it as local. */
    public void parseFullPath(String kind) {
        localFile = fullPath.startsWith("//") ? fullPath.substring(1) : fullPath;
    }

    /** "get" downloads the URL to the local file, "put" uploads to it. */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void promptUserPass(TtyDriver tty) throws IOException {
        StringBuffer sb = new StringBuffer();
        if (prompt_for_passwd(tty, user, url.getHost(), sb).success())
            pw = sb.substring(user.length() + 1);
    }

    /** Uploads what the shell command line cmd writes. */
    public void generateCURLPipeToCmdLine(String cmd) {
        pipeCmd = cmd;
    }

    public void startDownLoadSession(TtyDriver tty) throws IOException, InterruptedException, sysdbException {
        List cmd = new ArrayList(Arrays.asList(new String[] {"curl", "-s", "-S", "-f"}));
        File cfg = user != null && user.length() > 0 ? config(cmd, "user", user + ":" + pw) : null;
        if (direction.equals("put"))
            cmd.addAll(Arrays.asList(new String[] {"-T", pipeCmd != null ? "-" : localFile}));
        else
            cmd.addAll(Arrays.asList(new String[] {"-o", localFile}));
        cmd.add(url.toString());
        if (pipeCmd == null) {
            try {
                run(cmd, null);
            } finally {
                if (cfg != null)
                    cfg.delete();
            }
            return;
        }
        File tmp = File.createTempFile("curl", ".out");
        try {
            run(Arrays.asList(new String[] {"bash", "-c", pipeCmd + " > " + tmp.getPath()}), null);
            run(cmd, tmp.getPath());
        } finally {
            tmp.delete();
            if (cfg != null)
                cfg.delete();
        }
    }
}
