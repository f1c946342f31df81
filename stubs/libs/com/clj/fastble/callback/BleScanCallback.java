// Stands in for FastBle's BleScanCallback (com.clj.fastble.callback): the course of one scan, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /** false when no scan could start (Bluetooth off, or a scan already running). */
    public abstract void onScanStarted(boolean success);

    /** Once for each device found, in the order found. */
    public abstract void onScanning(BleDevice bleDevice);

    /** When the scan times out or is cancelled, with every device it found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
