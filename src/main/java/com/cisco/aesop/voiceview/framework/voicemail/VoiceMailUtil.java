/*
 * Builds the localized text that the voice mail web pages show: envelope blocks for ordinary,
 * broadcast and receipt messages, one-line labels for directory entities, delivery-failure
 * reasons, message times and the home page title. Every string comes from message keys looked up
 * in the VVMessageResources passed in, and names with numbers are laid out by
 * VVUtil.organizeNameAndNumber. The envelope builders call the smaller helpers here
 * (getDisplayForMessageTime, getNDRText, getReceiptRecipientText), so changing a helper changes
 * every block built on it. All methods are static and the class holds no mutable state; a session
 * URL builder and a networking check sit alongside.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMSysdbTimeZone;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.core.VoiceMailUser;
import com.cisco.aesop.voiceview.framework.VVMessageResources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class VoiceMailUtil {
    /**
     * Sort keys occupy 1 to 4 and list types 10 to 14, so the two ranges never overlap and a value
     * from one family cannot be mistaken for the other.
     */
    public static final int SORT_READ = 1;
    public static final int SORT_DATE = 2;
    public static final int SORT_NAME = 3;
    public static final int SORT_NUM = 4;
    public static final int LISTTYPE_ALL = 10;
    public static final int LISTTYPE_URGENT = 11;
    public static final int LISTTYPE_NEW = 12;
    public static final int LISTTYPE_SAVED = 13;
    public static final int LISTTYPE_DELETED = 14;

    public static String constructFullURL(HttpServletRequest request, String path, String query) {
        String url = request.getScheme() + "://" + request.getServerName();
        // The port is left out only for the default pairs, http on 80 and https on 443; http on
        // 443 or any other port keeps the explicit ":port".
        if (!(request.getServerPort() == 80 && "http".equals(request.getScheme())) && !(request.getServerPort() == 443 && "https".equals(request.getScheme()))) {
            url = url + ":" + request.getServerPort();
        }

        url += request.getContextPath();
        // The session id goes before the query because it is a path parameter. getSession()
        // creates a session if the request has none, so the URL always carries an id.
        url = url + path + ";jsessionid=" + request.getSession().getId();
        if (query != null) {
            url = url + "?" + query;
        }

        return url;
    }

    public VoiceMailUtil() {
    }

    /**
     * Appends lines to the caller's buffer in a fixed order: an optional fax notice, sender lines
     * that depend on the user type, the sent time, an optional received time and an optional
     * length. Every line it adds ends with a newline.
     */
    public static void appendCommonEnvelopeInformation(StringBuffer buffer, VVMessageResources resources, VoiceMailMessage voiceMailMessage) {
        VoiceMailUser user = voiceMailMessage.getUser();
        Message message = voiceMailMessage.getMessage();
        if (message.hasFaxAttachment()) {
            buffer.append(resources.getMessage("playvm.fax.message") + "\n");
        }

        String locationText;
        // For user type 128 no name line is written: the location line, if any, comes first, then
        // an extension line. Type 2 writes the name line first and the location after it. Every
        // other type gets only the name line.
        if (user.getType() == 128) {
            locationText = null;
            String candidate;
            // Location text prefers the name, then the abbreviation, each followed by the number
            // in parentheses, and falls back to the bare number. If all three are null or empty,
            // no location line is written.
            if ((candidate = user.getLocationName()) != null && candidate.length() > 0) {
                locationText = user.getLocationName() + " (" + user.getLocationNumber() + ")";
            } else if ((candidate = user.getLocationAbbr()) != null && candidate.length() > 0) {
                locationText = user.getLocationAbbr() + " (" + user.getLocationNumber() + ")";
            } else if ((candidate = user.getLocationNumber()) != null && candidate.length() > 0) {
                locationText = user.getLocationNumber();
            }

            if (locationText != null && locationText.length() > 0) {
                buffer.append(resources.getMessage("listvm.loc.colon") + " " + locationText + "\n");
            }

            buffer.append(resources.getMessage("listvm.extn.colon") + " " + user.getExtension() + "\n");
        } else if (user.getType() == 2) {
            locationText = null;
            String candidate;
            if ((candidate = user.getLocationName()) != null && candidate.length() > 0) {
                locationText = user.getLocationName() + " (" + user.getLocationNumber() + ")";
            } else if ((candidate = user.getLocationAbbr()) != null && candidate.length() > 0) {
                locationText = user.getLocationAbbr() + " (" + user.getLocationNumber() + ")";
            } else if ((candidate = user.getLocationNumber()) != null && candidate.length() > 0) {
                locationText = user.getLocationNumber();
            }

            buffer.append(VVUtil.organizeNameAndNumber(user.getFirstname(), user.getLastname(), user.getExtension(), 52) + "\n");
            if (locationText != null && locationText.length() > 0) {
                buffer.append(resources.getMessage("listvm.loc.colon") + " " + locationText + "\n");
            }
        } else {
            buffer.append(VVUtil.organizeNameAndNumber(user.getFirstname(), user.getLastname(), user.getExtension(), 52) + "\n");
        }

        buffer.append(resources.getMessage("playvm.sent") + " " + voiceMailMessage.getMsgTimeDisplay() + "\n");
        // The received time is added only when isTimeDiff(30) reports that the send and receive
        // times differ. It is always formatted in the calendar's default zone (useSystemTimeZone
        // false).
        if (message.isTimeDiff(30)) {
            buffer.append(resources.getMessage("playvm.rcvd") + " " + getDisplayForMessageTime(message.getReceiveTime(), false, resources) + "\n");
        }

        // The length line is written only when the message has at least one valid audio part, so a
        // message without audio, such as a fax-only one, gets no length. The first two parts from
        // breakSeconds fill the two placeholders of the length message.
        if (message.getValidAudioOids().length > 0) {
            String[] lengthParts = VVUtil.breakSeconds(message.getLength());
            buffer.append(resources.getMessage("playvm.length", lengthParts[0], lengthParts[1]));
            buffer.append("\n");
        }

    }

    /**
     * Returns a display label chosen by the entity's type code and casts the entity to the
     * matching class, so a type code that does not match the object's class fails with a
     * ClassCastException. Type codes not listed leave the result as the empty string. Labels are
     * looked up before the switch even when the case does not use them.
     */
    public static String getDisplayForAesopEntity(AesopEntity entity, VVMessageResources resources) throws AesopEntityException {
        String display = "";
        String gdmPrefix = resources.getMessage("searchbn.res.gdm") + " ";
        String extnLabel = resources.getMessage("searchbn.res.extn");
        String publicListPrefix = resources.getMessage("searchbn.res.publist") + " ";
        String privateListPrefix = resources.getMessage("searchbn.res.prilist") + " ";
        String locationListPrefix = resources.getMessage("searchbn.res.loclist") + " ";
        String externalLabel = resources.getMessage("searchbn.res.external");
        switch(entity.getType()) {
            case 1:
                LocalUser localUser = (LocalUser)entity;
                display = VVUtil.organizeNameAndNumber(localUser.getGivenName(), localUser.getSurName(), localUser.getPrimaryExtension());
                break;
            case 2:
            case 4:
                RemoteUser remoteUser = (RemoteUser)entity;
                // Remote users show a resolved location line above their name and extension. The
                // lookup in getLocationDisplay can add a description or abbreviation.
                display = getLocationDisplay(remoteUser.getLocationId(), resources) + "\n" + VVUtil.organizeNameAndNumber(remoteUser.getGivenName(), remoteUser.getSurName(), remoteUser.getPrimaryExtension());
                break;
            case 16:
                AesopPublicList publicList = (AesopPublicList)entity;
                display = publicListPrefix + publicList.getPrimaryExtension() + "\n" + VVUtil.organizeNameAndNumber((String)null, publicList.getCommonName(), (String)null);
                break;
            case 32:
                AesopPrivateList privateList = (AesopPrivateList)entity;
                display = privateListPrefix + privateList.getPrimaryExtension() + "\n" + VVUtil.organizeNameAndNumber((String)null, privateList.getCommonName(), (String)null);
                break;
            case 64:
                AesopGDM gdm = (AesopGDM)entity;
                display = gdmPrefix + gdm.getPrimaryExtension() + "\n" + VVUtil.organizeNameAndNumber((String)null, gdm.getCommonName(), (String)null);
                break;
            case 128:
                AesopBlindAddress blindAddress = (AesopBlindAddress)entity;
                String blindLocationId = blindAddress.getLocationId();
                // A blind address with a location shows the resolved location plus an extension
                // label; with a null or empty location id it becomes a single blind-address line
                // with no newline.
                if (blindLocationId != null && blindLocationId.length() != 0) {
                    display = getLocationDisplay(blindAddress.getLocationId(), resources) + "\n" + VVUtil.organizeNameAndNumber((String)null, extnLabel + " " + blindAddress.getPrimaryExtension(), (String)null);
                } else {
                    display = resources.getMessage("searchbr.res.blind") + " " + blindAddress.getPrimaryExtension();
                }
                break;
            case 256:
            case 4096:
            case 8192:
                AesopRemoteLocation location = (AesopRemoteLocation)entity;
                // Locations prefer the description, then the abbreviation, each paired with the
                // id, and otherwise show the id alone. getDescription and getAbbreviation are
                // dereferenced directly, so these cases require non-null values.
                if (location.getDescription().length() > 0) {
                    display = VVUtil.organizeNameAndNumber((String)null, location.getDescription(), location.getId());
                } else if (location.getAbbreviation().length() > 0) {
                    display = VVUtil.organizeNameAndNumber((String)null, location.getAbbreviation(), location.getId());
                } else {
                    display = VVUtil.organizeNameAndNumber((String)null, location.getId(), (String)null);
                }
                break;
            case 1024:
                ExternalUser externalUser = (ExternalUser)entity;
                // This is the only case whose result ends with a trailing newline.
                display = externalLabel + " " + externalUser.getPrimaryExtension() + "\n";
                break;
            case 2048:
                RemoteUser tempUser = (RemoteUser)entity;
                // A location id of "sdl" marks a system list and shows only the list label and
                // extension. Other ids use getTempLocationDisplay, which shows the raw id without
                // resolving it.
                if ("sdl".equals(tempUser.getLocationId())) {
                    display = resources.getMessage("searchbr.res.syslist") + " " + tempUser.getPrimaryExtension();
                } else {
                    String tempLocationText = getTempLocationDisplay(tempUser.getLocationId(), resources) + "\n";
                    String nameAndNumber;
                    // When given and surname together form the empty string, the extension label
                    // and number stand in for the missing name.
                    if ("".equals(tempUser.getGivenName() + tempUser.getSurName())) {
                        nameAndNumber = VVUtil.organizeNameAndNumber((String)null, extnLabel + " " + tempUser.getPrimaryExtension(), (String)null);
                        display = tempLocationText + nameAndNumber;
                    } else {
                        nameAndNumber = VVUtil.organizeNameAndNumber(tempUser.getGivenName(), tempUser.getSurName(), tempUser.getPrimaryExtension());
                        display = tempLocationText + nameAndNumber;
                    }
                }
                break;
            case 16384:
                AesopRemoteLocation remoteLocation = (AesopRemoteLocation)entity;
                display = VVUtil.organizeNameAndNumber((String)null, remoteLocation.getId(), (String)null);
        }

        return display;
    }

    /**
     * Formats the location label and raw id without resolving the id, so it can neither fail nor
     * add a description.
     */
    private static String getTempLocationDisplay(String locationId, VVMessageResources resources) {
        String locationLabel = resources.getMessage("searchbn.res.loc");
        return VVUtil.organizeNameAndNumber((String)null, locationLabel + " " + locationId, (String)null);
    }

    /**
     * Resolves the id through AesopLocationHelper and prefers the description, then the
     * abbreviation, each shown with the id as the number; otherwise it shows only the label and
     * id. Example: a location with an empty description and abbreviation "HQ" gives the label and
     * "HQ" with the id as number.
     */
    private static String getLocationDisplay(String locationId, VVMessageResources resources) throws AesopEntityException {
        String locationLabel = resources.getMessage("searchbn.res.loc");
        Object display = null;
        AesopRemoteLocation location;
        String description = null;
        String abbreviation = null;
        // An unresolvable location falls back to showing the raw id
        try {
            // Any exception from the lookup is caught here, so an unknown id still yields a label
            // instead of failing the caller.
            location = AesopLocationHelper.getLocationById(locationId);
        } catch (Exception e) {
            location = null;
        }

        if (location != null) {
            description = location.getDescription();
            abbreviation = location.getAbbreviation();
        }

        if (description != null && description.length() != 0) {
            display = VVUtil.organizeNameAndNumber((String)null, locationLabel + " " + description, locationId);
        } else if (abbreviation != null && abbreviation.length() != 0) {
            display = VVUtil.organizeNameAndNumber((String)null, locationLabel + " " + abbreviation, locationId);
        } else {
            display = VVUtil.organizeNameAndNumber((String)null, locationLabel + " " + locationId, (String)null);
        }

        return (String)display;
    }

    /**
     * Picks the recipient text by priority: location and extension text, then the user id, then
     * the unknown-caller label with the phone number, and finally the unknown-recipient label.
     */
    public static String getReceiptRecipientText(Message message, VMAddress address, String userId, VVMessageResources resources) {
        String extn = address.getExtn();
        String location = address.getLocation();
        String phoneNumber = address.getPhoneno();
        String rawAddress = address.getAddress();
        String text = "";
        // Because && binds tighter than ||, this reads as (type 3 with a network broadcast
        // attachment) or type 6. In either case a raw address without "@" replaces the location.
        // Example: raw address "branch1" becomes the location, while "a@b" leaves it unchanged.
        if (message.getType() == 3 && message.getAttachment().isNetworkBctMsg() || message.getType() == 6) {
            if (rawAddress.indexOf("@") == -1) {
                location = rawAddress;
            }
        }

        // A location of "umg" is treated as if there were none and produces no location text.
        if (location != null && location.length() > 0 && !"umg".equals(location)) {
            text = resources.getMessage("listvm.loc.colon") + " " + location + " ";
        }

        // With a location and an extension the result is "location label, location, space,
        // extension label, extension". With only an extension it is just the extension part.
        if (extn != null && extn.length() > 0) {
            text = text + resources.getMessage("listvm.extn.colon") + " " + extn;
        }

        if (text.length() > 0) {
            return text;
        } else if (userId != null) {
            return userId;
        } else if (phoneNumber != null && phoneNumber.length() > 0) {
            String unknownCaller = resources.getMessage("listvm.unknowncaller");
            // Only show the number when it is not an e-mail style address
            if (phoneNumber.indexOf(64) == -1) {
                unknownCaller = unknownCaller + " (" + phoneNumber + ")";
            }

            return unknownCaller;
        } else {
            return resources.getMessage("playvm.ndr.unknown.rcpt");
        }
    }

    /**
     * Code 101 maps to the mailbox-disabled text here, unlike getNDRText, where the same code
     * means the remote side did not accept the message. All other codes are passed through to
     * getNDRText.
     */
    public static String getMessageDeliveryFailText(int reason, VVMessageResources resources) {
        return reason == 101 ? resources.getMessage("playvm.ndr.mbxdisabled") : getNDRText(reason, resources);
    }

    /**
     * Maps a non-delivery reason code to its localized text. Any code not listed, including 103
     * and 105, gets the generic delivery-error text.
     */
    public static String getNDRText(int reason, VVMessageResources resources) {
        String text = "";
        switch(reason) {
            case 100:
                text = resources.getMessage("playvm.ndr.mbxfull");
                break;
            case 101:
                text = resources.getMessage("playvm.ndr.remote.didntaccept");
                break;
            case 102:
                text = resources.getMessage("playvm.ndr.mbxnotexist");
                break;
            case 104:
                text = resources.getMessage("playvm.ndr.no.host.answer");
                break;
            case 106:
                text = resources.getMessage("playvm.ndr.no.list.members");
                break;
            case 107:
                text = resources.getMessage("playvm.ndr.net.disabled");
                break;
            case 112:
                text = resources.getMessage("playvm.ndr.restrictionerror");
                break;
            case 113:
                text = resources.getMessage("playvm.ndr.extendedabsence");
                break;
            default:
                text = resources.getMessage("playvm.ndr.deliveryerror");
        }

        return text;
    }

    /**
     * Rebuilds a Calendar from the MessageTime fields and formats it. A "Today" or "Yesterday" day
     * value gets the localized word plus the time only; any other value gets a full date and time.
     */
    public static String getDisplayForMessageTime(MessageTime time, boolean useSystemTimeZone, VVMessageResources resources) {
        String display = "";
        Calendar calendar = (Calendar)Calendar.getInstance(VMSysdbTimeZone.getTimeZone(), resources.getLocale()).clone();
        String day = time.getDay();
        Object dateFormat = null;
        if (useSystemTimeZone) {
            calendar.setTimeZone(VMSysdbTimeZone.getTimeZone());
        }

        // Calendar months are zero-based, hence the minus one. The 12-hour value becomes 24-hour
        // by adding 12 when not AM; for example 3 PM gives hour 15.
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDayOfMonth(), time.getHour() + (time.isAM() ? 0 : 12), time.getMinutes());
        // The day strings are compared literally and case-sensitively, and a null day would throw
        // here.
        if (day.equals("Today")) {
            DateFormat todayFormat = getDateFormatObject(resources.getLocale(), true);
            display = display + resources.getMessage("listvm.today") + " ";
            dateFormat = todayFormat;
        } else if (day.equals("Yesterday")) {
            DateFormat yesterdayFormat = getDateFormatObject(resources.getLocale(), true);
            display = display + resources.getMessage("listvm.yesterday") + " ";
            dateFormat = yesterdayFormat;
        } else {
            dateFormat = getDateFormatObject(resources.getLocale(), false);
        }

        display = display + ((DateFormat)dateFormat).format(calendar.getTime());
        return display;
    }

    /**
     * Arabic, Korean and Chinese locales use fixed 24-hour patterns ("HH:mm", or "yyyy-MM-dd,
     * HH:mm" with a date). All other locales use the JDK's SHORT time style (3) or a MEDIUM date
     * with a SHORT time (2, 3). Only the language is checked, so every country variant of those
     * three languages takes the fixed patterns.
     */
    public static DateFormat getDateFormatObject(Locale locale, boolean timeOnly) {
        DateFormat format = null;
        // These locales use a fixed numeric pattern instead of the locale default
        if (!locale.getLanguage().equals("ar") && !locale.getLanguage().equals("ko") && !locale.getLanguage().equals("zh")) {
            if (timeOnly) {
                format = DateFormat.getTimeInstance(3, locale);
            } else {
                format = DateFormat.getDateTimeInstance(2, 3, locale);
            }
        } else if (timeOnly) {
            format = new SimpleDateFormat("HH:mm", locale);
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd, HH:mm", locale);
        }

        return format;
    }

    /**
     * Returns true only when a local location exists, is enabled and has a broadcast id other than
     * "". A lookup that throws AesopEntityException is reported as false.
     */
    public static boolean getNetworkingEnabled() {
        try {
            AesopRemoteLocation localLocation = AesopLocationHelper.getLocalLocation();
            if (localLocation != null && localLocation.isEnabled() && !localLocation.getVpimBroadcastId().equals("")) {
                return true;
            }
        } catch (AesopEntityException e) {
            return false;
        }

        return false;
    }

    /**
     * Unlike the other envelope builders, this one always adds the length line, whether or not the
     * message has valid audio.
     */
    public static String getBroadcastEnvelopeInformation(VoiceMailMessage voiceMailMessage, VVMessageResources resources) {
        Message message = voiceMailMessage.getMessage();
        String[] lengthParts = VVUtil.breakSeconds(message.getLength());
        return resources.getMessage("playvm.broadcast.msg") + "\n" + resources.getMessage("playvm.length", lengthParts[0], lengthParts[1]) + "\n";
    }

    /**
     * Builds a receipt envelope. A heading is chosen by message type: 4 and 6 get their own
     * receipt texts, 3 and 10 share the non-delivery text, 8 gets the fax non-delivery text, and
     * other types get no heading. The recipient, reason, sent time and length lines follow.
     */
    public static String getReceiptEnvelopeInformation(VoiceMailMessage voiceMailMessage, VVMessageResources resources) {
        StringBuffer buffer = new StringBuffer(150);
        Message message = voiceMailMessage.getMessage();
        VMAddress senderAddress = message.getSenderAddress();
        boolean unknownCaller = senderAddress.isUnknownCaller();
        VMUser sender = senderAddress.getUser();
        // A sender address without a user leaves senderId null, so getReceiptRecipientText falls
        // through to the phone number or unknown-recipient text.
        String senderId = sender == null ? null : sender.getUserId();
        if (message.getType() == 4) {
            buffer.append(resources.getMessage("playvm.ddr.text") + "\n");
        } else if (message.getType() == 6) {
            buffer.append(resources.getMessage("playvm.bddr.text") + "\n");
        } else if (message.getType() != 3 && message.getType() != 10) {
            if (message.getType() == 8) {
                buffer.append(resources.getMessage("playvm.ndr.fax.text") + "\n");
            }
        } else {
            buffer.append(resources.getMessage("playvm.ndr.text") + "\n");
        }

        // A received-time line is added only for types 4 and 6, before the recipient line.
        if (message.getType() == 4 || message.getType() == 6) {
            buffer.append(resources.getMessage("playvm.rcvd") + " " + getDisplayForMessageTime(message.getReceiveTime(), false, resources) + "\n");
        }

        // The recipient line is built from the message's sender address, so it names the party the
        // receipt reports on.
        String recipientText = getReceiptRecipientText(message, senderAddress, senderId, resources);
        buffer.append(resources.getMessage("listvm.to.colon") + " " + recipientText + "\n");
        // A reason line appears only for type 3 and only when the address is not an unknown
        // caller. Type 10, although it shares the type 3 heading, never shows a reason.
        if (!unknownCaller && message.getType() == 3) {
            buffer.append(resources.getMessage("playvm.ndr.reason") + " " + getNDRText(message.getNdrReason(), resources) + "\n");
        }

        // For a non-delivery message the sent time reuses the message's precomputed display;
        // otherwise it is formatted from the message time.
        if (voiceMailMessage.isNDR()) {
            buffer.append(resources.getMessage("playvm.sent") + " " + voiceMailMessage.getMsgTimeDisplay() + "\n");
        } else {
            buffer.append(resources.getMessage("playvm.sent") + " " + getDisplayForMessageTime(message.getMessageTime(), false, resources) + "\n");
        }

        if (message.getValidAudioOids().length > 0) {
            String[] lengthParts = VVUtil.breakSeconds(message.getLength());
            buffer.append(resources.getMessage("playvm.length", lengthParts[0], lengthParts[1]));
            buffer.append("\n");
        }

        return buffer.toString();
    }

    /**
     * Mailbox type 0 shows the localized personal-mailbox label with the extension. Any other type
     * shows the prefix and the mailbox name.
     */
    public static String getHomePageTitle(int mailboxType, String mailboxName, String extension, VVMessageResources resources) {
        String title;
        if (mailboxType == 0) {
            title = VVUtil.organizeNameAndNumber((String)null, resources.getMessage("home.personalmbx"), extension, 31);
        } else {
            title = resources.getMessage("home.gdm.prefix") + " ";
            // The last argument shrinks by the prefix length so the prefix and the rest share the
            // same total of 31. Example: a prefix that is 6 characters long with its space leaves
            // 25.
            title = title + VVUtil.organizeNameAndNumber((String)null, mailboxName, extension, 31 - title.length());
        }

        return title;
    }
}
