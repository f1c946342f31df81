package com.zenbeza.colorimeter.retrofit.json

/**
 * 注册、绑定、修改密码、更换手机/邮箱的参数
 */
data class JsonUser(
    var account: String? = null,
    var code: String? = null,
    var password: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var type: String? = null
)
