/*
 * Checks a phone number string and returns a ValidationReport instead of throwing.
 * validatePhoneNumber trims the input and treats null or blank input as valid. It then runs
 * validateCharacterSet against PHONE_CHARSET, which holds the plus sign, the digits and the
 * extension tokens, and it stops at the first error. Only a string that passes reaches
 * validateFormatRule, which checks where the plus sign sits.
 */
package com.cisco.aesop.mediamaster.utils;

import com.cisco.aesop.mediamaster.MMLog;

/**
 * 
 *         PhoneNumberUtils
 * 
 *         Utilities for international access numbers.
 */
public class PhoneNumberUtils
{
    /**
     * _log - MMLog for this class
     */
    public static final MMLog _log = MMLog.Factory.getInstance();

	/**
	 * NUMERIC_CHARSET Charset containing all digits.
	 */
	public static final String NUMERIC_CHARSET = "0123456789";
	
	/**
	 * EXTENSION_CHARSET Charset containing all extension
     * tokens.
	 */
	public static final String EXTENSION_CHARSET = ",tT#*";
	
	/**
	 * INT_PREFIX Prefix for international calling
	 */
	public static final String INT_PREFIX_CHARSET = "+";
	
	/**
	 * ALPHA_CHARSET Charset containing all letters.
	 */
	public static final String ALPHA_CHARSET =
        "abcdefghijklmnopqrstuvwxyz" +
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	

	/**
	 * PHONE_CHARSET Combined Charset for Phone Numbers.
	 */
	public static final String PHONE_CHARSET =
        new String(INT_PREFIX_CHARSET + NUMERIC_CHARSET + EXTENSION_CHARSET);


    /**
	 * validatePhoneNumber validates 
	 * @param phoneNumber the thing to validate as a phone number
	 * @return <code>ValidationReport</code>.
	 */
	public static ValidationReport validatePhoneNumber(String phoneNumber) {
		
		//
		// null always valid
		if (phoneNumber == null)
			return new ValidationReport(null, null, false);
		
		//
		// empty always valid
		String oTrimmedNumber = phoneNumber.trim();
		// The check runs on the trimmed text, so leading or trailing spaces never count as bad
		// characters.
		if (oTrimmedNumber.length() <= 0)
			return new ValidationReport(null, null, false);
		
		//
		// character set validation
		ValidationReport oValidationReport =
			validateCharacterSet(PhoneNumberUtils.PHONE_CHARSET, oTrimmedNumber);
		
		// validateCharacterSet returns null on success, so the null test must come before isError.
		if (oValidationReport != null && oValidationReport.isError())
			return oValidationReport;

		//		
		// last of all validate format
		oValidationReport = validateFormatRule(oTrimmedNumber);
		
		//
		// all good, return a valid report.
		if (oValidationReport == null)
			oValidationReport = new ValidationReport(null, null, false);
		
		// Every path returns a report, never null. When all checks pass, it has no key, no
		// parameters and isError false.
		return oValidationReport;
    }

	/**
	 * Scans the number from left to right and looks up each character with a linear search through
	 * the charset. The outer loop stops right after the first character that is not found. Returns
	 * null when every character matches, and otherwise returns an error report.
	 */
	protected static ValidationReport validateCharacterSet(
		String phoneNumberCharset,
		String thePhoneNumber) {
		
		char[] charSet = phoneNumberCharset.toCharArray();
		char[] phoneNumber = thePhoneNumber.toCharArray();
		
		int rawCharSetLen = charSet.length;
		int phoneNumberLen = phoneNumber.length;		

        boolean isGood = true;
        int i = 0;
		// The loop increment still runs after the failing character, so i ends one past it. For
		// example, in "12a" the 'a' at index 2 leaves i at 3.
		for (i = 0; i < phoneNumberLen && isGood; i++) {
			isGood = false;
			
			for (int j = 0; j < rawCharSetLen; j++) {
				
				if( phoneNumber[i] == charSet[j]) {
					isGood = true;
					break;
				}
			}
			
			if (!isGood && _log.isDebugEnabled()) {
				_log.debug(PhoneNumberUtils.class.getName() +
                    "validateCharacterSet - Bad Char Found - Position: " + i +
					", Char: " + phoneNumber[i]);
			}
				
		}
		
		// pos recovers the zero-based index of the bad character, while i is reported as its
		// one-based position. For "12a" the parameters are "a", "3" and the charset.
		int pos = i - 1;
		if (!isGood) {
			Object[] oParms = new Object [] {
				(new String (phoneNumber, pos, 1)),
				Integer.toString(i),
				phoneNumberCharset
			};
			
			ValidationReport oValidationReport = new ValidationReport(
				"phonenumber.validation.error.charset.invalid.char.at.position",
				oParms, true);
			
			if (_log.isDebugEnabled()) {
				_log.debug(PhoneNumberUtils.class.getName() +
                    "validateCharacterSet - Bad Char Reported - Position: " + i +
					", Corrected: " + pos + ", Char:[i-1]: " + phoneNumber[pos]);
			}
			
			return oValidationReport;
		}
		
		return null;
	}
	
	/**
	 * Allows at most one plus sign, and only at index 0. A last index above 0 means a plus sign
	 * appears after the first character. If the first plus sign comes earlier, there are at least
	 * two, as in "+1+2" or "1+2+". Otherwise the only plus sign is misplaced, as in "12+3". A
	 * single leading plus sign, or none, gives a last index of 0 or -1, and the method returns
	 * null.
	 */
	protected static ValidationReport validateFormatRule(String validatedPhoneNumber) {

		int iIndexFirst	= validatedPhoneNumber.indexOf("+");
		int iIndexLast	= validatedPhoneNumber.lastIndexOf("+");
		
		if (iIndexLast > 0) {
			ValidationReport oValidationReport = null;
			if (iIndexFirst < iIndexLast) {
				oValidationReport = new ValidationReport(
						"phonenumber.validation.error.plussign.only.one.allowed", null, true);
			}
			else {
				oValidationReport = new ValidationReport(
				"phonenumber.validation.error.plussign.must.be.first.char", null, true);
			}
			
			return oValidationReport;
		}
		
		return null;
	}
}
