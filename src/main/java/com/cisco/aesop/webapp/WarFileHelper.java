package com.cisco.aesop.webapp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Acts a helper class for manipulating war files
public class WarFileHelper {
    /**
     * Both Inspect and Expand read this archive, and each opens its own stream on it.
     */
    File war_file;

    /**
     * Inspect fills this with entry names that match no known type. Expand skips exactly these
     * names, so Inspect must run first. Names found inside nested jars are added too, but Expand
     * compares only against top-level entry names.
     */
    private List invalidList = new ArrayList();

    public WarFileHelper(File warFile) {
        war_file = warFile;
    }

    // Inspect the war file
    public void Inspect() throws IOException {
        // Open the zip/jar file
        ZipInputStream zipStream = null;
        ZipEntry zipEntry = null;
        try {
            // Order matters: the context.xml and web.xml name checks come before the generic
            // xml/dtd check. Otherwise those files would reach XmlFileInspector instead.
            zipStream = new ZipInputStream(new FileInputStream(war_file));
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    String fName = getFileName(zipEntry.getName());
                    String ext = getExtension(fName);
                    // Checks ignore case, and the first matching branch wins.
                    if (ext.equalsIgnoreCase("vxml")) {
                        // Note: do vxml inspection before xml
                        VxmlFileInspector(zipStream,zipEntry);
                    } else if (ext.equalsIgnoreCase("class")) {
                        ClassFileInspector(zipStream,zipEntry);
                    } else if (ext.equalsIgnoreCase("jar")) {
                        JarFileInspector(zipStream,zipEntry);
                    } else if (ext.equalsIgnoreCase("mf")) {
                        MfFileInspector(zipStream,zipEntry);
                    } else if (ext.equalsIgnoreCase("properties")) {
                        PropertyFileInspector(zipStream,zipEntry);
                    } else if (fName.equalsIgnoreCase("context.xml")) {
                        // A context.xml anywhere in the archive aborts the whole inspection. The
                        // context file is written separately by createContextFile.
                        throw new IOException("WAR file has forbidden file " + zipEntry.getName());
                    } else if (fName.equalsIgnoreCase("web.xml")) {
                        WebXmlFileInspector(zipStream,zipEntry);
                    } else if (ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("dtd")) {
                        // Note: webxml inspection before generic xml
                        XmlFileInspector(zipStream,zipEntry);
                    } else {
                        // Log this file name to skip on expand
                        invalidList.add(zipEntry.getName());
                    }
                }
                // closeEntry skips any bytes an inspector left unread. This lets the next
                // getNextEntry start at the following entry even when only a header was checked.
                zipStream.closeEntry();
            }
        } catch(IOException ioe) {
            // The stream is closed here and again in finally. A second close of a ZipInputStream
            // has no effect.
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch(IOException ioe1) {
                    // ignore
                }
            }
            throw ioe;
        } finally {
            if (zipStream != null) {
                zipStream.close();
                zipStream = null;
            }
        }
    }

    // Expand the war file into the specified directory
    public void Expand(File dir_name) throws IOException {
        // Open the zip/jar file
        ZipInputStream zipStream = null;
        ZipEntry zipEntry = null;
        FileOutputStream outStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(war_file));
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                // Only names recorded by an earlier Inspect on this helper are skipped. Without
                // Inspect, every entry is written.
                if (invalidList.contains(zipEntry.getName())) {
                    // Ignore bad files (they shouldn't be in deployed webapp)
                    zipStream.closeEntry();
                    continue;
                }
                // Expand this entry
                File outFile = new File(dir_name+File.separator+zipEntry.getName());
                // Refuse entries that would land outside the target directory
                if (!outFile.getCanonicalPath().startsWith(dir_name.getCanonicalPath() + File.separator)) {
                    // Example: with dir /tmp/app, entry ../x resolves to /tmp/x, which lacks the
                    // prefix /tmp/app/. The trailing separator also rejects a sibling such as
                    // /tmp/app2/x.
                    throw new IOException("WAR file has invalid entry " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    // Create the directory if it doesn't already exist
                    if (!outFile.exists()) {
                        // File entries also create any missing parent directory before they are
                        // written.
                        outFile.mkdirs();
                    }
                } else {
                    // Copy the file from the stream to the new one
                    outFile.getParentFile().mkdirs();
                    outStream = new FileOutputStream(outFile);
                    byte[] buf = new byte[4096];
                    int len;
                    boolean eof = false;
                    while (eof == false) {
                        // Returns -1 at the end of the current entry. Zero is also treated as the
                        // end.
                        len = zipStream.read(buf, 0, buf.length);
                        if (len > 0) {
                            // Write out what we read
                            outStream.write(buf, 0, len);
                        } else {
                            // End of file
                            eof = true;
                        }
                    }
                    outStream.close();
                }
                zipStream.closeEntry();
            }
        } catch(IOException ioe) {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch(IOException ioe1) {
                    // ignore
                }
            }
            throw ioe;
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (zipStream != null) {
                zipStream.close();
                zipStream = null;
            }
        }
    }

    // Recursively delete the expanded dir from file system.
    public void Delete(File file_name) {
        try {
            // listFiles returns null for a non-directory. The resulting exception is swallowed, so
            // nothing is deleted and no error is reported.
            File[] files = file_name.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isDirectory()) { // Recursive call for dir
                    Delete(f);
                } else {
                    f.delete(); // Delete file
                }
            }
            // The directory is removed last, because deleting a non-empty directory fails.
            file_name.delete(); // Delete the directory
        } catch (Exception e) {
            // Ignore exceptions during deletion
        }
    }

    /**
     * True once Inspect has recorded any unrecognised entry, including entries inside nested jars.
     */
    public boolean hasInvalidFiles ()
    {
        if (invalidList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the live list itself, so changes made by the caller affect what Expand skips.
     */
    public List getInvalidList() {
        return invalidList;
    }

    // Create a context.xml file
    public void createContextFile(
        File context_file,
        String war_context,
        String urlstub,
        boolean allow_all
    ) throws IOException {
        FileOutputStream context_out = null;
        PrintStream out = null;
        try {
            // Failure to open the file is passed on to the caller. Close failures in finally
            // also propagate.
            context_out = new FileOutputStream(context_file);
            out = new PrintStream(context_out);
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<Context allowLinking=\"false\" reloadable=\"false\"");
            // Example: urlstub "shop" and war_context "/x" give path="/shop" docBase="/x".
            out.println("  path=\"/"+urlstub+"\" docBase=\""+war_context+"\">");
            // Default: restrict access to browsers hosted on the local machine
            if (!allow_all) {
                out.println("    <Valve className=\"org.apache.catalina.valves.RemoteAddrValve\"");
                out.println("     allow=\"127\\.0\\.0\\.1\"/>");
            }
            out.println("</Context>");
        } catch (IOException e) {
            // Report failures to create webapp context
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (context_out != null) {
                context_out.close();
            }
        }
    }

    public void JarFileInspector(ZipInputStream zipStream,ZipEntry zipEntry) throws IOException {
        ZipInputStream subjar = null;
        ZipEntry jarEntry = null;

        // Open staged jar file
        subjar = new ZipInputStream(zipStream);
        while ((jarEntry = subjar.getNextEntry()) != null) {
            if (!jarEntry.isDirectory()) {
                String fName = getFileName(jarEntry.getName());
                String ext = getExtension(fName);
                // Inside a nested jar only class and mf entries are accepted. Any other entry is
                // recorded in invalidList under its inner name.
                if (ext.equalsIgnoreCase("class")) {
                    ClassFileInspector(subjar,jarEntry);
                } else if (ext.equalsIgnoreCase("mf")) {
                    MfFileInspector(subjar,jarEntry);
                } else {
                    // Invalid file in staged jar
                    invalidList.add(jarEntry.getName());
                }
            }
            subjar.closeEntry();
        }
    }

    // Tests whether a file contains the Java class header (used for .class entries)
    public void ClassFileInspector(ZipInputStream zipStream, ZipEntry zipEntry) throws IOException {
        DataInputStream dStream = new DataInputStream(zipStream);
        // Only the first four bytes are checked, read big-endian. An entry shorter than four bytes
        // makes readInt throw EOFException, which also aborts Inspect.
        if (dStream.readInt() != 0xCafeBabe) {
            throw new IOException("WAR file contains invalid class file " + zipEntry.getName());
        }
    }

    // Inspect the input stream from a property file
    public void PropertyFileInspector(ZipInputStream zipStream, ZipEntry zipEntry) throws IOException {
        String line;
        // Accepts a line starting with '#', a whitespace-only line, or any line containing '='.
        // Example: "a=b" passes, "key value" fails.
        String pattern = "^#.*$|^\\p{Space}*$|^.*=.*$";
        Pattern my_pat = null;
        try {
            my_pat = Pattern.compile(pattern);
        } catch (PatternSyntaxException pse) {
            throw new IOException("Internal error processing WAR file entry " + zipEntry.getName());
        }

        BufferedReader bReader = null;
        try {
            // The reader is never closed, since that would close the shared zipStream.
            bReader = new BufferedReader(new InputStreamReader(zipStream));
            while ((line = bReader.readLine()) != null) {
                // Line formats: comment, empty, or name=value
                if (line.length() == 0) {
                    // Process trailing newline or empty line
                } else {
                    Matcher matcher = my_pat.matcher(line);
                    if (matcher.matches() == false) {
                        // Does not match allowed formats
                        throw new IOException("WAR file contains invalid property file " + zipEntry.getName());
                    }
                }
            }
            return; // valid property file
        } catch (IOException e) {
            throw e;
        }
    }

    // Inspect the input stream from a vxml file
    public void VxmlFileInspector(ZipInputStream zipStream, ZipEntry zipEntry) throws IOException {
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(zipStream));
            String first_line = bReader.readLine();
            String second_line = bReader.readLine();
            // Both of the first two lines must exist.
            if (first_line == null || second_line == null) {
                throw new IOException("Cannot read WAR file entry " + zipEntry.getName());
            }

            // Check for standard file forms
            String s1 = prefix(first_line,5);  // look for <?xml
            String s2 = prefix(second_line,5); // look for <vxml
            // Two headers are accepted: "<?xml" then "<vxml", or "<?xml", "<!DOCTYPE", "<vxml" on
            // three lines. Matching is case-sensitive and allows no leading whitespace.
            if (!s1.equals("<?xml") || !s2.equals("<vxml")) { 
                // runtime inspect gets vxml in third line
                String s2a = prefix(second_line,9); // look for <!DOCTYPE
                String line = bReader.readLine();           // third line
                String s3 = prefix(line,5);            // look for <vxml
                if (!s1.equals("<?xml") || !s2a.equals("<!DOCTYPE") || !s3.equals("<vxml")) {
                    throw new IOException("WAR file contains invalid vxml file " + zipEntry.getName());
                }
            }
            return; // valid vxml file
        } catch (IOException e) {
            throw e;
        }
    }

    public void WebXmlFileInspector(ZipInputStream zipStream, ZipEntry zipEntry) throws IOException {
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(zipStream));
            String first_line = bReader.readLine();
            if (first_line == null) {
                throw new IOException("Cannot read WAR file entry " + zipEntry.getName());
            }

            // Check for standard file forms
            String s1 = prefix(first_line,17);  // look for <!DOCTYPE web-app
            // The first line must begin exactly with "<!DOCTYPE web-app". A web.xml whose first
            // line is an "<?xml" declaration is rejected.
            if (!s1.equals("<!DOCTYPE web-app")) { 
                throw new IOException("WAR file contains invalid web.xml file " + zipEntry.getName());
            }
            return; // valid xml file
        } catch (IOException e) {
            throw e;
        }
    }

    public void XmlFileInspector(ZipInputStream zipStream, ZipEntry zipEntry) throws IOException {
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(zipStream));
            String first_line = bReader.readLine();
            if (first_line == null) {
                throw new IOException("Cannot read WAR file entry " + zipEntry.getName());
            }

            // Check for standard file forms
            String s1 = prefix(first_line,5);  // look for <?xml
            // The first line must begin exactly with "<?xml", so a file with leading whitespace is
            // rejected.
            if (!s1.equals("<?xml")) { 
                throw new IOException("WAR file contains invalid xml file " + zipEntry.getName());
            }
            return; // valid xml file
        } catch (IOException e) {
            throw e;
        }
    }

    public void MfFileInspector(ZipInputStream zipStream, ZipEntry zipEntry) throws IOException {
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(zipStream));
            String first_line = bReader.readLine();
            if (first_line == null) {
                throw new IOException("Cannot read WAR file entry " + zipEntry.getName());
            }

            // Check for standard file forms
            String s = prefix(first_line,17);  // look for "Manifest-Version:"
            // The first line must begin with "Manifest-Version:" in exactly this case.
            if (!s.equals("Manifest-Version:")) { 
                throw new IOException("WAR file contains invalid manifest file " + zipEntry.getName());
            }
            return; // valid manifest file
        } catch (IOException e) {
            throw e;
        }
    }



    private String prefix(String line, int n) {
        if (line == null || line.length() < n) {
            return "";
        }
        return line.substring(0, n);
    }

    private String getFileName(String str) {
        // Splits on '/' or '\' and keeps the last segment. Example: "WEB-INF/lib/a.jar" gives
        // "a.jar".
        String[] splits = str.split("[\\/]" );
        String result;
        if (splits.length == 0) {
            result = splits[0];
        } else {
            result = splits[splits.length - 1];
        }
        return result;
    }

    private String getExtension(String str) {
        // Keeps the last dot-separated segment. "a.tar.gz" gives "gz", and a name with no dot,
        // such as "xml", is returned whole and matched as that extension.
        String[] splits = str.split("[.]" );
        String result;
        if (splits.length == 0) {
            result = splits[0];
        } else {
            result = splits[splits.length - 1];
        }
        return result;
    }
} // End of WarFileHelper class
