/*
 * A value object pairing an emoji drawable resource id with the text that stands for it in a
 * message.
 */
package com.lanmebex.android.customview.supertext;

/**
 * 一个emoji表情：图片资源id和它在文字中的写法，如"[微笑]"
 */
public class EmojiModule {
    private int id;
    private String character;

    public int getId() {
        // This resource id is also what marks the delete key in the emoji panel.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
