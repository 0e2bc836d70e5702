package com.cisco.aesop.rest.resource.license;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.license.LicenseFeatureState;
import com.cisco.aesop.rest.model.license.LicensePriority;
import com.cisco.aesop.rest.model.license.LicenseType;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.csl.license.LicenseInfo;
import com.cisco.csl.license.LicenseInit;
import com.cisco.csl.license.LicenseMgmt;
import com.cisco.csl.license.LicenseSlotUDIInfo;

import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * REST resource exposing the license information of the system
 *
 */
@Path(LicenseResource.licInfoContext)
@Consumes("application/xml")
@Produces("application/xml")
public class LicenseResource extends BaseResource {

    /** Constant for License Info Context. */
    final static String licInfoContext = "/system/licenses/info";

    /** Constant for Tracer context. */
    final static RestTracerBase tracer = RestTracerBase.tracer;

    /** Constant for Trace Context. */
    final static String trace_prefix = "rest.resource.license.LicenseResource";
    static {
        // Runs once when the class is loaded, so the license library is initialized before any
        // request creates a LicenseMgmt.
        LicenseInit.licenseLibraryInit();
    }

    /**
     * Get the LicInfo URL
     * 
     * @param udi
     *            the udi string of the HA
     * @param storeIndex
     *            the storeIndex
     * @param licenseIndex
     *            the license index
     * @return resource path for the feature license info
     */
    public static String getLicenseInfoURI(String udi, int storeIndex, int licenseIndex)
    {
        // For example, udi "abc", store index 2 and license index 5 give
        // "/system/licenses/info/abc/2/5".
        return licInfoContext + "/" + udi + "/" + storeIndex + "/" + licenseIndex;
    }

    /**
     * List all features and the configured License info for the HA
     * 
     * @return Response Response object as entity
     * @throws RestException
     *             if failed to list the license information
     */
    @GET
    public Response getLicenses() throws RestException
    {
        try
        {
            // The list is read before auditing, so a failed read is audited only through
            // auditExecFail.
            StreamingOutput output = buildStreamingOutput(readLicenseInfo());

            AcctHelper.auditExec(servletReq);

            // Return 200(OK) code
            return Response.ok().entity(output).build();

        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Get the actual license info list
     * 
     * @return BaseElementList object
     * @throws RestException
     *             if failed to read the license information
     */
    private static BaseElementList readLicenseInfo() throws RestException
    {
        LicenseMgmt licenMgmt = new LicenseMgmt();
        LicenseSlotUDIInfo[] slotsUDIInfo = licenMgmt.licenseGetUDIList();
        // A null array and an empty array both fail the request with 1290. Only the trace message
        // tells them apart.
        if (slotsUDIInfo == null || 0 == slotsUDIInfo.length) {
            if (null == slotsUDIInfo) {
                tracer.error(trace_prefix + ".readLicenseInfo(): LicenseSlotUDIInfo[] is null");
            } else {
                tracer.error(trace_prefix + ".readLicenseInfo(): LicenseSlotUDIInfo[] lenmgth is 0");
            }
            /*
             * Wrong result from API so throw exception back to client
             */
            throw new RestException(1290, "Failed to read License Information");
        }
        // Only the first slot's licensable UDI is queried. Licenses of any other slot are not
        // listed, and every resource URI below carries this one UDI.
        LicenseInfo[] licenseInfoArray = licenMgmt.licenseGetInfoAll(slotsUDIInfo[0].licensableUDI);
        String udi = slotsUDIInfo[0].licensableUDI.toString();

        ArrayList<com.cisco.aesop.rest.model.license.LicenseInfo> licInfoList =
                new ArrayList<com.cisco.aesop.rest.model.license.LicenseInfo>();

        for (LicenseInfo licInfo : licenseInfoArray) {
            com.cisco.aesop.rest.model.license.LicenseInfo modelLicInfo =
                    new com.cisco.aesop.rest.model.license.LicenseInfo();
            modelLicInfo.setResourceURI(getLicenseInfoURI(udi, licInfo.licenseStoreIndex, licInfo.licenseIndex));
            modelLicInfo.setCount(licInfo.count);
            modelLicInfo.setFeatureName(licInfo.featureName);
            modelLicInfo.setPriority(getLicPriority(licInfo.precedence));
            modelLicInfo.setState(getFeatureState(licInfo.licenseState));
            modelLicInfo.setType(getLicenseType(licInfo.licenseType));
            modelLicInfo.setUsage(licInfo.usage);
            modelLicInfo.setValidityPeriod(licInfo.validityPeriod);
            modelLicInfo.setValidityPeriodRemaining(licInfo.validityPeriodRemaining);

            licInfoList.add(modelLicInfo);

        }

        return new BaseElementList(licInfoList);
    }

    /**
     * Get the LicensePriority from csl
     * 
     * @param licensePrecedence the precedence
     * @return LicensePriority
     */
    private static LicensePriority getLicPriority(int licensePrecedence)
    {
        // The precedence values map as 0 to MEDIUM and 1 to LOW. Every other value, negatives
        // included, maps to HIGH.
        if (licensePrecedence == 0) {
            return LicensePriority.MEDIUM;
        }
        if (licensePrecedence == 1) {
            return LicensePriority.LOW;
        }
        return LicensePriority.HIGH;
    }

    /**
     * Get Feature State from csl
     * 
     * @param cslState the csl state
     * @return LicenseFeatureState
     */
    private static LicenseFeatureState getFeatureState(com.cisco.csl.license.LicenseFeatureState cslState)
    {
        // States are matched by their string names. Any state not listed here, including every
        // inactive variant, is reported as LICENSE_STATE_INACTIVE.
        if (cslState.toString().equals(com.cisco.csl.license.LicenseFeatureState.LICENSE_STATE_ACTIVE_IN_USE
                .toString())) {
            return LicenseFeatureState.ACTIVE_IN_USE;
        } else if (cslState.toString().equals(com.cisco.csl.license.LicenseFeatureState.LICENSE_STATE_ACTIVE_NOT_IN_USE
                .toString())) {
            return LicenseFeatureState.ACTIVE_NOT_IN_USE;
        } else if (cslState.toString().equals(
                com.cisco.csl.license.LicenseFeatureState.LICENSE_STATE_ACTIVE_NOT_IN_USE_EULA_ACCEPTED.toString())) {
            return LicenseFeatureState.ACTIVE_NOT_IN_USE_EULA_ACCEPTED;
        } else if (cslState.toString().equals(
                com.cisco.csl.license.LicenseFeatureState.LICENSE_STATE_ACTIVE_NOT_IN_USE_EULA_NEEDED.toString())) {
            return LicenseFeatureState.ACTIVE_NOT_IN_USE_EULA_NEEDED;
        } else {
            return LicenseFeatureState.LICENSE_STATE_INACTIVE;
        }
    }

    /**
     * Get License Type from csl
     * 
     * @param cslLicenseType the csl license type
     * @return LicenseType
     */
    private static LicenseType getLicenseType(com.cisco.csl.license.LicenseType cslLicenseType)
    {
        // Any type other than permanent or trial is reported as UNKNOWN rather than failing the
        // request.
        if (cslLicenseType.equals(com.cisco.csl.license.LicenseType.LICENSE_TYPE_PERMANENT)) {
            return LicenseType.PERMANENT;
        } else if (cslLicenseType.equals(com.cisco.csl.license.LicenseType.LICENSE_TYPE_TRIAL)) {
            return LicenseType.TRIAL;
        } else {
            return LicenseType.UNKNOWN;
        }
    }

}
