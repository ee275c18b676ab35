/*
 * Unpacks expression packs from zip archives into folders under rootPath on a background thread
 * and registers each pack in the database, with the mode chosen by type. Type 1 runs only when the
 * database holds no expressions; it extracts every .zip among the top-level assets. Type 2
 * extracts the single archive name.zip from downloadPath. Each successful unpack goes through
 * createNewRecord, which reads the pack's index.txt into a new ExpressionKind row, and the text
 * utilities then reload their file text. The Boolean result is false only when a type 2 unpack or
 * index read fails.
 */
package com.lanmebex.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.lanmebex.android.customview.supertext.DynamicExpressionUtil;
import com.lanmebex.android.customview.supertext.SuperTextConversionUtil;
import com.lanmebex.android.model.ExpressionKind;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUnZipService extends AsyncTask<Void, Void, Boolean> implements
        Consts.ExpConst {
    private Context c;

    /**
     * 1 unpacks the bundled assets and 2 unpacks one downloaded pack; any other value does nothing
     * and reports true.
     */
    private int type;

    /**
     * Pack name without the .zip suffix, read only in type 2.
     */
    private String name;

    public FileUnZipService(Context context, int type, String name) {
        c = context;
        this.type = type;
        this.name = name;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        switch (type) {
            case 1:
                // Unzip all the files in assets
                if (SlyDatabaseHelper.getDatabaseHelper(c)
                        .queryExpressionList().size() <= 0) {
                    String[] s;
                    try {
                        s = c.getResources().getAssets().list("");
                        for (int i = 0; i < s.length; i++) {
                            if (s[i].endsWith(".zip")) {
                                // Strips the four-character .zip suffix, so smile.zip gives smile,
                                // which names both the output folder and the database record.
                                String expressionName = s[i].substring(0,
                                        s[i].length() - 4);
                                // Unzip files from assets into rootPath
                                boolean unZipResult = FileUtils.unZipFromAssets(c, expressionName + ".zip",
                                        rootPath + File.separator
                                                + expressionName);
                                if (unZipResult) {
                                    createNewRecord(expressionName);
                                }
                            }
                        }
                    } catch (IOException e1) {
                        // An IOException ends the loop and leaves packs already unpacked in place;
                        // the text refresh below still runs and the result stays true.
                        e1.printStackTrace();
                    }
                }
                // Refresh the static text
                SuperTextConversionUtil.getInstace(c).getFileText();
                // Refresh the dynamic text
                DynamicExpressionUtil.getInstace(c).getFileText();
                result = true;
                break;
            case 2:
                String expressionName = name;
                // Unzip files from the download path into rootPath
                boolean unZipResult = FileUtils.unZipFromSdcard(downloadPath
                        + File.separator + expressionName + ".zip", rootPath
                        + File.separator
                        + expressionName);
                if (unZipResult) {
                    try {
                        // A missing or unreadable index.txt throws here and makes the result
                        // false, even though the files were already unpacked.
                        createNewRecord(expressionName);
                        // Refresh the dynamic text
                        DynamicExpressionUtil.getInstace(c).getFileText();
                        result = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = false;
                    }
                } else {
                    result = false;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Skips a pack when isExpressionExist returns a non-null row, so unpacking it again adds no
     * duplicate. Otherwise the record points at the pack folder and its icon.png, and each line of
     * index.txt becomes one index entry, in file order.
     */
    private void createNewRecord(String expressionName) throws IOException {
        // Check the record
        String row = SlyDatabaseHelper.getDatabaseHelper(c)
                .isExpressionExist(expressionName);
        if (row == null) {
            // Add a new record
            ExpressionKind expression = new ExpressionKind();
            expression.name = expressionName;
            expression.rootPath = rootPath + File.separator + expressionName;
            expression.iconPath = rootPath + File.separator + expressionName
                    + File.separator + "icon.png";
            String indexPath = rootPath + File.separator + expressionName
                    + File.separator + "index.txt";
            File file = new File(indexPath);
            FileReader f = new FileReader(file);
            BufferedReader bfr = new BufferedReader(f);
            while (true) {
                String string = bfr.readLine();
                if (string != null) {
                    expression.index.add(string);
                } else {
                    break;
                }
            }
            // Inserted only after the whole index has been read, so the row holds every line; both
            // readers are closed afterwards.
            SlyDatabaseHelper.getDatabaseHelper(c).insertExpressionItem(
                    expression);
            bfr.close();
            f.close();
        }
    }
}
