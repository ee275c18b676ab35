/*
 * Lets the user edit their signature in the same way as the nickname screen, reusing its layout
 * and menu. The field starts with the cached signature, and a counter shows how many of 30
 * characters remain. Commit checks the length and sends the value through mClient.updateSignature.
 * The cached user is updated, saved through SlyAccountManager and the screen closed only after the
 * server accepts; a failure leaves the screen open.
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

public class ChangeSignActivity extends AbstractSecretActivity {
    private EditText newValue;
    private TextView textLength;

    /**
     * With a minimum of 0, the lower check in submitChange can never fire, so an empty signature
     * is sent to the server.
     */
    private final int MAXLENGTH = 30;
    private final int MINLENGTH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen shares the nickname screen's layout, which is why the signature field is
        // found under the newname_text id.
        setContentView(R.layout.activity_changename);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle("更改签名");
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        newValue = (EditText) findViewById(R.id.newname_text);
        textLength = (TextView) findViewById(R.id.text_length);
        // The counter is set by hand because the watcher is added after setText. A 12-character
        // signature shows 18.
        textLength.setText(String.valueOf(MAXLENGTH - SlyAccountManager.get(mContext).mUser.Signature.length()));
        newValue.requestFocus();
        newValue.setText(SlyAccountManager.get(mContext).mUser.Signature);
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
                // Remaining is 30 minus the current length. A 33-character signature shows -3,
                // which submitChange rejects.
                textLength.setText(String.valueOf(MAXLENGTH - s.toString().length()));
            }
        });
    }

    private void submitChange() {
        final String newpw = newValue.getText().toString();
        if(newpw.length() < MINLENGTH){
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_info_min_message) + MINLENGTH);
        }else if(newpw.length() > MAXLENGTH){
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_info_max_message) + MAXLENGTH);
        }else{
            mClient.updateSignature(newpw, new Callback<SecretService.EmptyReadResponse>() {
                @Override
                public void success(SecretService.EmptyReadResponse result, Response response) {
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_success));
                    // The signature is updated only after the server accepts, then saved through
                    // setAccount on the same user object, so MineActivity and later reads see the
                    // new value.
                    SlyAccountManager.get(mContext).mUser.Signature = newpw;
                    SlyAccountManager.get(mContext).setAccount(SlyAccountManager.get(mContext).mUser);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The error response goes to the shared handler, then the failure toast
                    // appears; the cached signature is left untouched.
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
            // The up arrow acts as back and is reported as handled.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }
}
