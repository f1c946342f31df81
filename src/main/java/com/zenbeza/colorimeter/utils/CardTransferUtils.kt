/*
 * Converts colour cards between local and cloud shapes. For upload, a folder is copied field by
 * field into a FolderModel. Its cards are read from the database by folder id, and each becomes a
 * cloud card DTO whose colour data gets a comma after every two characters. For local storage, a
 * test type or test sample result becomes a new ColorCardModel marked local. It is stamped with a
 * formatted test time and the device model and serial number.
 */
package com.zenbeza.colorimeter.utils

import android.text.TextUtils
import android.util.Log

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.retrofit.model.FolderModel

object CardTransferUtils {
    const val TAG = "CardTransferUtils";

    /**
     * 文件夹上传云端，转换格式
     * @param colorFolderModel ColorFolderModel 本地文件夹数据类型
     * @return FolderModel 云端文件夹数据类型
     */
    fun transferFolderForShare(colorFolderModel: ColorFolderModel): FolderModel {
        // Fields are copied one by one; the local instrument becomes devType and saveTime becomes
        // folderTime.
        val targetFolderModel = FolderModel();

        targetFolderModel.company = colorFolderModel.company;
        targetFolderModel.devType = colorFolderModel.instrument;
        targetFolderModel.folderTime = colorFolderModel.saveTime;
        targetFolderModel.id = colorFolderModel.id;
        targetFolderModel.name = colorFolderModel.name;
        targetFolderModel.operater = colorFolderModel.operater;
        // The password is always sent empty, whatever the local folder holds.
        targetFolderModel.password = "";
        targetFolderModel.remarks = colorFolderModel.remarks;

        // Cards are read from the database on the calling thread, matched by this folder's id; an
        // empty result yields an empty colorModelList.
        val colorCardList: List<ColorCardModel> = AppDataBase.getDBInstace().getColorCardDao().loadList(colorFolderModel.id);
        val targetColorCardList = ArrayList<FolderModel.ColorModelListDTO>();
        // Cards with empty data are not skipped: each still adds an entry, as a blank DTO.
        for (colorCard: ColorCardModel in colorCardList) {
            targetColorCardList.add(transferCardToNetFormat(colorCard));
        }
        targetFolderModel.colorModelList = targetColorCardList;


        return targetFolderModel;
    }


    /**
     * 本地色卡转换为云端色卡格式（无数据时返回空色卡）
     * @param colorCardModel ColorCardModel
     * @return ColorModelListDTO 云端色卡数据类型
     */
    fun transferCardToNetFormat(colorCardModel: ColorCardModel): FolderModel.ColorModelListDTO {

        // Null or zero-length data returns a fresh DTO with none of the card's fields copied, not
        // even its id or folderId.
        if (TextUtils.isEmpty(colorCardModel.data)) {
            return FolderModel.ColorModelListDTO();
        }

        val targetColorCardModel = FolderModel.ColorModelListDTO();

        // For example, data "A1B2C3" becomes "A1,B2,C3,".
        targetColorCardModel.colorData = assemableStringData(colorCardModel.data);
        targetColorCardModel.colorName = colorCardModel.colorName;
        // Device data is always sent empty; the card's device type and serial go in devType and
        // devSn.
        targetColorCardModel.devData = "";
        targetColorCardModel.devSn = colorCardModel.deviceSn;
        targetColorCardModel.devType = colorCardModel.deviceType;
        targetColorCardModel.folderId = colorCardModel.folderId;
        targetColorCardModel.id = colorCardModel.cardId;
        targetColorCardModel.imgUrl = colorCardModel.imgUrl;
        targetColorCardModel.remark = colorCardModel.remarks;
        targetColorCardModel.spectrumStep = colorCardModel.spectrumStep.toString();
        targetColorCardModel.spectrumStart = colorCardModel.spectrumStart.toString();
        targetColorCardModel.spectrumEnd = colorCardModel.spectrumEnd.toString();

        return targetColorCardModel;
    }


    /**
     * 每2个字符后插入一个逗号
     */
    private fun assemableStringData(strData: String): String {
        // Each match is two characters and matches do not overlap, so a comma follows every pair.
        // An odd last character is left without one, so "ABC" becomes "AB,C", and an empty string
        // stays empty.
        val regex = Regex("(.{2})")
        val newStr = regex.replace(strData) { matchResult ->
            val group = matchResult.value
            "$group,"
        }
        // Both the input and the result are written to the debug log on each call.
        Log.d(TAG,"original str = " + strData);
        Log.d(TAG,"format dot str = " + newStr);
        return newStr;
    }


    /**
     *
     * @param testTypeModel 测试数据源
     * @param remark 备注
     */
    fun transferTypeModel2ColorCard(
        testTypeModel: TestTypeModel,
        folderId: String,
        folderName: String,
        remark: String? = "",

    ): ColorCardModel {

        val colorName = testTypeModel.name;
        val data = testTypeModel.data;
        val spectrumStep = testTypeModel.spectrumStep;
        val spectrumStart = testTypeModel.spectrumStart;
        val spectrumEnd = testTypeModel.spectrumEnd;
        val remarks = remark;
        val color = testTypeModel.color;
        val textColor = testTypeModel.textColor;
        // The test time is turned to text through DateUtil.getDateToString and stored as the
        // card's testTime.
        val saveTime = DateUtil.getDateToString(testTypeModel.testTime);
        // Device info is read twice, once per field; when it is null, both device model and serial
        // fall back to an empty string.
        val deviceName = DeviceHelper.getDeviceInfo()?.deviceModel ?: "";
        val deviceSn = DeviceHelper.getDeviceInfo()?.deviceSerialNumber ?: "";
        // With isSynced fixed at false, every card built here has isLocalData set to true.
        val isSynced = false;



        // The test model's color maps to colorHex; the remark, which may be null, is passed
        // through unchanged.
        return ColorCardModel(
            folderId = folderId,
            colorName = colorName,
            data = data,
            spectrumStep = spectrumStep,
            spectrumStart = spectrumStart,
            spectrumEnd = spectrumEnd,
            remarks = remarks,
            colorHex = color,
            textColor = textColor,
            testTime = saveTime,
            folderName = folderName,
            isLocalData = !isSynced,
            deviceType = deviceName,
            deviceSn = deviceSn,
        )
    }


    /**
     *
     * @param testSampleModel 测试数据源
     * @param remark 备注
     */
    fun transferSampleModel2ColorCard(
        testSampleModel: TestSampleModel,
        folderId: String,
        folderName: String,
        remark: String? = "",

        ): ColorCardModel {

        val colorName = testSampleModel.name;
        val data = testSampleModel.data;
        val spectrumStep = testSampleModel.spectrumStep;
        val spectrumStart = testSampleModel.spectrumStart;
        val spectrumEnd = testSampleModel.spectrumEnd;
        val remarks = remark;
        val color = testSampleModel.color;
        val textColor = testSampleModel.textColor;
        // Identical mapping to the test type version, read from the sample instead.
        val saveTime = DateUtil.getDateToString(testSampleModel.testTime);
        val deviceName = DeviceHelper.getDeviceInfo()?.deviceModel ?: "";
        val deviceSn = DeviceHelper.getDeviceInfo()?.deviceSerialNumber ?: "";
        val isSynced = false;





        return ColorCardModel(
            folderId = folderId,
            colorName = colorName,
            data = data,
            spectrumStep = spectrumStep,
            spectrumStart = spectrumStart,
            spectrumEnd = spectrumEnd,
            remarks = remarks,
            colorHex = color,
            textColor = textColor,
            testTime = saveTime,
            folderName = folderName,
            isLocalData = !isSynced,
            deviceType = deviceName,
            deviceSn = deviceSn,
        )
    }


}
