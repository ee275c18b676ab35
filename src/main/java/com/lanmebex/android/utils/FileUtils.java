package com.lanmebex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lanmebex.android.model.ExpressionKind;
import com.lanmebex.android.provider.SlyDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files on external storage: temporary and saved pictures, and unpacking expression packs.
 */
public class FileUtils {

    /**
     * The file of that name in "<external storage>/ZhiYa/temp" (the folder is made, the file is
     * not), or null when external storage can't be written.
     */
    public static File getTempFile(String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "ZhiYa" + File.separator + "temp");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    /** The file:// URI of getTempFile(name), or null when there is none. */
    public static Uri getTempUri(String name) {
        File file = getTempFile(name);
        return file == null ? null : Uri.fromFile(file);
    }

    /** Saves the bitmap as a new JPEG in the public Pictures/ZhiYa folder; returns its path, or null. */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ZhiYa");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return written ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Unpacks the zip of that name in the app's assets into outDir; false if it can't. */
    public static boolean unZipFromAssets(Context context, String assetName, String outDir) {
        try {
            return unZip(context.getAssets().open(assetName), outDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Unpacks the zip file at zipPath into outDir; false if it can't. */
    public static boolean unZipFromSdcard(String zipPath, String outDir) {
        try {
            return unZip(new FileInputStream(zipPath), outDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean unZip(InputStream in, String outDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            String base = new File(outDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                String path = file.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                Util.copyStream(zip, out);
                out.close();
            }
        } finally {
            zip.close();
        }
        return true;
    }

    /** The expression packs that have been unpacked and recorded (FileUnZipService), in that order. */
    public static List<ExpressionKind> getDynaExpression(Context context) {
        return SlyDatabaseHelper.getDatabaseHelper(context).queryExpressionList();
    }
}
