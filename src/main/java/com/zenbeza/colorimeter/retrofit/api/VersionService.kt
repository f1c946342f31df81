/*
 * Declares the single Retrofit call that fetches the latest version record, using a path relative
 * to the base URL.
 */
package com.zenbeza.colorimeter.retrofit.api

import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.model.VersionModel
import io.reactivex.Observable
import retrofit2.http.GET

interface VersionService {

    /**
     * 检查版本
     */
    @GET("/version/latest/1")
    fun queryVersion(): Observable<BaseEntity<VersionModel>>
}
