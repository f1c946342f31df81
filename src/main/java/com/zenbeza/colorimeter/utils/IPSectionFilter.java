/*
 * Android calls filter with the inserted text and the current text. Returning "" drops the input,
 * returning dest's replaced slice leaves the text unchanged, and returning the source accepts it.
 * The checks run in order: allowed characters, decimal point rules, then the resulting value.
 */
package com.zenbeza.colorimeter.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 限制输入为不大于20、最多一位小数的数字
 */

public class IPSectionFilter implements InputFilter {
    private static final int MAX_VALUE = 20;
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int POINTER_LENGTH = 1;
    /**
     * Matches any run of digits and dots, so several dots pass here and are handled below.
     */
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText)) {
            // An empty source means a deletion, and returning "" lets it go through.
            return "";
        }
        /**验证输入的是否为数字或者点**/
        Matcher result = mPattern.matcher(source);
        if (destText.contains(POINTER)) {// 当目标字符串存在小数点的情况
            if (!result.matches()) {// 当输入的字符串不是数字时
                return "";
            } else {
                if (POINTER.equals(sourceText)) { // 当输入的是点号时
                    return "";
                }
                int index = destText.indexOf(POINTER);// 获取点号的位置
                // This is the distance from the dot to the end of the edit. Example: in "1.5",
                // typing at the end gives 3 - 1 = 2, which is refused.
                int length = dend - index;// 输入位置距点号超过一位时
                if (length > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (!result.matches()) {
                return "";
            } else {
                // The text cannot start with "." or "0".
                if ((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && TextUtils.isEmpty(destText)) {
                    return "";
                }
            }
        }

        // The value checked is the text as it would read with the input in place. Example: "15"
        // plus "7" at the end gives 157, which is over 20, so the input is refused.
        if ((Double.parseDouble(destText.substring(0, dstart) + sourceText + destText.substring(dend))) > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }
        return sourceText;
    }


}
