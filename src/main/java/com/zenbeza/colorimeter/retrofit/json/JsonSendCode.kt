package com.zenbeza.colorimeter.retrofit.json

/**
 * 发送验证码参数
 *
 * type: 1 注册, 3 修改/找回密码, 4 更换手机, 5 更换邮箱, 6 绑定手机, 7 绑定邮箱
 */
data class JsonSendCode(
    var type: String? = null,
    var account: String? = null
)
