/*
 * Exception carrying an integer error code, read by getCode, beside an optional message; the
 * message-only constructor leaves the code 0.
 */
package com.cisco.aesop.gui.cme;

public class ITSException extends Exception
  {
  protected int m_nErrorCode;

  public ITSException(String msg)
    {
    super(msg);
    }

  public ITSException(int errorCode)
    {
    // No message is set, so getMessage returns null and only the code identifies the error.
    m_nErrorCode = errorCode;
    }

  public ITSException(int errorCode, String msg)
    {
    super(msg);
    m_nErrorCode = errorCode;
    }

  public int getCode()
    {
    return m_nErrorCode;
    }
  }
