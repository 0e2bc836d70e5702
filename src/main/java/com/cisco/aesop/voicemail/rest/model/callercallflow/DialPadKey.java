package com.cisco.aesop.voicemail.rest.model.callercallflow;

import javax.xml.bind.annotation.XmlType;

/**
 * The dial pad keys; getKey() is the key's character as the caller call flow stores it.
 */
@XmlType(namespace = "http://callercallflow.model.rest.voicemail.platform.example")
public enum DialPadKey {
    ZERO('0'), ONE('1'), TWO('2'), THREE('3'), FOUR('4'), FIVE('5'), SIX('6'), SEVEN('7'), EIGHT('8'), NINE('9'),
    POUND('#'), STAR('*');

    private final char key;

    DialPadKey(char key) {
        this.key = key;
    }

    public char getKey() {
        return key;
    }
}
