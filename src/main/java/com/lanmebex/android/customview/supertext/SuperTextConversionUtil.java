/*
 * A process-wide singleton that reads the emoji definition asset once. From it, it builds a map
 * from emoji name to drawable and the paged emoji lists the panels show. Text given to a TextView
 * has every bracketed name found in the map replaced by an ImageSpan sized from the text size, and
 * the usingUrl variants then let Linkify mark web URLs. addFace makes the spanned name inserted
 * into an input box at a fixed 24dp size.
 */
package com.lanmebex.android.customview.supertext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字中的emoji表情（"[微笑]"）换成图片，网址变成链接
 */
public class SuperTextConversionUtil {
    /** 表情定义文件（assets），每行"图片资源名,[表情名]" */
    private static final String EMOJI_FILE = "emoji.txt";
    /** 每页表情数，末尾再加一个删除键 */
    private static final int PAGE_SIZE = 20;
    /**
     * Matches "[" and "]" around at least one character that is not a bracket. Example: in
     * "a[[smile]]" it matches "[smile]".
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Created on the first getInstace call. Later calls return it and ignore their context.
     */
    private static SuperTextConversionUtil mFaceConversionUtil;

    /** 分页的表情，FaceRelativeLayout按页显示 */
    public List<List<EmojiModule>> emojiLists = new ArrayList<List<EmojiModule>>();
    private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

    /**
     * The application context is kept, so the singleton holds no reference to an Activity.
     */
    private Context mContext;
    /** 输入框中表情的大小 */
    private int faceSize;

    private SuperTextConversionUtil(Context context) {
        mContext = context.getApplicationContext();
        // 24dp in pixels, rounded down.
        faceSize = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        getFileText();
    }

    public static synchronized SuperTextConversionUtil getInstace(Context context) {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new SuperTextConversionUtil(context);
        }
        return mFaceConversionUtil;
    }

    /** 读表情定义文件，生成表情表和分页 */
    public void getFileText() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        List<EmojiModule> all = new ArrayList<EmojiModule>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    mContext.getAssets().open(EMOJI_FILE), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Splits on every comma. Field 0 is the resource name and field 1 the emoji name,
                // and any further fields are ignored.
                String[] info = line.split(",");
                // Lines with no comma are skipped.
                if (info.length < 2) {
                    continue;
                }
                int resId = Util.getDrawable(info[0]);
                // Lines whose resource lookup gives 0 are skipped. A duplicate name keeps the last
                // id in the map, but every copy still gets a cell in the pages.
                if (resId != 0) {
                    EmojiModule emoji = new EmojiModule();
                    emoji.setId(resId);
                    emoji.setCharacter(info[1]);
                    map.put(info[1], resId);
                    all.add(emoji);
                }
            }
            br.close();
        } catch (IOException e) {
            // On a read error the emojis read so far are still paged and published below.
            e.printStackTrace();
        }

        List<List<EmojiModule>> pages = new ArrayList<List<EmojiModule>>();
        // Example: 45 emojis give pages of 20, 20 and 5 entries, and each page gets the delete key
        // as well, so 21, 21 and 6 cells. An empty file gives no pages.
        for (int i = 0; i < all.size(); i += PAGE_SIZE) {
            List<EmojiModule> page = new ArrayList<EmojiModule>(
                    all.subList(i, Math.min(i + PAGE_SIZE, all.size())));
            EmojiModule del = new EmojiModule();
            del.setId(R.drawable.face_del_icon);
            del.setCharacter("");
            page.add(del);
            pages.add(page);
        }
        // The new map and pages replace the old ones only once both are fully built.
        emojiMap = map;
        emojiLists = pages;
    }

    /** 输入框中插入的表情：文字是表情名，显示为图片 */
    public SpannableString addFace(int imgId, String spannableString) {
        // The whole string is covered by one ImageSpan, so the name stays in the text but shows as
        // the picture.
        SpannableString ss = new SpannableString(spannableString);
        ss.setSpan(new ImageSpan(face(imgId, faceSize), ImageSpan.ALIGN_BOTTOM), 0,
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public void usingUrlFaceString(TextView tv, String text) {
        // The text is set before Linkify runs, because Linkify works on the text the TextView
        // already holds.
        tv.setText(faceString(tv, text));
        Linkify.addLinks(tv, Linkify.WEB_URLS);
    }

    public void usingFaceString(TextView tv, String text) {
        tv.setText(faceString(tv, text));
    }

    public void usingUrlString(TextView tv, String text) {
        tv.setText(text);
        Linkify.addLinks(tv, Linkify.WEB_URLS);
    }

    /** 认得的表情名换成图片，不认得的照原样留着 */
    private SpannableString faceString(TextView tv, String text) {
        // Null text is shown as an empty string.
        SpannableString ss = new SpannableString(text == null ? "" : text);
        // Emojis are 1.3 times the text size. Example: 20 px text gives 26 px images.
        int size = (int) (tv.getTextSize() * 1.3f);
        Matcher m = FACE_PATTERN.matcher(ss);
        while (m.find()) {
            Integer resId = emojiMap.get(m.group());
            // Bracketed text that is not a known name stays as plain text.
            if (resId != null) {
                ss.setSpan(new ImageSpan(face(resId, size), ImageSpan.ALIGN_BOTTOM), m.start(),
                        m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    private Drawable face(int resId, int size) {
        Drawable d = mContext.getResources().getDrawable(resId);
        // The bounds decide how large the ImageSpan draws the picture.
        d.setBounds(0, 0, size, size);
        return d;
    }
}
