package com.cisco.aesop.mediamaster.utils;

import com.cisco.aesop.mediamaster.MMLog;

import java.applet.Applet;

import plugin.JSObject;

/**
 * Utilities to interact with javascript
 */
public class JavascriptUtils
{
    /**
     * _log - MMLog for this class
     */
	public static final MMLog _log = MMLog.Factory.getInstance();

    /**
     * 
     * call
     * 
     * Calls a javascript function within the 'Window' object
     * model context of the referring page.
     * <br><br>
     * The <code>String funcText</code> parameter MUST refer to a
     * 'Window' scoped object function (can be anonymous).
     * <br><br>
     * @param applet - <code>Applet</code> (calling applet context)
     * @param funcText - <code>String</code> javascript function text (see above)
     * @param params - <code>Object[]</code> parameters for function (must be of supported type)
     * @param returnsVal - <code>boolean</code>, true if function returns a value (used for logging only)
     * @return <code>Object</code> result of the call
     * @throws Exception
     */
    public static Object call(
        Applet applet,
        String funcText,
        Object[] params,
        boolean returnsVal) throws Exception {

        // Logs entry before validation, so rejected calls still appear in the log. Only the
        // parameter count is logged, and none of the values; null and empty both log as "()".
        if(_log.isInfoEnabled()){
            _log.info(
                JavascriptUtils.class.getName() +
                    ".call - IN - <" +
                (returnsVal ? "var" : "void") +
                    "> " +
                funcText +
                    "(" +
                (((params == null || params.length <= 0) ? "" : Integer.toString(params.length))) +
                    ");");
        }

        // validate applet
        if (applet == null) {
            throw new IllegalArgumentException("applet: null");
        }

        // validate call
        if (funcText == null) {
            throw new IllegalArgumentException("functionName: null");
        }

        // The trimmed text is what gets called. A name made only of whitespace is rejected as
        // empty.
        String jsfuncStr = funcText.trim();

        if (jsfuncStr.length() <= 0) {
            throw new IllegalArgumentException("functionName: empty");
        }

        if(_log.isDebugEnabled()){
            _log.debug(JavascriptUtils.class.getName() + ".call - GetWindow reference");
        }

        //
        // first obtain the windows object
        JSObject jsobj = JSObject.getWindow(applet);

        if(_log.isDebugEnabled()){
            _log.debug(JavascriptUtils.class.getName() + ".call - call function");
        }

        //
        // make the call
        Object retval = jsobj.call(jsfuncStr, params);

        // Formats the result with toString() only when it is non-null. returnsVal affects only the
        // var/void tag in the log.
        if(_log.isInfoEnabled()){
            _log.info(
                JavascriptUtils.class.getName() +
                    ".call - OUT - <" +
                (returnsVal ? "var" : "void") + (retval == null ? "" : ":" + retval.toString()) + "> " +
                jsfuncStr +
                    "(" +
                (((params == null || params.length <= 0) ? "" : Integer.toString(params.length))) +
                    ");");
        }

        return retval;

    }

    /**
     * 
     * eval
     * 
     * Evaluates javascript text within the 'Window' object
     * model context of the referring page.
     * <br><br>
     * The <code>String evalText</code> parameter MUST be a valid, valued and
     * terminated javascript expression representing either a value
     * or a 'Window' scoped object function call (can be anonymous).
     * <br><br>
     * @param applet - <code>Applet</code> (calling applet context)
     * @param evalText - <code>String</code> javascript expression (see above)
     * @param returnsVal - <code>boolean</code>, true if evaluation result is expected (used for logging only)
     * @return <code>Object</code> evaluation result
     * @throws Exception
     */
    public static Object eval(
        Applet applet,
        String evalText,
        boolean returnsVal) throws Exception {

        // Logs the full expression text before any validation, including null.
        if(_log.isInfoEnabled()){
            _log.info(
                JavascriptUtils.class.getName() +
                    ".eval - IN - <" +
                (returnsVal ? "var" : "void") +
                    "> " +
                evalText);
        }

        if (applet == null) {
            throw new IllegalArgumentException("applet: null");
        }

        // validate eval
        if (evalText == null) {
            throw new IllegalArgumentException("evalText: null");
        }

        // Surrounding whitespace is removed before evaluation, and a blank expression is rejected.
        String evalStr = evalText.trim();

        if (evalStr.length() <= 0) {
            throw new IllegalArgumentException("evalText: empty");
        }

        if(_log.isDebugEnabled()){
            _log.debug(JavascriptUtils.class.getName() + ".eval - GetWindow reference");
        }

        //
        // first obtain the windows object
        JSObject jsobj = JSObject.getWindow(applet);

        if(_log.isDebugEnabled()){
            _log.debug(JavascriptUtils.class.getName() + ".eval - eval expression");
        }

        //
        // then eval the string
        Object retval = jsobj.eval(evalStr);

        if(_log.isInfoEnabled()){
            _log.info(
                JavascriptUtils.class.getName() +
                    ".eval - OUT - <" +
                (returnsVal ? "var" : "void") + (retval == null ? "" : ":" + retval.toString()) + "> " +
                evalStr);
        }

        return retval;

    }

}
