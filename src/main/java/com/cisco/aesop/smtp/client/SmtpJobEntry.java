/*
 * Holds one job's details as a serializable value: a job id, a kind code, the sender, the
 * recipients, a send time string and a retry count for temporary errors, all set once by the
 * constructor and read through getters.
 */
package com.cisco.aesop.smtp.client;

import java.io.Serializable;
import java.util.LinkedList;

//
// A job list entry.
//
public class SmtpJobEntry implements Serializable
{
  /**
   * Kind codes for type; the constructor always replaces the UNKNOWN default with whatever the
   * caller passes, unchecked.
   */
  public static final int UNKNOWN              = -1;
  public static final int VPIM_MESSAGE         = 0;
  public static final int VPIM_NOTIFICATION    = 1;
  public static final int VPIM_BROADCAST_MESSAGE = 2;

  //
  // A unique job ID
  //
  private int jobId = 0;
  private int type  = UNKNOWN;

  //
  // The sender
  //
  private String sender;

  //
  // The list of recipients.
  //
  private LinkedList recipients;

  //
  // The send time.
  //
  private String sendTime;

  //
  // The retry count for temporary errors.
  //
  private int retryCount = 0;

  /*------------------------------------------------------------
   * ctor - initialize.
   *------------------------------------------------------------*/
  public SmtpJobEntry(int jobId, int type, String sender,
                      LinkedList recipients, String sendTime, int retryCount)
  {
    //
    // Set our properties.
    //
    this.jobId      = jobId;
    this.type       = type;
    this.sender     = sender;
    // The caller's list is stored by reference, so later changes to it, or to the list
    // getRecipients returns, show in this entry.
    this.recipients = recipients;
    this.sendTime   = sendTime;
    this.retryCount = retryCount;
  }

  /*------------------------------------------------------------
   *  Getter methods.
   *------------------------------------------------------------*/
  public int getJobId()         { return jobId;      }
  public int getType()          { return type;       }
  public String getSender()     { return sender;     }
  public LinkedList getRecipients() { return recipients; }
  public String getSendTime()   { return sendTime;   }
  public int getRetryCount()    { return retryCount; }
}
