package com.cisco.aesop.rest.resource.restriction;

import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.restriction.DialString;
import com.cisco.aesop.rest.model.restriction.RestrictionTable;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Resource class for the Restriction Tables.<br><br>
 * URI: "/restrictions". Target resource can assume one of
 * the following URI forms:
 * <lu>
 * <li>"/restrictions": The collection of all restriction tables
 * <li>"/restrictions/tableName": The restriction table with given name
 * <li>"/restrictions/tableName/dialstrings": The collection of all dial string patterns in the
 *     given restriction table
 * <li>"/restrictions/tableName/dialstrings/dialStringPreference": The dial string pattern in
 *     given restriction table with given preference
 * </lu>
 * The "/restrictions" resource can be accessed by the HTTP methods POST (create) and GET (read)
 * only. Data is sent in the form of a complex resource - com.cisco.aesop.rest.model.restriction.RestrictionTable<br><br>
 *
 * The "/restrictions/tableName" resource can be accessed by the HTTP methods GET (read), PUT
 * (update) and DELETE (delete). Data is transferred in the same format as above.
 */
@Path("/restrictions")
public class RestrictionResource extends BaseResource {

    //convenience String constants containing portions of the URI
    static final String restrictionsContext = "/restrictions/";
    static final String rstrctnURITemplate = restrictionsContext+
                                             "{restrictionTable}";
    static final String dialStrings = "/dialstrings/";
    static final VMResourcesTracer tracer =
        new VMResourcesTracer("rest.resource.restriction", true);

    /**
     * This stays null if the schema cannot be loaded. The POST and PUT table handlers then skip
     * schema validation with a warning instead of failing.
     */
    static Validate table_validator = null;
    static {
        // Create the validator and load the schema for validations of the POSTed and PUTed XML
        try {
            // Every exception is swallowed here, including a missing schema resource.
            table_validator = new Validate("/com/cisco/aesop/rest/model/restriction/Restriction_validation.xml", RestrictionTable.class);
        } catch (Exception e) {
            // The code is functional without the table_validator
        }

    }

    /**
     * Only the prefix is added: "abc" becomes "/restrictions/abc".
     */
    public static String getRestrictionTableContext(String name) {
        return restrictionsContext + name;
    }

    /**
     * For example, ("abc", 3) gives "/restrictions/abc/dialstrings/3".
     */
    public static String getDialStringContext(String tableName, int pref) {
        StringBuilder uri = new StringBuilder(getRestrictionTableContext(tableName));
        uri.append(dialStrings).append(pref);
        return uri.toString();
    }

    /** Extracts restriction table name from the input String. The input string is expected to conform
     * to the URI template: "/restrictions/{restrictionTable}."
     *
     * @param uri The input String.
     * @return The extracted table name.
     * @exception RestException if the input String does not conform to the template.
     */
    public static String getRestrictionTableName(String uri) throws RestException {
        // Only the length of the extracted name is checked; whether the table exists is not.
        String restrictionTableName = parseURIString(uri, rstrctnURITemplate,
                                                            "restrictionTable");
        // is the restriction table name valid?
        validateTableName(restrictionTableName);
        return restrictionTableName;
    }

    /**
     * Creates a table from the payload. A name is required (945), and the schema is checked when
     * the validator loaded. Dial strings are checked against the payload limits or the defaults 1
     * and 30. Returns 201.
     */
    @POST
    @Consumes("application/xml")
    public Response createRestrictionTable(RestrictionTable restrictionTable) throws RestException, URISyntaxException {
        try {
            String tableName = restrictionTable.getTableName();
            // This is checked before schema validation, so a missing name always reports 945. The
            // name comes only from the payload, since this path has no name segment.
            if (tableName == null) {
                String message = "Table name required to create restriction table.";
                throw new RestException(945, message);
            }
            // is the restriction table name valid?
            validateTableName(tableName);

            // validate as per validation specification
            if (table_validator != null) {
                table_validator.doValidation(restrictionTable);
            } else {
                tracer.warn("RestrictionResource.createRestrictionTable(): Table Validator not available. Proceeding without validation.");
            }

            // Payload min or max may be null, and validateDialStrings then uses 1 and 30. The
            // 10-entry limit applies, as does the requirement for preference, pattern and allowed
            // on each entry.
            if (restrictionTable.getDialString() != null) {
                /* validate the dialStringList for correctness and compliance with the
                 * applicable limits
                 */
                validateDialStrings(restrictionTable.getDialString(),
                                    restrictionTable.getMinDigits(),
                                    restrictionTable.getMaxDigits(), true);
            }
            String resourceURI = getRestrictionTableContext(restrictionTable.getTableName());
            // new URI throws URISyntaxException for a name that is not a legal URI path, such as
            // one containing a space, before the table is created.
            URI location = new URI(resourceURI);
            String message = "Created - " + resourceURI;
            HashMap<String, Object> attrMap = new HashMap<String, Object>();
            // if the attributes are provided in the payload set them in the object
            if (restrictionTable.getMinDigits() != null) {
                attrMap.put("minDigits",
                            restrictionTable.getMinDigits());
            }
            if (restrictionTable.getMaxDigits() != null) {
                attrMap.put("maxDigits",
                            restrictionTable.getMaxDigits());
            }
            if (restrictionTable.getDialString() != null) {
                // add the dial strings if provided
                attrMap.put("dialStrings",
                            convertDialStrings(restrictionTable.getDialString()));
            }
            // The table is created only after its attributes are prepared, and is deleted again
            // if setting them fails.
            com.cisco.aesop.configapi.RestrictionTable.createRestrictionTable(restrictionTable.getTableName());
            boolean attributesSet = false;
            try {
                // setAttributes is skipped when the payload carries only the table name.
                if (attrMap.size() > 0) {
                    com.cisco.aesop.configapi.RestrictionTable.setAttributes(restrictionTable.getTableName(),
                                                                             attrMap);
                }
                attributesSet = true;
            } finally {
                if (!attributesSet) {
                    com.cisco.aesop.configapi.RestrictionTable.deleteRestrictionTable(restrictionTable.getTableName());
                }
            }
            AcctHelper.auditConfig(servletReq);
            tracer.info("RestrictionResource.createRestrictionTable() :" + message);
            // Response.created gives 201 with resourceURI as the Location header.
            return Response.created(location).entity(message).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            String message = "Error while creating restriction tables.";
            tracer.exception("RestrictionResource.createRestrictionTable() "+ message +
                             " Error code = "+ e.getErrCode(), e);
            throw new RestException(1151, message,
                                    e.getMessage());
        } catch (BadSyntaxException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            String message = "Error in dial string pattern syntax. ";
            tracer.exception("RestrictionResource.createRestrictionTable(): "+ message, e);
            throw new RestException(997, message, e.getMessage());
        } catch (RestException e) {
            // if it is already a RestException rethrow it.
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Lists every table; the fields parameter has the same null and empty meaning as in
     * getRestrictionTable.
     */
    @GET
    @Produces("application/xml")
    public Response readAllRestrictionTables(@QueryParam("fields")
                                             FieldsSet fields) throws RestException {
        try {
            // get all restriction table names in an array
            final String[] tableNames =
                com.cisco.aesop.configapi.RestrictionTable.getAllRestrictionTableNames();

            // create an ArrayList to contain all restriction tables
            final ArrayList restTableList = new ArrayList();

            // for each restriction table build a RestrictionTable object using the configuration
            // object and add it to restTableList
            for (final String table: tableNames) {
                // Each table gets its own attribute read. A failure on any one table aborts the
                // whole listing with 1150.
                restTableList.add(getRestrictionTable(table, fields));
            }

            // create a BaseElementList object to contain all the restriction tables
            final StreamingOutput responseStream =
                buildStreamingOutput(new BaseElementList(restTableList));
            // The success audit happens only after every table has been read.
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(responseStream).build();
        } catch (ConfigManagerException e) {
            String message = "Error while reading restriction tables.";
            tracer.exception("RestrictionResource.readRestrictions() "+ message +
                             " Error code = "+ e.getErrCode(), e);
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw new RestException(1150, message,
                                    e.getMessage());
        } catch (RestException e) {
            // if it is already a RestException rethrow it.
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    @GET
    @Path("/{restrictionTable}")
    @Produces("application/xml")
    public Response readRestrictionTable(@PathParam("restrictionTable")
                                         String tableName,
                                         @QueryParam("fields")
                                         FieldsSet fields)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
            // build the RestrictionTable object using the configuration object
            StreamingOutput responseStream = buildStreamingOutput(getRestrictionTable(tableName, fields));
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(responseStream).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.readRestrictionTable()", e);
            // Configuration error code 10 is passed through as REST error 999 with the
            // configuration layer's message. Every other code becomes this operation's generic
            // error (1150 here). The other handlers map code 10 the same way.
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message = "Error while reading restriction table " + tableName;
                tracer.exception("RestrictionResource.readRestrictions() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1150, message,
                                        e.getMessage());
            }
        } catch (RestException e) {
            // if it is already a RestException rethrow it.
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Partial update: only the minDigits, maxDigits and dial strings present in the payload are
     * written. The name in the path cannot change.
     */
    @PUT
    @Consumes("application/xml")
    @Path("/{restrictionTable}")
    public Response updateRestrictionTable(@PathParam("restrictionTable")
                                           String tableName,
                                           RestrictionTable restrictionTable)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            // validate as per validation specification
            if (table_validator != null) {
                table_validator.doValidation(restrictionTable);
            } else {
                tracer.warn("RestrictionResource.updateRestrictionTable(): Table Validator not available. Proceeding without validation.");
            }
            // Schema validation runs before this existence check, so a malformed payload is
            // rejected even for an unknown table. A null name in the payload is allowed; only a
            // name that differs from the path is rejected, with 996.
            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
            // table name cannot be changed.
            if (restrictionTable.getTableName() != null &&
                !tableName.equals(restrictionTable.getTableName())) {
                String message = "Restriction table name can not be changed. The name in payload " +
                    restrictionTable.getTableName() + " must match the name in the URI " +
                    tableName;
                tracer.error("RestrictionResource.updateRestrictionTable: " + message);
                throw new RestException(996, message);
            }
            if (restrictionTable.getDialString() != null) {
                // validate dial strings if they have been passed in

                /* while validating the dial string patterns, use the min and max digits
                 * values from the updated values, if they have been specified in the
                 * payload, else from the existing table information
                 */
                Integer leastDigits = (restrictionTable.getMinDigits() != null) ?
                    restrictionTable.getMinDigits() :
                    com.cisco.aesop.configapi.RestrictionTable.getMinDigits(tableName);
                // A limit missing from the payload is taken from the stored table. If the payload
                // sets maxDigits to 12 and the table keeps minDigits 4, patterns must be 4 to 12
                // characters long.
                Integer mostDigits = (restrictionTable.getMaxDigits() != null) ?
                    restrictionTable.getMaxDigits() :
                    com.cisco.aesop.configapi.RestrictionTable.getMaxDigits(tableName);
                // validate the dial strings against the most and least digits parameters
                validateDialStrings(restrictionTable.getDialString(),
                                    leastDigits, mostDigits, true);
            }
            // Only the dial strings in this payload are validated. New minDigits or maxDigits
            // values are written without re-checking patterns already stored in the table.
            HashMap<String, Object> attrMap = new HashMap<String, Object>();
            // if the attributes are provided in the payload set them in the object
            if (restrictionTable.getMinDigits() != null) {
                attrMap.put("minDigits",
                            restrictionTable.getMinDigits());
            }
            if (restrictionTable.getMaxDigits() != null) {
                attrMap.put("maxDigits",
                            restrictionTable.getMaxDigits());
            }
            if (restrictionTable.getDialString() != null) {
                // add the dial strings if provided
                attrMap.put("dialStrings",
                            convertDialStrings(restrictionTable.getDialString()));
            }
            if (attrMap.size() > 0) {
                com.cisco.aesop.configapi.RestrictionTable.setAttributes(tableName,
                                                                         attrMap);
            }
            AcctHelper.auditConfig(servletReq);
            String message = "Updated - " + getRestrictionTableContext(tableName);
            tracer.info("RestrictionResource.updateRestrictionTable(): " + message);
            return Response.ok().entity(message).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.updateRestrictionTable()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message = "Error while updating restriction table " + tableName;
                tracer.exception("RestrictionResource.updateRestrictionTable() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1152,
                                        message, e.getMessage());
            }
        } catch (BadSyntaxException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            String message = "Error in dial string pattern syntax";
            tracer.exception("RestrictionResource.updateRestrictionTable(): " + message, e);
            throw new RestException(997, message, e.getMessage());
        } catch (RestException e) {
            // if it is already a RestException rethrow it.
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    @DELETE
    @Path("/{restrictionTable}")
    public Response deleteRestrictionTable(@PathParam("restrictionTable")
                                           String tableName)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            // There is no isValidTable call here; checking that the table exists is left to
            // deleteRestrictionTable.
            com.cisco.aesop.configapi.RestrictionTable.deleteRestrictionTable(tableName);
            AcctHelper.auditConfig(servletReq);
            String message = "Deleted - " + getRestrictionTableContext(tableName);
            tracer.info("RestrictionResource.deleteRestrictionTable(): " + message);
            return Response.ok().entity(message).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.deleteRestrictionTable()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message = "Error while deleting restriction table " + tableName;
                tracer.exception("RestrictionResource.deleteRestrictionTable() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1153,
                                        message, e.getMessage());

            }
        }
    }

    /**
     * Adds one dial string. Preference, pattern and allowed are all required, and the pattern
     * length is checked against the table's stored limits.
     */
    @POST
    @Consumes("application/xml")
    @Path("/{restrictionTable}/dialstrings")
    public Response createDialString(@PathParam("restrictionTable")
                                     String tableName, DialString dialString)
        throws RestException, URISyntaxException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            String message;
            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
            /* validate the dial string: 1. check for allowed field in payload; 2. validate dial
             * string length and format
             */

            /* get the min and max digits for the specified table so as to validate the dial
             * string length
             */
            final Integer leastDigits =
                com.cisco.aesop.configapi.RestrictionTable.getMinDigits(tableName);
            final Integer mostDigits =
                com.cisco.aesop.configapi.RestrictionTable.getMaxDigits(tableName);

            /* create an ArrayList with only one entry, that refers to dialString, and validate
             * the dial string for correctness and compliance with the applicable limits
             */
            final ArrayList<DialString> dialStrings = new ArrayList<DialString>(1);
            dialStrings.add(dialString);
            // With one element, the 10-entry limit cannot trip. The call checks the three required
            // fields and checks the pattern against the table's stored limits.
            validateDialStrings(dialStrings, leastDigits, mostDigits, true);
            // now reformat dial string so that it meets configapi API format
            com.cisco.aesop.configapi.RestrictionTable.insertDialString(tableName,
                                                                        new com.cisco.aesop.configapi.DialString(dialString.getPreference(),
                                                                                                                 dialString.getAllowed(),
                                                                                                                 dialString.getDialPattern()));
            AcctHelper.auditConfig(servletReq);
            // getPreference() is unboxed to int here; validateDialStrings above has already
            // rejected a null preference.
            String resourceURI = getDialStringContext(tableName, dialString.getPreference());
            message = "Added - " + resourceURI;
            tracer.info("RestrictionResource.insertDialString(): " + message);
            return Response.created(new URI(resourceURI)).entity(message).build();
        } catch (BadSyntaxException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            String message = "Error in dial string pattern syntax";
            tracer.exception("RestrictionResource.updateDialString(): " + message, e);
            throw new RestException(997, message, e.getMessage());
        } catch (ConfigManagerException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.insertDialString()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message =
                    "Error while adding dial string pattern to restriction table "+ tableName;
                tracer.exception("RestrictionResource.readRestrictions() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1150,
                                        message, e.getMessage());
            }
        }
    }

    @GET
    @Path("/{restrictionTable}/dialstrings")
    @Produces("application/xml")
    public Response readAllDialStrings(@PathParam("restrictionTable")
                                       String tableName)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);

            // create a BaseElementList object to contain all the dial strings
            final BaseElementList responseList = new BaseElementList();
            final ArrayList<com.cisco.aesop.configapi.DialString> confDialStrings =
                com.cisco.aesop.configapi.RestrictionTable.getDialStrings(tableName);
            // A null list from the configuration layer produces an empty BaseElementList, not an
            // error.
            if (confDialStrings != null) {
                // create an ArrayList of DialString (REST resource) objects to contain all dial strings
                final ArrayList<DialString> dialStringList = new ArrayList<DialString>(confDialStrings.size());
                /* for each dial string in confDialStrings create a DialString REST object and add to the dial
                   string list */
                for (final com.cisco.aesop.configapi.DialString confDialString: confDialStrings) {
                   dialStringList.add(getRestDialString(tableName, confDialString));
                }
                responseList.setBaseElement(dialStringList);
            }
            final StreamingOutput responseStream = buildStreamingOutput(responseList);
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(responseStream).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.readRestrictionTable()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message = "Error while reading restriction table " + tableName;
                tracer.exception("RestrictionResource.readRestrictions() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1150, message, e.getMessage());
            }
        }
    }

    /**
     * Returns the single dial string whose preference equals the path value, or 999 if none
     * matches.
     */
    @GET
    @Path("/{restrictionTable}/dialstrings/{preference}")
    @Produces("application/xml")
    public Response readDialString(@PathParam("restrictionTable")
                                   String tableName,
                                   @PathParam("preference")
                                   int preference)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);

            /* For the specified table get all the dial string patterns. From the dial string
             * objects, filter out the ones matching the preference passed in. Note that
             * there can be only one match as dial string patterns cannot have duplicate
             * preference value.
             */
            final ArrayList<com.cisco.aesop.configapi.DialString> confDialStrings =
                com.cisco.aesop.configapi.RestrictionTable.getDialStrings(tableName);
            DialString filteredDialString = null;
            if (confDialStrings != null) {
                for (final com.cisco.aesop.configapi.DialString confDialString: confDialStrings) {
                    // The loop does not stop at the first match; if two entries shared a
                    // preference, the last one would be returned.
                    if (confDialString.getPreference() == preference) {
                        filteredDialString =
                            getRestDialString(tableName, confDialString);
                    }
                }
            }
            // A missing preference is reported as 999, the same code used for configuration error
            // 10.
            if (filteredDialString == null) {
                String message = "Dial string pattern with prefernce "+ preference +
                    " not found in restriction table " + tableName;
                tracer.error("RestrictionResource.readDialString(): "+ message);
                AcctHelper.auditExecFail(servletReq, message);
                throw new RestException(999, message);
            }
            AcctHelper.auditExec(servletReq);
            final StreamingOutput responseStream = buildStreamingOutput(filteredDialString);
            return Response.ok().entity(responseStream).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.readDialString()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message = "Error while reading restriction table " + tableName;
                tracer.exception("RestrictionResource.readDialString() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1150, message, e.getMessage());
            }
        }
    }

    /** Updates the dial pattern and/or the allowed field of a dial string pattern. The
     * preference cannot be modified; if present in the payload it must match the one in the URI,
     * else an error is returned.
     */
    @PUT
    @Consumes("application/xml")
    @Path("/{restrictionTable}/dialstrings/{preference}")
    public Response updateDialString(@PathParam("restrictionTable")
                                     String tableName,
                                     @PathParam("preference")
                                     int preference, DialString dialString)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);
            String message;
            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);

            // cannot modify the preference; preference parameter must match that in the payload
            if (dialString.getPreference() != null && dialString.getPreference() != preference) {
                message =
                    "Cannot modify the preference for dial string pattern. Preference in the payload must match with that in the URI";
                throw new RestException(996, message);
            }
            // now set the preference for dialString object to be the same value as the path parameter.
            dialString.setPreference(preference);

            /* get the min and max digits for the specified table so as to validate the dial
             * string Length
             */
            final Integer leastDigits =
                com.cisco.aesop.configapi.RestrictionTable.getMinDigits(tableName);
            final Integer mostDigits =
                com.cisco.aesop.configapi.RestrictionTable.getMaxDigits(tableName);
            /* create an ArrayList with only one entry, that refers to dialString, and validate
             * the dial string for correctness and compliance with the applicable limits
             */
            final ArrayList<DialString> dialStrings = new ArrayList<DialString>(1);
            dialStrings.add(dialString);
            // checkLimits is false, so the payload may carry only the fields being changed. A
            // pattern, if present, is still checked against the table's stored min and max digits.
            validateDialStrings(dialStrings, leastDigits, mostDigits, false);

            // now update settings for dial string pattern
            if (dialString.getDialPattern() != null) {
                // The configuration attribute for the pattern is named "callPattern", not
                // "dialPattern". The two edits are separate calls, so if the "allowed" edit
                // throws, the pattern edit has already been issued.
                com.cisco.aesop.configapi.RestrictionTable.editDialString(tableName,
                                                                          preference,
                                                                          "callPattern",
                                                                          dialString.getDialPattern());
            }
            // other than dialPattern the other modifiable attribute is allowed
            if (dialString.getAllowed() != null) {
                com.cisco.aesop.configapi.RestrictionTable.editDialString(tableName, preference,
                                                                          "allowed",
                                                                          dialString.getAllowed());
            }

            AcctHelper.auditConfig(servletReq);
            String resourceURI = getDialStringContext(tableName, preference);
            message = "Updated - " + resourceURI;
            tracer.info("RestrictionResource.updateDialString(): " + message);
            return Response.ok().entity(message).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.updateDialString()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message =
                    "Error while updating dial string pattern for restriction table " + tableName;
                tracer.exception("RestrictionResource.readRestrictions() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1152,
                                        message, e.getMessage());
            }
        } catch (BadSyntaxException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            String message = "Error in dial string pattern syntax";
            tracer.exception("RestrictionResource.updateDialString(): " + message, e);
            throw new RestException(997, message, e.getMessage());
        }
    }

    /**
     * Removes the dial string with the given preference. Both exception types are reported as
     * 1152.
     */
    @DELETE
    @Path("/{restrictionTable}/dialstrings/{preference}")
    public Response deleteDialString(@PathParam("restrictionTable")
                                     String tableName,
                                     @PathParam("preference") int preference)
        throws RestException {
        try {
            // is the restriction table name valid?
            validateTableName(tableName);

            com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
            // isValidTable runs first, so an unknown table fails before any deletion is attempted.
            com.cisco.aesop.configapi.RestrictionTable.deleteDialString(tableName, preference);
            String message =
                "Deleted - " + getDialStringContext(tableName, preference);
            tracer.info("RestrictionResource.deleteDialString() "+ message);
            AcctHelper.auditConfig(servletReq);
            return Response.ok().entity(message).build();
        } catch (ConfigManagerException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            tracer.exception("RestrictionResource.deleteDialString()", e);
            if (e.getErrCode() == ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST) {
                throw new RestException(999, e.getMessage());
            } else {
                String message =
                    "Error while deleting dial string pattern from restriction table " + tableName;
                tracer.exception("RestrictionResource.deleteDialString() "+ "Error code = "+ e.getErrCode(), e);
                throw new RestException(1152,
                                        message, e.getMessage());
            }
        } catch (BadSyntaxException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            String message =
                "Error while deleting dial string pattern from restriction table " + tableName;
            tracer.exception("RestrictionResource.deleteDialString() "+ "Error code = "+  e.getErrorCode(), e);
            throw new RestException(1152,
                                    message, e.getMessage());
        }
    }

    /** Returns a representation of the restriction table resource corresponding to the specified
     * table for the specified fields.
     *
     * @param name The restriction table name.
     * @param fields The fields to be returned.
     * @return The representation of the resource.
     */
    private RestrictionTable getRestrictionTable(String name, FieldsSet fields)
        throws RestException {
        final RestrictionTable result = new RestrictionTable();
        result.setResourceURI(getRestrictionTableContext(name));
        // An empty fields set returns only the resource URI, and a null set returns every field.
        // Field names are matched as "tableName", "minDigits", "maxDigits" and "dialString".
        if (fields != null && fields.size() == 0) {
            // no attributes need to be set - return resource object with only URI
            return result;
        }
        // The attribute map is fetched at most once per call, and only when a stored attribute is
        // requested. Asking only for tableName makes no store read.
        HashMap<String, Object> buff = null;
        if (fields == null || fields.contains("tableName")) {
            result.setTableName(name);
        }
        if (fields == null || fields.contains("minDigits")) {
            if (buff == null) {
                /* get all attributes for table in a map - so as to minimize calls to get the
                   objects from the store */
                buff = getTableAttributes(name);
            }
            final Integer tempValue =
                (Integer)buff.get("minDigits");
            // A missing value leaves the field unset on the result rather than setting it to zero.
            if (tempValue != null) {
                result.setMinDigits(tempValue);
            }
        }
        if (fields == null || fields.contains("maxDigits")) {
            if (buff == null) {
                // get all attributes for table in a map - so as to minimize calls to get the
                // objects from the store
                buff = getTableAttributes(name);
            }
            final Integer tempValue =
                (Integer)buff.get("maxDigits");
            if (tempValue != null) {
                result.setMaxDigits(tempValue);
            }
        }
        if (fields == null || fields.contains("dialString")) {
            if (buff == null) {
                // get all attributes for table in a map - so as to minimize calls to get the objects from the store
                buff = getTableAttributes(name);
            }
            // This is an unchecked cast: the "dialStrings" entry must be an ArrayList of configapi
            // DialString objects, which is the type create and update write under that key.
            final ArrayList<com.cisco.aesop.configapi.DialString> dialStrings =
                (ArrayList<com.cisco.aesop.configapi.DialString>)buff.get("dialStrings");
            // An absent or empty list leaves dialString unset on the result instead of setting an
            // empty list.
            if (dialStrings != null && dialStrings.size() > 0) {
                ArrayList<DialString> restDialStrings = new ArrayList<DialString>(dialStrings.size());
                for (final com.cisco.aesop.configapi.DialString dialString: dialStrings) {
                    restDialStrings.add(getRestDialString(name, dialString));
                }
                result.setDialString(restDialStrings);
            } else {
                tracer.info("RestrictionResource.getRestrictionTable(): No dialstring objects found in attribute map for table "+
                            name);
            }
        }
        return result;
    }

    // Get all attributes for the table in a map - so as to minimize calls to get the objects
    // from the store. The attributes are stored under the keys:
    // "minDigits", "maxDigits" and "dialStrings"

    private HashMap<String, Object> getTableAttributes(String tableName) throws RestException {
        try {
            // Any configuration failure becomes REST error 1150, so callers of getRestrictionTable
            // see a single read error.
            return com.cisco.aesop.configapi.RestrictionTable.getAttributes(tableName);
        } catch (ConfigManagerException e) {
            String message = "Error while reading restriction table " + tableName;
            tracer.exception("RestrictionResource.getTableAttributes() "+
                             message + " Error code = " + e.getErrCode(), e);
            throw new RestException(1150,
                                    message, e.getMessage());
        }
    }

    /** Returns a representation of the DialString resource corresponding to the specified input.
     *
     * @param tableName The restriction table name.
     * @param dialString The configuration object of the dial string pattern.
     * @return The REST representation of the dial string pattern.
     */
    private DialString getRestDialString(String tableName,
                                         com.cisco.aesop.configapi.DialString dialString) {
        final DialString restDialString = new DialString();
        // The URI uses the stored preference, and the configuration getPattern value becomes the
        // REST dialPattern.
        restDialString.setResourceURI(getDialStringContext(tableName, dialString.getPreference()));
        restDialString.setAllowed(dialString.getAllowed());
        restDialString.setDialPattern(dialString.getPattern());
        restDialString.setPreference(dialString.getPreference());
        return restDialString;
    }

    /** Converts an ArrayList of REST dial string objects to an ArrayList of the corresponding
     *  configuration objects.
     *
     * @param confDialStrings An ArrayList of REST dial string objects.
     * @return An ArrayList of the corresponding configuration objects.
     */
    private static ArrayList<com.cisco.aesop.configapi.DialString>
        convertDialStrings(ArrayList<DialString> confDialStrings)
        throws ConfigManagerException, BadSyntaxException {
        ArrayList<com.cisco.aesop.configapi.DialString> restDialStrings =
            new ArrayList<com.cisco.aesop.configapi.DialString>(confDialStrings.size());
        // Despite the names, confDialStrings holds REST objects and restDialStrings holds
        // configuration objects. If any entry cannot be built, the exception aborts the whole
        // conversion and no partial list is returned.
        for (final DialString confDialString: confDialStrings) {
            restDialStrings.add(new com.cisco.aesop.configapi.DialString(confDialString.getPreference(),
                                                                         confDialString.getAllowed(),
                                                                         confDialString.getDialPattern()));
        }
        return restDialStrings;
    }

    /** Convenience method to validate a restriction table name.
     *
     * @param tableName The name of the restriction table to be validated.
     * @exception RestException if the table name is invalid.
     */
    private static void validateTableName(String tableName) throws RestException {
        // is the restriction table name valid?
        if (tableName != null && (tableName.length() > 32 || tableName.length() < 2)) {
            // A null name passes. Only a non-null name outside 2..32 characters is rejected: "a"
            // and a 33-character name fail, "ab" passes.
            String message = "Restriction table name must be 2 to 32 characters long";
            tracer.error("RestrictionResource.validateTableName(): " + message);
            throw new RestException(997, message);
        }
    }

    /** Convenience method to validate input dial strings. Checks for correctness and compliance
     * with applicable limits.
     *
     * @param restDialStrings An ArrayList containing dial strings as REST objects.
     * @param leastDigits The minimum number of digits.
     * @param mostDigits The maximum number of digits.
     * @param checkLimits A flag to control the validation. If set to true then limits are
     *        validated; if false they are not.
     * @exception RestException if the dial strings are invalid.
     */
    private static void validateDialStrings(ArrayList<DialString> restDialStrings,
                                            Integer leastDigits, Integer mostDigits,
                                            boolean checkLimits)
        throws RestException {

        // the most and least digit parameters cannot be null. Based on that the min and max
        // limit cases are worked out.
        if (leastDigits == null) {
            // if null, set it to 1
            leastDigits = 1;
        }
        // Null limits mean no value was supplied. The defaults 1 and 30 then bound the pattern
        // length.
        if (mostDigits == null) {
            // if null, set it to 30 (maximum possible digits)
            mostDigits = 30;
        }
        // The limit counts only the list passed in, not what the table already holds: 11 entries
        // are rejected and 10 accepted. createDialString passes a one-element list, so only a
        // whole-table create or update can reach this limit.
        if (checkLimits && restDialStrings.size() > 10) {
            // the number of dial string patterns in a table cannot exceed the limit
            throw new RestException(997, "Maximum number of entries " +
                                    "allowed in restriction table = "+ 10);
        }
        /* compile the regex pattern that is used to validate the input dial string patterns.
         * It will prevent recompilation while looping through the input dial string list
         */
        String dialMatchStr = "[*.0-9]+";
        Pattern dialMatchChk = null;
        // With checkLimits false (a partial update), null fields are allowed, and a null
        // dialPattern skips every check below.
        for (final DialString restDialString: restDialStrings) {
            /* if checkLimits is set to true mandatory fields are preference, dialPattern, and
             * allowed
             */
            if (checkLimits && (restDialString.getPreference() == null ||
                                restDialString.getDialPattern() == null ||
                                restDialString.getAllowed() == null)) {
                String message =
                    "Required input missing for adding DialString to restriction table";
                tracer.error("RestrictionResource.validateDialString(): " + message);
                throw new RestException(945, message);
            }
            // The bare pattern "*" skips both the length range and the character check, so it is
            // accepted even when minDigits is above 1. Any other pattern must have a length inside
            // leastDigits..mostDigits, and '*' and '.' count as characters. With the defaults 1
            // and 30, "9.*" (length 3) passes and a 31-character pattern fails.
            if (restDialString.getDialPattern() != null && !restDialString.getDialPattern().equals("*")) {
                // The length check runs before the format check. An over-long pattern with bad
                // characters is therefore reported as a range error (996), not as an invalid
                // pattern.
                if (restDialString.getDialPattern().length() > mostDigits ||
                    restDialString.getDialPattern().length() < leastDigits) {
                    String message =
                        "Dial Pattern string length is not in valid range of "+
                        leastDigits + " to " + mostDigits;
                    tracer.error("RestrictionResource.validateDialString(): " + message);
                    throw new RestException(996, message);
                }
                // check dial pattern string for format correctness
                if (dialMatchChk == null) {
                    // The expression is compiled at most once per call, and only when a pattern
                    // other than "*" reaches this point.
                    dialMatchChk = Pattern.compile(dialMatchStr);
                }
                // matches() requires the whole pattern to consist of '*', '.' and digits, so "91*"
                // passes while "9-1" fails. An empty pattern fails here even if leastDigits is 0,
                // because the expression needs at least one character.
                Matcher dialMatchTrue = dialMatchChk.matcher(restDialString.getDialPattern());
                // if the dial pattern String does not "match" pattern, return error
                if (! dialMatchTrue.matches()) {
                    String message = restDialString.getDialPattern() + " - Invalid Dial Pattern String";
                    tracer.error("RestrictionResource.validateDialString(): " + message);
                    throw new RestException(996, message);
                }
            }
        }
    }
}
