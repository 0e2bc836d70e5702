/*
 * Converts text to int or long values and falls back to a default supplied by the caller, so
 * callers never see a parse exception. Both methods take the same path. A null string, or one that
 * is blank after trimming, returns the default with a debug log. Text the JDK parser rejects
 * returns the default with a warning that carries the exception.
 */
package com.cisco.aesop.mediamaster.utils;

import com.cisco.aesop.mediamaster.MMLog;

//
///////////////////////////////////////////////////////////
//  Number String Conversion Utilities
//////////////////////////////////////////////////////////
//


public class NumberStringConversionUtils {

    public static final MMLog _log = MMLog.Factory.getInstance();

	//  Returns a validated int value
	//	from a string or a default
	//	value
	//
    public static int parseInt(
		String numString,
		int defaultVal) {

        // Starts at the default so the early returns below can report it unchanged.
        int retval = defaultVal;

        if(numString == null){
            if(_log.isDebugEnabled()){
                _log.debug(
                    NumberStringConversionUtils.class.getName() +
					".parseInt() - out - Missing String, Default returned: " +
					retval);
            }

            return retval;
        }

        // Trimming lets padded input such as " 42 " parse as 42, and it makes an all-whitespace
        // string count as empty.
        String validateStr = numString.trim();

        if(validateStr.length() <= 0){
            if(_log.isDebugEnabled()){
                _log.debug(
                    NumberStringConversionUtils.class.getName() +
					".parseInt() - out - Empty String, Default returned: " +
					retval);
            }

            return retval;
        }

        try{
            // Integer.parseInt rejects text that is non-numeric or outside the int range, so "12a"
            // and "3000000000" both reach the catch and yield the default.
            retval = Integer.parseInt(validateStr);
        }
        catch (Exception ex)
        {
            _log.warn(
                NumberStringConversionUtils.class.getName() +
				".parseInt() - Bad Number String: " + validateStr +
				", Default returned: " +
				defaultVal, ex);

            return defaultVal;
        }

        return retval;
    }


	//  Returns a validated long value
	//	from a string or a default
	//	value
	//
    public static long parseLong(
		String numString,
		long defaultVal) {

        long retval = defaultVal;

        if(numString == null){
            if(_log.isDebugEnabled()){
                _log.debug(
                    NumberStringConversionUtils.class.getName() +
					".parseLong() - out - Missing String, Default returned: " +
					retval);
            }

            return retval;
        }

        // Trimming works as in parseInt, so surrounding whitespace never causes a parse failure.
        String validateStr = numString.trim();

        if(validateStr.length() <= 0){
            if(_log.isDebugEnabled()){
                _log.debug(
                    NumberStringConversionUtils.class.getName() +
					".parseLong() - out - Empty String, Default returned: " +
					retval);
            }

            return retval;
        }

        try{
            // Uses the long range, so "3000000000" parses here. Only text beyond Long's limits, or
            // text that is not a number, gives the default.
            retval = Long.parseLong(validateStr);
        }
        catch (Exception e)
        {
            _log.warn(
                NumberStringConversionUtils.class.getName() +
				".parseLong() - Bad Number String: " + validateStr +
				", Default returned: " +
				defaultVal, e);

            return defaultVal;
        }

        return retval;
    }

}
