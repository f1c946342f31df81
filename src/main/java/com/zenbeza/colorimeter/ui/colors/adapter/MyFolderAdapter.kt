/*
 * Shows a list of color folders in a RecyclerView and turns each row's actions into database
 * writes, EventBus posts or a file share. Binding happens in ViewHolder.setData, which reads the
 * folder at the given index, sets the checkbox from multiSelected and, when isMenu is set, wires
 * the star icon to the registered listener and the menu icon to a popup whose string key picks the
 * action. Copy, rename and delete change the database here. Copy and delete then post
 * "refresh_my_folder" so a subscriber reloads the list, while update, upload and cancel only post
 * the row position under a tag. Export serializes the folder to pretty-printed JSON, asks for
 * storage permission, writes the text into the public Downloads folder and hands the file to a
 * share chooser.
 */
package com.zenbeza.colorimeter.ui.colors.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.NewColorFolderDialog
import com.zenbeza.colorimeter.ui.widgets.pw.ColorItemMenuPw
import com.zenbeza.colorimeter.utils.CardTransferUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import org.simple.eventbus.EventBus

/**
 * When isMenu is false the menu icon is hidden and this adapter sets no star click handler, and
 * showCheckBox controls whether each row shows its checkbox. The list is held by reference, so the
 * caller and the rename action both change the same data the adapter shows.
 */
class MyFolderAdapter(private val activity: Activity, val list: MutableList<ColorFolderModel>, private val isMenu: Boolean = true, private val showCheckBox: Boolean = false): RecyclerView.Adapter<MyFolderAdapter.ViewHolder>() {

    private val TAG = "MyFolderAdapter"
    private var onCallbackListener: ShareFolderAdapter.OnStarClickListener? = null
    /**
     * Holds the positions of rows shown as checked. This adapter only reads it, so whoever fills
     * it must call a notify method before the checkboxes change.
     */
    val multiSelected = mutableListOf<Int>()

    /**
     * Until this is called, star taps do nothing, because the click handler uses a safe call on
     * the null listener.
     */
    fun setOnStarClickListener(listener: ShareFolderAdapter.OnStarClickListener){
        onCallbackListener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_color,parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun setData(position: Int) {
            // Every click handler below captures this position, so each action works on the index
            // the row had when it was last bound.
            val model = list[position]
            itemView.findViewById<TextView>(R.id.mTvName).text = model.name

            if (showCheckBox) {
                itemView.findViewById<CheckBox>(R.id.mCbSelectFolder).visibility = View.VISIBLE
                // The checked state is set on every bind, so a recycled view does not keep the
                // tick of the row it showed before.
                itemView.findViewById<CheckBox>(R.id.mCbSelectFolder).isChecked = multiSelected.contains(position)
            } else {
                itemView.findViewById<CheckBox>(R.id.mCbSelectFolder).visibility = View.GONE
            }

            if (model.favorites) {
                itemView.findViewById<ImageView>(R.id.mIvPentagram).setImageResource(R.mipmap.ic_pentagram_red)
            } else {
                itemView.findViewById<ImageView>(R.id.mIvPentagram).setImageResource(R.mipmap.ic_pentagram_white)
            }
            if (model.isShared) {
                itemView.findViewById<ImageView>(R.id.mIvFolder).setImageResource(R.mipmap.ic_folder_blue)
            } else {
                itemView.findViewById<ImageView>(R.id.mIvFolder).setImageResource(R.mipmap.ic_folder_orange)
            }
            // Both labels are resource format strings, and saveTime and number are put into them
            // unchanged.
            itemView.findViewById<TextView>(R.id.mTvTime).text = String.format(itemView.context.getString(R.string.updated_in), model.saveTime)
            itemView.findViewById<TextView>(R.id.mTvQuantity).text = String.format(itemView.context.getString(R.string.colors), model.number)

            if (isMenu) {
                itemView.findViewById<ImageView>(R.id.mIvPentagram).setOnClickListener {
                    onCallbackListener?.onStarClick(position, model.id)
                }
                itemView.findViewById<ImageView>(R.id.mIvMenu).setOnClickListener {
                    ColorItemMenuPw(activity, model.isShared).apply {
                        // The popup reports the chosen action as a string key, and a key that
                        // matches no branch does nothing.
                        onBtnClickListener = {
                            when (it) {
                                "copy" -> {
                                    copyTheFolder(model)
                                }
                                "update" -> {
                                    // The update, upload and cancel actions are not carried out in
                                    // this adapter: only the row position is posted with a tag,
                                    // for a subscriber to handle.
                                    EventBus.getDefault().post(position, "update_folder")
                                }
                                "export" -> {
                                    exportFolder(model)
                                }
                                "upload" -> {
                                    EventBus.getDefault().post(position, "upload_folder")
                                }
                                "cancel" -> {
                                    EventBus.getDefault().post(position, "cancel_share_folder")
                                }
                                "rename" -> {
                                    NewColorFolderDialog(itemView.context, model).apply {
                                        // The dialog passes back the edited folder, which replaces
                                        // both the list entry and the database row before only
                                        // this row is redrawn.
                                        OnBtnConfirmClickListener = {
                                            list[position] = it
                                            AppDataBase.getDBInstace().getColorFolderDao().update(it)
                                            notifyItemChanged(position)
                                        }
                                    }.show()
                                }
                                "delete" -> {
                                    HintDialog(itemView.context, itemView.context.getString(R.string.delete_hint_1)).apply {
                                        // The folder row is deleted first and then every card with
                                        // its id, and the list itself is left alone, so the
                                        // refresh event is what makes the row disappear.
                                        // model.id!! throws if the folder has no id, before
                                        // anything is deleted.
                                        onBtnConfirmClickListener = { 
                                            AppDataBase.getDBInstace().getColorFolderDao().delete(model.id!!)
                                            AppDataBase.getDBInstace().getColorCardDao().deleteByFolderId(model.id)
                                            EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
                                        }
                                    }.show()
                                }
                            }
                        }
                    }.showPopupWindow(itemView.findViewById<ImageView>(R.id.mIvMenu))
                }
            } else {
                itemView.findViewById<ImageView>(R.id.mIvMenu).visibility = View.GONE
            }
        }

    }

    private fun copyTheFolder(colorFolderModel: ColorFolderModel) {
        // copy() duplicates every field, then the id and updateTime become the current time in
        // milliseconds and the name gets a suffix, so a folder "Reds" becomes "Reds-Copy".
        val copyFolder = colorFolderModel.copy().apply {
            id = Date().time.toString()
            name = colorFolderModel.name + "-Copy"
            updateTime = "${Date().time}"
        }
        // Cards are loaded by the original folder's id and inserted as copies, so the original
        // folder keeps its own cards.
        val cardList: List<ColorCardModel> = AppDataBase.getDBInstace().getColorCardDao().loadList(colorFolderModel.id)
        AppDataBase.getDBInstace().getColorFolderDao().insert(copyFolder)
        cardList.forEachIndexed { index, card ->
            AppDataBase.getDBInstace().getColorCardDao().insertCard(card.copy().apply {
                // Each duplicated card gets its own millisecond-based cardId, with its index so that
                // cards copied in the same millisecond differ, and is re-pointed at the new folder's
                // id and name.
                cardId = Date().time.toString() + index
                folderId = copyFolder.id
                folderName = copyFolder.name
            })
        }
        // One refresh event after all inserts makes the list reload once, not once per card.
        EventBus.getDefault().post("refresh_my_folder", "refresh_my_folder")
    }

    private fun exportFolder(colorFolderModel: ColorFolderModel) {
        // The folder is converted to its share form, serialized, parsed back into a JSONObject and
        // serialized again, so the pretty-print, null-value and date-format features apply to the
        // written text.
        val allFolder = CardTransferUtils.transferFolderForShare(colorFolderModel)
        val parseFolderString = JSON.toJSONString(allFolder)
        val json = JSONObject.parseObject(parseFolderString)
        val jsonStr = JSON.toJSONString(
            json,
            SerializerFeature.PrettyFormat,
            SerializerFeature.WriteMapNullValue,
            SerializerFeature.WriteDateUseDateFormat
        )
        Log.d(TAG, "write json to csv file = $jsonStr")

        // The folder name goes into the file name, so exporting a folder with the same name again
        // overwrites the earlier file, because FileOutputStream truncates an existing file.
        val fileName = "色彩包-${colorFolderModel.name}.csv"

        // Writing and sharing run only inside the granted callback. If permission is denied,
        // nothing is written and no message is shown.
        AndPermission.with(activity)
            .runtime()
            .permission(Permission.Group.STORAGE)
            .onGranted {
                //获取公共下载目录路径
                val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(publicDirectory, fileName)

                try {
                    val outputStream = FileOutputStream(file)
                    // Kotlin's toByteArray encodes as UTF-8 by default, so the file holds UTF-8
                    // text.
                    outputStream.write(jsonStr.toByteArray())
                    outputStream.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    // After a failed write the callback returns early, so no share is started for
                    // a missing or incomplete file.
                    return@onGranted
                } catch (e: IOException) {
                    e.printStackTrace()
                    return@onGranted
                }


                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws. The content URI lets the receiving app read the file without needing its
                // path.
                val uri = FileProvider.getUriForFile(activity, "com.zenbeza.colorimeter.fileProvider", file)
                startIntent(activity, uri)
            }
            .onDenied {

            }
            .start()
    }

    private fun startIntent(context: Context, uri: Uri){
        val shareIntent = Intent(Intent.ACTION_SEND)
            .apply {
                // 临时赋予读取Uri的权限，这一句很重要
                // 没有就会出现授权失败的问题
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // 传递给第三方app的文件
                putExtra(Intent.EXTRA_STREAM, uri)
                // 传递文件的格式
                type = "application/vnd.ms-excel"
            }
        // Wrapping the send intent in a chooser makes the user pick the receiving app each time
        // instead of using a default.
        context.startActivity(Intent.createChooser(shareIntent, "分享标题"))
    }

}
