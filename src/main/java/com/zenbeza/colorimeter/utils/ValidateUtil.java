/*
 * Checks account strings against regular expressions; null or empty input is rejected before
 * matching.
 */
package com.zenbeza.colorimeter.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class ValidateUtil {

    /**
     * Mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean isEmailNO(String email) {
        return !TextUtils.isEmpty(email) && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }
}
