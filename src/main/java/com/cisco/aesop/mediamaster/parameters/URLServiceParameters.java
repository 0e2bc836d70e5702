/*
 * Holds a service address, a name-to-value map of request parameters and an optional
 * path-parameter string (the "cookies" string), and converts between that state and a single GET
 * URL string. parseAndSetUrlAndParameters splits a string such as "base;cookies?k=v&..." into
 * these parts and decodes the values. getGetMethodUrlString rebuilds such a string, encoding the
 * values and adding the ";cookies" segment only when the path-parameter flag is on. The address
 * can be held as a String, a URL or both, and each form is derived lazily from the other. The
 * setters clear the other form so the two cannot disagree.
 */
package com.cisco.aesop.mediamaster.parameters;

import com.cisco.aesop.mediamaster.MMLog;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Parameters live in a raw HashMap, so their order in built URLs and in toString follows hash
 * order, not insertion order.
 */
public class URLServiceParameters implements Cloneable 
{
	  static final public String URL_SUFFIX  = "Url";
	  public static final MMLog _log = MMLog.Factory.getInstance();
	  
	  /**
	   * Either field may be null; getServiceUrlString and getServiceUrl fill one from the other on
	   * first read.
	   */
	  String serviceUrlString = null;
	  URL serviceUrl = null;
	  
	  /**
	   * When true, the cookies string is emitted as a ";..." path segment in built GET URLs;
	   * parsing a non-empty cookies segment also turns it on.
	   */
	  boolean usePathParameters;
	  
	  String serviceCookiesString = null;
	  
	  
	  HashMap serviceParameters  = null;
	  
	  public URLServiceParameters() {
		  super();
		  serviceUrl = null;
		  serviceParameters = new HashMap();  
		  usePathParameters = false;
	  }
	  
	  
	  public URLServiceParameters(boolean uparameters) {
		  this();
		  
		  usePathParameters = uparameters;
		  
	  }

	  
	  public URLServiceParameters(String url) {
		  this();
	
		  serviceUrlString = url;
	  }
    
	  
	  public URLServiceParameters(URL url) {
		  this();
		  serviceUrl = url;
	  }

	  
	  public URLServiceParameters(String url, boolean uparameters) {
		  this(url);
		  
		  usePathParameters = uparameters;
	  }
	  public URLServiceParameters(URL url, boolean uparameters) {
		  this(url);
		  
		  usePathParameters = uparameters;
	  }

	  /**
	   * Adds the parameter only if the key is not present yet.
	   * Returns true if it was added.
	   */
	  public boolean add(String key, String value) {
		  boolean added = false;
		  
		  if(!serviceParameters.containsKey(key)) {
			  serviceParameters.put(key, value);
			  added = true;
		  }
		  
		  return(added);
		  
	  }

	  /**
	   * Insert-or-overwrite: if add refuses because the key exists, setValue replaces the value,
	   * and since that key is present setValue returns true, so the result is true in both
	   * branches.
	   */
	  public boolean addAndSet(String key, String value) {
		  boolean exist = true;
		  
		  if(!add(key, value)) {
			  exist = setValue(key, value);		  
		  }
		    
		  return(exist);
		  
	  }
	  
	  public Object clone() {
		  return(clone(null));
	  }
	  
	  /**
	   * Given a null argument, a new instance is built; given an instance, the cookies, flag and
	   * parameters are copied into it, overwriting values under equal keys while keeping its other
	   * keys and its own address.
	   */
	  protected URLServiceParameters clone(URLServiceParameters cloneParameters) {
		  String key;
		  String value;
		  
		  if(cloneParameters != null) {
			  ;
		  }
		  else {	  
			  // Built from the URL string, so a string that does not parse as a URL is kept as is.
			  cloneParameters = new URLServiceParameters(getServiceUrlString());
		  }
		  
   		    cloneParameters.setServiceCookiesString(serviceCookiesString);
		    // setCookiesSupportDisabled writes usePathParameters, so this copies the flag as is.
		    cloneParameters.setCookiesSupportDisabled(usePathParameters);
		    
		    Set entrys = serviceParameters.entrySet();
		    Iterator iter = entrys.iterator();
		  
		    // With an empty map the copy is returned at once, carrying no parameters.
		    if((iter == null) || !iter.hasNext()) {
			  return(cloneParameters);
		    }
		  
		    for(;iter.hasNext();) {		  
			  Map.Entry entry = (Map.Entry)iter.next();
			  key = (String)entry.getKey();
			  value = (String)entry.getValue();
		      cloneParameters.addAndSet(key, value);
		    }
		  
		  return(cloneParameters);
	  }

	  public boolean getCookiesSupportDisabled() {
		  return(usePathParameters);
	  }
	  
	  public String getGetMethodUrlString() {
		  return (getGetMethodUrlString(usePathParameters)); 
	  }
	  
	  public String getGetMethodUrlString(boolean uparameters) {
		  String key;
		  String value;
		  String lserviceUrlString = getServiceUrlString();
		  
		  if((lserviceUrlString == null) || (lserviceUrlString.length() <= 0)) {
			  return(null);
		  }
		  
		  StringBuffer buf = new StringBuffer();
		  
		  buf.append(lserviceUrlString);
		  
		  if(uparameters && (serviceCookiesString != null) && (serviceCookiesString.length() > 0)) {
			  // Trimming writes back into the field, so each call changes the stored cookies
			  // string; the next line strips the remaining inner whitespace for the URL only.
			  serviceCookiesString = serviceCookiesString.trim();
			  String cookies = serviceCookiesString.replaceAll("\\s+", "");
			  buf.append(";" + cookies);
		  }
		  
		  Set entrys = serviceParameters.entrySet();
		  Iterator iter = entrys.iterator();

		  // No "?" is appended when there are no parameters.
		  if((iter == null) || !iter.hasNext()) {
			  return(buf.toString());
		  }
		  
		  buf.append("?");
		  
		  for(;iter.hasNext();) {
			  Map.Entry entry = (Map.Entry)iter.next();
		      key = (String)entry.getKey();
			  value = (String)entry.getValue();
			  
			  // A null value is sent as the literal text "null".
			  if(value == null) {
				  value = "null";
			  }
			  
			  try {
				  value = URLEncoder.encode(value, "UTF-8");
			  }
			  catch(Exception e) {
					_log.error(getClass().getName() + ".getGetMethodUrlString() - "
				    		       + "Exception caught while encoding request parameter ["
				    		       + key 
				    		       + "] with value: "
				    		       + value 
				    		       + ", Exception message: " 
				                   + e, e);
			  }
				    
			  buf.append(key + "=" + value);
		      // "&" goes only between pairs, never after the last one.
		      if(iter.hasNext()) {
				  buf.append("&");
		      }
		  }
		  
		  return(buf.toString());
	  }
	  

	  /**
	   * Returns the live map, not a copy, so changes made by callers alter this object's
	   * parameters and any URL built afterwards.
	   */
	  public Map getServiceParameters() {
		  return(serviceParameters);
	  }

	  public String getServiceCookiesString() {
		  return(serviceCookiesString);
	  }
	  
	  public String getServiceUrlString() {
		  if((serviceUrl != null) && (serviceUrlString == null)) {
		      serviceUrlString = serviceUrl.toString();
		  }
		  
		  return(serviceUrlString);
	  }
	  
	  public URL getServiceUrl() {
		  
		  // A string that does not parse as a URL yields null after the stack trace is printed;
		  // serviceUrl stays null, so each later call tries to parse again.
		  if((serviceUrlString != null) && (serviceUrl == null)) {
			  try {
			      serviceUrl = new URL(serviceUrlString);
			  }
			  catch(Exception e) {
				  e.printStackTrace();
				  serviceUrl = null;
			  }
		  }
		  
		  return(serviceUrl);
	  }

	  public String getValue(String key) {
		  return((String)serviceParameters.get(key));
	  }

	  public void parseAndSetUrlAndParameters(String urlAndParameters) {
		  String urlP = null;
		  String parametersP = null;
		  String token;
		  String key;
		  String value;
		  
		  if((urlAndParameters == null) || (urlAndParameters.length() <= 0)) {
			  return;
		  }
		  
		  int indxSemi = urlAndParameters.indexOf(";");
		  int indxQ = urlAndParameters.indexOf("?");
		  
		  // A ";" at index 0, or one that comes after the "?", is not taken as a cookies
		  // separator; in the latter case urlP stays null and the address is cut at the "?" below.
		  if(indxSemi > 0) {
			  if(indxQ > 0) {
				  if(indxQ > indxSemi) {
					  serviceCookiesString = urlAndParameters.substring(indxSemi+1, indxQ);
					  urlP = urlAndParameters.substring(0, indxSemi);
				  }
			  }
			  else {
				  serviceCookiesString = urlAndParameters.substring(indxSemi+1);
				  urlP = urlAndParameters.substring(0, indxSemi);
			  }
			  
			  // Only a non-empty trimmed segment turns the flag on; an empty segment is stored as
			  // "" and leaves the flag as it was.
			  if(serviceCookiesString != null) {
				  serviceCookiesString = serviceCookiesString.trim();
				  if(serviceCookiesString.length() > 0) {
					  setCookiesSupportDisabled(true);
				  }
			  }
		  }
		  
		  // Without a "?", the whole input, or the part before ";", becomes the address and no
		  // parameters are read.
		  if(indxQ < 0) {
			  if(urlP == null) {
		          setServiceUrlString(urlAndParameters);
			  }
			  else {
				  setServiceUrlString(urlP);
			  }
			  return;			  
		  }
		  
		  if(urlP == null) {
			  urlP = urlAndParameters.substring(0, indxQ);
		  }
		  
		  parametersP = urlAndParameters.substring(indxQ+1);
		  
		  setServiceUrlString(urlP);
		  
		  if(parametersP == null) {
			  return;
		  }
		  parametersP = parametersP.trim();
		  
		  if(parametersP.length() <= 0) {
			  return;
		  }
		  
		  StringTokenizer st = new StringTokenizer(parametersP, "&");
		  
		  while(st.hasMoreTokens()) {
			  token = st.nextToken();
			  
			  int indx = token.indexOf("=");
			  
			  // Index 0 means an empty key and -1 means no "=", so both tokens are dropped.
			  if(indx <= 0) {
				  continue;
			  }
			  
			  key = token.substring(0, indx);
			  value = "";
			  // A trailing "=" gives an empty value; otherwise the value is URL-decoded, and if
			  // decoding fails the raw text is kept.
			  if(indx < (token.length() - 1)) {
				  value = token.substring(indx+1);
				  try {
					  value = URLDecoder.decode(value, "UTF-8");
				  }
				  catch(Exception e) {
					  ;
				  }
			  }
			  
			  // When a key repeats in the query, the last value wins because addAndSet overwrites.
			  addAndSet(key, value);
			  
		  }
		  
		  return;
	  }

	  public void setCookiesSupportDisabled(boolean cookiesDisabled) {
		usePathParameters = cookiesDisabled;
	  }

	  
	  public void setServiceCookiesString(String cookiesString) {
		  serviceCookiesString = cookiesString;
	  }

	  /**
	   * Clearing the string form makes getServiceUrlString rebuild it from the new URL.
	   */
	  public void setServiceUrl(URL url) {
		  serviceUrl = url;
		  serviceUrlString = null;
	  }
	  
	  /**
	   * Clearing the URL form makes getServiceUrl re-parse the new string on its next call.
	   */
	  public void setServiceUrlString(String url) {
		  serviceUrlString = url;
		  serviceUrl = null;
	  }

	  /**
	   * Only replaces an existing key; otherwise it adds nothing and returns false.
	   */
	  public boolean setValue(String key, String value) {
		  
		  if(serviceParameters.containsKey(key)) {
			  serviceParameters.put(key, value);
			  return(true);
		  }
		  return(false);
		  
	  }

	  public String toString () {
		  return(toString(null).toString());
	  }
	  
	  /**
	   * Appends to the given buffer, or to a new one when null, and returns it so calls can be
	   * chained.
	   */
	  public StringBuffer toString (StringBuffer buf) {

		  StringBuffer sbuf = null;
		  
	      if(buf == null) {
	        sbuf = new StringBuffer();
	      }
	      else {
	        sbuf = buf;
	      }
	      
		  sbuf.append("URLServiceParameters [");
		  sbuf.append("serviceUrlString=" 
		           + getServiceUrlString());
		  
		  sbuf.append(", usePathParameters=" 
		           + getCookiesSupportDisabled());
		  
		  sbuf.append(", serviceCookiesString=" 
		           + getServiceCookiesString());
		  
		  sbuf = parametersToString(sbuf);
		  sbuf.append("]");

		  return(sbuf);
	  }

	  protected StringBuffer parametersToString (StringBuffer buf) {

		  StringBuffer sbuf = null;
		  
	      if(buf == null) {
		      sbuf = new StringBuffer();
	      }
		  else {
		      sbuf = buf;
		  }
	      
		  // Values are shown raw, not URL-encoded; an empty map gives ", Parameters{}".
		  sbuf.append(", Parameters{");
		  
		  Set entrys = serviceParameters.entrySet();
		  
		  Iterator iter = entrys.iterator();
		  
		  if((iter == null) || !iter.hasNext()) {
			  sbuf.append("}");
			  return(sbuf);
		  }
		  
		  for(;iter.hasNext();) {
			  Map.Entry entry = (Map.Entry)iter.next();
			  String key = (String)entry.getKey();
			  String value = (String)entry.getValue();
			  
			  sbuf.append(key + "=" + value);
		      if(iter.hasNext()) {
			      sbuf.append(", ");
		      }
		  }
		  
		  sbuf.append("}");
		  
		  return(sbuf);
	  }
}
