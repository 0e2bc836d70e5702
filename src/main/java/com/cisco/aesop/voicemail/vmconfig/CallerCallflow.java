/*
 * Keeps one caller action per dial-pad key, with a transfer number kept alongside for keys whose
 * action is TRANSFER_TO. The constructor marks all twelve slots NOT_INITIALIZED. A subclass's
 * readObject fills slots through setCallflowAction and then calls readComplete, which turns every
 * slot still unfilled into KEY_DEFAULT_ACTION. Because setCallflowAction also stores an action
 * equal to the key's default as KEY_DEFAULT_ACTION, a read object holds that marker for every key
 * left at its default.
 */
package com.cisco.aesop.voicemail.vmconfig;

public abstract class CallerCallflow {	
	public static final byte IGNORE = 1;
	public static final byte SKIP_GREETING = 2;
    public static final byte REPEAT_GREETING = 3;
    public static final byte TRANSFER_TO = 4;
    public static final byte TRANSFER_OPERATOR = 5;
    public static final byte SAY_GOODBYE = 6;
    public static final byte SUBSCRIBER_SIGNIN = 7;
   
    public static final byte KEY_DEFAULT_ACTION_ZERO = TRANSFER_OPERATOR;
    public static final byte KEY_DEFAULT_ACTION_1_TO_9 = IGNORE;
    public static final byte KEY_DEFAULT_ACTION_STAR = SUBSCRIBER_SIGNIN;
    public static final byte KEY_DEFAULT_ACTION_POUND = SKIP_GREETING;
    public static final char[] DIAL_PAD_KEYS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*'};
    
    public static final byte KEY_DEFAULT_ACTION = -1; // used with the caller callflow mailbox
    	
    protected static final byte NOT_INITIALIZED = (byte)-96;
	protected static final byte POUND_KEY_INDEX = 10;
	protected static final byte STAR_KEY_INDEX = 11;
	
	protected CallerCallflow() {
		for(byte i = 0; i < 12; i++) callflowActions[i] = NOT_INITIALIZED;
		for(byte i = 0; i < 12; i++) transferTo[i] = null;
	}
	
	/**
	 * Any key other than '0' to '9' or '*' falls through to the pound default, including
	 * characters getIndex would reject.
	 */
	public static byte getDefaultAction(char key) {
		if(key == '0') {
			return KEY_DEFAULT_ACTION_ZERO;
		} else if(key >= '1' && key <= '9') {
			return KEY_DEFAULT_ACTION_1_TO_9;
		} else if(key == '*') {
			return KEY_DEFAULT_ACTION_STAR;
		}
		return KEY_DEFAULT_ACTION_POUND;
	}
	
	public byte getCallflowAction(char key) throws CallerCallflowException {
		return callflowActions[getIndex(key)];
	}
	
	public String getTransferNumber(char key) throws CallerCallflowException {
		return transferTo[getIndex(key)];
	}
	
    /**
     * An explicit default is stored as KEY_DEFAULT_ACTION: key '0' with TRANSFER_OPERATOR (5)
     * becomes -1. For an unsupported key, getIndex throws before any slot changes. The transfer
     * number is kept only for TRANSFER_TO and cleared otherwise, so a stale number never survives
     * a change of action.
     */
    public void setCallflowAction(char key, byte action, String transferNumber) throws CallerCallflowException {
        if (action == getDefaultAction(key)) {
            action = KEY_DEFAULT_ACTION;
        }
        
        callflowActions[getIndex(key)] = action;
        if(action == TRANSFER_TO) {
            transferTo[getIndex(key)] = transferNumber;
        } else {
            transferTo[getIndex(key)] = null;
        }
    }
	
    public abstract void readObject() throws CallerCallflowException;
    public abstract void writeObject() throws CallerCallflowException;

    private byte[] callflowActions = new byte[12];
    private String[] transferTo = new String[12];
    
    /**
     * Maps '0' to '9' to slots 0 to 9, '#' to 10 and '*' to 11.
     */
    private int getIndex(char key) throws CallerCallflowException {
        if (key >= '0' && key <= '9') {
            return (key - '0');
        }
        if (key == '*') {
            return STAR_KEY_INDEX;
        }
        if (key == '#') {
            return POUND_KEY_INDEX;
        }
        throw new CallerCallflowException("Call flow action not supported for key - " + key);
    }
    
	/**
	 * Must run after loading. Only then does NOT_INITIALIZED disappear, so each key reads as
	 * either its stored action or KEY_DEFAULT_ACTION.
	 */
	protected void readComplete() {
		// assign key default value if NOT_INITIALIZED 
		for(byte i = 0; i < 12; i++) {
			if(callflowActions[i] == NOT_INITIALIZED) {
				callflowActions[i] = KEY_DEFAULT_ACTION;
			}
		}
	}

}
