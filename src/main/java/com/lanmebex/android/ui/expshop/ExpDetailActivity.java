/*
 * Shows one expression pack's detail screen and lets the user download it. onCreate binds the
 * views, reads the pack id from the launching intent's "exp_emotion_id" extra and asks the server
 * for the detail. Only when that request succeeds does initView fill in the text, the background
 * image and the emoticon grid. The download button is disabled when the local database already
 * holds the pack; otherwise it starts a zip download whose callbacks drive the label. isDownload
 * records a finished download, so leaving by Back or the up arrow returns RESULT_OK to the caller
 * instead of RESULT_CANCELED.
 */
package com.lanmebex.android.ui.expshop;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbeza.cdownloader.core.CDownloader;
import com.lanbeza.cdownloader.core.DisplayImageOptions;
import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.ExpressionShopDetail;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.service.OssDownloader;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExpDetailActivity extends AbstractSecretActivity implements Consts.UIConst, Consts.ExpConst {

    /**
     * Set only by a successful detail request and null until then, so initView must not run before
     * that callback.
     */
    private ExpressionShopDetail expDetail;
    private ImageView background;
    private TextView name;
    private TextView desc;
    private TextView downloadButton;
    private TextView price;

    /**
     * The pack id taken from the intent; it is used both for the detail request and for the
     * download click.
     */
    private String emotionId;
    private GridView expGrid;
    private ExpDetailGridAdapter adapter;
    /**
     * Set once a download started from this screen finishes; onBackPressed reads it to choose the
     * result code.
     */
    private boolean isDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expdetail);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("表情");

        background = (ImageView) findViewById(R.id.exp_detail_back);
        name = (TextView) findViewById(R.id.exp_detail_name);
        desc = (TextView) findViewById(R.id.exp_detail_desc);
        downloadButton = (TextView) findViewById(R.id.exp_detail_download);
        price = (TextView) findViewById(R.id.exp_detail_price);
        expGrid = (GridView) findViewById(R.id.exp_detail_grid);

        emotionId = getIntent().getStringExtra("exp_emotion_id");

        // The request is asynchronous. On failure the error handler runs and initView never does,
        // so the views keep their layout defaults.
        mClient.getExpDetail(emotionId, new Callback<SecretService.ExpDetailResponse>() {
            @Override
            public void success(SecretService.ExpDetailResponse expDetailResponse, Response response) {
                expDetail = expDetailResponse.Emotion;
                initView();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });

    }

    private void initView() {
        name.setText(expDetail.name);
        desc.setText(expDetail.description);
        // A paid pack always shows the fixed label "6元"; no amount is taken from the detail.
        price.setText(expDetail.isFree ? "免费" : "6元");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // An empty or failing background link falls back to the app icon, as set in the options
        // above.
        CDownloader.getInstance().displayImage(expDetail.backgroundLink, background, options, null);

        adapter = new ExpDetailGridAdapter(mContext, expDetail.emotionId, expDetail.emoticons);
        expGrid.setAdapter(adapter);

        /**
         * 如果已经被下载下来了， 就置灰并提示已下载。
         */
        if (SlyDatabaseHelper.getDatabaseHelper(mContext).isExpressionExist(expDetail.emotionId) != null) {
            downloadButton.setEnabled(false);
            downloadButton.setText("已下载");
        } else {
            downloadButton.setEnabled(true);
            downloadButton.setText("下载");
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled from the start of the download until a failure;
                    // after a finish it is left disabled with the downloaded label.
                    OssDownloader.downloadExpZip(mContext, emotionId, new OssDownloader.ExpDownloadCallback() {
                        @Override
                        public void onDownloadStart() {
                            downloadButton.setEnabled(false);
                            downloadButton.setText("下载中 0%");
                        }

                        @Override
                        public void onDownloadProcess(int progress) {
                            downloadButton.setText("下载中 " + progress + "%");
                        }

                        @Override
                        public void onDownloadFinish(String zipFileFullName) {
                            downloadButton.setText("已下载");
                            // Only this flag changes the activity result; progress alone still
                            // yields RESULT_CANCELED.
                            isDownload = true;
                        }

                        @Override
                        public void onDownloadFailure() {
                            // A failure re-enables the button so the user can retry.
                            downloadButton.setEnabled(true);
                            downloadButton.setText("下载");
                        }
                    });
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed so that it reports the same result as
                // the Back key.
                onBackPressed();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        if (isDownload) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
