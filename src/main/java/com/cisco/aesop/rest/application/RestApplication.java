/*
 * Bootstraps the REST web application: the constructor builds the shared JAXB context from
 * ResourceList's model packages and stores it, along with the webapp name, in BaseResource
 * statics. JAX-RS then asks getClasses for the resource and provider classes.
 */
package com.cisco.aesop.rest.application;

import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.util.RestTracerCommon;

import java.util.Set;

import javax.ws.rs.core.Application;
import javax.xml.bind.JAXBContext;

public class RestApplication extends Application {

    public static final String webappName = "rest";

    public RestApplication() throws Exception {
        try {
            initialize();
        } catch (Exception e) {
            // A failure is printed and then rethrown, so the container sees construction fail
            // instead of running without a JAXB context.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Set<Class<?>> getClasses() {
    
        return ResourceList.getResourceClasses();
    }

    @Override
    public Set<Object> getSingletons() {
    
        return super.getSingletons();
    }

    private void initialize() throws Exception {
    
        RestTracerCommon.tracer.info("rest.application.RestApplication: initialize() called ... ");
        
        // Initialize the JAXB context with all the model classes 
        BaseResource.setJaxbContext(JAXBContext.newInstance(ResourceList.getModelPackageNames()));
        BaseResource.setWebappName(webappName);
    }
}
