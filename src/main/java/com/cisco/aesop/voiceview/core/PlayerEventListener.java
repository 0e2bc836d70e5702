/*
 * Callbacks that sound managers invoke when a stream plays, pauses or closes.
 */
package com.cisco.aesop.voiceview.core;

public interface PlayerEventListener
{
    void onPlayStream();
    
    void onPauseStream();
    
    void onCloseStream();
}
