/*
 * Lists, in one place, what the REST application is built from: getResourceClasses supplies the
 * resource and provider classes that RestApplication.getClasses hands to JAX-RS, and
 * getModelPackageNames builds the colon-separated JAXB context path that
 * RestApplication.initialize passes to JAXBContext.newInstance. Both methods are static, keep no
 * state and build their result fresh on every call. A model package left out of the path is
 * unknown to the shared JAXB context unless its classes are reached from a listed one.
 */
package com.cisco.aesop.rest.application;

import java.util.HashSet;
import java.util.Set;

public class ResourceList {

    /**
     * Returns a new HashSet on each call, so a caller may change it without affecting later
     * callers. A set has no iteration order, so registration cannot depend on the order of the add
     * calls below, and adding the same class twice has no effect.
     */
    public static Set<Class<?>> getResourceClasses() {
    	Set<Class<?>> rsrcClasses = new HashSet<Class<?>>();
    	rsrcClasses.add(com.cisco.aesop.rest.resource.banner.BannerResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.cli.CLIResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.dns.DNSServerResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.language.LanguageResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.license.LicenseResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.ntp.NTPServerResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.privilege.OperationResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.privilege.PrivilegeResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.sysinfo.SystemInfoResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.user.UserResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.userdefaults.UserDefaultsResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.user.GroupResource.class);
    	// Goes in through the same set as the resources, because JAX-RS Application.getClasses
    	// carries provider classes as well as root resource classes.
    	rsrcClasses.add(com.cisco.aesop.rest.provider.RestExceptionMapperProvider.class);
    	
        // Components
    	rsrcClasses.add(com.cisco.aesop.rest.resource.application.AppResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.bschedule.BusSchResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.holiday.HolidayResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.restriction.RestrictionResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.schema.SchemaResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.script.ScriptResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.settings.FaxSettingsResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.smtp.SMTPResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.subsystem.jtapi.SubsystemJTAPIResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.subsystem.sip.SubsystemSIPResource.class);
    	rsrcClasses.add(com.cisco.aesop.rest.resource.trigger.TriggerResource.class);
    	
        // Voicemail Components
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.callercallflow.CallerCallflowResource.class);
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.distributionList.DistributionListResource.class);
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.mailbox.MailboxResource.class); 
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.notification.NotificationSettingsResource.class);
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.notification.SubscriberNotificationResource.class);
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.greeting.GreetingsResource.class);
    	// Shares its simple name with com.cisco.aesop.rest.resource.user.GroupResource added
    	// above, and the next line does the same for UserResource. They are distinct Class
    	// objects, so the set keeps both.
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.user.GroupResource.class);
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.user.UserResource.class);
    	rsrcClasses.add(com.cisco.aesop.voicemail.rest.resource.vmsettings.VMSettingsResource.class);
    	
        return rsrcClasses;
    }

    /**
     * Joins package names with ':' because JAXBContext.newInstance(String) reads a colon-separated
     * context path. Each listed package needs an ObjectFactory or jaxb.index, or context creation
     * throws JAXBException at startup. Each separator comes before a name after the first, so for
     * packages a, b and c the result is "a:b:c", with no leading or trailing colon.
     */
    public static String getModelPackageNames() {
        StringBuffer sb = new StringBuffer();
        sb.append("com.cisco.aesop.rest.model.base")
          .append(':').append("com.cisco.aesop.rest.model.banner")
          .append(':').append("com.cisco.aesop.rest.model.cli")
          .append(':').append("com.cisco.aesop.rest.model.dns")
          .append(':').append("com.cisco.aesop.rest.model.language")
          .append(':').append("com.cisco.aesop.rest.model.license")
          .append(':').append("com.cisco.aesop.rest.model.notification")
          .append(':').append("com.cisco.aesop.rest.model.ntp")
          .append(':').append("com.cisco.aesop.rest.model.privilege")
          .append(':').append("com.cisco.aesop.rest.model.schedule")
          .append(':').append("com.cisco.aesop.rest.model.sysinfo")
          .append(':').append("com.cisco.aesop.rest.model.user")
          .append(':').append("com.cisco.aesop.rest.model.userdefaults");

        // Components
        sb.append(':').append("com.cisco.aesop.rest.model.application")
          .append(':').append("com.cisco.aesop.rest.model.bschedule")
          .append(':').append("com.cisco.aesop.rest.model.holiday")
          .append(':').append("com.cisco.aesop.rest.model.restriction")
          .append(':').append("com.cisco.aesop.rest.model.script")
          .append(':').append("com.cisco.aesop.rest.model.settings.fax")
          .append(':').append("com.cisco.aesop.rest.model.smtp")
          .append(':').append("com.cisco.aesop.rest.model.subsystem.jtapi")
          .append(':').append("com.cisco.aesop.rest.model.subsystem.sip")
          .append(':').append("com.cisco.aesop.rest.model.trigger");
          
    	// Voicemail Components
          sb.append(':').append("com.cisco.aesop.voicemail.rest.model.callercallflow")
          .append(':').append("com.cisco.aesop.voicemail.rest.model.distributionlist")
          .append(':').append("com.cisco.aesop.voicemail.rest.model.mailbox") 
          .append(':').append("com.cisco.aesop.voicemail.rest.model.greeting")
          .append(':').append("com.cisco.aesop.voicemail.rest.model.notification")
          .append(':').append("com.cisco.aesop.voicemail.rest.model.user")
          .append(':').append("com.cisco.aesop.voicemail.rest.model.vmsettings");

        return sb.toString();
    }
}
