/*
 * Runs Commons Validator rules for one bean class. The constructor loads the XML rules from the
 * classpath and requires a form named after the class's fully qualified name in the default
 * locale. It then builds a Validator bound to that form and keeps it with the resources.
 * doValidation runs that Validator against a bean and turns any failed check into a RestException
 * whose message lists each failing field and action, built by processResults. Setup errors surface
 * from the constructor as RestExceptions with distinct codes.
 */
package com.cisco.aesop.rest.validation;

import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.RestTracerCommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorException;
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResult;
import org.apache.commons.validator.ValidatorResults;
import org.xml.sax.SAXException;

public class Validate {

	/**
	 * Shared by all instances, so every trace line carries the "validation.Validate" name.
	 */
	private static final RestTracerCommon tracer = new RestTracerCommon(
			"validation.Validate", true);

	private ValidatorResources resources = null;
	private Validator validator = null;

	/**
	 * xmlFileName is resolved by Class.getResourceAsStream, relative to this class's package
	 * unless it starts with "/".
	 */
	public Validate(String xmlFileName, Class beanClassType)
			throws RestException {
		tracer.info("Validate constructor xmlFileName = " + xmlFileName
				+ " bean class " + beanClassType.getName());
		InputStream in = null;
		try {
			in = Validate.class.getResourceAsStream(xmlFileName);
			if (in == null) {
				String errmsg = "Failed to load the bean validation file  - "
						+ xmlFileName;
				tracer.error("Validate(): " + errmsg + " for class "
						+ beanClassType.getName());
				throw new RestException(
						1002,
						errmsg);
			}
			resources = new ValidatorResources(in);
			// The form name must equal beanClassType.getName(), and the Validator below is built
			// with that same name.
			Form form = resources.getForm(Locale.getDefault(),
					beanClassType.getName());
			if (form == null) {
				String errmsg = "No form defined for " + beanClassType
						+ " in validation file " + xmlFileName;
				tracer.error("Validate(): " + errmsg);
				throw new RestException(
						1005, errmsg);
			}
			validator = new Validator(resources, beanClassType.getName());
			tracer.info("Validate created for bean class "
					+ beanClassType.getName());
		}

		catch (IOException iox) {
			tracer.exception("Validate(): "
					+ "Failed to initialize validator for class "
					+ beanClassType.getName() + " " + xmlFileName, iox);
			throw new RestException(
					1003,
					"Failed to read the bean validation file " + xmlFileName);
		} catch (SAXException sax) {
			tracer.exception("Validate(): "
					+ "Failed to process the bean validation file " + xmlFileName,
					sax);
			throw new RestException(
					1004,
					"Failed to process the bean validation file " + xmlFileName);
		} catch (RestException re) {
			// The RestExceptions thrown above are rethrown unchanged so that the generic catch
			// below does not wrap them again.
			throw re;
		} catch (Exception e) {
			tracer.exception(
					"Validate(): "
							+ "Exception while creating validator for the bean validation file "
							+ xmlFileName, e);
			throw new RestException(
					1004,
					"Exception while creating validator for the bean validation file "
							+ xmlFileName, e.toString());
		} finally {
			// The stream is closed on every path. A close failure is ignored because parsing has
			// already finished or failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Synchronized because every call sets the bean parameter on the one shared Validator before
	 * running it.
	 */
	public synchronized void doValidation(Object bean) throws RestException {
		try {
			// The key is the parameter type name that validator methods are matched against, so
			// this bean becomes the Object argument of each (Object, Field) check.
			validator.setParameter("java.lang.Object", bean);
			// Only failures are kept, so any property name left in the results means the bean is
			// invalid.
			validator.setOnlyReturnErrors(true);
			ValidatorResults results = validator.validate();

			// Only failed checks are returned
			if (results.getPropertyNames().size() != 0) {
				tracer.info("Validation check failed for bean type "
						+ bean.getClass().getName());
				StringBuffer errbuff = new StringBuffer();
				errbuff.append("Validation check failed for bean type ");
				errbuff.append(bean.getClass().getName());
				errbuff.append(" for the following fields: ");
				processResults(results, errbuff);
				String errmsg = errbuff.toString();
				tracer.info(errmsg);
				throw new RestException(996,
						errmsg);
			}
			tracer.info(bean.getClass().getName() + " - validation passed");
		} catch (ValidatorException e) {
			tracer.exception("doValidation(): Caught ValidatorException", e);
			throw new RestException(
					1001,
					"Exception while validating Bean type - "
							+ bean.getClass().getName());
		}
	}

	/**
	 * Appends one line per failing field and action, for example "\nname[max_strlen][maxlength =
	 * 32]".
	 */
	private static void processResults(ValidatorResults results,
			StringBuffer errtxt) {
		Set propItr = results.getPropertyNames();
		for (Object o : propItr) {
			String fieldname = (String) o;
			ValidatorResult result = results.getValidatorResult(fieldname);
			Field field = result.getField();
			// The action names compared below must match those used in the validation XML. Any
			// other name falls through to the last branch and is shown without its vars.
			Iterator actions = result.getActionMap().keySet().iterator();
			while (actions.hasNext()) {
				String action = (String) (actions.next());
				if (action.equals("strlen_range")) {
					errtxt.append("\n").append(fieldname);
					errtxt.append("[strlen_range][minlength = ");
					// getVarValue gives null for a missing bound, which is appended as text. The
					// branches below need their var defined; getVar returns null otherwise, and
					// getValue then throws.
					errtxt.append(field.getVarValue("minlength"));
					errtxt.append(", maxlength = ");
					errtxt.append(field.getVarValue("maxlength"));
					errtxt.append("]");
				} else if (action.equals("max_strlen")) {
					errtxt.append("\n").append(fieldname);
					errtxt.append("[max_strlen][maxlength = ");
					errtxt.append(field.getVar("maxlength").getValue());
					errtxt.append("]");
				} else if (action.equals("min_strlen")) {
					errtxt.append("\n").append(fieldname);
					errtxt.append("[min_strlen][minlength = ");
					errtxt.append(field.getVar("minlength").getValue());
					errtxt.append("]");
				} else if (action.equals("regex_check")) {
					errtxt.append("\n").append(fieldname);
					errtxt.append("[regex_check][regex = ");
					errtxt.append(field.getVar("regex").getValue());
					errtxt.append("]");
				} else if (action.equals("value_range")) {
					errtxt.append("\n").append(fieldname);
					errtxt.append("[value_range][min = ");
					errtxt.append(field.getVarValue("min"));
					errtxt.append(" max = ");
					errtxt.append(field.getVarValue("max"));
					errtxt.append("]");
				} else {
					errtxt.append("\n").append(fieldname);
					errtxt.append("[").append(action).append("]");
				}
			}
		}
	}
}
