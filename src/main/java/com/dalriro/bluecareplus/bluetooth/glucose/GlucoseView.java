/*
 * Events the glucose progress screen receives about device discovery, adapter state, connection
 * state and user choices.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

public interface GlucoseView {
    void onFound();
    void onError(String message, int errorCode);
    void onEnabledChanged(boolean enable);
    void onCancel();
    void onSkip();
    void onDisconnected();
    void onConnected();
    void onPaused();
    void onResumed();
}
