package com.lanmebex.android.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TabHost;

import com.lanmebex.android.R;
import com.lanmebex.android.ui.mine.MineActivity;
import com.lanmebex.android.ui.mine.MineMsgActivity;
import com.lanmebex.android.ui.promo.TopicActivity;
import com.lanmebex.android.utils.Consts;

/**
 * Main page after sign-in. Its four tabs, tagged with the StartActivityRequestConst values, run
 * StreamActivity, TopicActivity, MessageActivity and MineActivity as child activities. A child
 * starts screens for a result through getParent(), so the result arrives here and is handed to
 * the child on the current tab, the one that asked.
 */
public class MainPageActivity extends TabActivity implements
        Consts.StartActivityRequestConst, Consts.UIConst {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_page);

        addTab(STREAM_AC, R.string.main_page_tab_stream, StreamActivity.class);
        addTab(TOPIC_AC, R.string.main_page_tab_topic, TopicActivity.class);
        addTab(MESSAGE_AC, R.string.main_page_tab_message, MessageActivity.class);
        addTab(MINE_AC, R.string.main_page_tab_mine, MineActivity.class);

        handleIntent(getIntent());
    }

    private void addTab(int tab, int label, Class<? extends Activity> child) {
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(tab))
                .setIndicator(getString(label))
                .setContent(new Intent(this, child)));
    }

    /**
     * The extras MainActivity passes on: the stream tab, the notifications screen, and the post a
     * push notification names.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_STREAM, false)) {
            getTabHost().setCurrentTabByTag(String.valueOf(STREAM_AC));
        }
        if (intent.getBooleanExtra(EXTRA_GO_TO_NOTIFS, false)) {
            startActivity(new Intent(this, MineMsgActivity.class));
        }
        String secretId = intent.getStringExtra(EXTRA_SECRET_ID);
        if (!TextUtils.isEmpty(secretId)) {
            Intent i = new Intent(this, CommentListActivity.class);
            i.putExtra(SECRET_ID, secretId);
            i.putExtra(IS_FROM_PUSH, intent.getIntExtra(EXTRA_SYSTEM_NOTIF_TYPE, 0) != 0);
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity child = getCurrentActivity();
        if (child instanceof StreamActivity) {
            ((StreamActivity) child).onActivityResult(requestCode, resultCode, data);
        } else if (child instanceof TopicActivity) {
            ((TopicActivity) child).onActivityResult(requestCode, resultCode, data);
        } else if (child instanceof MessageActivity) {
            ((MessageActivity) child).onActivityResult(requestCode, resultCode, data);
        }
    }
}
