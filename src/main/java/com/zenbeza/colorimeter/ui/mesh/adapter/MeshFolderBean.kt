/*
 * Holds one mesh folder entry: its name and id plus card name, color, difference value, image and
 * origin fields used by the list adapters. Only folderName and folderId travel through the Parcel,
 * so every other field is back at its default in a copy built by createFromParcel.
 */
package com.zenbeza.colorimeter.ui.mesh.adapter

import android.os.Parcel
import android.os.Parcelable

class MeshFolderBean(var folderName: String, var folderId: String) : Parcelable {
    var colorCardName = ""

    //字体颜色 0为黑色，1为白色
    var textColor: Int = 0
    var colorHex = "FFFFFF"
    var meshDiff: Double = 0.0
    var meshDiffDescribe: String = ""
    var colorCardId: String = ""

    //是否是本地的，默认是本地数据
    var isLocalData = true

    //图片地址
    var imgUrl = ""


    /**
     * isLocalData and imgUrl are left out of this text.
     */
    override fun toString(): String {
        return "MeshFolderBean(folderName='$folderName', folderId='$folderId', colorCardName='$colorCardName', textColor=$textColor, colorHex='$colorHex', meshDiff=$meshDiff, meshDiffDescribe='$meshDiffDescribe', colorCardId='$colorCardId')"
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(folderName)
        parcel.writeString(folderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MeshFolderBean> {
        /**
         * Reads must follow the write order in writeToParcel, name first and then id.
         */
        override fun createFromParcel(parcel: Parcel): MeshFolderBean {
            return MeshFolderBean(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MeshFolderBean?> {
            return arrayOfNulls(size)
        }
    }


}
