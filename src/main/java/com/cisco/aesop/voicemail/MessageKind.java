package com.cisco.aesop.voicemail;

/**
 * A kind of message.  Can be one of OTHER, VOICE and FAX.
 */
public class MessageKind {
    // Kind of message. Rank is order in which these fields occur.
    /** Other message types */
    public static final MessageKind OTHER = new MessageKind(0, "OTHER");
    /** Message is a voice message */
    public static final MessageKind VOICE = new MessageKind(1, "VOICE");
    /** Message is a fax message */
    public static final MessageKind FAX = new MessageKind(2, "FAX");

    /** ID number of the kind of message. */
    private int id;

    /** Symbolic name of the kind of message. */
    private String name;

    /**
     * Private constructor used only to make enumerations.
     *
     * @param id numeric ID value of the message kind
     * @param name symbolic name of the message kind
     */
    private MessageKind(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the MessageKind of a given message <code>msg</code>.
     *
     * @param msg the message forming one or more parts
     * @return the MessageKind instance of msg
     */
    static MessageKind get(Message msg) {
        MessageKind kind = MessageKind.OTHER;
        while (msg != null) {
            int type = msg.getType();
            MessageKind msgKind = get(type);
            if (msgKind.betterThan(kind))
                // Assign preferred type
                kind = msgKind;
            if (isConclusive(type))
                // Don't look at other parts of message if
                // type of current part is conclusive
                break;
            msg = msg.getAttachment();
        }
        return kind;
    }

    /**
     * Get the MessageKind of a message <code>type</code>.
     *
     * @param type the message type
     * @return the message kind
     */
    static MessageKind get(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 9:
            case 10:
            case 50:
                return MessageKind.VOICE;
            case 7:
            case 8:
                return MessageKind.FAX;
        }
        return MessageKind.OTHER;
    }


    /**
     * Returns whether or not this type can be assumed to represent the
     * message, so that the rest of the constituent message parts need not
     * be examined.
     *
     * @param type the message type
     * @return true if the type is conclusive.
     */
    static boolean isConclusive(int type) {
        switch (type) {
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 50:
            case 52:
                return true;
        }
        return false;
    }

    /*
     * Returns true if this MessageKind instance represents a higher priority.
     *
     * @param kind the message kind
     * @return true if this MessageKind instance represents a higher priority.
     */
    public boolean betterThan(MessageKind kind) {
        return (this.id > kind.id);
    }

    /**
     * Returns the Numeric ID of the MessageKind instance.
     *
     * @return the Numeric ID of the MessageKind instance.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the symbolic name of the MessageKind instance.
     *
     * @return the symbolic name of the MessageKind instance.
     */
    public String toString() { 
        return name; 
    }
}
