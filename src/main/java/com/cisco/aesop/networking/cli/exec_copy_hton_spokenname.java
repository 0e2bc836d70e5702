/*
 * Uploads the stored spoken-name audio of one location to a remote URL. eval takes the location ID
 * and the URL from fixed positions in ol. It settles the credentials from the URL, the argument
 * list or a password prompt. It then writes the audio bytes to a temporary file under the JVM temp
 * directory and passes that file, with a rebuilt URL, to CurlHelper.upload_file_to_host. fileInDir
 * keeps the temp file inside its directory, putBytesToFile writes it, and finally deletes it on
 * every exit.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.ExecException;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.cli.linux.CurlException;
import com.cisco.aesop.cli.linux.CurlHelper;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class exec_copy_hton_spokenname implements Command {
    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException unexpected) {
            return new nop();
        }
    }

    /**
     * The location ID is ol[5] and the URL is ol[7]. The expected sizes of ol are 8 (no credential
     * arguments), 10 (username at ol[9]) and 12 (username at ol[9], password at ol[11]).
     */
    public Response eval(ModeState ms, Gram g, List ol, List cl, 
            TtyDriver td) throws IOException {
            PrintWriter out = new PrintWriter(td.getOutput());
            int nargs = ol.size();
            String a = (String)(ol.get(5));
            String recname = a;
            a = (String)(ol.get(7));
            String url = a;
            URL ru = null;
    
            try {
                ru = new URL(url);
            } catch(MalformedURLException e) {
                return new Response(3, "Invalid URL.  Please try "+
                                    "again.");
            }
    
            String host = ru.getHost();
            String userinfo = ru.getUserInfo();
            String protocol = ru.getProtocol();
            String path = ru.getPath();
            // Credentials come either from the URL or from the arguments, not both. A 10- or
            // 12-token command whose URL already has userinfo is refused before anything else is
            // done.
            if ((nargs == 10 ) || (nargs == 12)) {
                if (userinfo != null) {
                    return new Response(3, "Syntax Error:: Please " +
                        "specify only one username and/or password. Please try "+
                        "again.");
                }
            }
    
            if ((userinfo != null) && (userinfo.endsWith(":"))) {
                userinfo = userinfo.substring(0, userinfo.length() -1);
            }
    
            Response hs = null;
            hs = new Response(1);
            boolean need_password_prompting = false;

            // a user name in the URL without a password still needs the password
            if (nargs == 8) {
                if (null != userinfo && userinfo.indexOf(":") < 0)
                    need_password_prompting = true;
            }

            // With 10 tokens, the username argument replaces any URL userinfo before prompting. If
            // the prompt fails, hs keeps that failed Response and is returned just below, before
            // any file work.
            if ((nargs == 10 ) || (need_password_prompting)) {
                if(nargs == 10) {
                    userinfo = (String)(ol.get(9));
                }
                //prompt_for_passwd needs old username and prompts for password only
                StringBuffer passwd = new StringBuffer();
                ByteArrayOutputStream w = new ByteArrayOutputStream();
                hs = CurlHelper.prompt_for_passwd(td,userinfo,host,passwd);
                if (hs.success()) {
                    userinfo = passwd.toString(); //userinfo has username:password
                }
            } else if(nargs == 12) {
                String un = (String)(ol.get(9));
                String pw = (String)(ol.get(11));
                userinfo = un + ":" + pw;
            }

            if (!hs.success()) {
                return hs;
            }

            File file = null;
            File dir = null;
            try {
                byte[] buf = null;
                AesopRemoteLocation location = null;
    
                // A null lookup result and a lookup exception give the same message. Both return
                // before any temp file is created, so finally finds file still null.
                try {
                    location = AesopLocationHelper.getLocationById(recname);
    
                    if(location == null) {
                        System.out.println("Location ID " + recname + 
                                " does not exist.");
                        return new Response(3, "Location ID " + recname + 
                                " does not exist.");
                    }
                } catch (AesopEntityException e) {
                    System.out.println("Location ID " + recname + 
                            " does not exist.");
                    e.printStackTrace();
                    return new Response(3, "Location ID " + recname + 
                            " does not exist.");
                }
    
                // Only a location that has a spoken name is uploaded. Otherwise a code-3 Response
                // is returned without any network call.
                if (location.hasSpokenName()) {
                    buf = AesopLocationHelper.getLocationSpokenName(recname);
                    //create file in /tmp/filename
                    String tmpdirname = System.getProperty("java.io.tmpdir");
                    File tmpdir = new File(tmpdirname);
                    dir = new File(tmpdir,("spokenName"));
                    // fileInDir runs before mkdir; canonical paths can be computed for a directory
                    // that does not exist yet.
                    file = fileInDir(dir, recname);
                    dir.mkdir();
                    file.delete();
                    putBytesToFile(buf, file);
    
                    if (!file.exists()) {
                        throw new ExecException("temp file missing: "+file.getPath());
                    }
    
                    //Upload
                    String hportstring = "";
                    // Resolved userinfo becomes the "user:password@" prefix of the rebuilt URL, so
                    // credentials from the arguments or the prompt reach curl through the URL
                    // itself.
                    String hid = ((userinfo == null) ? "" : (userinfo+"@"));
                    int hport = ru.getPort();
                    if (hport == -1) {
                        hportstring = "";
                    } else {
                        hportstring = ":"+String.valueOf(hport);
                    }
                    path = ru.getPath(); //include file name
                    String urlStr = protocol + "://" + hid + host +
                        hportstring + path + (ru.getQuery() == null ? "" : "?" + ru.getQuery());
    
                    URL finalUrl = null;
                    try {
                        finalUrl = new URL(urlStr);
                    } catch(MalformedURLException e) {
                        throw new ExecException("Error while trying create remote URL");
                    }
                    // Checked exceptions from the DNS check and from the upload are turned into
                    // code-3 Responses by the catch blocks below.
                    DNSHelper.DnsEnabled(finalUrl);
                    CurlHelper.upload_file_to_host(file,finalUrl);
                    hs = new Response(1);
                } else {
                    hs = new Response(3, "Location " + recname +
                            " does not a have spoken name");
                }
    
            } catch(CurlException e) {
                hs = new Response(3, e.getMessage());
            } catch (ExecException eexc) {
                hs = new Response(3, eexc.getMessage());
            } catch (DNSNotEnabledException dex) {
                hs = new Response(3, dex.getMessage());
            } catch (MalformedHostNameException e) {
                hs = new Response(3, e.getMessage());
            } catch (AesopEntityException e) {
                hs = new Response(3, e.getMessage());
            } finally{
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
    
            return hs;
    
    }

    public String sortkey() { return "copy"; }

    /**
     * Rejects any name whose canonical parent is not the canonical dir. "a/b" has parent dir/a,
     * and "../x" has the parent of dir, so both throw. A plain "loc1" passes.
     */
    private static File fileInDir(File dir, String name) throws IOException, ExecException {
        File f = new File(dir, name);
        File parent = f.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile())) {
            throw new ExecException("Invalid location ID: " + name);
        }
        return f;
    }

    /**
     * Writes the whole array in one call. The stream is closed even when the write throws.
     */
    private static void putBytesToFile(byte[] buf, File file) throws IOException {
        FileOutputStream fost = new FileOutputStream(file);
        try {
            fost.write(buf, 0, buf.length);
        } finally {
            fost.close();
        }
    }
    static final String dirpath = "/sw/apps/networking/smtp/location/";
}
