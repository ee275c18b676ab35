/*
 * Lets the signed-in user change their password using three fields: old password, new password and
 * confirmation. onCreate wires the fields and attaches one shared text watcher to each of them.
 * The change menu action calls submitChange, which checks length and equality locally before
 * sending the old and new passwords through mClient.changePW. Results are reported only by toasts,
 * and the screen stays open either way.
 */
package com.lanmebex.android.ui.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePwActivity extends AbstractSecretActivity {

    EditText oldPW;
    EditText newPW;
    EditText cnewPW;
    /**
     * A single watcher instance is shared by all three fields, so afterTextChanged rechecks all of
     * them whichever field changed.
     */
    private TextWatcher mTextWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepw);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(mContext.getString(R.string.change_pw_activity_title));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        oldPW = (EditText) findViewById(R.id.oldpw_text);
        newPW = (EditText) findViewById(R.id.newpw_text);
        cnewPW = (EditText) findViewById(R.id.confirm_newpw_text);
        oldPW.requestFocus();

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (oldPW.getText().toString().length() > 0
                        && newPW.getText().toString().length() > 0
                        && cnewPW.getText().toString().length() > 0) {
                }
            }
        };


        oldPW.addTextChangedListener(mTextWatcher);
        newPW.addTextChangedListener(mTextWatcher);
        cnewPW.addTextChangedListener(mTextWatcher);
    }


    /**
     * The old password is not checked locally; the server decides whether it is right.
     */
    private void submitChange() {
        String oldpw = oldPW.getText().toString();
        String newpw = newPW.getText().toString();
        String cnewpw = cnewPW.getText().toString();
        // Both new entries need at least 6 characters; for example "abc12" (5 characters) shows
        // the too-short toast before equality is compared.
        if (newpw.length() >= 6 && cnewpw.length() >= 6) {
            // Equality is checked only after the length test, so a short mismatched pair reports
            // the length problem first.
            if (newpw.equals(cnewpw)) {
                // The callbacks arrive after this method returns; nothing here waits while the
                // request is in flight.
                mClient.changePW(oldpw, newpw, new Callback<SecretService.EmptyReadResponse>() {
                    @Override
                    public void success(SecretService.EmptyReadResponse result, Response response) {
                        // Success only shows a toast; the fields keep their text and the activity
                        // does not finish.
                        ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_success));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure goes through the shared error handling and then shows a
                        // generic failure toast.
                        ErrorHandlerUtil
                                .handleError(mContext, error.getResponse());
                        ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_failed));
                    }
                });
            } else {
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_not_equal_message));
            }
        } else {
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.change_pw_activity_too_short_message));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_pwd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like the back key.
                onBackPressed();
                return true;
            case R.id.menu_change_pwd:
                submitChange();
        }
        return false;
    }

}
