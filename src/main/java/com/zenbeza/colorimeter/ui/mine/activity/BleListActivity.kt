/*
 * Lists nearby named Bluetooth LE devices and lets the user connect to one or disconnect from the
 * stored one, keeping the chosen address and name in DeviceHelper. The scan button's text also
 * serves as the scan state: while a scan runs it reads the stop string, and the click handler, the
 * polling runnable and onDestroy all compare against it. A scan starts only after fine-location
 * permission is granted and Bluetooth is on, either at once or after the enable request returns
 * RESULT_OK under request code 1. A successful connection records a notify-capable characteristic,
 * starts notifications through the application, posts a status event and closes the screen.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mine.adapter.BleAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog
import com.zenbeza.colorimeter.utils.DividerItemDecoration
import com.tbruyelle.rxpermissions3.RxPermissions

import kotlinx.android.synthetic.main.activity_ble_list.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

class BleListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BleListActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_ble_list
    }

    /**
     * Seeded in initData before the first poll, so a device that is already connected when the
     * screen opens does not trigger an immediate finish.
     */
    private var wasConnected: Boolean = false
    private val bleList = mutableListOf<BleDevice>()
    /**
     * The adapter wraps this same list instance, so rows change only by mutating bleList and then
     * notifying the adapter.
     */
    private val adapter: BleAdapter = BleAdapter(bleList)
    /**
     * One progress dialog is shared by the connect callbacks, the settings event and onDestroy.
     */
    private val dialog by lazy { HttpDialog(this) }
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread.
     */
    private val handler: Handler = Handler()
    // Polls the connection state while not scanning: closes on connect, rescans on disconnect
    private val runnable = object :Runnable{
        override fun run() {
            // While a scan runs, the check is skipped and wasConnected stays unchanged, so a
            // change that happens mid-scan is handled on a later tick instead of starting a second
            // scan.
            if (mTvBtn.text.toString().trim() != getString(R.string.stop)){
                // wasConnected holds the last seen state, so finish or rescan happens once per change
                // rather than on every two-second tick.
                if (wasConnected != BleManager.getInstance().isConnected(DeviceHelper.getMac())){
                    wasConnected = !wasConnected
                    if (wasConnected) {
                        finish()
                    }else{
                        scan()
                    }
                }
            }
            // Reposts on every run whatever the outcome, so the loop ends only when onDestroy
            // removes the callback.
            handler.postDelayed(this,2000)
        }
    }
    override fun initData() {
        setTitleName(R.string.bluetooth)
        mFLTitleBack.setOnClickListener { finish() }
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.addItemDecoration(DividerItemDecoration(this, 1,1,R.color.lint))
        // A row whose address matches the stored, connected device offers a disconnect; any other
        // row starts a connection by address.
        mRvList.setOnItemClickListener { view, position ->
            if (adapter.bleList[position].mac == DeviceHelper.getMac() && BleManager.getInstance().isConnected(
                    DeviceHelper.getMac()
                )
            ){
                val dialog = HintDialog(this, getString(R.string.disconnect_bluetooth))
                // On confirm, the stored address and name are cleared to empty strings, so later
                // isConnected(DeviceHelper.getMac()) checks no longer match this device.
                dialog.onBtnConfirmClickListener = {
                    BleManager.getInstance().disconnect(adapter.bleList[position])
                    DeviceHelper.setMac("")
                    DeviceHelper.setBleName("")
                    adapter.bleList.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
                dialog.show()
            }else{
                BleManager.getInstance()
                    .connect(adapter.bleList[position].mac, object : BleGattCallback() {
                        override fun onStartConnect() {
                            dialog.show()
                        }

                        override fun onConnectFail(
                            bleDevice: BleDevice,
                            exception: BleException
                        ) {
                            showToast(R.string.ble_connection_failed)
                            dialog.dismiss()
                        }

                        override fun onConnectSuccess(
                            bleDevice: BleDevice,
                            gatt: BluetoothGatt,
                            status: Int
                        ) {
                            // Stored before notifications start, so getMac() checks elsewhere now
                            // treat this row as the connected device.
                            DeviceHelper.setMac(adapter.bleList[position].mac)
                            DeviceHelper.setBleName(adapter.bleList[position].name)
                            adapter.notifyItemChanged(position)
                            var connectedGatt: BluetoothGatt =
                                BleManager.getInstance().getBluetoothGatt(bleDevice)
                            // Remember the service and characteristic that support notifications
                            for (service in connectedGatt.services) {
                                for (characteristic in service.characteristics) {
                                    val charaProp: Int = characteristic.properties
                                    // Tests the NOTIFY bit in the property mask. Neither loop
                                    // breaks, so with several matches the last one in service and
                                    // characteristic order stays stored. For example, with one
                                    // notify characteristic in each of two services, the second
                                    // service's pair is kept.
                                    if (charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                                        DeviceHelper.serviceUUID =
                                            characteristic.service.uuid.toString()
                                        DeviceHelper.uuid = characteristic.uuid.toString()
                                    }
                                }
                            }
                            // Called only after the loop, so the UUIDs it may read from
                            // DeviceHelper are already set.
                            MyApplication.instance.bleNotify()
                            // Listeners are matched by tag, and the empty payload is not used
                            // here.
                            EventBus.getDefault().post("", "tag_ble_connect_status")
                            dialog.dismiss()
                            finish()
                        }

                        override fun onDisConnected(
                            isActiveDisConnected: Boolean,
                            bleDevice: BleDevice,
                            gatt: BluetoothGatt,
                            status: Int
                        ) {
                            // Posts the same tag as a successful connection, whether the
                            // disconnect was active or not.
                            EventBus.getDefault().post("", "tag_ble_connect_status")
                        }
                    })
            }
        }
        mRvList.adapter = adapter
        // The button text decides the action. Stop cancels the scan only when Bluetooth is
        // enabled.
        mTvBtn.setOnClickListener {
            val textString = mTvBtn.text.toString().trim()
            if (textString == getString(R.string.scan)) {
                scanPermissions()

            } else if (textString == getString(R.string.stop)) {
                if (BleManager.getInstance().isBlueEnable) {
                    BleManager.getInstance().cancelScan()
                }
            }
        }
        // Scans at once on open, behind the same permission and enable checks as the button.
        scanPermissions()
        wasConnected = BleManager.getInstance().isConnected(DeviceHelper.getMac())
        handler.postDelayed(runnable, 2000)
    }

    private fun scanPermissions() {
        // If the permission is denied, nothing else happens and the list stays empty.
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                if (it) {
                    if (!BleManager.getInstance().isBlueEnable) {
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        // Request code 1 is the one onActivityResult checks before scanning.
                        startActivityForResult(intent, 1)
                    } else {
                        scan()
                    }
                }
            }
    }

    private fun scan() {
        // Clearing first keeps repeated scans from piling up duplicate rows.
        bleList.clear()
        adapter.notifyDataSetChanged()
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                var drawable = ContextCompat.getDrawable(this@BleListActivity, R.mipmap.scan_stop)!!;
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                mTvBtn.setCompoundDrawables(null, drawable, null, null)
                mTvBtn.text = getString(R.string.stop)

                // When the stored device is connected, the first entry of the connected-device
                // list is placed as row 0, before any scan results, without the name filter
                // applied to scan results.
                if (BleManager.getInstance().isConnected(DeviceHelper.getMac())) {
                    if (!BleManager.getInstance().getAllConnectedDevice().isNullOrEmpty()) {
                        bleList.add(BleManager.getInstance().getAllConnectedDevice()[0])
                        adapter.notifyDataSetChanged()
                    }

                }
            }

            override fun onScanning(bleDevice: BleDevice) {
                // Devices with an empty or null name are dropped. Repeats are not filtered here.
                if (!TextUtils.isEmpty(bleDevice.name)) {
                    bleList.add(bleDevice)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                var drawable = ContextCompat.getDrawable(this@BleListActivity, R.mipmap.scan)!!;
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                mTvBtn.setCompoundDrawables(null, drawable, null, null)
                mTvBtn.text = getString(R.string.scan)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user refusing to enable Bluetooth, leaves the list empty
        // with the button still on scan.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            scan()
        }
    }

    /**
     * Fired with this tag, the screen closes after dismissing the dialog. The payload is ignored.
     */
    @Subscriber(tag = "download_device_settings", mode = ThreadMode.MAIN)
    fun eventGetDeviceSettings(result: String) {
        dialog.dismiss()
        finish()
    }

    override fun onDestroy() {
        // Cancels only a scan that the button text shows as running, then stops the polling loop
        // so it no longer touches the destroyed views.
        if (mTvBtn.text.toString().trim() == getString(R.string.stop)) {
            BleManager.getInstance().cancelScan()
        }
        dialog.dismiss()
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

}
