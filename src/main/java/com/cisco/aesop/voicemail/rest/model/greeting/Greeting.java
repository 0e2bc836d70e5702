/*
 * Describes one greeting: its type, its status, whether the recording is system, user or none, an
 * enableUntil time and a UserRecording, all bound by JAXB to the greeting namespace. The fields
 * are independent and unchecked.
 */
package com.cisco.aesop.voicemail.rest.model.greeting;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://greeting.model.voicemail.rest.platform.example")
public class Greeting extends ManagedBaseElement {

    private GreetingType greetingType;
    private GreetingStatus greetingStatus;
    private RecordingType recordingType;
    /**
     * Kept separate from greetingStatus; nothing here requires it to be set for ENABLED_UNTIL or
     * clears it for other statuses.
     */
    private Calendar enableUntil;
    /**
     * May be set even when recordingType is SYSTEM or NONE; the class does not compare the two.
     */
    private UserRecording userRecording;

    public GreetingType getGreetingType() {
        return greetingType;
    }

    public void setGreetingType(GreetingType greetingType) {
        this.greetingType = greetingType;
    }

    public GreetingStatus getGreetingStatus() {
        return greetingStatus;
    }

    public void setGreetingStatus(GreetingStatus greetingStatus) {
        this.greetingStatus = greetingStatus;
    }

    public RecordingType getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(RecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public Calendar getEnableUntil() {
        return enableUntil;
    }

    public void setEnableUntil(Calendar enableUntil) {
        this.enableUntil = enableUntil;
    }

    public UserRecording getUserRecording() {
        return userRecording;
    }

    public void setUserRecording(UserRecording userRecording) {
        this.userRecording = userRecording;
    }

}
