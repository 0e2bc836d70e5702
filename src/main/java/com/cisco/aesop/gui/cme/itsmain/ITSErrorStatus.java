package com.cisco.aesop.gui.cme.itsmain;

/**
 * The feed status an ITSMain page reports for the last change: whether a feed prompt is shown,
 * the index of its FeedString and of its FailReason.
 */
public class ITSErrorStatus
{
  private boolean feedPrompt;
  private int feedIndex = -1;
  private int reasonIndex;

  public boolean getFeedPrompt()
  {
    return feedPrompt;
  }

  public void setFeedPrompt(boolean feedPrompt)
  {
    this.feedPrompt = feedPrompt;
  }

  public int getFeedIndex()
  {
    return feedIndex;
  }

  public void setFeedIndex(int feedIndex)
  {
    this.feedIndex = feedIndex;
  }

  public int getReasonIndex()
  {
    return reasonIndex;
  }

  public void setReasonIndex(int reasonIndex)
  {
    this.reasonIndex = reasonIndex;
  }
}
