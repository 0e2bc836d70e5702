package com.cisco.aesop.voicemail;

/**
 * An int that can be changed in place while kept in a map.
 */
class MutableInt {
    int value;

    MutableInt(int value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
