/*
 * Downloads a spoken-name file from a remote URL and stores it on one location. eval reads the URL
 * and location ID from fixed positions and resolves credentials the same way the upload command
 * does. It reserves a temp file under the JVM temp directory and asks CurlHelper for the remote
 * size. Within the size limit, it downloads into that file, reads it back with getBytesFromFile
 * and hands the bytes to AesopLocationHelper.setLocationSpokenName. finally deletes the temp file
 * on every exit.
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class exec_copy_ntoh_spokenname implements Command {

    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException unexpected) {
            return new nop();
        }
    }

    /**
     * The URL is ol[4] and the location ID is ol[7]. The 8-, 10- and 12-token forms carry
     * credentials at ol[9] and ol[11] as in the upload command.
     */
    public Response eval(ModeState ms, Gram g, List ol, List cl, 
            TtyDriver td) throws IOException {
        PrintWriter out = new PrintWriter(td.getOutput());
        int nargs = ol.size();
        String a = (String)(ol.get(7));
        String recname = a;
        a = (String)(ol.get(4));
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
        // A 10- or 12-token command whose URL already carries userinfo is refused, so credentials
        // have a single source.
        if ((nargs == 10 ) || (nargs == 12)) {
            if (userinfo != null) {
                return new Response(3, "Syntax Error:: "+
                    "Please specify only one username and/or password."+
                    " Please try again.");
            }
        }

        // "user:" is cut to "user". With 8 tokens and no colon left, the password prompt below is
        // triggered.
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

        // With 10 tokens, the username argument is used for the prompt. A failed prompt leaves hs
        // unsuccessful, and it is returned just below.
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

        File dir = null;
        File file = null;
        try {
            byte[] buf = null;
            long bufsize = 0;

            AesopRemoteLocation location = null;
            // A missing location and a lookup exception both return the same message before the
            // temp file is chosen. Unlike the upload, no hasSpokenName test is made here.
            try {
                location = AesopLocationHelper.getLocationById(recname);

                if(location == null) {
                    System.out.println("Location ID " + recname + 
                            " does not exist.");
                    return new Response(3, "Location ID " +
                            recname + " does not exist.");
                }
            } catch (AesopEntityException e) {
                System.out.println("Location ID " + recname + 
                        " does not exist.");
                e.printStackTrace();
                return new Response(3, "Location ID " + recname +
                        " does not exist.");
            }

            //create file in /tmp/filename
            String tmpdirname = System.getProperty("java.io.tmpdir");
            File tmpdir = new File(tmpdirname);
            dir = new File(tmpdir,("spokenName"));
            // The location ID becomes the temp file name, so fileInDir must accept it before the
            // directory is created and any old file is removed.
            file = fileInDir(dir, recname);
            dir.mkdir();
            file.delete();

            //Download
            String hportstring = "";
            // The resolved userinfo goes into the rebuilt URL as the "user:password@" prefix.
            String hid = ((userinfo == null) ? "" : (userinfo+"@"));
            int hport = ru.getPort();
            if (hport == -1) {
                hportstring = "";
            } else {
                hportstring = ":"+String.valueOf(hport);
            }
            path = ru.getPath(); //include file name also
            // The URL is rebuilt with the resolved credentials, and the port is added only if one
            // was given. The query of the original is kept and its ref dropped.
            String urlStr = protocol + "://" + hid + host +
                hportstring + path + (ru.getQuery() == null ? "" : "?" + ru.getQuery());

            URL finalUrl = null;
            try {
                finalUrl = new URL(urlStr);
            } catch(MalformedURLException e) {
                throw new ExecException("Error while trying " +
                        "create remote URL");
            }

            DNSHelper.DnsEnabled(finalUrl);
            // A negative size is refused, and so is anything above SPOKEN_NAME_MAXSIZE. For
            // example, 131072 bytes passes and 131073 is rejected.
            bufsize = CurlHelper.get_file_size_from_host(finalUrl,file);
            if (bufsize < 0 ) {
                throw new ExecException("Unable to get spoken " +
                        "name file size");
            } else if(bufsize > SPOKEN_NAME_MAXSIZE) {
                throw new ExecException("Spoken name file size "+
                        "exceeded"); 
            }

            // The download runs only after the size check passes. The bytes are then read back
            // from the temp file into memory.
            CurlHelper.download_file_from_host(finalUrl, file);
            buf = getBytesFromFile(file);
            AesopLocationHelper.setLocationSpokenName(recname, buf);
            hs = new Response(1);

        } catch (ExecException eexc) {
            hs = new Response(3, eexc.getMessage());
        }  catch(CurlException e) {
            hs = new Response(3, e.getMessage());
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
     * Rejects any name whose canonical parent differs from the canonical dir. For example, "a/b"
     * or "../x" throw while "loc1" passes.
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
     * Lengths above Integer.MAX_VALUE are refused because the array is int-indexed. The loop reads
     * until the array is full or read returns -1, and a short file then raises IOException.
     */
    private static byte[] getBytesFromFile(File file) throws IOException { 
        long length = file.length();

        if (length > Integer.MAX_VALUE) { 
            System.out.println("File is too large");
            throw new IOException("File is too large");
        }

        byte[] bytes = new byte[(int)length];

        int offset = 0;
        int numRead = 0; 
        InputStream is = new FileInputStream(file); 
        try {
            while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead; 
            }
        } finally {
            is.close(); 
        }

        if (offset < bytes.length) { 
            throw new IOException("Could not completely read file " + file.getName()); 
        }

        return bytes; 
    }

    static final String dirpath = "/sw/apps/networking/smtp/location/";
    /**
     * 131072 bytes, that is 128 × 1024, is the upper limit on the remote file size checked in
     * eval.
     */
    static final long SPOKEN_NAME_MAXSIZE = 131072;

}
