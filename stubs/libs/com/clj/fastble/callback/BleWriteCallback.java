// Stands in for FastBle's BleWriteCallback (com.clj.fastble.callback): the course of one write, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** Once per packet the device acknowledged: packet number current (from 1) of total, and its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    /** The write could not be made or a packet failed; the packets after it are not sent. */
    public abstract void onWriteFailure(BleException exception);
}
