// Stands in for FastBle's BleManager (com.clj.fastble, which no registry serves): the members this app
// calls, doing the work over android.bluetooth. Scan without filters; connect by MAC, with services
// discovered before success is reported, retries and a time limit as configured; notifications switched
// on through the 0x2902 descriptor and handed over as they come; writes cut into packets of the
// configured size, each sent after the device acknowledged the one before. One GATT operation runs at a
// time per device, each with the operate timeout. Every callback runs on the main thread.
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BleManager {

    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The scan always lasts this fixed 10 s; FastBle's own default is also 10 s, but there it can
     * be changed through the scan rule passed to initScanRule.
     */
    private static final long SCAN_TIME = 10000;

    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    private Application context;
    private BluetoothAdapter adapter;
    private Handler main;
    private boolean log;
    private int splitWriteNum = 20;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    /** Connections by MAC, connecting or connected, in the order they were asked for. */
    private final Map<String, Link> links = new LinkedHashMap<>();

    private BleScanCallback scanCallback;
    private ScanCallback scanner;
    private final List<BleDevice> scanned = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        main = new Handler(Looper.getMainLooper());
        links.clear();
        scanCallback = null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(count, 0);
        reConnectInterval = Math.max(interval, 0);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public void setOperateTimeout(int timeout) {
        operateTimeout = timeout;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    // ------------------------------------------------------------------ scan

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner le = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (le == null || scanCallback != null) {
            main.post(() -> callback.onScanStarted(false));
            return;
        }
        scanned.clear();
        scanCallback = callback;
        // The scan is started without filters, so every device found is reported; FastBle instead
        // applies the service UUID, name and MAC filters of its configured scan rule.
        scanner = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                main.post(() -> found(callback, result));
            }
        };
        main.post(() -> callback.onScanStarted(true));
        le.startScan(scanner);
        main.postDelayed(scanTimeout, SCAN_TIME);
    }

    private void found(BleScanCallback callback, ScanResult result) {
        if (callback != scanCallback) {
            return;
        }
        for (BleDevice d : scanned) {
            if (d.getMac().equals(result.getDevice().getAddress())) {
                return;
            }
        }
        ScanRecord record = result.getScanRecord();
        BleDevice device = new BleDevice(result.getDevice(), record != null ? record.getDeviceName() : null, result.getRssi());
        log("found " + device.getMac() + " " + device.getName());
        scanned.add(device);
        callback.onScanning(device);
    }

    public void cancelScan() {
        BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        scanCallback = null;
        main.removeCallbacks(scanTimeout);
        BluetoothLeScanner le = adapter.getBluetoothLeScanner();
        if (le != null) {
            le.stopScan(scanner);
        }
        List<BleDevice> result = new ArrayList<>(scanned);
        main.post(() -> callback.onScanFinished(result));
    }

    // ------------------------------------------------------------------ connections

    /**
     * Connects to the device with this MAC. Asked again while that device is still connecting, the
     * attempt under way goes on and reports to the newer callback.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        Link known = links.get(mac);
        if (known != null) {
            known.callback = callback;
            if (known.connected) {
                main.post(() -> callback.onConnectSuccess(known.device, known.gatt, BluetoothGatt.GATT_SUCCESS));
            }
            return known.gatt;
        }
        BleDevice device = new BleDevice(adapter.getRemoteDevice(mac), null, 0);
        if (!isBlueEnable()) {
            main.post(() -> callback.onConnectFail(device, new BleException("Bluetooth not enable!")));
            return null;
        }
        Link link = new Link(device, callback);
        links.put(mac, link);
        callback.onStartConnect();
        link.open();
        return link.gatt;
    }

    public void disconnect(BleDevice device) {
        Link link = links.get(device.getMac());
        if (link != null && link.connected) {
            link.activeDisconnect = true;
            link.gatt.disconnect();
        }
    }

    public boolean isConnected(String mac) {
        Link link = links.get(mac);
        return link != null && link.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.connected) {
                list.add(link.device);
            }
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Link link = links.get(device.getMac());
        return link != null && link.connected ? link.gatt : null;
    }

    // ------------------------------------------------------------------ notify and write

    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = connectedLink(device);
        BluetoothGattCharacteristic c = link != null ? link.characteristic(uuidService, uuidNotify) : null;
        if (c == null || (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
            main.post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify!")));
            return;
        }
        link.enqueue(new Op() {
            @Override
            boolean start() {
                BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                if (d == null || !link.gatt.setCharacteristicNotification(c, true)) {
                    return false;
                }
                link.notifies.put(c.getUuid(), callback);
                d.setValue((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return link.gatt.writeDescriptor(d);
            }

            @Override
            void done() {
                callback.onNotifySuccess();
            }

            @Override
            void fail(BleException e) {
                link.notifies.remove(c.getUuid());
                callback.onNotifyFailure(e);
            }
        });
    }

    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = connectedLink(device);
        BluetoothGattCharacteristic c = link != null ? link.characteristic(uuidService, uuidWrite) : null;
        String problem = data == null || data.length == 0 ? "the data to be written is empty"
                : c == null || (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0 ? "this characteristic not support write!"
                : null;
        if (problem != null) {
            main.post(() -> callback.onWriteFailure(new BleException(problem)));
            return;
        }
        int total = (data.length + splitWriteNum - 1) / splitWriteNum;
        Object job = new Object();
        for (int i = 0; i < total; i++) {
            byte[] packet = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
            int current = i + 1;
            link.enqueue(new Op() {
                @Override
                boolean start() {
                    c.setValue(packet);
                    return link.gatt.writeCharacteristic(c);
                }

                @Override
                void done() {
                    callback.onWriteSuccess(current, total, packet);
                }

                @Override
                void fail(BleException e) {
                    link.ops.removeIf(op -> op.job == job);
                    callback.onWriteFailure(e);
                }
            }, job);
        }
    }

    private Link connectedLink(BleDevice device) {
        Link link = device != null ? links.get(device.getMac()) : null;
        return link != null && link.connected ? link : null;
    }

    private void log(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }

    /** One GATT operation: started when it is its turn, ended by the device's answer or the timeout. */
    private abstract static class Op {
        Object job;

        abstract boolean start();

        abstract void done();

        abstract void fail(BleException e);
    }

    /** One device's connection: its GATT callback (answers are moved to the main thread) and its operations. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retries;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        Op op;
        final Runnable connectTimeout = () -> failConnect(new BleException("Timeout Exception Occurred!"));
        final Runnable retry = this::open;
        final Runnable opTimeout = () -> end(op, new BleException("Timeout Exception Occurred!"));

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            log("connect " + device.getMac());
            main.postDelayed(connectTimeout, connectOverTime);
            gatt = device.getDevice().connectGatt(context, false, this);
        }

        void failConnect(BleException e) {
            main.removeCallbacks(connectTimeout);
            BluetoothGatt old = gatt;
            gatt = null;
            if (old != null) {
                old.disconnect();
                old.close();
            }
            if (retries++ < reConnectCount) {
                main.postDelayed(retry, reConnectInterval);
            } else {
                links.remove(device.getMac());
                callback.onConnectFail(device, e);
            }
        }

        void dropped(BluetoothGatt g, int status) {
            connected = false;
            links.remove(device.getMac());
            gatt = null;
            ops.clear();
            op = null;
            main.removeCallbacks(opTimeout);
            g.close();
            log("disconnected " + device.getMac());
            callback.onDisConnected(activeDisconnect, device, g, status);
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service != null ? service.getCharacteristic(UUID.fromString(uuidCharacteristic)) : null;
        }

        void enqueue(Op o) {
            enqueue(o, null);
        }

        void enqueue(Op o, Object job) {
            o.job = job;
            ops.add(o);
            if (op == null) {
                next();
            }
        }

        void next() {
            Op o = ops.poll();
            op = o;
            if (o == null) {
                return;
            }
            main.postDelayed(opTimeout, operateTimeout);
            if (!o.start()) {
                main.post(() -> end(o, new BleException("gatt operation could not start")));
            }
        }

        /** Ends the running operation o, a success when e is null, then starts the next one. */
        void end(Op o, BleException e) {
            if (o == null || o != op) {
                return;
            }
            main.removeCallbacks(opTimeout);
            op = null;
            if (e == null) {
                o.done();
            } else {
                o.fail(e);
            }
            if (op == null) { // unless a write made from the callback runs already
                next();
            }
        }

        void ended(BluetoothGatt g, int status) {
            if (g == gatt) {
                end(op, status == BluetoothGatt.GATT_SUCCESS ? null : new BleException("Gatt Exception Occurred! status " + status));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) {
                        failConnect(new BleException("GATT discover services exception occurred!"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        dropped(g, status);
                    } else {
                        failConnect(new BleException("Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (g != gatt || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failConnect(new BleException("GATT discover services exception occurred!"));
                    return;
                }
                main.removeCallbacks(connectTimeout);
                connected = true;
                log("connected " + device.getMac());
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> ended(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> ended(g, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(c, value);
        }

        private void changed(BluetoothGattCharacteristic c, byte[] value) {
            if (value == null) {
                return;
            }
            byte[] data = value.clone();
            main.post(() -> {
                BleNotifyCallback cb = notifies.get(c.getUuid());
                if (cb != null) {
                    cb.onCharacteristicChanged(data);
                }
            });
        }
    }
}
