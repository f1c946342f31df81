package com.zenbeza.colorimeter.retrofit.json

/**
 * 登录参数
 */
data class JsonLogin(
    var account: String? = null,
    var password: String? = null
)
