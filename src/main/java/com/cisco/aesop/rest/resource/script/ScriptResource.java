/*
 * Exposes the scripts kept as child directories of one sysdb directory as a REST collection that
 * can be listed, read as metadata, downloaded, uploaded and deleted. Each handler first validates
 * the name, then does its work through CommonSysdbOperations, and records success or failure
 * through AcctHelper before returning or rethrowing. Metadata is built by getScript, which loads
 * only the attributes named in the fields set. Script bytes pass through files under
 * /tmp/scripts/: an upload is written there before an add request is saved, and a download saves a
 * get request and then streams and deletes the file of that name.
 */
package com.cisco.aesop.rest.resource.script;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.script.Script;
import com.cisco.aesop.rest.model.script.ScriptType;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/scripts")
public class ScriptResource extends BaseResource
{
   /**
    * Prefix for every resource URI; getScriptURI("x.aef") gives "/scripts/x.aef", with the name
    * appended as given.
    */
   final static String scriptsContext = "/scripts/" ;
   final static VMResourcesTracer tracer = new VMResourcesTracer("rest.resource.script", true) ;

   /**
    * Each child directory here is one script, and add, get and del requests are saved as the
    * aeScriptDir attribute on this node.
    */
   private static final String scriptDir = "/sw/apps/wf/ccnapps/workflows/craAesop/active/";

   public static String getScriptURI(String scriptName)
   {
       return scriptsContext + scriptName ;
   }


   @GET
   @Produces("application/xml")
   public Response readScripts(
         @QueryParam("fields") FieldsSet fields)
         throws RestException
   {
      try
      {
         // Each child directory name is taken as a script name.
         final ArrayList<String> scriptlist = CommonSysdbOperations.listDirNamesInArrayList(scriptDir, null);
         ArrayList<Script> scripts = new ArrayList<Script>();
         for (String scriptName : scriptlist)
         {
            // A sysdb failure on any one script makes getScript throw RestException 1140, which
            // the RestException catch audits and rethrows, so the whole list fails rather than
            // returning part of it.
            scripts.add(getScript(scriptName, fields));
         }

         StreamingOutput out = buildStreamingOutput(new BaseElementList<Script>(scripts));
         AcctHelper.auditExec(servletReq);
         return Response.ok().entity(out).build();
      }
      catch (sysdbException e)
      {
         // Only the directory listing reaches this catch, because getScript turns its own
         // sysdbException into RestException.
         final String message = "Failed to read scripts";
         tracer.exception("ScriptResource.readScripts():  " + message, e);
         AcctHelper.auditExecFail(servletReq, e.toString());
         throw new RestException(
               1140,
               message,
               e.getMessage());
      }
      catch (RestException e)
      {
         AcctHelper.auditExecFail(servletReq, e.toString());
         throw e;
      }
   }


   /**
    * Shares its path with downloadScript; JAX-RS picks this method when the client accepts
    * application/xml and downloadScript for application/octet-stream.
    */
   @GET
   @Produces("application/xml")
   @Path("/{scriptName}")
   public Response readScript(
         @PathParam("scriptName")String scriptName,
         @QueryParam("fields") FieldsSet fields)
         throws RestException
   {
      try
      {
         // The length check runs before the existence check, so an over-long name gets 997 and an
         // unknown one 999 before any attribute is read.
         validateScriptNameLength(scriptName);
         checkScriptExists(scriptName);
         Script script = getScript(scriptName, fields);

         AcctHelper.auditExec(servletReq);
         return Response.ok(script).build();
      }
      catch (RestException e)
      {
         AcctHelper.auditExecFail(servletReq, e.toString());

         throw e;
      }
   }


   @GET
   @Produces("application/octet-stream")
   @Path("/{scriptName}")
   public Response downloadScript(@PathParam("scriptName") String scriptName)
         throws RestException
   {
      try
      {
         validateScriptNameLength(scriptName);
         // The name is resolved against /tmp/scripts/, the directory the bytes are later read
         // from; "../x" canonicalizes outside it and is rejected with 997.
         validateScriptNameInDir("/tmp/scripts/", scriptName);
         checkScriptExists(scriptName);

         // The get request is saved before the response is built, and the returned StreamingOutput
         // opens /tmp/scripts/<name> only when the runtime writes the entity, after this method
         // returns.
         CommonSysdbOperations.saveStringAttr(scriptDir, "aeScriptDir", "get", scriptName);
         return Response.ok(getFileStreamingOutput("/tmp/scripts/"+scriptName)).build();
      }
      catch (sysdbException e)
      {
         final String message = "Failed to download script " + scriptName;
         tracer.exception("ScriptResource.downloadScript():  " + message, e);
         AcctHelper.auditExecFail(servletReq, e.toString());
         throw new RestException(
               1141,
               message,
               e.getMessage());
      }
      catch (RestException e)
      {
         AcctHelper.auditExecFail(servletReq, e.toString());
         throw e;
      }
   }


   @PUT
   @Path("/{scriptName}")
   @Consumes("application/octet-stream")
   public Response uploadScript(
         @PathParam("scriptName") String scriptName,
         @DefaultValue("false") @QueryParam("overwrite") boolean overwrite,
         InputStream in)
         throws RestException, URISyntaxException
   {
      // Set only after the temp file is opened, so finally deletes a file only when this request
      // created or truncated it; a request rejected during validation leaves /tmp/scripts/
      // untouched.
      boolean writeToFile = false;
      FileOutputStream out = null;
      try
      {
         validateScriptNameLength(scriptName);
         validateScriptNameInDir("/tmp/scripts/", scriptName);
         // The test ignores case: "Greeting.AEF" passes, while "greeting.aef.txt" fails with 997.
         if (!scriptName.toLowerCase().endsWith(".aef"))
         {
            String errStr = scriptName + " - " + "Destination file name must have an extension .aef";
            tracer.error("ScriptResource.uploadScript(): " + errStr);
            throw new RestException(997, errStr);
         }
         // The servlet API reports -1 when the length is unknown, which passes this test; the byte
         // count in the copy loop enforces the same 262144-byte limit for such bodies.
         int cLength = servletReq.getContentLength();
         tracer.info("ScriptResource.uploadScript: Content length - " + cLength);
         if (cLength > 256*1024)
         {
            String errStr = scriptName + " - " + "Cannont upload file more than 256KB in size.";
            tracer.error("ScriptResource.uploadScript(): " + errStr);
            throw new RestException(1142, errStr);
         }
         // An existing script is refused with 998 before anything is written unless
         // overwrite=true, in which case the add request is issued for the existing name.
         if (CommonSysdbOperations.isDir(scriptDir+scriptName))
         {
            if (!overwrite) // does not overwrite
            {
               final String errStr = "Script " + scriptName +
                                   " already exists. Use query parameter 'overwrite' to overwrite the existing file.";
               tracer.error("ScriptResource.uploadScript(): " + errStr);
               throw new RestException(998, errStr);
            }
         }
         tracer.info("ScriptResource.uploadScript(): Saving script to temp file /tmp/scripts/" + scriptName);
         // Opening the stream truncates any file of the same name already in /tmp/scripts/.
         out = getOutputStream("/tmp/scripts/", scriptName);
         writeToFile = true;
         final int bufferSize = 4096;
         int b;
         int totalWritten = 0;
         byte[] buffer = new byte[bufferSize];
         while ((b = in.read(buffer))!= -1)
         {
            out.write(buffer, 0, b);
            totalWritten += b;
            // Checked after each buffer is written, so up to 4096 bytes past the limit can reach
            // the temp file before 1142 is thrown; a 262145-byte body fails here, and finally
            // removes the partial file.
            if (totalWritten > 256*1024)
            {
               String errStr = scriptName + " - " + "Cannont upload file more than 256KB in size.";
               tracer.error("ScriptResource.uploadScript(): " + errStr);
               throw new RestException(1142, errStr);
            }
         }
         in.close();
         out.close();

         tracer.info("ScriptResource.uploadScript(): Total Bytes Saved - " + totalWritten);
         tracer.info("ScriptResource.uploadScript(): Now calling sysdb to save script " + scriptName);
         // The add request is saved only after the whole body is written and both streams are
         // closed.
         CommonSysdbOperations.saveStringAttr(scriptDir, "aeScriptDir", "add", scriptName);

         AcctHelper.auditConfig(servletReq);
         String scriptURI = getScriptURI(scriptName);

         final String message = "Uploaded" + " - " + scriptURI;
         tracer.info("ScriptResource.uploadScript(): " + message);
         // Answers 201 Created, with Location set to /scripts/<name> and a short text body.
         return((Response.created(new URI(scriptURI))).entity(message).build());
      }
      catch (sysdbException e)
      {
         final String message = "Failed to upload Script " + scriptName;
         tracer.exception("ScriptResource.uploadScript():  " + message, e);
         AcctHelper.auditConfigFail(servletReq, e.toString());
         throw new RestException(
               1143,
               message,
               e.getMessage());
      }
      catch (IOException e)
      {
         final String message = "Failed to upload Script " + scriptName;
         tracer.exception("ScriptResource.uploadScript():  " + message, e);
         AcctHelper.auditConfigFail(servletReq, e.toString());
         throw new RestException(
               1143,
               message,
               e.getMessage());
      }
      catch (RestException e)
      {
         AcctHelper.auditConfigFail(servletReq, e.toString());
         throw e;
      }
      finally
      {
         // Runs on every path once the stream was opened; on success the stream was already closed
         // above, and a second close of a FileOutputStream does nothing.
         if (out != null)
         {
            try
            {
               out.close();
            }
            catch (IOException e)
            {
               tracer.exception("ScriptResource.uploadScript(): ", e);
            }
         }
         // The temp copy is removed on success as well as on failure, after the add request has
         // been saved.
         if (writeToFile)
         {
            File f = new File("/tmp/scripts/" + scriptName);
            if (f.exists())
            {
               f.delete();
            }
         }
      }
   }


   @Path("/{scriptName}")
   @DELETE
   public Response deleteScript(@PathParam("scriptName")String scriptName) throws RestException
   {
      try
      {
         validateScriptNameLength(scriptName);
         // Delete checks the name against the script directory itself, whereas upload and download
         // check it against /tmp/scripts/.
         validateScriptNameInDir(scriptDir, scriptName);
         checkScriptExists(scriptName);
         // Reached only after the existence check, so an unknown name gets 999 and no del request
         // is saved.
         CommonSysdbOperations.saveStringAttr(scriptDir, "aeScriptDir", "del", scriptName);

         AcctHelper.auditConfig(servletReq);
         final String message = "Deleted" + " - " + getScriptURI(scriptName);
         tracer.info("LanguageResource.deletePrompt(): " + message);
         return((Response.ok()).entity(message).build());
      }
      catch (sysdbException e)
      {
         final String message = "Failed to delete script " + scriptName;
         tracer.exception("ScriptResource.deleteScript():  " + message, e);
         AcctHelper.auditConfigFail(servletReq, e.toString());
         throw new RestException(
               1144,
               message,
               e.getMessage());
      }
      catch (RestException e)
      {
         AcctHelper.auditConfigFail(servletReq, e.toString());
         throw e;
      }
   }


   /**
    * A script exists when a directory of that name is present under scriptDir; otherwise 999 is
    * thrown.
    */
   private void checkScriptExists(String scriptName)
         throws RestException
   {
      final String fullPath = scriptDir + scriptName;
      if (!CommonSysdbOperations.isDir(fullPath))
      {
         final String errStr = "Script " + scriptName + " is not found";
         tracer.error("ScriptResource.checkScriptExists(): " + errStr);

         throw new RestException(999, errStr);
      }

   }


   /**
    * Static and side-effect free apart from reads: the resource URI is always set, and each other
    * attribute is loaded only when fields is null or names it, so fields {"size"} yields a Script
    * with just the URI and size.
    */
   private static Script getScript(String scriptName, FieldsSet fields)
         throws RestException
   {
      final String fullPath = scriptDir + scriptName;
      Script script = new Script();
      script.setResourceURI(getScriptURI(scriptName));
      try
      {
         if (fields == null || fields.contains("scriptName"))
         {
            script.setScriptName(scriptName);
         }

         if (fields == null || fields.contains("creationDate"))
         {
            script.setCreationDate(CommonSysdbOperations.loadStringAttr(
                  fullPath, "script", "createDate"));
         }

         if (fields == null || fields.contains("lastModifyDate"))
         {
            script.setLastModifyDate(CommonSysdbOperations.loadStringAttr(
                  fullPath, "script", "lastModifiedDate"));
         }

         if (fields == null || fields.contains("size"))
         {
            script.setSize(CommonSysdbOperations.loadIntAttr(
                  fullPath, "script", "length"));
         }

         if (fields == null || fields.contains("scriptType"))
         {
            final int scriptType = CommonSysdbOperations.loadIntAttr(
                  fullPath, "script", "privilege");
            // A privilege of 2 maps to IVR; every other value, 0 included, maps to AA.
            if (scriptType == 2)
            {
               script.setScriptType(ScriptType.IVR);
            }
            else
            {
               script.setScriptType(ScriptType.AA);
            }
         }

         if (fields == null || fields.contains("isSystem"))
         {
            // An aeAccess of 0 marks a system script; any other value marks a non-system one.
            final int aeAccess = CommonSysdbOperations.loadIntAttr(
                    fullPath, "script", "aeAccess");
            if (aeAccess == 0) // system
            {
               script.setIsSystem(true);
            }
            else
            {
               script.setIsSystem(false);
            }
         }

      }
      catch (sysdbException e)
      {
         final String message = "Failed to read the script - " + scriptName;
         tracer.exception("ScriptResource.getScript():  " + message, e);
         // Uses the same code, 1140, as a failed listing, so readScripts reports a failure on one
         // script the same way it reports a failure to list.
         throw new RestException(1140,
               message, e.getMessage());
      }

      return script;
   }


   /**
    * The returned StreamingOutput copies the named file to the response stream in 4096-byte
    * chunks; the file is opened only when the runtime calls write, not when this method runs.
    */
   private StreamingOutput getFileStreamingOutput(final String downloadFileName)
   {
      return(new StreamingOutput()
      {
         @Override
         public void write(OutputStream out)
         {
            File f = null;
            FileInputStream in = null;
            try
            {
               f = new File(downloadFileName);
               in = new FileInputStream(f);
               final int bufferSize = 4096;
               int b;
               int totalRead = 0;
               byte[] buffer = new byte[bufferSize];
               while ((b = in.read(buffer))!= -1)
               {
                  out.write(buffer, 0, b);
                  totalRead += b;
               }
               out.flush();
               tracer.info("ScriptResource.getFileStreamingOutput.write(): Total Bytes downloaded " + totalRead);
               out.flush();
               out.flush();
               out.close();
               in.close();
            }
            catch (IOException e)
            {
               tracer.exception("ScriptResource.getFileStreamingOutput.write(): ", e);
               throw new WebApplicationException(e);
            }
            finally
            {
               // The temp copy is deleted after every write attempt, including a failed one. A
               // second write of the same entity finds no file. IOException is traced and rethrown,
               // so the client gets an error status.
               if (in != null)
               {
                  try
                  {
                     in.close();
                  }
                  catch (IOException e)
                  {
                     tracer.exception("ScriptResource.getFileStreamingOutput.write(): ", e);
                  }
               }
               if (f != null)
               {
                  f.delete();
               }
            }
         }
      });
   }


   /**
    * Creates the directory tree if needed before opening the file; a FileNotFoundException on the
    * first attempt leads to creating an empty file and opening it again, and a second failure
    * propagates as IOException, which uploadScript maps to 1143.
    */
   private FileOutputStream getOutputStream(String postfileDirName, String destFileName) throws IOException
   {
      File fileWatchDir = new File(postfileDirName);
      fileWatchDir.mkdirs();

      FileOutputStream out = null;
      File f = null;
      try
      {
         out = new FileOutputStream(postfileDirName + destFileName);
      }
      catch (FileNotFoundException fnfe)
      {
         f = new File(postfileDirName + destFileName);
         f.createNewFile();
         out = new FileOutputStream(f);
      }
      return out;
   }


   private static void validateScriptNameLength(String scriptName)
   throws RestException
{
   // Names of up to 31 characters pass and 32 or more are rejected with 997, before any filesystem
   // or sysdb access.
   if (scriptName.length() > 31)
   {
      final String errMessage = "Script name length must be 31 characters or less.";
      tracer.error("ScriptResource.validateScriptNameLength(): " + errMessage);
      throw new RestException(997, errMessage);
   }
}


   /**
    * The name is accepted only when its canonical parent equals the canonical directory, so it
    * must name a direct child of that directory once "." and ".." are resolved.
    */
   private static void validateScriptNameInDir(String dirName, String scriptName)
         throws RestException
   {
      boolean inDir = false;
      try
      {
         File base = new File(dirName).getCanonicalFile();
         // "a/b.aef" gives parent /tmp/scripts/a, which differs from the base, and "../b.aef"
         // gives /tmp; both are rejected.
         File parent = new File(dirName, scriptName).getCanonicalFile().getParentFile();
         inDir = base.equals(parent);
      }
      catch (IOException e)
      {
         // A path that cannot be canonicalized is treated as outside the directory and rejected
         // with 997.
         inDir = false;
      }
      if (!inDir)
      {
         final String errMessage = "Invalid script name " + scriptName;
         tracer.error("ScriptResource.validateScriptNameInDir(): " + errMessage);
         throw new RestException(997, errMessage);
      }
   }

}
