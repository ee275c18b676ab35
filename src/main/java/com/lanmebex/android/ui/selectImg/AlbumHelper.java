/*
 * Loads the device's external image list from MediaStore once and keeps it in a process-wide
 * singleton. A caller first runs buildImagesBucketList and then reads the cached list through
 * getData; before the build, getData returns null. The list is built only while pathList is null,
 * so later calls hand back the same ImageItem objects, and flags set on them carry over between
 * screens.
 */
package com.lanmebex.android.ui.selectImg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class AlbumHelper {
    /**
     * Created on the first getHelper call; its ContentResolver comes from whichever Context was
     * passed that first time.
     */
    private static AlbumHelper instance;
    private ContentResolver cr;
    private List<ImageItem> pathList;

    private AlbumHelper(Context context) {
        cr = context.getContentResolver();
    }

    public static AlbumHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AlbumHelper(context);
        }
        return instance;

    }

    /**
     * 得到图片集合
     */
    public void buildImagesBucketList() {
        // Later calls skip the query entirely, so images added after the first build are not
        // listed.
        if (pathList == null) {
            pathList = new ArrayList<>();
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null,
                    null);
            if (cur.moveToFirst()) {
                int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    String _id = cur.getString(photoIDIndex);
                    String path = cur.getString(photoPathIndex);
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = _id;
                    imageItem.imagePath = path;
                    pathList.add(imageItem);

                } while (cur.moveToNext());
            }
        }

    }

    public List<ImageItem> getData() {
        return pathList;
    }

}
