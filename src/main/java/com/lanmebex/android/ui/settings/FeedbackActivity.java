/*
 * Feedback screen whose only wired control shows a fixed toast message. It also holds startChat,
 * which builds the extras for opening ChatActivity as a feedback chat. There, the secret id is
 * derived from the account phone by Util.sha1HashBase64MD5, the alias, image and colour come from
 * the default preferences, and a chat id is produced by Util.MD5 from those ids.
 */
package com.lanmebex.android.ui.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.Util;

public class FeedbackActivity extends AbstractSecretActivity implements
        Consts.PrefSettings, Consts.UIChatConst {

    InputMethodManager inputManager;
    SharedPreferences mPref;
    EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mContext.getString(R.string.feed_back_activity_title));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Default shared preferences, which startChat reads for the feedback alias, image and
        // colour.
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap only shows the tip string; nothing is sent.
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.feed_back_tem_close_tips));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    private void startChat() {
        String phone = SlyAccountManager.get(mContext).getPhone();
        String phoneSha1Base64 = Util.sha1HashBase64MD5(phone);
        // The same derived value serves as both the secret id and the user's own alias id in the
        // chat id below.
        String secretId = phoneSha1Base64;
        // Missing preferences fall back to empty strings, and the colour falls back to white.
        String aliasId = mPref.getString("pref_feed_back_alias_id", "");
        String img_url = mPref.getString("pref_feed_back_img_url", "");
        String img_color = mPref.getString("pref_feed_back_img_url_color", "#FFFFFF");
        // Util.MD5 is applied to a query-style string that joins the secret id, the user's own
        // alias id and the feedback alias id.
        String chatId = Util.MD5("SecretId=" + secretId + "&MyAliasId="
                + phoneSha1Base64 + "&WhisperAliasId=" + aliasId);
        Intent intent = new Intent(FeedbackActivity.this, ChatActivity.class);
        Bundle b = new Bundle();
        b.putString("chat_secret_id", secretId);
        b.putString("chat_secret_image", img_url);
        b.putString("sender_id", aliasId);
        b.putString("sender_name", mContext.getString(R.string.feed_back_sender_name));
        b.putString("chat_random_color", img_color);
        b.putString("chat_id", chatId);
        b.putInt("chat_type", 4);
        intent.putExtras(b);
        startActivity(intent);
    }


}
