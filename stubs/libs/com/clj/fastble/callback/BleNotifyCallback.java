// Stands in for FastBle's BleNotifyCallback (com.clj.fastble.callback): notifications of one characteristic, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    /** The device accepted the client configuration (0x2902) write: notifications are on. */
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** One notification's bytes, as the device sent them. */
    public abstract void onCharacteristicChanged(byte[] data);
}
