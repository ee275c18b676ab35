/*
 * Holds one tab of the face picker: its id, icon path, first pager page and page count.
 */
package com.lanmebex.android.customview.supertext;

public class FaceGroupInfoModule {
    public int groupId;
    public  String iconPath;
    public int startPage;
    public int pageNum;
}
