/*
 * JSP body tag that, at its end tag, writes a table of input rows for a list of configuration
 * variables, plus the client-side JavaScript that validates them and collects their values.
 * doEndTag calls populateData. populateData resolves the form name, reads the variable list,
 * language and upload flag from the form bean, emits the shared script from getScriptData, and
 * adds one row per variable from the ConfigVar registered for its type. The tag passes itself to
 * each ConfigVar as the context for localized messages. The attribute fields are reset in release,
 * while language and showPromptUploadBox are overwritten on each populateData call.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import com.cisco.aesop.gui.taglibs.PropertyUtils;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.wfapi.util.WFNameValuePair;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.util.RequestUtils;

public class OptionalParametersTag extends BodyTagSupport {
  /**
   * Name of the bean property holding the list of variables; each element must expose name, value
   * and type properties.
   */
  private String property;
  /**
   * Optional bean name; when null, the name of the enclosing Struts form is used instead.
   */
  private String name;
  /**
   * Set from the bean during populateData, replacing any value given as a tag attribute.
   */
  private String language;
  private String languageProperty;
  /**
   * Computed from the bean property named by showPromptUploadBoxProperty on every populateData
   * call; there is no setter.
   */
  private boolean showPromptUploadBox = false;
  private String showPromptUploadBoxProperty;
  
  /**
   * Returns the full markup: the script block, then one table row per renderable variable, then
   * the optionalParametersEqualize function.
   */
  public StringBuffer populateData() throws JspException {
    Object   parmCol   = null;
    String   nameStr   = null;
    StringBuffer currScript = new StringBuffer(); // the entire config variable form

    // idenity the name of the Form
    if (name == null) {
      // Only an enclosing Struts FormTag can supply the name; without one and without a name
      // attribute, nameStr stays null.
      FormTag form = (FormTag)findAncestorWithClass(this, FormTag.class);
      if ( form != null ) {
        nameStr = form.getName();
      }
    } else {
      nameStr = name;
    }
 
    // Struts lookup searches all scopes because the scope argument is null, then reads the named
    // property from the bean found.
    parmCol = RequestUtils.lookup(pageContext, nameStr, property, null);
    // A missing collection is an error, but an empty one is rendered as a message row.
    if((ArrayList)parmCol == null) {
        throw new JspException("Collection is Empty");
    }else if(((ArrayList)parmCol).size() == 0) {
        // The stub script defines the same names the full output does, with validateCfgVar
        // reporting no error, so page code that calls them still works.
        String noParam = getMessage("aa.no.script.parameters");
        currScript
          .append("<tr><td colspan='2' nowrap><strong>")
          .append(noParam)
          .append("</strong></td></tr>\n")
          .append("<script>\n")
          .append("   var ScriptVars  = new Array();\n")
          .append("   function validateCfgVar() { return false; }\n")
          .append("   function optionalParametersEqualize() { }\n")
          .append("</script>\n");
        return currScript;
    }

    // get the Language value
    language = (String)RequestUtils.lookup(pageContext, nameStr, languageProperty, null);
    // Empty or systemDefault falls back to the locale returned by AVMLicense.getDLocale().
    if (language == null) {
      throw new JspException("Language is Empty");
    } else if (language.length()==0 || language.equals("systemDefault")) {
      // get the default locale setting
      language = AVMLicense.getDLocale();
    }

    showPromptUploadBox = ((Boolean)RequestUtils.lookup(pageContext, nameStr, showPromptUploadBoxProperty, null)).booleanValue();
    ConfigVarInfo cvi = ConfigVarInfo.getConfigVarInfo();
    // The script block comes before the rows in the output, so its functions and ScriptVars array
    // exist before any row markup follows.
    currScript.append(getScriptData(nameStr));  
    String name, dataType, value;
    Object varValue;
    WFNameValuePair tmpVar;
    ConfigVar cv;
    ArrayList equalizeElements = new ArrayList();
    
    // build a control row for each config variable
    for (int i = 0; i < ((ArrayList)parmCol).size(); i++) {
      // Each property is read through PropertyUtils by name, so any bean class with name, value
      // and type properties can be used.
      name = (String)PropertyUtils.getProperty(((ArrayList)parmCol).get(i), "name");
      value = (String)PropertyUtils.getProperty(((ArrayList)parmCol).get(i), "value");
      dataType = (String)PropertyUtils.getProperty(((ArrayList)parmCol).get(i), "type");

      // The raw strings are wrapped so that the name and the type name used for lookup come from
      // WFNameValuePair, not from the bean directly.
      tmpVar = new WFNameValuePair(name, dataType, value);
      name = tmpVar.getName();
      varValue = tmpVar.getValue();
      cv = cvi.getConfigVar(tmpVar.getTypeName());
      
      // When no typed value can be built, the control is rendered empty rather than with the raw
      // string.
      if (varValue == null) {
        value = "";
      }
      // A variable whose type has no registered ConfigVar gets no row at all.
      if (cv != null) {
      // Boxed controls are collected so the script below can give them a common width.
      if (cv.getBoxed()) {
        equalizeElements.add(tmpVar.getName());
      }
        currScript.append("<tr><TD NOWRAP>").append(escapeHtml(name));
        currScript.append(":</td><td width='100%'>");
        // Passing this lets controls such as ConfigVarTime fetch localized labels through
        // getMessage.
        currScript.append(cv.getControl(name, value, nameStr, this));
        currScript.append("</td></tr>\r");
      }
    }

    // With boxed names a and b on form f, this emits
    // equalizeWidthElements([document.forms['f'].elements['a'], document.forms['f'].elements['b']
    // ]); with none, the function body is empty.
    currScript.append("<script>\n");
    currScript.append("    function optionalParametersEqualize() {\n");
    if (equalizeElements.size() > 0) {
      currScript.append("        equalizeWidthElements([");
      for (int i = 0; i < equalizeElements.size(); i++) {
        if (i != 0)
          currScript.append(", ");
        currScript.append("document.forms['" + nameStr + "'].elements['" + ((String) equalizeElements.get(i) + "']"));
      }
      currScript.append("        ]);\n");
    }
    currScript.append("    }\n");
    currScript.append("</script>\r");

    return currScript;
  }

  /**
   * Builds the shared client script: form name, the ScriptVars list of NameTypePair entries,
   * validateCfgVar, and the helpers that add uploaded prompts to select lists. The starting
   * capacity of 10000 only presizes the buffer.
   */
  private StringBuffer getScriptData(String nameStr) throws JspException {
    StringBuffer currScript;

    currScript = new StringBuffer(10000);
    currScript.append("<script language='JavaScript'>\n");
    currScript.append("  var formName    = '" + nameStr + "';\n");
    currScript.append("  var ScriptVars  = new Array();\n");
    currScript.append("  var varNum      = 0;\n");
    currScript.append("  function NameTypePair(name, dataType) {\n");
    currScript.append("      this.name = name;\n");
    currScript.append("      this.dataType = dataType;\n");
    currScript.append("      this.value    = '';\n");
    currScript.append("  }\n");

    // validateCfgVar checks each ScriptVars entry by its type string and stores the collected
    // value in the entry. It returns true on the first invalid field after alerting and focusing
    // that field, and false when every check passes.
    currScript.append("  function validateCfgVar() {\n");
    currScript.append("      variables = ScriptVars;\n");
    currScript.append("      if (variables.length > 0) {\n");
    currScript.append("          for (var ii = 0; ii < variables.length; ii++) {\n");
    currScript.append("              var ntp = variables[ii];\n");
    // f is a shorthand used by the time and date branches, whose values come from several
    // sub-fields.
    currScript.append("              var f = document.forms[formName];\n");

        // Some branches compare against the TYPE constants of ConfigVar subclasses, and others
        // against literal class names; each must equal the type name the rows were built with.
        currScript.append("              if (ntp.dataType == '" + ConfigVarString.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");

        // Integer and float values must be non-empty and pass isValidInt or isValidFloat.
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarInt.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value) || !isValidInt(ntp.value)) {\n");
        // Messages are placed inside a single-quoted JavaScript string, so the localized text is
        // inserted as it is returned.
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.integer") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarFloat.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value) || !isValidFloat(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.float") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");

        // Prompt, schedule, locale and currency variables are read from the selected option of a
        // select list, and an empty option value is rejected.
        currScript.append("              } else if (ntp.dataType == 'com.cisco.prompt.Playable') {\n");
        currScript.append("                  var idx = document.forms[formName].elements[ntp.name].selectedIndex;\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].options[idx].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.prompt") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        currScript.append("              } else if (ntp.dataType == 'com.cisco.schedule.Schedule') {\n");
        currScript.append("                  var idx = document.forms[formName].elements[ntp.name].selectedIndex;\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].options[idx].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.schedule") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");

        currScript.append("              } else if (ntp.dataType == '" + ConfigVarLocale.TYPE + "') {\n");
        currScript.append("                  var idx = document.forms[formName].elements[ntp.name].selectedIndex;\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].options[idx].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.locale") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");

        currScript.append("              } else if (ntp.dataType == 'com.cisco.util.Currency') {\n");
        currScript.append("                  var idx = document.forms[formName].elements[ntp.name].selectedIndex;\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].options[idx].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.currency") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");

        // Document, long, double, big-integer and big-decimal variables only need to be non-empty;
        // their format is not checked here.
        currScript.append("              } else if (ntp.dataType == 'com.cisco.doc.Document') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.document") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarLong.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.long") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        currScript.append("              } else if(ntp.dataType == '" + ConfigVarDouble.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.double") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarBigInt.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.bigint") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarBigDecimal.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (isEmpty(ntp.value)) {\n");
        currScript.append("                      alert (ntp.name + ': " + getMessage("app.error.cfgvar.bigdec") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");

        // A char variable must be exactly one character long; both empty and longer input are
        // rejected.
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarChar.TYPE + "') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");
        currScript.append("                  if (ntp.value.length != 1) {\n");
        currScript.append("                      alert(ntp.name + ': " + getMessage("app.error.cfgvar.char") + "');\n");
        currScript.append("                      document.forms[formName].elements[ntp.name].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        
        // Reads the four sub-fields written by ConfigVarTime. JavaScript compares string to number
        // numerically, so hours above 12 or minutes or seconds above 59 fail. Inputs 9, 5, 0 and
        // PM give the value 9:5:0 PM.
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarTime.TYPE + "') {\n");
        currScript.append("                  var hh = f.elements[ntp.name + '_hours'].value;\n");
        currScript.append("                  var mm = f.elements[ntp.name + '_minutes'].value;\n");
        currScript.append("                  var ss = f.elements[ntp.name + '_seconds'].value;\n");
        currScript.append("                  var ap = f.elements[ntp.name + '_ampm'].value;\n");
        currScript.append("                  if (hh == '' || hh > 12 || mm == '' || mm > 59 || ss == '' || ss > 59) {\n");
        currScript.append("                      alert(ntp.name + ': "+ getMessage("app.error.cfgvar.time") + "');\n");
        currScript.append("                      f.elements[ntp.name + '_hours'].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        currScript.append("                  ntp.value = hh + ':' + mm + ':' + ss + ' ' + ap;\n");

        // Year and day must be present and the day at most 31; the month is taken as selected. The
        // value is built as month/day/year from the sub-fields.
        currScript.append("              } else if (ntp.dataType == '" + ConfigVarDate.TYPE + "') {\n");
        currScript.append("                  var yy = f.elements[ntp.name + '_year'].value;\n");
        currScript.append("                  var mn = f.elements[ntp.name + '_month'].value;\n");
        currScript.append("                  var dd = f.elements[ntp.name + '_date'].value;\n");
        currScript.append("                  if (yy == '' || dd == '' || dd > 31) {\n");
        currScript.append("                      alert(ntp.name + ': " + getMessage("app.error.cfgvar.date") + "');\n");
        currScript.append("                      f.elements[ntp.name + '_date'].focus();\n");
        currScript.append("                      return true;\n");
        currScript.append("                  }\n");
        currScript.append("                  ntp.value = mn + '/' + dd + '/' + yy;\n");

        // Password and boolean values are collected without any check, the boolean through
        // getSelectedCheckbox.
        currScript.append("              } else if (ntp.dataType == 'com.cisco.wfframework.variables.StringPassword') {\n");
        currScript.append("                  ntp.value = document.forms[formName].elements[ntp.name].value;\n");

        currScript.append("              } else if (ntp.dataType == '" + ConfigVarBool.TYPE + "') {\n");
        currScript.append("                  ntp.value = getSelectedCheckbox(document.forms[formName].elements[ntp.name]);\n");
        
        currScript.append("              }\n");
    currScript.append("          }\n");
    currScript.append("      }\n");
    // Reached only when no branch returned, so false means the form passed validation.
    currScript.append("      return false;\n");
    currScript.append("  }\n");

    // Adds the given prompt to each prompt select list that lacks it
    currScript.append("  function doAfterPrompts(prompt) {\n");
    currScript.append("      var elem;\n");
    currScript.append("      for (var ii = 0; ii < ScriptVars.length; ii++) {\n");
    // Only entries of the prompt type hold select lists that can take a new prompt.
    currScript.append("          if (ScriptVars[ii].dataType == 'com.cisco.prompt.Playable') {\n");
    currScript.append("              elem = document.forms[formName].elements[ScriptVars[ii].name];\n");
    currScript.append("              updatePromptElement(elem, prompt);\n");
    currScript.append("          }\n");
    currScript.append("      }\n");
    currScript.append("  }\n");

    // Scans the options by value; when the prompt is missing, it is appended as the last option,
    // with the prompt as both its text and its value, so repeated calls never add duplicates.
    currScript.append("  function updatePromptElement(elem, prompt) {\n");
    currScript.append("      var length = elem.options.length;\n");
    currScript.append("      var found  = false;\n");
    currScript.append("      for (var ii = 0; ii < length; ii++) {\n");
    currScript.append("          if (elem.options[ii].value != prompt)\n");
    currScript.append("              continue;\n");
    currScript.append("          found = true;\n");
    currScript.append("          break;\n");
    currScript.append("      }\n");
    currScript.append("      // If not found in select list, append to the end of list\n");
    currScript.append("      if (!found)\n");
    currScript.append("          elem.options[length] = new Option(prompt, prompt);\n");
    currScript.append("  }\n");

    currScript.append("</script>\n");
    return currScript;
  }

  /**
   * All output is produced at the end tag. Writer IOExceptions become JspExceptions that carry
   * only the message, and EVAL_PAGE lets the rest of the page continue.
   */
  public int doEndTag() throws JspException {
    JspWriter writer = pageContext.getOut();
    StringBuffer scriptHTML;
    try {
      scriptHTML = populateData();
      writer.print(scriptHTML);
    } catch (IOException e) {
      throw new JspException(e.getMessage());
    }
    return EVAL_PAGE;
  }

  /**
   * Get a message according to the key you give it
   * @param key A key that relates to a value inside the
   *            properties file
   * @return A message found inside the properties file that
   *         based on the key the user has provided
  */
  public String getMessage(String key) {
    // A failed key lookup yields an empty string, so a missing key leaves a blank label or alert
    // text instead of failing the page.
    try {
      return PropertyUtils.getKeyValue(pageContext, key);
    } catch(JspException e) {
      return "";
    }
  }

  /**
   * Same escaping as in ConfigVarTime; it is applied to the variable name shown as the row label.
   */
  private static String escapeHtml(String s) {
    if (s == null) return "";
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  out.append("&amp;");  break;
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Clears every attribute and computed field back to its default so a pooled tag instance starts
   * fresh for its next use.
   */
  public void release() {
    super.release();
    this.name       = null;
    this.property   = null;
    this.language   = null;
    this.languageProperty   = null;
    this.showPromptUploadBox         = false;
    this.showPromptUploadBoxProperty = null;
  }
  
  public String getProperty() {
    return property;
  }
  public void setProperty(String property) {
    this.property = property;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getLanguage() {
    return language;
  }
  public void setLanguage(String language) {
    this.language = language;
  }
  public String getLanguageProperty() {
    return languageProperty;
  }
  public void setLanguageProperty(String languageProperty) {
    this.languageProperty = languageProperty;
  }
  /**
   * Reflects the value read by the most recent populateData call, not a tag attribute.
   */
  public boolean getShowPromptUploadBox() {
    return showPromptUploadBox;
  }
  public String getShowPromptUploadBoxProperty() {
    return showPromptUploadBoxProperty;
  }
  public void setShowPromptUploadBoxProperty(String showPromptUploadBoxProperty) {
    this.showPromptUploadBoxProperty = showPromptUploadBoxProperty;
  }
}
