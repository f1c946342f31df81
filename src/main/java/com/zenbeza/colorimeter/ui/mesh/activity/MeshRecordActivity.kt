/*
 * Lists the saved mesh records from the database and shows one record in a header. The header
 * holds the record's name, a background in the card's color, a matching text color, and a
 * color-space summary decoded from the record's hex data with the device configuration.
 * getDataFromDb reloads the list and shows the first record; it runs at setup and again whenever
 * an update_mesh_record event arrives. Tapping a row shows that record, and the "more" button
 * returns the shown card id to the caller with result code 10002 and closes.
 */
package com.zenbeza.colorimeter.ui.mesh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.MeshCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshRecordAdapter
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData

import kotlinx.android.synthetic.main.activity_mesh_record.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class MeshRecordActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_mesh_record
    }

    /**
     * The last list loaded from the database; the edit button ignores taps while it is empty.
     */
    private var cardList = listOf<MeshCardModel>()

    /**
     * Id of the record shown in the header, set by updateStatus and returned by the "more" button.
     */
    private var currentCardId = ""

    val adapter = MeshRecordAdapter(ArrayList())

    override fun initData() {
        setTitleName("Mesh records")
        // Hidden until data loads; getDataFromDb shows it only when at least one record exists.
        mImgRight.visibility = View.INVISIBLE
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.setOnItemClickListener { view: View?, adapterPosition: Int ->
            updateStatus(adapter.list[adapterPosition])
        }
        mRvList.adapter = adapter
        mTvEdit.setOnClickListener {
            if (cardList.isNullOrEmpty()) return@setOnClickListener
            EditMeshRecordActivity.start(this)
        }
        getDataFromDb()
    }

    @Subscriber(tag = "update_mesh_record", mode = ThreadMode.MAIN)
    fun eventUpdateMeshRecord(ids: List<String>) {
        Log.d(TAG, "eventDeleteMeshRecord ids =${listOf(ids)}")
        getDataFromDb()
    }

    private fun getDataFromDb() {
        cardList = AppDataBase.getDBInstace().getMeshDao().loadList()
        cardList.forEach {
            Log.d(TAG, it.toString())
        }
        // Clearing before addAll keeps repeated reloads from duplicating rows.
        adapter.list.clear()
        adapter.list.addAll(cardList)
        adapter.notifyDataSetChanged()

        // With no records the header texts are blanked; otherwise the first record is shown.
        if (cardList.isNullOrEmpty()) {
            mTvMeshRecordName.text = ""
            mTvMeshRecordLabDes.text = ""
            mTvMeshRecordMore.text = ""
            mImgRight.visibility = View.INVISIBLE
        } else {
            updateStatus(card = cardList[0])
            mImgRight.visibility = View.VISIBLE
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTvMeshRecordMore.setOnClickListener {
            // Puts the extra on the intent that started this activity and hands that same intent
            // back as the result.
            intent.putExtra("meshCardId", currentCardId)
            setResult(10002, intent)
            finish()
        }
    }

    private fun updateStatus(card: MeshCardModel?) {
        if (card != null) {
            // Set before the config check, so the id changes even when no device config exists and
            // the header is left as it was.
            currentCardId = card.cardId
            val config = DeviceHelper.getDeviceConfig()
            if (config == null) return
            // The record's data is a hex string turned into bytes and decoded with the device's
            // spectrum step, start and end.
            val viewDataModel =
                DataModel(
                    ByteUtils.hexStr2bytes(card.data),
                    config.spectrumStep,
                    config.spectrumStart,
                    config.spectrumEnd
                )
            mTvMeshRecordName.text = card.colorName
            // The second argument is 15 sp converted to pixels for the current display metrics.
            mLlMeshRecordTop.background = ShapeUtils.setShapeColor(
                "#${card.colorHex}",
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    15f, resources.displayMetrics
                )
            )
            // One color, derived from the card's textColor, is applied to all three header texts.
            val tc = ColorSpaceUtils.getTextColor(card.textColor)
            mTvMeshRecordName.setTextColor(Color.parseColor(tc))
            mTvMeshRecordLabDes.setTextColor(Color.parseColor(tc))
            mTvMeshRecordMore.setTextColor(Color.parseColor(tc))
            mTvMeshRecordLabDes.text = SystemData.getColorSpaceParamString(
                viewDataModel.colorType,
                viewDataModel.angle1,
                viewDataModel.lightSource1,
                viewDataModel.colorSpace,
                viewDataModel.colorSpaceData
            )
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MeshRecordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
