/*
 * Turns Chinese text into pinyin with pinyin4j. One method spells out the full toneless lowercase
 * pinyin, and the other keeps only the uppercase first letter of each character's reading. Both
 * build the result by appending one character at a time and keep characters they do not convert as
 * they are. Where a character has several readings, the first one pinyin4j returns is used.
 */
package com.welvatro.huashiedu.utils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 类描述：   获取拼音的辅助类
 */

public class PingYinUtil {

    /**
     * 获取整个字符串的小写全拼
     */
    public static String getPingYin(String p_str) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // 大小写
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 音标
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // v特殊处理
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        //如果字符串以中文汉字或英文开头，就返回全拼，否则返回空字符串
        if (!p_str.isEmpty() && Pattern.compile("^[\u4e00-\u9fa5A-Za-z_]+$").matcher(p_str.substring(0,1)).find()) {

            // The check above tests only the first character, and it does so before trimming, so
            // later characters of any kind pass through; for example, "a 中" becomes "a zhong".
            char[] tempChar = p_str.trim().toCharArray();
            String pyStr = "";
            try {
                for (int i = 0; i < tempChar.length; i++) {
                    // Only characters in the range U+4E00 to U+9FA5 are looked up, and with the
                    // format above ü is written as v, so 吕 gives "lv".
                    if (Character.toString(tempChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        pyStr += PinyinHelper.toHanyuPinyinStringArray(tempChar[i], format)[0];
                    } else {
                        pyStr += Character.toString(tempChar[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {

                // On a format error, the pinyin built so far is still returned, so the result can
                // be cut short.
                e.printStackTrace();
            }
            return pyStr;
        } else {
            return "";
        }
    }

    /**
     * 取字符串中每个非ASCII字符的大写拼音首字母，其他字符原样保留
     */
    public static String converterToFirstSpell(String chinese){
        String pinyinName = "";
        char[] nameChar = chinese.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // The output is uppercase here, unlike in getPingYin, and no v handling is set because
        // only the first letter is kept.
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Every character above 128 is looked up and reduced to its uppercase first letter,
            // the rest, and those without a pinyin, kept: "张a1é" gives "Za1é".
            if (nameChar[i] > 128) {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format);
                    pinyinName += pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : nameChar[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format error skips this character, so it is neither converted nor kept.
                    e.printStackTrace();
                }
            }else{
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

}
