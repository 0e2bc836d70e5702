/*
 * Serves a REST API under /languages for installed languages, the system default language, and the
 * user prompts of each language. Every handler reads or writes sysdb through
 * CommonSysdbOperations, keyed by promptDir plus the locale. Prompt changes are requested by
 * writing a command value ("get", "add", "rename", "del") to that language's aePromptDir
 * attribute. Uploads are staged in /tmp/prompts/ before the add request is sent. Downloads send a
 * get request and then stream the same temp file. Handlers check the locale length, the prompt
 * name and that the language is installed before any sysdb change, and report to AcctHelper on
 * failure.
 */
package com.cisco.aesop.rest.resource.language;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.language.Language;
import com.cisco.aesop.rest.model.language.Prompt;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.sysdb.sysdbException;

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
import java.util.Locale;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/*
Representations:
================

1. Language

Holds information pertaining to a given Language.


2. Prompt

Holds information pertaining to a given Prompt. This does not hold the content. (i.e) The actual audio of the prompt.
Content can be downloaded or uploaded using the methods provided

*/

@Path("/languages")
public class LanguageResource extends BaseResource {
	
	/**
	 * Prefix of every language URI; getLanguageURI("en_US") gives "/languages/en_US".
	 */
	static final String langContext = "/languages/";
	/**
	 * Path segment between a language URI and a prompt name.
	 */
	static final String userPrompt = "/prompts/user/";
    static final RestTracerBase tracer = RestTracerBase.tracer;
	static final String trace_prefix = "rest.resource.language.LanguageResource";
	/**
	 * Sysdb directory that holds one subdirectory per installed language; promptDir+locale is both
	 * the installed-language test and the node that holds each prompt's attributes.
	 */
	static final String promptDir = "/sw/apps/wf/ccnapps/prompts/user/";
	/**
	 * Alias segment handled by the /default endpoints rather than a real locale.
	 */
	static final String defaultLang = "default";
	/**
	 * Template that getLocale matches a resource URI against to pull out the locale segment.
	 */
	static final String uriTemplate = "/languages/{locale}"; 	
	
	/**
	 * Builds the URI without validating the locale.
	 */
	public static String getLanguageURI(String locale) {
	
		return(langContext + locale);
	}
	
	
	/**
	 * Example: ("en_US", "hello.wav") gives "/languages/en_US/prompts/user/hello.wav".
	 */
	public static String getPromptURI(String locale, String promptName) {
	
		return(getLanguageURI(locale) + userPrompt + promptName );
	}

    /**
	* get locale from the language resource URI
	*/
	public static String getLocale(String resourceURI) throws RestException {
	
		String locale = parseURIString(resourceURI, uriTemplate, "locale");
        // The cheap length check runs before the sysdb directory lookup, so overlong values are
        // rejected without a sysdb query.
        validateLocaleLength(locale);
        checkLanguageInstalled(locale);
        return(locale);
	}
	
	/**
	 * Returns the alias URI "/languages/default", not the URI of the locale that is currently the
	 * default.
	 */
	public static String getDefaultLanguageURI()
	{
		return(langContext + defaultLang);
	}
	
	/**
	* Get list of installed languages
	*/
	@GET
    @Produces(MediaType.APPLICATION_XML)
	public Response readLanguages(@QueryParam("fields") FieldsSet fields) throws RestException {
	
			try {		
				// Comma-separated locale list; getLanguages splits it into one Language per entry.
				String langs = readInstalledLanguages();
		
				StreamingOutput so = buildStreamingOutput(getLanguages(langs, fields));
				AcctHelper.auditExec(servletReq);
				return Response.ok().entity(so).build();
			} catch (RestException e) {
				AcctHelper.auditExecFail(servletReq, e.toString());
				throw e;
			}
    }
	
	/*
	* To get the system default language
	*/
	@GET
	@Path("/default")
    @Produces(MediaType.APPLICATION_XML)
	public Response getDefaultLanguage(@QueryParam("fields") FieldsSet fields) throws RestException {
		
		String locale;
		try {
			// The stored preferred language is returned as is; unlike readLanguage, it is not
			// length-checked or tested for installation.
			locale = CommonSysdbOperations.loadStringAttr("/sw/apps/platformCapabilities", 
								"system",  "preferred_language");
			
			// getLanguage makes no sysdb calls, so only the load above can fail with
			// sysdbException.
			Language lang = getLanguage(locale, fields);
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(lang).build();
    	} catch (sysdbException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			String msg = "Failed to read default language value.";
            tracer.exception(trace_prefix + ":getDefaultLanguage():  " + msg, e);
            throw new RestException(1130, msg, e.getMessage());
		}
	}
	
	/*
	* To set the system default language
	*/
    @PUT
    @Path("/default")
    @Consumes(MediaType.APPLICATION_XML)
    public Response setDefaultLanguage(Language lang) throws RestException {
        
		try {
			
			// A resource URI takes precedence: when present, the locale is replaced by the one
			// parsed from it, and getLocale already validates it.
			if(null != lang.getResourceURI())
				lang.setLocale(getLocale(lang.getResourceURI()));
				
			// Neither a URI nor a locale was supplied, so there is nothing to store.
			if(null == lang.getLocale())
			{
				throw new RestException(945,
					"Must specify the Resource URI or locale of the language to be set as system default" );
			}
				
			String locale = lang.getLocale();
            // Repeated here because a locale given directly, without a URI, has not been checked
            // yet.
            validateLocaleLength(locale);   
           	checkLanguageInstalled(locale);
           
           	CommonSysdbOperations.saveStringAttr("/sw/apps/platformCapabilities", "system",
                                "preferred_language", locale);

			AcctHelper.auditConfig(servletReq);
			// Example message: "Updated - /languages/default (System default language) to en_US".
			String msg = "Updated - "+getDefaultLanguageURI()+" (System default language)" + 
						" to " + locale; 
			tracer.info(trace_prefix + ":setDefaultLanguage(): " +  msg);
            return Response.ok().entity(msg).build();            
       	} catch (sysdbException e) {
			// Sysdb write failures become RestException 1130, carrying the sysdb message as
			// detail.
			AcctHelper.auditConfigFail(servletReq, e.toString());
			String msg = "Failed to set default language value to " + lang.getLocale();
            tracer.exception(trace_prefix + ":setDefaultLanguage():  " + msg, e);
            throw new RestException(1130, msg, e.getMessage());
		}
    }
	
	
	/*
	* To get specified language properties
	*/
	@GET
	@Path("/{locale}")
    @Produces(MediaType.APPLICATION_XML)
	public Response readLanguage(@PathParam("locale") String locale, 
						@QueryParam("fields") FieldsSet fields) throws RestException {
		try {
							
			// Unlike getDefaultLanguage, the path locale must pass both checks before a Language
			// is built.
			validateLocaleLength(locale);
			checkLanguageInstalled(locale);
			
			Language lang = getLanguage(locale,  fields);
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(lang).build();
			
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	/**
	* To list all the user defined prompts for the given language
	*/
	@GET
	@Path("/{locale}/prompts/user")
    @Produces(MediaType.APPLICATION_XML)
	public Response readPrompts(@PathParam("locale") String locale,
					@QueryParam("fields") FieldsSet fields) throws RestException {
		try {
			validateLocaleLength(locale);
			checkLanguageInstalled(locale);
			
			// Builds the whole list eagerly, so any prompt read failure fails the request before
			// anything is streamed.
			StreamingOutput so = buildStreamingOutput(readAllPrompts(locale,  fields));
			
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(so).build();
			
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	
	/**
	* To get the user defined prompt properties
	*/
	@GET
	@Path("/{locale}/prompts/user/{prompt}")
    @Produces(MediaType.APPLICATION_XML)
	public Response readPrompt(@PathParam("locale") String locale, @PathParam("prompt") String promptName,
					@QueryParam("fields") FieldsSet fields) throws RestException {
		try {
				validateLocaleLength(locale);
				// Enforces the 31-character limit, the .wav extension and the rule against paths,
				// before the installed check below.
				validatePromptName(promptName);	
				
				if(promptName.length() > 31)
				{
					String msg = "Prompt name length must be 31 or less.";
					tracer.error(trace_prefix + ":readPrompt(): " + msg);
					throw new RestException(997, msg);
				}
				
				checkLanguageInstalled(locale);
				// Attribute reads happen here; a sysdb failure surfaces as RestException 1131 from
				// getPrompt.
				Prompt prompt = getPrompt(promptName, locale,  fields);
				AcctHelper.auditExec(servletReq);
				return Response.ok().entity(prompt).build();
			
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	/**
	* Download the specified prompt
	*/
	@GET
	@Path("/{locale}/prompts/user/{prompt}")
    @Produces("audio/x-wav")
	public Response downloadPrompt(@PathParam("locale") String locale, @PathParam("prompt") String promptName) throws RestException {
	
		// Shares its path and verb with readPrompt; JAX-RS picks between the two by the media type
		// the request accepts, audio/x-wav or XML.
		try {
				validateLocaleLength(locale);
				validatePromptName(promptName);
				checkLanguageInstalled(locale);
		
				// A prompt exists when its "length" attribute node exists; update, upload and
				// delete use the same test.
				boolean exists = CommonSysdbOperations.isNode(promptDir+locale,  promptName, "length");
			
				if(exists == false)
				{
					String msg = "Prompt " + promptName + " doesnt exist for language " +  locale +".";
					tracer.error(trace_prefix + ":downloadPrompt(): " + msg);
					throw new RestException(999,  msg);
				}
				
				/*
				* Request the prompt from aePromptDir; the file is then streamed
				* from the temp directory
				*/
				CommonSysdbOperations.saveStringAttr(promptDir+locale, "aePromptDir", "get", promptName);
				// The body is written only when JAX-RS consumes the StreamingOutput, after this
				// method has returned, so copy errors are not caught below.
				return Response.ok(getFileStreamingOutput("/tmp/prompts/"+promptName)).build();
				
		} catch (sysdbException e) {
			
			// Failures of the get request are mapped to code 1134.
			String msg = "Failed to download prompt " + promptName +
								 " for language " + locale ;
            tracer.exception(trace_prefix + ":downloadPrompt():  " + msg, e);
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw new RestException(1134, msg, e.getMessage());
		}  catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	
	/**
	* Rename the specified prompt
	*/
	@Path("/{locale}/prompts/user/{prompt}")
	@PUT
	@Consumes(MediaType.APPLICATION_XML)
	public Response updatePrompt(@PathParam("locale") String locale, @PathParam("prompt") String promptName,
							 Prompt prompt) throws RestException, URISyntaxException {
		
		String newPrompt = prompt.getPromptName();
		// The new name is trimmed before comparison, so a missing name or the same name returns
		// 200 with no sysdb call and no validation.
		if(newPrompt == null || newPrompt.trim().equals(promptName))
		{
			tracer.info(trace_prefix + ":updatePrompt(): new prompt name not provided. Nothing to change");
			return Response.ok().build();
		}
		
		try {
			validateLocaleLength(locale);
			validatePromptName(promptName);
			// The target name must meet the same rules as the current one.
			validatePromptName(newPrompt);
			checkLanguageInstalled(locale);
			
			boolean exists = CommonSysdbOperations.isNode(promptDir+locale,  promptName, "length");
			
			if(exists == false)
			{
				String msg = "Prompt " + promptName + " doesnt exist for language " + locale + ".";
				tracer.error(trace_prefix + ":updatePrompt(): " + msg);
				throw new RestException(999,  msg);
			}
			else
			{
				tracer.info(trace_prefix + ":updatePrompt(): " + "language =  " + locale + " " +
						"Chaniging prompt name = " +  promptName + " To " + newPrompt);
						
				// The rename value is "old#new", for example "a.wav#b.wav".
				CommonSysdbOperations.saveStringAttr(promptDir+locale, "aePromptDir", "rename", 
										promptName + "#" + newPrompt);
			}
		} 
		catch (sysdbException e) {
			// Rename failures in sysdb are mapped to code 1135.
			String msg = "Failed to change the prompt name from " + promptName +
						 " to " + newPrompt + " for language " + locale ;
			tracer.exception(trace_prefix + ":updatePrompt():  " + msg, e);
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw new RestException(1135, msg, e.getMessage());
		}
		catch (RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw e;
		}
		
		return Response.ok().entity("Updated - prompt name " +  promptName 
										+ " to " + newPrompt).build();
	}

	
	/**
	* Upload a new prompt. An existing prompt is replaced only when the
	* overwrite query parameter is set
	*/
	@Path("/{locale}/prompts/user/{prompt}")
	@PUT
	@Consumes("audio/x-wav")
	public Response uploadPrompt(@PathParam("locale") String locale, @PathParam("prompt") String promptName,
						@DefaultValue("false") @QueryParam("overwrite") boolean overwrite,
						InputStream input) throws RestException, URISyntaxException
	{
		
		// True only after the temp file has been opened, so the finally block never deletes a file
		// this call did not create.
		boolean tempFileOpened = false;
		FileOutputStream fos = null;
		try {
		
			validateLocaleLength(locale);
			validatePromptName(promptName);
			int contentLength = servletReq.getContentLength();
			tracer.info(trace_prefix + ":uploadPrompt: Content length - " + contentLength);
			// 1048576 bytes is 1024 * 1024, or 1 MB. The length declared in the request is checked
			// here; an unknown length is reported as -1, so the copy loop also counts the bytes read.
			if(contentLength > 1048576)
			{
				String msg = promptName + " - Cannont upload file more than 1MB in size";
				tracer.error(trace_prefix + ":uploadPrompt(): " + msg);
				throw new RestException(1133, msg);
			}
		
			// The installed check runs after the cheap size and name checks.
			checkLanguageInstalled(locale);
			boolean exists = CommonSysdbOperations.isNode(promptDir+locale,  promptName, "length");
			// With overwrite=true an existing prompt falls through, and the "add" request below is
			// sent for the same name.
			if(exists == true && overwrite == false)
			{
				String msg = "Prompt " + promptName + " already exists. " + 
					"Use 'overwrite' query parameter to overwrite the existing prompt"; 
					tracer.error(trace_prefix + ":uploadPrompt(): " + msg);
				throw new RestException(998, msg);
			}
			
			tracer.info(trace_prefix + ":uploadPrompt: Saving prompt to temp file " +
					"/tmp/prompts/"+promptName);
			// Creates /tmp/prompts/ if needed and truncates any earlier file of the same name.
			fos = getOutputStream("/tmp/prompts/", promptName);
			tempFileOpened = true;
		
			int read = 0;
			byte[] bytes = new byte[1024*4];
			int total = 0;
			
			while ((read = input.read(bytes)) != -1) {
				total += read;
				// The total is checked before each write, so the chunk that crosses the limit is
				// never written; 256 full 4096-byte reads reach exactly 1048576 and still pass.
				if(total > 1048576)
				{
					String msg = promptName + " - Cannont upload file more than 1MB in size";
					tracer.error(trace_prefix + ":uploadPrompt(): " + msg);
					throw new RestException(1133, msg);
				}
	    		fos.write(bytes, 0, read);
			}
			// Both streams are closed before the add request; the second close of fos in finally
			// has no effect.
			input.close();
			fos.close();
	
			tracer.info(trace_prefix + ":uploadPrompt: Total Bytes Saved - " + total);
			tracer.info(trace_prefix + ":uploadPrompt: Now calling sysdb to save prompt " + promptName);
			// The request names only the prompt; at this point its bytes are in
			// /tmp/prompts/<name>, which finally deletes once this call returns.
			CommonSysdbOperations.saveStringAttr(promptDir+locale, "aePromptDir", "add", promptName);
		
		} 
		catch (sysdbException e) {
			String msg = "Failed to upload prompt " + promptName +
								 " for language " + locale ;
			tracer.exception(trace_prefix + ":uploadPrompt():  " + msg, e);
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw new RestException(1132, msg, e.getMessage());
		}  
		catch (IOException e) {
			String msg = "Failed to upload prompt " + promptName +
								 " for language " + locale ;
			tracer.exception(trace_prefix + ":uploadPrompt():  " + msg, e);
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw new RestException(1132, msg, e.getMessage());
		}  
		catch (RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw e;
		} 
		finally {
			
			if(fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {}
			}
			// Runs on success and failure alike, so the temp file never outlives the request.
			if(tempFileOpened == true)
			{
				try {
					File f = new File("/tmp/prompts/"+promptName);
					if(f.exists())
						f.delete();
				} catch (Exception e) {}
			}
		}
		
		// Reached only when no exception was thrown above.
		AcctHelper.auditConfig(servletReq);
		
		String location = getPromptURI(locale, promptName);
		// Replies 201 Created, with a Location of the new prompt's URI.
		return Response.created(new URI(location)).entity("Uploaded - "+location).build();
	}
	
	
	
	/**
	* delete the specified prompt
	*/
	@Path("/{locale}/prompts/user/{prompt}")
	@DELETE
	public Response deletePrompt(@PathParam("locale") String locale,
									@PathParam("prompt") String promptName) throws RestException
	{
		
		try {
			
			validateLocaleLength(locale);
			validatePromptName(promptName);
			checkLanguageInstalled(locale);
			
			boolean exists = CommonSysdbOperations.isNode(promptDir+locale,  promptName, "length");
			// Deleting a missing prompt still returns 200, with an empty body and no audit record,
			// so repeated deletes succeed.
			if(exists == false)
			{
				String msg = "Prompt " + promptName + " doesnt exist for language " + locale;
				tracer.error(trace_prefix + ":deletePrompt(): " + msg);
				return Response.ok().build();
			}
			
			// Failures of the del request are mapped to code 1136.
			CommonSysdbOperations.saveStringAttr(promptDir+locale, "aePromptDir", "del", promptName);
		} catch (sysdbException e) {
			String msg = "Failed to delete prompt " + promptName +
								 " for language " + locale ;
            tracer.exception(trace_prefix + ":deletePrompt():  " + msg, e);
			AcctHelper.auditConfigFail(servletReq, e.toString());
            throw new RestException(1136, msg, e.getMessage());
		} catch (RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw e;
		}
		
		AcctHelper.auditConfig(servletReq);
		String locationURI = getPromptURI(locale, promptName);
		String msg = "Deleted - " + locationURI;
		tracer.info(trace_prefix + ":deletePrompt(): " + msg);
		return Response.ok().entity(msg).build();
	}
	
	
	
	
	/**
	* Helper methods to aid in various operations
	**/
	
	/**
	* Get list of installed languages
	**/
	private static String readInstalledLanguages() throws RestException {
		
	       // Read from /sw/limits, not from the prompt directories that checkLanguageInstalled
	       // tests.
	       try {
	           String installedLangs= CommonSysdbOperations.loadStringAttr("/sw/limits", 
	           											"global", "installed_languages");
	           return installedLangs;
	       } catch (sysdbException e) {
				String msg = "Failed to read list of installed languages";
	            tracer.exception(trace_prefix + ":readInstalledLanguage():  " + msg, e);
	            throw new RestException(1130, msg, e.getMessage());
	       }
    
	}
	
	/**
	* Checks is the specified language is installed or not
	*/
	public static void checkLanguageInstalled(String locale) throws RestException
	{
		  // A language counts as installed only if its prompt directory exists; otherwise error
		  // 999, the same code used for a missing prompt.
		  boolean exists = CommonSysdbOperations.isDir(promptDir+ locale);
	
		   if(exists == false)
		   {
				String msg = "Language " + locale + " is not installed";
				tracer.error(trace_prefix + ":checkLanguageInstalled(): " + msg);
				throw new RestException(999,  msg);
		   }  
	}

	/**
	*  Populate the list of languages supported
	*/
	private static BaseElementList getLanguages(String installedLanguages, 
									FieldsSet fields) {
	
		ArrayList<Language> al = new ArrayList<Language>();
		String[] langArray;
		// Entries are not trimmed: "en_US, fr_FR" yields " fr_FR". An empty string yields one
		// empty locale.
		langArray = installedLanguages.split(",");
		
		for(String locale: langArray)
		{
			Language lang = getLanguage(locale, fields);
			al.add(lang);
		}
		
		return new BaseElementList(al);
	}
	
	
	/**
	*  Populate language details
	*/
	private static Language getLanguage(String locale, FieldsSet fields) {
			
		Language lang = new Language();
			
		// The resource URI is always set, whatever fields are selected.
		lang.setResourceURI(getLanguageURI(locale));
		if(fields == null || fields.contains("locale")) 
			lang.setLocale(locale);

		// Only locales with an underscore get display names. Asking for either "language" or
		// "country" fills both; "en" or "default" leaves both null.
		if(locale.indexOf('_') != -1 && (fields == null || 
				fields.contains("language") || fields.contains("country")))
		{
			// For "en_US", language is "en" and country is "US".
			String language = locale.substring(0, locale.indexOf('_'));
			String country = locale.substring(locale.indexOf('_')+1);
			Locale loc = new Locale(language, country);
			
			/*
			* Language and country names are displayed in the default locale's language.
			*/
			lang.setCountry(loc.getDisplayCountry());
			// With an English default JVM locale, "en_US" gives "English" and "United States".
			lang.setLanguage(loc.getDisplayLanguage());
		}
		
		return lang;
	}


	/**
	*  Read all the prompts of the specified language into a list
	*/	
	private static BaseElementList readAllPrompts(String locale, FieldsSet fields)  throws RestException {
		try {
			// Each returned node name is taken as a prompt name; the array argument names the
			// aePromptDir node.
			ArrayList<String> pl = CommonSysdbOperations.listNodeNamesInArrayList(promptDir+locale,
						 new String[] {"aePromptDir"});
			ArrayList<Prompt> promptArray = new ArrayList<Prompt>();	 
			
			for(String promptName: pl)
			{
				// Each prompt costs up to two sysdb reads; getPrompt throws RestException, so the
				// catch below covers only the listing.
				Prompt prompt = getPrompt(promptName, locale, fields);
				promptArray.add(prompt);
			}
			
			return new BaseElementList(promptArray);
		} catch (sysdbException e) {
			String msg = "Error While reading prompts for language " + locale ;
			tracer.exception(trace_prefix + ":readAllPrompts(): " + msg, e);
			throw new RestException(1131, msg, e.getMessage());
		}
	}
	
	
	
	
	/**
	* To get the user defined prompt properties
	*/
	private static Prompt getPrompt(String promptName, String locale, FieldsSet fields) throws RestException {
		Prompt prompt = new Prompt();

       try {

		    // The URI is always set; the other properties only when selected or when fields is
		    // null.
		    prompt.setResourceURI(getPromptURI(locale, promptName));

		    if(fields == null || fields.contains("promptName")) 
		    	prompt.setPromptName(promptName);

		    if(fields == null || fields.contains("size")) {
		       // Size comes from the prompt's "length" attribute, the same node used for the
		       // existence checks.
		       prompt.setSize(CommonSysdbOperations.loadIntAttr(promptDir + locale, 
		                                                  promptName, "length"));
		    }

		    if(fields == null || fields.contains("creationDate")) {
		          // creationDate is filled from the "lastModifiedDate" attribute.
		          prompt.setCreationDate(CommonSysdbOperations.loadStringAttr(promptDir + locale, 
		                                                     promptName, "lastModifiedDate"));
		    }

	       return prompt;
	    } catch (sysdbException e) {
			String msg = "Error While reading prompt " + promptName + " for language " + locale;
			tracer.exception(trace_prefix + ":getPrompt(): " + msg, e);
			throw new RestException(1131, msg, e.getMessage());
		}	
	} 	
	
	/**
	* Returns a file output stream for a given file name
	**/
	private FileOutputStream getOutputStream(String dir, String fileName) throws IOException {
		File directory = new File(dir);
		// The result of mkdirs is ignored; if the directory is missing, the open below fails and
		// the error reaches the caller as IOException.
		directory.mkdirs();
		 
		FileOutputStream fos = null;
		try {
			// Opening truncates an existing file of the same name.
			fos = new FileOutputStream(dir+fileName);
		} catch(FileNotFoundException e) {
			// Fallback: create the file explicitly and open it again; if that also fails, the
			// IOException propagates to uploadPrompt.
			File f = new File(dir+fileName);
			f.createNewFile();
			fos = new FileOutputStream(f);
		}
		return fos;
	    
	}
	
	/**
	* To return a streamingOutput for a given file; the file is deleted afterwards
	*/
	private StreamingOutput getFileStreamingOutput(final String downloadFileName) {
	
       // write is called by JAX-RS while it sends the response, after downloadPrompt has returned.
       return new StreamingOutput() {
           public void write(OutputStream output) {
               byte data[] = null;
	           File downloadFile = null;
               FileInputStream input  = null;

               try {
                   downloadFile = new File(downloadFileName);
                   input  = new FileInputStream(downloadFile);
               
	               byte[] bytes = new byte[1024*4];
	
	               int total = 0;
	               int fileLength = 0;
	               while ((fileLength = input.read(bytes)) !=-1) {
	                        output.write(bytes, 0, fileLength);
							total += fileLength;
                        }
				tracer.info(trace_prefix +":getFileStreamingOutput.write(): " + 
					"Total Bytes downloaded " + total);
               
	               output.flush();
				   // The response stream is closed here, after the flush.
				   output.close();
	               input.close();
           } catch (IOException e) {
	                    tracer.exception(trace_prefix + ":getFileStreamingOutput.write(): ", e);
	                    throw new WebApplicationException(e);
				} finally {
					if(input != null) {
						try {
							input.close();
						} catch (IOException e) {}
					}
					// The downloaded temp file is deleted whether or not the copy succeeded. An
					// IOException is traced and rethrown, so the client gets an error status.
					if(downloadFile != null) {
						downloadFile.delete();
					}
				}
    	    }
       };
    }
	
	/**
	 * Only length is checked: "en_US" (5 characters) passes, "zh_Hant" (7) and null fail, and an
	 * empty string passes to the installed check.
	 */
	public static void validateLocaleLength(String locale)
            throws RestException {

        if (locale == null || locale.length() > 5) {
            String msg = "Invalid language name specified. ";
            tracer.error(trace_prefix + ":validateLocaleLength(): " + msg);
			throw new RestException(997, msg );
        }
    }
	
	/**
	 * Checks run in order: length, then the extension, then path characters. For example, a
	 * 27-character stem plus ".wav" is the longest allowed name.
	 */
	private static void validatePromptName(String promptName) throws RestException	{
	
		if(promptName.length() > 31)
		{
			String msg = "Prompt name length must be 31 characters or less.";
			tracer.error(trace_prefix + ":validatePromptLength(): "+msg);
			throw new RestException(997,  msg);
		}
		
		// The extension test ignores case, so "HELLO.WAV" is accepted.
		if(promptName.toLowerCase().endsWith(".wav") == false)
		{
			String msg = promptName + " - Prompt file name must have an extension .wav";
			tracer.error(trace_prefix + ":validatePromptName(): "+msg);
			throw new RestException(997,  msg);
		}
		
		// Rejecting both separators, and any name that File would shorten, keeps "/tmp/prompts/"
		// plus the name a file directly inside that directory.
		if(promptName.indexOf('/') != -1 || promptName.indexOf('\\') != -1
				|| !new File(promptName).getName().equals(promptName))
		{
			String msg = promptName + " - Prompt file name must not contain a path";
			tracer.error(trace_prefix + ":validatePromptName(): "+msg);
			throw new RestException(997,  msg);
		}
	}
}
