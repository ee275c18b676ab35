/*
 * A value object for one sticker in a pack. It holds the id sent in messages, a name, the png path
 * shown in the panel and a gif path.
 */
package com.lanmebex.android.customview.supertext;

/**
 * 表情包中的一个动态表情。id是"表情包名/表情名"，即消息里发送的内容
 */
public class ExpressionModule {
    private String id;
    private String character;
    /** 面板上显示的png */
    private String fileName;
    /** 消息中播放的gif */
    private String gifFileName;

    /**
     * The text that is sent in a message for this sticker.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGifFileName(String gifFileName) {
        this.gifFileName = gifFileName;
    }
}
