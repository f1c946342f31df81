/*
 * Declares the account endpoints as a Retrofit interface, each returning an Observable of
 * BaseEntity for a BaseObserver to handle. Request bodies are JsonUser, JsonSendCode, JsonLogin or
 * User objects serialized by the Retrofit instance's converter. Every call returns its data as a
 * String, except getInfo, which returns a User.
 */
package com.zenbeza.colorimeter.retrofit.api

import com.zenbeza.colorimeter.Helper.User
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.json.JsonLogin
import com.zenbeza.colorimeter.retrofit.json.JsonSendCode
import com.zenbeza.colorimeter.retrofit.json.JsonUser
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserService {

    /**
     * 注册
     */
    @POST("https://api.colorcard.example/register")
    fun register(@Body jsonUser: JsonUser): Observable<BaseEntity<String>>

    /**
     * 发送验证码
     */
    @POST("https://api.colorcard.example/getcode")
    fun sendCode(@Body json: JsonSendCode): Observable<BaseEntity<String>>

    /**
     * 绑定用户
     */
    @POST("https://api.colorcard.example/bind")
    fun bind(@Body jsonUser: JsonUser): Observable<BaseEntity<String>>

    /**
     * 获取用户信息
     */
    @GET("https://api.colorcard.example/getInfo")
    fun getInfo(): Observable<BaseEntity<User>>

    /**
     * Unlike the other update calls, this one posts a full User, the same type getInfo returns,
     * rather than a JsonUser.
     */
    @POST("https://api.colorcard.example/update")
    fun update(@Body jsonUser: User): Observable<BaseEntity<String>>

    /**
     * 密码登录
     */
    @POST("https://api.colorcard.example/login")
    fun login(@Body json: JsonLogin): Observable<BaseEntity<String>>

    /**
     * 单个公用文件上传
     */
    @Multipart
    @POST("https://api.colorcard.example/common/upload")
    fun uploadPic(@Part body: MultipartBody.Part): Observable<BaseEntity<String>>


    /**
     * This call and the two below post the same JsonUser type used by register and bind.
     */
    @POST("https://api.colorcard.example/updatePassword")
    fun updatePassword(@Body jsonUser: JsonUser): Observable<BaseEntity<String>>

    @POST("https://api.colorcard.example/nextUpdate")
    fun updateNext(@Body jsonUser: JsonUser): Observable<BaseEntity<String>>

    @POST("https://api.colorcard.example/updPhone")
    fun updatePhone(@Body jsonUser: JsonUser): Observable<BaseEntity<String>>
}
