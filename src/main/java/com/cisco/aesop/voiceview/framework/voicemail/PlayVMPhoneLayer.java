package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInput;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInputItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMOutcallException;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class PlayVMPhoneLayer extends VVPhoneLayerBase {
  public static final int PRE_PLAYBACK = 0;
  public static final int DURING_PLAYBACK = 1;
  public static final int REPLY_MENU = 2;
  public static final int OPTIONS_MENU = 3;
  public static final int GET_FAX_NUMBER = 4;
  public static final int FEEDBACK = 5;

  /**
   * Instance state that survives between requests. Screens other than pre-playback are drawn only
   * after setDecisionFlag selects them.
   */
  private int decisionFlag = PRE_PLAYBACK;

  private String feedbacktitle;
  private String feedbacktext;
  private String feedbacksoftkey1;
  private String feedbacksoftkey1url;
  private String feedbacksoftkey2;
  private String feedbacksoftkey2url;
  private String feedbacksoftkey3;
  private String feedbacksoftkey3url;

  public static PlayVMPhoneLayer createPhoneLayer(int type, VVMessageResources m) {
    return new PlayVMPhoneLayer(type, m);
  }

  /**
   * Private, so instances come only from createPhoneLayer.
   */
  private PlayVMPhoneLayer(int type, VVMessageResources m) {
    super(type, m);
  }

  public void setDecisionFlag(int flag) {
    decisionFlag = flag;

  }

  /**
   * Feeds the third feedback softkey, which drawPageFeedback adds unconditionally. It must be set
   * before the FEEDBACK screen is drawn, while keys 1 and 2 stay optional.
   */
  public void setFeedback(String title, String text,
                          String key, String url) {
    feedbacktitle = title;
    feedbacktext = text;
    feedbacksoftkey3 = key;
    feedbacksoftkey3url = url;
  }

  public void setFeedbackKey1(String key, String url) {
    feedbacksoftkey1 = key;
    feedbacksoftkey1url = url;
  }

  public void setFeedbackKey2(String key, String url) {
    feedbacksoftkey2 = key;
    feedbacksoftkey2url = url;
  }

  /**
   * Renders the screen selected by the decision flag.
   *
   * @param form     MediaForm
   * @param request  HttpServletRequest
   * @param response HttpServletResponse
   * @return the page as a Cisco IP phone object, or null for an unknown decision flag
   */
  @Override
  public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request,
                                     HttpServletResponse response) {
    // Stays null when decisionFlag matches no screen constant. Every branch casts the form to
    // MediaForm, so another ActionForm type fails with a ClassCastException.
    CiscoIPPhoneObject page = null;

    switch (decisionFlag) {
      case PRE_PLAYBACK: // Pre-playback screen with menu items
        page = drawPagePrePlayback((MediaForm) form, request);
        break;

      case DURING_PLAYBACK: // during playback to control the media stream
        page = drawPageDuringPlayback((MediaForm) form, request, response);
        break;

      case REPLY_MENU:
        page = drawPageReplyMenu((MediaForm) form, request, response);
        break;

      case OPTIONS_MENU:
        page = drawPageOptionsMenu((MediaForm) form, request, response);
        break;

      case GET_FAX_NUMBER:
        page = drawPageGetFaxNumber((MediaForm) form, request, response);
        break;

      case FEEDBACK:
        page = drawPageFeedback((MediaForm) form, request);
        break;

      default:
        break;
    }

    return page;
  }

  /**
   * Returns the title to be used as the CiscoIPPhoneText title attribute.
   *
   * @param currentMsg VoiceMailMessage
   * @return String
   */
  protected String getTitle(VoiceMailMessage currentMsg) {
    Message msg = currentMsg.getMessage();
    // The sequence number is shown one-based, so seqNo 0 gives the prefix "1. ".
    int msgNumber = currentMsg.getSeqNo() + 1;
    String title = msgNumber + ". ";
    // NDRs and message types 4 and 6 are receipts
    if (currentMsg.isNDR() == true ||
        msg.getType() == 4 ||
        msg.getType() == 6) {
      // Status 1 selects the "new" text, status 3 the "deleted" text, and any other status the
      // "saved" text. The voice message branch below uses the same mapping.
      if (msg.getStatus() == 1) {
        title += messages.getMessage("playvm.new.receipt");
      }
      else if (msg.getStatus() == 3) {
        title += messages.getMessage("playvm.deleted.receipt");
      }
      else {
        title += messages.getMessage("playvm.saved.receipt");
      }
    }
    else { // a voice message
      if (msg.getStatus() == 1) {
        title += messages.getMessage("playvm.new.message");
      }
      else if (msg.getStatus() == 3) {
        title += messages.getMessage("playvm.deleted.message");
      }
      else {
        title += messages.getMessage("playvm.saved.message");
      }
    }
    return title;
  }

  /**
   * Returns the message envelope information that will be used as the message text in
   * the details screen page.
   *
   * @param message  VoiceMailMessage
   * @param messages VVMessageResources
   * @return String
   */
  protected static String getEnvelopeInformation(VoiceMailMessage message, VVMessageResources messages) {
    StringBuffer text = new StringBuffer(150); // initial buffer size of 150 chars
    message.getUser();
    Message msg = message.getMessage();

    // broadcast message
    if (msg.getType() == 50) {
      return VoiceMailUtil.getBroadcastEnvelopeInformation(message, messages);
    }

    if (message.isNDR() || msg.getType() == 4 ||
        msg.getType() == 6) {
      return VoiceMailUtil.getReceiptEnvelopeInformation(message, messages);
    }

    VoiceMailUtil.appendCommonEnvelopeInformation(text, messages, message);

    // Lastly, append urgency flags
    boolean urgent = message.isUrgent();
    // Urgency and privacy flags go after the common envelope text. Urgent alone adds the urgent
    // text, urgent plus private adds the urgent text then the "and private" text, and private
    // alone adds only the private text.
    if (urgent) {
      text.append(messages.getMessage("playvm.urgent"));
    }
    if (msg.isPrivate()) {
      if (urgent) {
        text.append(messages.getMessage("playvm.and.private"));
      }
      else {
        text.append(messages.getMessage("playvm.private"));
      }
    }

    return text.toString();
  }

  /**
   * Draws the pre-playback screen.
   *
   * @param form    MediaForm
   * @param request HttpServletRequest
   * @return the page as a Cisco IP phone object
   */
  private CiscoIPPhoneObject drawPagePrePlayback(MediaForm form, HttpServletRequest request) {
    CiscoIPPhoneText textPage = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey softKey = null;
    ArrayList softKeys = new ArrayList();

    VoiceMailMessage vvMsg = form.getMessage();
    Message message = vvMsg.getMessage();
    String title = getTitle(vvMsg);
    String prompt = "";
    String text = getEnvelopeInformation(vvMsg, messages);

    textPage.setTitle(title);
    textPage.setPrompt(prompt);
    textPage.setText(text);

    // Create as many softkeys as we need

    // Listen
    if (message.getType() != 4 &&
        message.getType() != 6) {
      if (message.getValidAudioOids().length > 0) {
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.listen"));
        softKey.setUrl("/voicemail/playvm.do?submitType=LISTEN");
        softKey.setPosition(1);
        softKeys.add(softKey);
      }

      // Mark New or Save
      if (message.getStatus() == 1 ||
          message.getStatus() == 3) {
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.save"));
        softKey.setUrl("/voicemail/playvm.do?submitType=SAVE");
        softKey.setPosition(2);
        softKeys.add(softKey);
      }
      else {
        if (!message.isBroadcastMsg()) {
          softKey = new CiscoIPPhoneSoftKey();
          softKey.setName(messages.getMessage("softkey.marknew"));
          softKey.setUrl("/voicemail/playvm.do?submitType=MARKNEW");
          softKey.setPosition(2);
          softKeys.add(softKey);
        }
      }
    }

    // Delete
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.delete"));
    softKey.setUrl("/voicemail/playvm.do?submitType=DELETE");
    softKey.setPosition(3);
    softKeys.add(softKey);

    // Skip Next
    if (form.getSequenceNumber() < (form.getMaxMails() - 1)) {

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.nextmsg"));
      softKey.setUrl("/voicemail/playvm.do?submitType=SKIPNEXT");
      softKey.setPosition(4);
      softKeys.add(softKey);
    }

    // Skip Inbox
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.inbox"));
    softKey.setUrl("/voicemail/playvm.do?submitType=SKIPINBOX");
    softKey.setPosition(5);
    softKeys.add(softKey);

    // if the message has a fax attachment show the options menu
    if (message.hasFaxAttachment()) {
      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("playvm.options"));
      softKey.setUrl("/voicemail/playvm.do?submitType=OPTIONSMENU");
      softKey.setPosition(6);
      softKeys.add(softKey);
    }
    // Otherwise show SkipPrev if there is a previous message
    else if (form.getSequenceNumber() > 0) {
      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.prevmsg"));
      softKey.setUrl("/voicemail/playvm.do?submitType=SKIPPREV");
      softKey.setPosition(6);
      softKeys.add(softKey);
    }

    // Resend for receipts, Reply (or call via EditDial if possible) otherwise
    if (vvMsg.isNDR() == true ||
        message.getType() == 4 ||
        message.getType() == 6) {
      // Resend existing message
      if ((message.getType() == 3 ||
           message.getType() == 10) &&
          !message.getAttachment().isNetworkBctMsg()) {
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.resend"));
        softKey.setUrl("/voicemail/playvm.do?submitType=RESEND");
        softKey.setPosition(7);
        softKeys.add(softKey);
      }
    }
    else {
      // Reply Call
      String callerId = "";
      // Stays -1 when getCallingNumber returns without throwing.
      int callerIdErrCode = -1;
      try {
        callerId = vvMsg.getMessage().getCallingNumber();
      }
      catch (VMOutcallException oce) {
        callerIdErrCode = oce.getErrorCode();
      }

      VMAddress sender = vvMsg.getMessage().getSenderAddress();
      boolean hasVMUPermission = sender != null &&
                                 (sender.hasMailbox() || sender.hasRemoteMailbox());
      // A fax attachment always rules out Reply, so fax messages can only get Call or no key at
      // position 7.
      boolean validToReply = (hasVMUPermission && !message.hasFaxAttachment());
      // True only when no number came back and the lookup failed with code 2 or 3. An empty number
      // with no exception (code still -1) does not count as unknown.
      boolean callerIdUnknown = callerId.length() == 0 &&
                                (callerIdErrCode == 3 ||
                                 callerIdErrCode == 2);

      // Broadcast messages should never have a reply option
      if (message.isBroadcastMsg() == false) {
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setPosition(7);

        // Error codes 2 and 3 are the ones for which drawPageReplyMenu adds no dial item, so the
        // reply menu would hold only the voice reply. In that case the key goes straight to REPLY
        // and skips the menu.
        if (validToReply && callerIdUnknown) {
          softKey.setName(messages.getMessage("softkey.reply"));
          softKey.setUrl("/voicemail/playvm.do?submitType=REPLY");
          softKeys.add(softKey);
        }
        else if (validToReply && !callerIdUnknown) {
          softKey.setName(messages.getMessage("softkey.reply"));
          softKey.setUrl("/voicemail/playvm.do?submitType=REPLYMENU");
          softKeys.add(softKey);
        }
        else if (callerId.length() > 0) {
          softKey.setName(messages.getMessage("softkey.call"));
          softKey.setUrl("EditDial:" + callerId);
          softKeys.add(softKey);
        }
      }
    }
    // Forward
    if (message.getType() != 4 &&
        message.getType() != 6) {
      // Special case: network broadcast msgs should never be forwarded
      //
      if (message.isPrivate() == false && message.isBroadcastMsg() == false &&
          !(message.getType() == 3 &&
            message.getAttachment().isNetworkBctMsg())) {
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.forward"));
        softKey.setUrl("/voicemail/playvm.do?submitType=FORWARD");
        softKey.setPosition(8);
        softKeys.add(softKey);
      }
    }

    textPage.setSoftkeys(softKeys);
    return textPage;
  }

  /**
   * Draws the mid service playback screen
   *
   * @param    form        MediaForm
   * @param    request        HttpServletRequest
   * @return    the page as a Cisco IP phone object
   */
  private CiscoIPPhoneObject drawPageDuringPlayback(MediaForm form, HttpServletRequest request,
                                                    HttpServletResponse response) {
    CiscoIPPhoneText textPage = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey softKey = null;
    ArrayList softKeys = new ArrayList();

    VoiceMailMessage vvMsg = form.getMessage();
    String title = getTitle(vvMsg);
    String prompt = null;
    String text = null;

    if (form.getIsPaused()) {
      prompt = messages.getMessage("playvm.paused");
    }
    else {
      prompt = messages.getMessage("playvm.playing");
    }

    text = getEnvelopeInformation(vvMsg, messages);

    textPage.setTitle(title);
    textPage.setPrompt(prompt);
    textPage.setText(text);

    // Rewind
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.rewind"));
    softKey.setUrl("/voicemail/playvm.do?submitType=REWIND");
    softKey.setPosition(1);

    softKeys.add(softKey);

    // Pause and Continue Play
    softKey = new CiscoIPPhoneSoftKey();
    // Play and Pause post the same PAUSE request. Only the label changes with the paused state,
    // matching the prompt set above.
    if (form.getIsPaused()) {
      softKey.setName(messages.getMessage("softkey.play"));
    }
    else {
      softKey.setName(messages.getMessage("softkey.pause"));
    }
    softKey.setUrl("/voicemail/playvm.do?submitType=PAUSE");
    softKey.setPosition(2);

    softKeys.add(softKey);

    // FFWD
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.ffwd"));
    softKey.setUrl("/voicemail/playvm.do?submitType=FFWD");
    softKey.setPosition(3);
    softKeys.add(softKey);

    // End
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.end"));
    softKey.setUrl("/voicemail/playvm.do?submitType=END");
    softKey.setPosition(4);
    softKeys.add(softKey);

    textPage.setSoftkeys(softKeys);
    return textPage;
  }

  /**
   * Draws the feedback screen
   *
   * @param    form        MediaForm
   * @param    request        HttpServletRequest
   * @return    the page as a Cisco IP phone object
   */
  private CiscoIPPhoneObject drawPageFeedback(MediaForm form, HttpServletRequest request) {
    CiscoIPPhoneText textPage = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey softKey = null;
    ArrayList softKeys = new ArrayList();

    form.getMessage();
    String title = feedbacktitle;
    String prompt = "";
    String text = feedbacktext;

    textPage.setTitle(title);
    textPage.setPrompt(prompt);
    textPage.setText(text);

    // Keys 1 and 2 are added only when a name was set. A URL without a name is ignored.
    if (feedbacksoftkey1 != null) {
      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(feedbacksoftkey1);
      softKey.setUrl(feedbacksoftkey1url);
      softKey.setPosition(1);
      softKeys.add(softKey);
    }

    if (feedbacksoftkey2 != null) {
      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(feedbacksoftkey2);
      softKey.setUrl(feedbacksoftkey2url);
      softKey.setPosition(2);
      softKeys.add(softKey);
    }

    // Always added, even when setFeedback was never called and the name and URL are null.
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(feedbacksoftkey3);
    softKey.setUrl(feedbacksoftkey3url);
    softKey.setPosition(3);
    softKeys.add(softKey);

    // Add the softkeys to the page.
    textPage.setSoftkeys(softKeys);
    return textPage;
  }

  /**
   * Draws the reply options menu for voice reply and, where the caller
   * number allows it, live reply.
   *
   * @param    form        MediaForm
   * @param    request      HttpServletRequest
   * @return    the page as a Cisco IP phone object
   */
  public CiscoIPPhoneObject drawPageReplyMenu(MediaForm form, HttpServletRequest request,
                                              HttpServletResponse response) {
    CiscoIPPhoneMenu replyMenu = new CiscoIPPhoneMenu();
    CiscoIPPhoneMenuItem menuItem = null;
    ArrayList menuItems = new ArrayList();
    CiscoIPPhoneSoftKey softKey = null;
    ArrayList softKeys = new ArrayList();

    VoiceMailMessage vvMsg = form.getMessage();
    String callerId = "";
    int callerIdErrorCode = -1;

    try {
      callerId = vvMsg.getMessage().getCallingNumber();
    }
    catch (VMOutcallException oce) {
      callerIdErrorCode = oce.getErrorCode();
    }

    String title = messages.getMessage("playvm.reply.menu");
    String prompt = "";
    replyMenu.setTitle(title);
    replyMenu.setPrompt(prompt);

    // Reply by voice menu
    menuItem = new CiscoIPPhoneMenuItem();
    menuItem.setName(messages.getMessage("playvm.reply.voice"));
    menuItem.setUrl("/voicemail/playvm.do?submitType=REPLY");
    menuItems.add(menuItem);

    // Reply-via-dial menu
    menuItem = new CiscoIPPhoneMenuItem();
    // A known number gives a live reply item that dials it. Codes 1 and 4 give an item with an
    // empty URL that only shows why no number is available. Codes 2, 3, any other code, and an
    // empty number without an error add nothing.
    if (callerId.length() > 0) {
      menuItem.setName(messages.getMessage("playvm.reply.live", callerId));
      menuItem.setUrl("EditDial:" + callerId);
      menuItems.add(menuItem);
    }
    else if (callerIdErrorCode == 3 || callerIdErrorCode == 2) {
      // no reply-via-dial item for these error codes
    }
    else if (callerIdErrorCode == 1) {
      menuItem.setName(messages.getMessage("playvm.reply.nonumber"));
      menuItem.setUrl("");
      menuItems.add(menuItem);
    }
    else if (callerIdErrorCode == 4) {
      menuItem.setName(messages.getMessage("playvm.reply.restricted"));
      menuItem.setUrl("");
      menuItems.add(menuItem);
    }

    // Add the menu items to the menu
    replyMenu.setMenuItems(menuItems);

    // Create and add the softkeys
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.select"));
    softKey.setUrl("SoftKey:Select");
    softKey.setPosition(1);
    softKeys.add(softKey);

    // Back posts END and takes position 3, leaving position 2 empty. The options menu uses the
    // same layout.
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.back"));
    softKey.setUrl("/voicemail/playvm.do?submitType=END");
    softKey.setPosition(3);
    softKeys.add(softKey);

    // Add the softkeys to the page.
    replyMenu.setSoftkeys(softKeys);
    return replyMenu;
  }

  /**
   * Draws the fax options menu for system fax delivery, manual number input
   * and skipping to the previous message. This is the target of the options
   * softkey shown in the pre playback screen for messages with a fax attachment.
   *
   * @param    form          MediaForm
   * @param    request        HttpServletRequest
   * @return    the page as a Cisco IP phone object
   */
  public CiscoIPPhoneObject drawPageOptionsMenu(MediaForm form, HttpServletRequest request,
                                                HttpServletResponse response) {
    CiscoIPPhoneMenu optionsMenu = new CiscoIPPhoneMenu();
    CiscoIPPhoneMenuItem menuItem = null;
    ArrayList menuItems = new ArrayList();
    CiscoIPPhoneSoftKey softKey = null;
    ArrayList softKeys = new ArrayList();

    form.getMessage();

    String title = messages.getMessage("playvm.msg.options");
    String prompt = "";
    optionsMenu.setTitle(title);
    optionsMenu.setPrompt(prompt);

    // The system fax item depends only on the form flag, while manual number entry is always
    // listed.
    if (form.getShowSystemFaxOption()) {
      // System fax printer menu option
      menuItem = new CiscoIPPhoneMenuItem();
      menuItem.setName(messages.getMessage("playvm.fax.print.system"));
      menuItem.setUrl("/voicemail/playvm.do?submitType=PRINTFAXSYSTEM");
      menuItems.add(menuItem);
    }

    // Manual fax number entry menu option
    menuItem = new CiscoIPPhoneMenuItem();
    menuItem.setName(messages.getMessage("playvm.fax.print.number"));
    menuItem.setUrl("/voicemail/playvm.do?submitType=ENTERFAXNUMBER");
    menuItems.add(menuItem);


    // skip to previous menu item
    if (form.getSequenceNumber() > 0) {
      menuItem = new CiscoIPPhoneMenuItem();
      menuItem.setName(messages.getMessage("playvm.goto.previous"));
      menuItem.setUrl("/voicemail/playvm.do?submitType=SKIPPREV");
      menuItems.add(menuItem);
    }

    // Add the menu items to the menu
    optionsMenu.setMenuItems(menuItems);

    // Create and add the softkeys
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.select"));
    softKey.setUrl("SoftKey:Select");
    softKey.setPosition(1);
    softKeys.add(softKey);

    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.back"));
    softKey.setUrl("/voicemail/playvm.do?submitType=END");
    softKey.setPosition(3);
    softKeys.add(softKey);

    // Add the softkeys to the page.
    optionsMenu.setSoftkeys(softKeys);
    return optionsMenu;
  }

  /**
   * Draws the get fax number page for fax number entry.
   *
   * @param    form          MediaForm
   * @param    request        HttpServletRequest
   * @return    the page as a Cisco IP phone object
   */
  public CiscoIPPhoneObject drawPageGetFaxNumber(MediaForm form, HttpServletRequest request,
                                                 HttpServletResponse response) {
    CiscoIPPhoneInput inputPage = new CiscoIPPhoneInput();
    CiscoIPPhoneSoftKey softKey = null;
    ArrayList softKeys = new ArrayList();
    CiscoIPPhoneInputItem inputItem = null;
    ArrayList inputItems = new ArrayList();

    String title = messages.getMessage("playvm.fax.print.number");
    String prompt = messages.getMessage("login.prompt");
    String url = "/voicemail/playvm.do?submitType=PRINTFAXNUMBER";
    inputPage.setTitle(title);
    inputPage.setPrompt(prompt);
    inputPage.setUrl(url);

    // Create and add the parameters (in this case, only one)
    inputItem = new CiscoIPPhoneInputItem();
    inputItem.setDisplayName(messages.getMessage("softkey.number"));
    inputItem.setQueryStringParam("faxNumber");
    inputItem.setDefaultValue(form.getFaxNumber());
    inputItem.setInputFlags("N");

    inputItems.add(inputItem);

    // Add the input items to the page
    inputPage.setInputItems(inputItems);

    // Create and add the softkeys
    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.submit"));
    softKey.setUrl("SoftKey:Submit");
    softKey.setPosition(1);
    softKeys.add(softKey);

    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.backspace"));
    softKey.setUrl("SoftKey:&lt;&lt;");
    softKey.setPosition(2);
    softKeys.add(softKey);

    softKey = new CiscoIPPhoneSoftKey();
    softKey.setName(messages.getMessage("softkey.cancel"));
    // Cancel goes back to the fax options menu instead of ending playback.
    softKey.setUrl("/voicemail/playvm.do?submitType=OPTIONSMENU");
    softKey.setPosition(3);
    softKeys.add(softKey);

    // Add the softkeys to the page.
    inputPage.setSoftkeys(softKeys);
    return inputPage;
  }
}
