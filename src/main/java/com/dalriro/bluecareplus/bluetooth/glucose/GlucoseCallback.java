/*
 * Listener events for a glucose record transfer, from request start through count, each record,
 * and the final outcome.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

public interface GlucoseCallback extends GlucoseView {
    public void onRequestStart();
    public  void onRecordCount(int recordCount);
    public void onRecordReceived(int recordCount);
    public void onTransferComplete();
    public void onTransferCancelled();
    public void onUnknownResponse();
    public void onRecordsDeleted();
}
