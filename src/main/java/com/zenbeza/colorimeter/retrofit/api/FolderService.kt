/*
 * Declares the folder and color-card endpoints as a Retrofit interface. Each method maps to one
 * HTTP call and returns an Observable of BaseEntity, which callers pass to a BaseObserver. Every
 * path except myList is a full URL, which Retrofit uses as it stands; myList's relative path is
 * resolved against the base URL of the Retrofit instance. Default page sizes differ per call: 200
 * for list, 2000 for myList and 20 for folder colors. list fills devType from
 * DeviceHelper.getInstrument() when a Kotlin caller omits it.
 */
package com.zenbeza.colorimeter.retrofit.api

import com.google.gson.JsonObject
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.model.FolderModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FolderService {

    /**
     * 创建文件夹和子色卡
     */
    @POST("https://api.colorcard.example/folder/add")
    fun add(
            @Body folderModelList: ArrayList<FolderModel>
    ): Observable<BaseEntity<JsonObject>>


    /**
     * 获取分享列表
     */
    @GET("https://api.colorcard.example/folder/sharelist")
    fun list(
            @Query("pagenum") page: Int, @Query("pagesize") limit: Int = 200, @Query("type") type: Int, @Query(
            "devType"
    ) devType: String = DeviceHelper.getInstrument()
    ): Observable<BaseEntity<List<FolderModel>>>


    /**
     * 删除文件夹
     */
    @GET("https://api.colorcard.example/folder/deletefolder")
    fun delete(
            @Query("folderId") folderId: String
    ): Observable<BaseEntity<String>>

    /**
     * 获取我的文件夹列表
     */
    @GET("/folder/mylist")
    fun myList(
        @Query("pagenum") page: Int, @Query("pagesize") limit: Int = 2000, @Query("type") type: Int
    ): Observable<BaseEntity<List<FolderModel>>>

    /**
     * 获取文件夹中的色卡
     */
    @GET("https://api.colorcard.example/color/list")
    fun getColorCardListFromFolder(
            @Query("folderId") folderId: String,
            @Query("pagenum") pageNum: Int,
            @Query("pagesize") limit: Int = 20
    ): Observable<BaseEntity<List<FolderModel.ColorModelListDTO>>>


    /**
     * 收藏分享
     */
    @GET("https://api.colorcard.example/folder/share")
    fun favorite(
            @Query("folderId") folderId: String
    ): Observable<BaseEntity<JsonObject>>

    /**
     * Reverses favorite for the same folderId and returns the same JsonObject-wrapped response
     * type.
     */
    @GET("https://api.colorcard.example/folder/deleteshare")
    fun cancelFavorite(
            @Query("folderId") folderId: String
    ): Observable<BaseEntity<JsonObject>>

    /**
     * 获取我的收藏
     */
    @GET("https://api.colorcard.example/folder/myShareList")
    fun myFavoriteList(): Observable<BaseEntity<List<FolderModel>>>

    /**
     * The data type is nullable, so a successful response may carry no folder and callers must
     * check for that.
     */
    @GET("https://api.colorcard.example/folder/searchFolder")
    fun searchFolderInfo(@Query("folderId") folderId: String): Observable<BaseEntity<FolderModel?>>

}
