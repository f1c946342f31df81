/*
 * Shows scanned Bluetooth devices as a list with one row per BleDevice, each with a name and a
 * status label. The status compares each device's MAC with the one stored by DeviceHelper, and
 * only for that match asks BleManager whether it is connected. bleList is a public var shared with
 * the caller, so changes to it show only after the adapter is notified.
 */
package com.zenbeza.colorimeter.ui.mine.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import kotlinx.android.synthetic.main.item_ble.view.*

class BleAdapter(var bleList: MutableList<BleDevice>) : RecyclerView.Adapter<BleAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return bleList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_ble,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            with(itemView) {
                // The scanned name is set first and may be replaced below for the stored device.
                mTvName.text = bleList[position].name
                if (bleList[position].mac == DeviceHelper.getMac()) {//已经连接过的设备
                    if (BleManager.getInstance().isConnected(DeviceHelper.getMac())) {//也激活过的设备也是已经连接状态的
                        // A blank scanned name is swapped for the stored name only while that
                        // device is connected; otherwise a blank name stays blank.
                        if (TextUtils.isEmpty(bleList[position].name)) {
                            mTvName.text = DeviceHelper.getBleName()
                        }
                        mTvStatus.text = context.getString(R.string.connected)
                    } else {
                        mTvStatus.text = context.getString(R.string.unconnect)//有激活的设备是未连接状态的
                    }
                } else {
                    // Clearing is needed because holders are recycled; otherwise a reused row
                    // would keep an earlier device's status.
                    mTvStatus.text = ""//没有激活和连接过的设备，
                }
            }
        }
    }
}
