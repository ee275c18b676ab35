/*
 * Lets the user edit their nickname. The field starts with the cached user's nickname, and a
 * counter beside it shows how many of the 12 allowed characters remain. The commit menu item
 * checks the length and sends the value through mClient.updateName. Only after the server accepts
 * it is the cached user changed, saved through SlyAccountManager and the screen closed; on failure
 * the screen stays open with the entered text.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeNameActivity extends AbstractSecretActivity {
    private EditText newValue;
    private TextView textLength;

    /**
     * Both bounds are checked in submitChange, and MAXLENGTH also drives the remaining-characters
     * counter.
     */
    private final int MAXLENGTH = 12;
    private final int MINLENGTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle("更改名字");
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        newValue = (EditText) findViewById(R.id.newname_text);
        textLength = (TextView) findViewById(R.id.text_length);
        // The counter is filled by hand here because the watcher is attached only after the
        // setText below, so that first setText never reaches it. A 5-character nickname shows 7.
        textLength.setText(String.valueOf(MAXLENGTH - SlyAccountManager.get(mContext).mUser.Nickname.length()));
        newValue.requestFocus();
        newValue.setText(SlyAccountManager.get(mContext).mUser.Nickname);
        newValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining is 12 minus the current length, so it goes negative once the text
                // passes 12; 14 characters show -2, which submitChange then rejects.
                textLength.setText(String.valueOf(MAXLENGTH - s.toString().length()));
            }
        });
    }

    private void submitChange() {
        final String newpw = newValue.getText().toString();
        // Only an empty entry is shorter than MINLENGTH 1. Each rejection appends the bound to the
        // message and sends nothing.
        if(newpw.length() < MINLENGTH){
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_info_min_message) + MINLENGTH);
        }else if(newpw.length() > MAXLENGTH){
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_info_max_message) + MAXLENGTH);
        }else{
            mClient.updateName(newpw, new Callback<SecretService.EmptyReadResponse>() {
                @Override
                public void success(SecretService.EmptyReadResponse result, Response response) {
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_success));
                    // The cached user changes only on success. setAccount then stores that same
                    // object, so the new nickname persists, and screens that reread mUser, such as
                    // MineActivity on resume, show it.
                    SlyAccountManager.get(mContext).mUser.Nickname = newpw;
                    SlyAccountManager.get(mContext).setAccount(SlyAccountManager.get(mContext).mUser);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The error response goes to the shared handler before the generic failure
                    // toast, and nothing cached is changed.
                    ErrorHandlerUtil.handleError(mContext, error.getResponse());
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_failed));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_commit:
                submitChange();
                break;
            // The up arrow behaves like back and is the one case reported as handled.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }
}
