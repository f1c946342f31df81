package com.zenbeza.colorimeter.retrofit

/**
 * 服务器返回的数据外壳
 *
 * code 200/406 is success (see BaseObserver), msg is the text shown to the user, data the result;
 * the list endpoints (folder lists) put their list in rows.
 */
data class BaseEntity<out T>(
    val code: Int,
    val msg: String,
    val data: T,
    val rows: T
)
