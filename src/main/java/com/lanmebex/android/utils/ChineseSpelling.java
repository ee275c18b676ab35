/*
 * Turns text into the first letters of each Chinese character's pinyin through pinyin4j, for
 * searching lists by initials. A single shared instance is made on first use, and its output
 * format is fixed at construction to lower case without tone marks. convertToFirst walks the text
 * one char at a time and keeps the lower-cased character itself wherever pinyin4j gives no
 * reading.
 */
package com.lanmebex.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names, so that lists can be searched by the first letters.
 */
public class ChineseSpelling
{
    private static ChineseSpelling instance;

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private ChineseSpelling()
    {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized ChineseSpelling getInstance()
    {
        if (instance == null)
        {
            instance = new ChineseSpelling();
        }
        return instance;
    }

    /**
     * The lower-case first letter of each character's pinyin, e.g. "北京大学" gives "bjdx"; other
     * characters are kept, lower-cased.
     */
    public String convertToFirst(String text)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray())
        {
            String[] pinyin = null;
            try
            {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            }
            catch (BadHanyuPinyinOutputFormatCombination e)
            {
                Log.w("ChineseSpelling", "Bad pinyin format", e);
            }
            // pinyin4j gives null for characters that have no pinyin, such as Latin letters or
            // digits, so those take the else branch. A character with several readings uses only
            // the first, so "A1北" gives "a1b".
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0)
            {
                sb.append(pinyin[0].charAt(0));
            }
            else
            {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
