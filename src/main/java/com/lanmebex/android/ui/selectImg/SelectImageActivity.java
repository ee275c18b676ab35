/*
 * Shows the device's images in a grid and returns the path of the chosen one to the calling
 * activity. onCreate fills the shared list from AlbumHelper and hands it to SelectImgAdapter, with
 * this activity as its ImageSelectListener. onSelected records the chosen position and redraws the
 * grid. The send menu item finishes with RESULT_OK and a "path" extra, while back finishes with
 * RESULT_CANCELED.
 */
package com.lanmebex.android.ui.selectImg;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.AbstractSecretActivity;

import java.util.List;

public class SelectImageActivity extends AbstractSecretActivity implements ImageSelectListener {

    private List<ImageItem> mData;
    private GridView gridView;
    private SelectImgAdapter mAdapter;
    // -1 means no image is selected
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mContext.getString(R.string.select_img_activity_title));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The build has to run before getData, because getData returns null until the list has
        // been built once.
        AlbumHelper.getHelper(this).buildImagesBucketList();
        mData = AlbumHelper.getHelper(this).getData();
        gridView = (GridView) findViewById(R.id.gridview);

        mAdapter = new SelectImgAdapter(this, mData, this);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onSelected(int id, int position) {
        // Stores the index that the send action reads later; notifying the adapter redraws the
        // cells.
        this.position = position;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_send_image:
                // With nothing selected, the tap is consumed and the screen stays open.
                if (position == -1) return true;
                Intent intent = new Intent();
                intent.putExtra("path", mData.get(position).imagePath);
                // The list is the one cached by the AlbumHelper singleton, so the flag is cleared
                // here to stop the image from showing as selected the next time this screen opens.
                mData.get(position).isSelected = false;
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;

        }
        return false;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        if (position != -1)
            mData.get(position).isSelected = false;
        super.onBackPressed();
    }

}
