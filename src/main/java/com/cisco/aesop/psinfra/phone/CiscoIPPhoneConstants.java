/*
 * Groups shared int constants: two phone model codes, upper limits for titles, prompts, soft key
 * names, input items and menu names, and six message-waiting states.
 */
package com.cisco.aesop.psinfra.phone;

/**
 * 
 * Class of constants for Cisco IP Phones.
 * 
 * 
 */

public class CiscoIPPhoneConstants {

	/**
	 * The two model codes are 0 and 1 and must stay distinct.
	 */
	public static final int IPPHONE_796x = 0;
	public static final int IPPHONE_797x = 1;

	public static final int MAX_ICONMENU_PAGE_SIZE = 32;

	/* Title lengths */
	public static final int MAX_TITLE = 31;

	/* Prompt lengths */
	public static final int MAX_PROMPT = 31;

	/* SoftKeyName lengths */
	public static final int MAX_SOFTKEY_NAME = 15;

	public static final int MAX_INPUTITEM = 31;

	/* Name lengths */
	public static final int MAX_MENU_NAME = 63;

	public static final int MAX_ICONMENUNAMELENGTH = 23;

	public static final int MAX_MENUNAMELENGTH = 26;

	/* MessageWaitingIndicators */
	public static final int MSG_NEW = 0;
	/**
	 * The message states run from 0 to 5 with no gaps, so a new state should take 6.
	 */
	public static final int MSG_NEW_URGENT = 1;
	public static final int MSG_NEW_PRIVATE = 2;
	public static final int MSG_NEW_URGENT_PRIVATE = 3;
	public static final int MSG_SAVED = 4;
	public static final int MSG_DELETED = 5;

}
