/*
 * Unchecked error Group.setLanguage raises when a non-empty language is not installed in the
 * attribute store.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class LanguageNotInstalledException extends UMBaseException {
    public LanguageNotInstalledException(String msg) {
        super(msg);
    }
}
