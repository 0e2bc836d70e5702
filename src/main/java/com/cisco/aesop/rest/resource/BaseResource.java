/*
 * Shared base for REST resources, with three jobs: static settings shared by every instance (the
 * web app name and the JAXB context), XML output through deferred StreamingOutput writers, and
 * matching of resource URIs against slash-separated templates. setJaxbContext must run before any
 * marshalling or unmarshalling. The JAXB helpers use the static context directly and throw
 * NullPointerException without it.
 */
package com.cisco.aesop.rest.resource;

import com.cisco.aesop.rest.model.base.BaseElement;
import com.cisco.aesop.rest.model.base.BaseElementList;

import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class BaseResource {

    /**
     * This is used for playing with URI template and resource URLs. This has
     * the maximum size for URI string.
     */
    public static final int resource_uri_max_length = 2000;

    /**
     * Handed in through setJaxbContext. It must know every model class that is marshalled or
     * unmarshalled, or JAXB rejects the object.
     */
    private static JAXBContext jaxbContext;

    @Context
    protected HttpServletRequest servletReq;

    protected static String webappName;

    public static void setWebappName(String webappName) {
        BaseResource.webappName = webappName;
    }

    public static String getWebappName() {
        return webappName;
    }

    /**
     * Sets the JAXB context shared by all resource classes.
     * 
     * @param context
     */
    public static void setJaxbContext(JAXBContext context) {
        jaxbContext = context;
    }

    /**
     * Builds a fresh Marshaller on each call, since JAXB marshallers are not thread-safe while the
     * context can be shared. Output is indented.
     */
    public static Marshaller getJaxbMarshaller() throws JAXBException {
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        return marshaller;
    }

    public static Unmarshaller getJaxbUnmarshaller() throws JAXBException {
        return jaxbContext.createUnmarshaller();
    }

    /**
     * Marshalling is deferred until the container calls write while sending the body. Errors there
     * are only printed, and the response status already chosen stays unchanged.
     */
    public static StreamingOutput buildStreamingOutput(final BaseElementList baseElementList) {
        return new StreamingOutput() {

            public void write(OutputStream output) {
                try {
                    getJaxbMarshaller().marshal(baseElementList, output);
                    output.flush();
                } catch (Exception e) {
                    // TODO Logging to be done
                    e.printStackTrace();
                }
            }
        };
    }

    public static StreamingOutput buildStreamingOutput(final BaseElement baseElement) {
        return new StreamingOutput() {

            public void write(OutputStream output) {
                try {
                    getJaxbMarshaller().marshal(baseElement, output);
                    output.flush();
                } catch (Exception e) {
                    // TODO Logging to be done
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Matches uri against uri_template segment by segment and returns the values of the {name}
     * segments, keyed by name. Example: "/users/{id}" and "/users/42" split into ["", "users",
     * "{id}"] and ["", "users", "42"], giving {id=42}. "/groups/42" fails at the literal segment
     * with resource_uri_invalid.
     */
    public static HashMap<String, String> parseURIString(String uri, String uri_template)
            throws RestException {

        // The source URI should not be null, blank or empty
        if (uri == null || uri.trim().length() == 0) {
            throw new RestException(RestException.missing_required_info, "Missing or blank Resource URI");
        }

        // The URI size should not be too big
        if (uri.length() > resource_uri_max_length) {
            throw new RestException(RestException.resource_uri_too_long, "Resource URI is too long");
        }

        // The URI template is expected to be non-null.
        assert uri_template != null;

        // String.split drops trailing empty strings, so "/users/42/" still matches "/users/{id}".
        // A doubled slash adds an empty segment and fails the count check.
        String[] tmp_array = uri_template.split("/");
        String[] uri_array = uri.split("/");

        // The source URI should always have paths equal to the paths defined
        // in the template.
        if (tmp_array.length != uri_array.length) {
            throw new RestException(RestException.resource_uri_invalid, "Invalid resource URI specified ",
                    uri + " does not match the template " + uri_template);
        }

        HashMap<String, String> result = new HashMap<String, String>();
        int token_idx = 0;
        for (String template_token : tmp_array) {
            // A segment is a variable only if it both starts with { and ends with }. A variable
            // repeated in the template keeps the later value.
            if (template_token.startsWith("{") && template_token.endsWith("}")) {
                String param = template_token.substring(1, template_token.length() - 1);
                String param_value = uri_array[token_idx];
                result.put(param, param_value);
            } else {
                if (!template_token.equals(uri_array[token_idx])) {
                    throw new RestException(RestException.resource_uri_invalid, "Invalid resource URI specified ",
                            uri + " does not match the template " + uri_template);
                }
            }
            token_idx++;
        }

        return result;
    }

    /**
     * Returns one variable's value, or null when the template has no such name.
     */
    public static String parseURIString(String uri, String uri_template, String tpl_var_name)
            throws RestException {
        assert tpl_var_name != null;
        HashMap<String, String> params = parseURIString(uri, uri_template);
        return params.get(tpl_var_name);
    }

}
