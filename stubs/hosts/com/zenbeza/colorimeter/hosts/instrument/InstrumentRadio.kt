// Stand-in for the colorimeter's radio link: attaches InstrumentStandIn to the Robolectric phone's Bluetooth.
package com.zenbeza.colorimeter.hosts.instrument

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The instrument stand-in's radio: puts InstrumentStandIn in range of the Robolectric phone through the
 * shadow hooks of Robolectric 4.18.1, which links no client BluetoothGatt to a peripheral by itself.
 * A scan result with the instrument's name and service fff0; on connectGatt to its MAC, the GATT table
 * (service fff0, notify fff1 with its 0x2902 descriptor, write fff2) and the link reported up; a bridge
 * around the app's BluetoothGattCallback that hands each write on fff2 to the instrument and sees the
 * notifications switched on. The instrument's frames go back as notifications of at most 20 bytes, each
 * frame starting a new one, posted to the main looper.
 */
@Suppress("DEPRECATION")
internal class InstrumentRadio(private val instrument: InstrumentStandIn) {

    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val adapter = manager.adapter
    private val main = Handler(Looper.getMainLooper())
    private val device: BluetoothDevice = adapter.getRemoteDevice(instrument.mac)
    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val notifyChar = BluetoothGattCharacteristic(
        NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private val writeChar = BluetoothGattCharacteristic(
        WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notifying = false

    fun attach() {
        instrument.radio = this
        notifyChar.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notifyChar)
        service.addCharacteristic(writeChar)
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(instrument.name)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(device).setGattConnectionInterceptor { connected(it) }
        val name = instrument.name.toByteArray()
        val advertising = byteArrayOf(2, 1, 6, 3, 3, 0xF0.toByte(), 0xFF.toByte(), (name.size + 1).toByte(), 9) + name
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertising), -55, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result) // seen by scans started from now on
        scanner.activeScans.forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The remote side drops the link. */
    fun drop() {
        val g = gatt ?: return
        main.post {
            notifying = false
            shadowOf(g).notifyDisconnection(instrument.mac)
        }
    }

    private fun connected(g: BluetoothGatt) {
        val shadow = shadowOf(g)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyChar)
        val callback = shadow.gattCallback
        shadow.setGattCallback(Bridge(callback))
        gatt = g
        app = callback
        notifying = false
        main.post { shadow.notifyConnection(instrument.mac) } // a phone reports the link after connectGatt returns
    }

    private fun send(frames: List<ByteArray>) {
        for (f in frames) for (i in f.indices step 20) {
            val part = f.copyOfRange(i, minOf(i + 20, f.size))
            main.post { deliver(part) }
        }
    }

    private fun deliver(part: ByteArray) {
        val g = gatt ?: return
        if (!notifying) return
        notifyChar.value = part
        app?.onCharacteristicChanged(g, notifyChar, part)
    }

    private inner class Bridge(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) notifying = false
            app.onConnectionStateChange(g, status, newState)
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            app.onDescriptorWrite(g, d, status)
            if (d.uuid == CLIENT_CONFIG && d.characteristic.uuid == NOTIFY) {
                notifying = d.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true
                if (notifying) send(listOf(instrument.hello()))
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val bytes = c.value.copyOf()
            val refused = c.uuid == WRITE && instrument.refusesWrites
            app.onCharacteristicWrite(g, c, if (refused) BluetoothGatt.GATT_WRITE_NOT_PERMITTED else status)
            if (c.uuid == WRITE && status == BluetoothGatt.GATT_SUCCESS && !refused) send(instrument.receive(bytes))
        }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val NOTIFY: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val WRITE: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
