/*
 * Callback for text messages tagged with a sender, and for integer status changes.
 */
package com.app.icrushiflushapp.socket;

public interface DataCallBack {
    void onData(String from, String message);

    void onStatusChange(int status);
}
