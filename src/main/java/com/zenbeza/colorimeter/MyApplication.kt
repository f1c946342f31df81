/*
 * Configures Bluetooth LE, alert sounds and the helper singletons at startup, then keeps
 * reconnecting to the stored device and runs a one-at-a-time command channel to it. Every outgoing
 * command goes through sendCmd. While isSendStatus is set, new commands wait in queue. The channel
 * is freed when a full reply frame arrives, when a reply-flagged write finishes, when the
 * test-time timeout fires, or when a write fails, and each of these calls sendCmd() with no
 * argument to send the next queued command. Incoming notification chunks collect in dataArray
 * until a frame can be taken out, and byte 4 of that frame decides which EventBus tag receives the
 * result.
 */
package com.zenbeza.colorimeter

import ando.file.core.FileOperator
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.entity.DeviceConfig
import com.zenbeza.colorimeter.entity.DeviceInfo
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.utils.AppManager
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.DataUtil
import com.zenbeza.colorimeter.utils.SoundPoolUtil
import com.zenbeza.colorimeter.utils.SystemData
import java.util.LinkedList
import java.util.Queue
import org.simple.eventbus.EventBus

class MyApplication : Application() {

    var TAG = javaClass.simpleName


    /**
     * instance is assigned first because BleManager and the helpers are initialised with it, and
     * timeoutRunnable reaches the app through it.
     */
    override fun onCreate() {
        super.onCreate()

        instance = this
        BleManager.getInstance().init(instance)
        // Writes are split into 512-byte chunks. A dropped link is retried once after 5000 ms, a
        // connect gives up after 20000 ms, and other operations time out after 5000 ms.
        BleManager.getInstance()
            .enableLog(true)
            .setSplitWriteNum(512)
            .setReConnectCount(1, 5000)
            .setConnectOverTime(20000)
            .operateTimeout = 5000


        // These keys must match the ones passed to play() in playMeasureSound and
        // playWarningSound.
        SoundPoolUtil.getInstance().loadR(this, "报警", R.raw.baojing)
        SoundPoolUtil.getInstance().loadR(this, "测量", R.raw.celiang)

        DeviceHelper.init(instance)
        UserHelper.init(instance)

        FileOperator.init(this, false)

        RetrofitFactory.init(this)

        // A delay of 0 runs the first connection check straight away. After that the runnable
        // reschedules itself.
        handler.postDelayed(runnable, 0)

    }

    /**
     * Property initialisers run in the constructor, so handler and runnable already exist when
     * onCreate uses them, even though they are declared below it. Handler() binds to the looper of
     * the thread that creates the application.
     */
    private val handler = Handler()
    /**
     * Every 5000 ms, if a MAC is stored and the link is down, starts a connect. It always reposts
     * itself, so the check runs as long as the process lives. An empty MAC means no device has
     * been chosen yet.
     */
    private val runnable = object : Runnable {
        override fun run() {

            if (!TextUtils.isEmpty(DeviceHelper.getMac())){
                if (!isBleConnected()){
                    //未连接
                    connect()
                }
            }

            handler.postDelayed(this, 5000)
        }
    }

    /**
     * A failed connect does nothing here, and the runnable tries again within 5 s. Connect and
     * disconnect both post the same tag with an empty payload, so listeners must ask
     * isBleConnected for the actual state.
     */
    fun connect() {
        BleManager.getInstance().connect(DeviceHelper.getMac(), object : BleGattCallback() {
            override fun onStartConnect() {

            }

            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {

            }

            override fun onConnectSuccess(
                bleDevice: BleDevice,
                gatt: BluetoothGatt,
                status: Int
            ) {

                val bluetoothGatt: BluetoothGatt =
                    BleManager.getInstance().getBluetoothGatt(bleDevice)
                // Each notify-capable characteristic overwrites the one before it, so only the
                // last match is kept in DeviceHelper.
                for (service in bluetoothGatt.services) {
                    for (characteristic in service.characteristics) {
                        if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            DeviceHelper.serviceUUID = characteristic.getService().getUuid().toString()
                            DeviceHelper.uuid = characteristic.getUuid().toString()
                        }
                    }
                }

                // Subscribes through the fixed SystemData UUIDs, not the ones recorded just above.
                bleNotify()

                EventBus.getDefault().post("", "tag_ble_connect_status")

            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice,
                gatt: BluetoothGatt,
                status: Int
            ) {
                EventBus.getDefault().post("", "tag_ble_connect_status")
            }

        })
    }

    /**
     * Depends only on the user setting, unlike playWarningSound, which also needs a live link.
     */
    fun playMeasureSound() {
        if (DeviceHelper.getMeasurementTone()) {
            SoundPoolUtil.getInstance().play("测量", 0)
        }
    }

    fun playWarningSound() {
        if (DeviceHelper.getAlarmTone() && isBleConnected()) {
            SoundPoolUtil.getInstance().play("报警", 0)
        }
    }

    /**
     * Vibrates for 300 ms when measurement vibration is enabled.
     */
    private fun measureVibrate() {
        if (DeviceHelper.getMeasureVibration()) {
            (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(300)
        }
    }

    fun warningVibrate() {
        if (DeviceHelper.getAlarmVibration() && isBleConnected()) {
            (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(300)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: MyApplication
            private set

        /**
         * Commands waiting while another is in flight, each with its reply flag, sent in arrival order.
         */
        var queue: Queue<Pair<ByteArray, Boolean>> = LinkedList()
        /**
         * True while a command is written and not yet answered. Any call to sendCmd with a command
         * queues it instead of writing it.
         */
        var isSendStatus = false
        /**
         * While true, 0xA7 frames go to "data_read" and skip the sound, vibration and "test" path.
         */
        var isRead = false
        var currentPage = 0

        private val myHandler = Handler()
        /**
         * Fires when no frame arrives within the device's test time. It posts a timeout, frees the
         * channel and sends the next queued command. It needs onCreate to have set instance.
         */
        private val timeoutRunnable = Runnable {
            EventBus.getDefault().post("", "test_time_out")
            isSendStatus = false
            instance.sendCmd()
        }
    }
    /**
     * Holds notification chunks until DataUtil.checkData returns a frame. A null result means more
     * chunks are needed.
     */
    var dataArray = DataArray()


    /**
     * Precondition: a device is connected, because it subscribes on the first entry in
     * allConnectedDevice.
     */
    fun bleNotify() {
        BleManager.getInstance().notify(
            BleManager.getInstance().allConnectedDevice[0],
            SystemData.UUID_SERVICE_NOTIFY,
            SystemData.UUID_NOTIFY,
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {

                }

                override fun onNotifyFailure(exception: BleException) {

                }

                override fun onCharacteristicChanged(data: ByteArray) {

                    dataArray.add(data)
                    var data = DataUtil.checkData(dataArray)
                    data?.let {
                        Log.e("收到设备数据", it.toHexText())
                        Log.e("收到设备数据", it.toCmdText())
                        // Any complete frame counts as the answer to the command in flight. The
                        // timeout is cancelled and the next queued command goes out before the
                        // frame is dispatched.
                        isSendStatus = false
                        myHandler.removeCallbacks(timeoutRunnable)
                        sendCmd()
                        // Byte 4 is the frame's command code, and payloads start at index 5. Codes
                        // not listed below are ignored.
                        when (it[4]) {
                            // On 0xA2, commands still waiting are dropped. The date query
                            // (reply-flagged), 0xC3 and 0xC4 then go out in that order, queued
                            // behind anything already in flight.
                            0xA2.toByte() -> {
                                queue.clear()
                                sendCmd(DataUtil.queryDate().data, true)
                                sendCmd(DataUtil.createPacket(0xC3).data)
                                readDeviceConfig()
                            }
                            0xA3.toByte() -> {
                                // The payload starts at index 5, with size - 6 passed as the
                                // second argument to subData.
                                var data = it.subData(5, it.size - 6).data
                                DeviceHelper.setDeviceInfo(
                                    DeviceInfo(data))
                            }
                            0xA4.toByte() -> {
                                var data = it.subData(5, it.size - 6).data
                                // The mesh formula is the app's own setting, not the instrument's: it is kept.
                                DeviceHelper.setDeviceConfig(
                                    DeviceConfig(data).also { c -> DeviceHelper.getDeviceConfig()?.let { c.colorMeshDifference = it.colorMeshDifference } })
                                EventBus.getDefault().post("", "download_device_settings")
                            }
                            0xA5.toByte() -> {
                                // Only result bytes 0 and 1 are forwarded. Any other value posts
                                // nothing.
                                when (it[5]) {
                                    0.toByte() -> {
                                        EventBus.getDefault().post(0, "sync_setting_to_device")
                                    }
                                    1.toByte() -> {
                                        EventBus.getDefault().post(1, "sync_setting_to_device")
                                    }
                                }
                            }
                            0xA6.toByte() -> {
                                // Byte 5 equal to 1 posts 1. Every other value posts 0.
                                when (it[5]) {
                                    1.toByte() -> {
                                        EventBus.getDefault().post(1, "Calibration")
                                    }
                                    else -> {
                                        EventBus.getDefault().post(0, "Calibration")
                                    }
                                }
                            }
                            0xA7.toByte() -> {
                                Log.e("sss", "ssss")
                                if (isRead) {
                                    EventBus.getDefault().post(it, "data_read")
                                } else {
                                    // Byte 5 values 0 and 1 are measurements. They always post
                                    // "test", but sound and vibration happen only when the
                                    // foreground activity is ColorCardInputActivity, or
                                    // MainActivity with index at most 1. Any value other than 0, 1
                                    // or 4 is dropped.
                                    when (it[5]) {
                                        0.toByte(), 1.toByte() -> {
                                            var activity =
                                                AppManager.getAppManager().currentActivity()
                                            when (activity.javaClass.simpleName) {
                                                "MainActivity", "ColorCardInputActivity" -> {
                                                    if (activity is MainActivity && activity.index > 1) {
                                                    } else {
                                                        playMeasureSound()
                                                        measureVibrate()
                                                    }
                                                }
                                            }

                                            EventBus.getDefault().post(it, "test")
                                        }
                                        0x04.toByte() -> {
                                            EventBus.getDefault().post(it, "get_slave_library")
                                        }
                                    }

                                }
                            }
                            0xA9.toByte() -> {
                                // toInt() keeps the sign, so a status byte of 0xFF is posted as
                                // -1.
                                EventBus.getDefault().post(it[5]!!.toInt(), "upload_library_to_slave")
                            }
                        }
                    }
                }
            })
    }

    /**
     * Checks by stored MAC, so an empty MAC reads as not connected.
     */
    fun isBleConnected(): Boolean {
        return BleManager.getInstance().isConnected(DeviceHelper.getMac())
    }

    fun readDeviceConfig() {
        // The device answers with an 0xA4 frame, which replaces the stored configuration.
        sendCmd(DataUtil.createPacket(0xC4).data)


    }

    fun sendTest(data: Byte, type: String = "1") {
        sendCmd(DataUtil.sendTest(data, type).data)
    }

    fun sendConfig(data: DataArray) {
        sendCmd(DataUtil.createPacket(0xC5, data).data)
    }

    /**
     * Clearing the queue puts the read next in line. Types 0 and 1 also send later 0xA7 frames to
     * "data_read".
     */
    fun dataRead(type: Int, typeIndex: Int, sampleIndex: Int) {
        if (type == 0 || type == 1) {
            isRead = true
        }
        queue.clear()
        sendCmd(DataUtil.dataRead(type, typeIndex, sampleIndex).data)
    }

    fun sendLibrary(type: Int, index: Int, data: DataModel) {
        sendCmd(DataUtil.sendLibrary(type, index, data).data)
    }

    /**
     * With a command and a busy channel, the command is queued. Otherwise the given command, or
     * the head of the queue when none is given, is written at once. Calling with no command writes
     * even while busy, so every caller clears isSendStatus first.
     */
    private fun sendCmd(dataArray: ByteArray? = null, isReply: Boolean = false) {

        if (isSendStatus && dataArray != null) {
            var dataArrays = DataArray()
            dataArrays.add(dataArray)
            Log.e("添加指令到队列", dataArrays.toHexText())
            queue.offer(Pair(dataArray, isReply))
        } else {
            var (command, reply) = if (dataArray != null) {
                Pair(dataArray, isReply)
            } else {//如果没有新的指令则取队列的第一个
                queue.poll() ?: return
            }
            // With the link down, the command is dropped and the channel stays free.
            val device = BleManager.getInstance().allConnectedDevice.firstOrNull() ?: return
            var dataArrays = DataArray()
            dataArrays.add(command)
            Log.e("发送数据", dataArrays.toHexText())
            // The channel is marked busy before the write, so commands issued during it wait in
            // the queue.
            isSendStatus = true
            BleManager.getInstance().write(
                device,
                SystemData.UUID_SERVICE_WRITE,
                SystemData.UUID_WRITE,
                command,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        // A reply-flagged command frees the channel itself, 200 ms after the write
                        // (sleeping on the callback thread), instead of waiting for a frame.
                        // Otherwise a timeout is armed from testTime: for example, 3 becomes 3000
                        // ms. With no stored configuration or a testTime of 0, only an incoming
                        // frame frees the channel.
                        if (reply) {
                            try {
                                Thread.sleep(200)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            Log.e("sss", "回复")
                            isSendStatus = false
                            sendCmd()
                        } else {
                            // 按设备的测试时长启动超时计时
                            DeviceHelper.getDeviceConfig()?.takeIf { it.testTime > 0 }?.let {
                                myHandler.postDelayed(timeoutRunnable, it.testTime * 1000L)
                            }
                        }
                    }

                    // A failed write is reported on the same tag as a timeout, and the next queued
                    // command is tried.
                    override fun onWriteFailure(exception: BleException) {
                        isSendStatus = false
                        Log.e("sss", "发送数据失败")
                        EventBus.getDefault().post("", "test_time_out")
                        sendCmd()
                    }
                })
        }

    }

}
