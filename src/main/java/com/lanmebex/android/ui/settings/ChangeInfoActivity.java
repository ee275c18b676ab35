/*
 * Lets the user change their university and department, saving them to the server and locally.
 * onCreate restores the last saved values from the "com.lanmebex.android.account" preferences and
 * loads university names from the bundled "University" asset on a background thread. It also wires
 * both fields so that a tap, or gaining focus, opens a picker dialog. Picking a university fetches
 * that university's departments through mClient, and those fill the department picker. The submit
 * menu action sends both values through changeUserInfo and, on success, stores them and closes the
 * screen.
 */
package com.lanmebex.android.ui.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeInfoActivity extends AbstractSecretActivity implements Consts.PrefSettings {

    private AutoCompleteTextView universityAutoCompleteTextView;
    private AutoCompleteTextView departmentAutoCompleteTextView;
    /**
     * Filled by the background thread in onCreate from the asset file; the university picker shows
     * whatever it holds at the moment it opens.
     */
    private List<String> universitys;
    /**
     * Empty until a university is picked and its department request succeeds; each success
     * replaces the whole list.
     */
    private List<String> departments;
    private SharedPreferences mPref;
    /**
     * Shown while a department list is being fetched and hidden on either callback.
     */
    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mContext.getString(R.string.change_info_activity_title));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mPref = getSharedPreferences("com.lanmebex.android.account", MODE_PRIVATE);
        universityAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.text_university);
        departmentAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.text_department);
        loadingView = findViewById(R.id.loading_layout);

        // Prefills the fields with the values saved by submitChange, or empty text when nothing
        // has been saved yet.
        universityAutoCompleteTextView.setText(mPref.getString("user_info_university", ""));
        departmentAutoCompleteTextView.setText(mPref.getString("user_info_department", ""));

        universitys = new ArrayList<>();
        departments = new ArrayList<>();

        // Reading and parsing the asset runs off the main thread, so the university list can still
        // be empty or only partly filled if the picker opens before this finishes.
        new Thread(){
            @Override
            public void run(){
                String data = getFromAssets("University");
                JSONObject universityObject;
                try {
                    universityObject = new JSONObject(data);
                    // The asset must be a JSON object whose "University" key holds an array of
                    // name strings; for example {"University":["A","B"]} yields two entries.
                    JSONArray universityArray = universityObject.getJSONArray("University");
                    for(int i=0;i<universityArray.length();i++){
                        universitys.add(universityArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // One listener serves both fields and chooses its action by the view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.text_university:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.choose_college_please_choose_university));
                        // The list is turned into an array when the dialog is built, so names
                        // loaded after it opens appear only the next time it opens.
                        builder.setItems(universitys.toArray(new CharSequence[universitys.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                universityAutoCompleteTextView.setText(universitys.get(item));
                                // Changing the university clears the department, because the old
                                // department belongs to a different university.
                                departmentAutoCompleteTextView.setText("");
                                departmentAutoCompleteTextView.setHint(mContext.getString(R.string.setting_change_info_department));
                                loadingView.setVisibility(View.VISIBLE);
                                // The department request is keyed by the picked name; the dialog
                                // is dismissed right after sending, without waiting for the reply.
                                mClient.getDepartmentsList(universitys.get(item), new Callback<SecretService.GetDepartmentsListResponse>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        // The loading view is hidden on failure as well, so the
                                        // screen is not left covered; the department list keeps
                                        // its previous contents.
                                        loadingView.setVisibility(View.GONE);
                                        ErrorHandlerUtil
                                                .handleError(mContext, error.getResponse());

                                    }

                                    @Override
                                    public void success(SecretService.GetDepartmentsListResponse result, Response response) {
                                        loadingView.setVisibility(View.GONE);
                                        // Clearing first makes the list hold only the new
                                        // university's departments instead of adding them to the
                                        // old ones.
                                        departments.clear();
                                        departments.addAll(result.Departments);
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    case R.id.text_department:
                        String university = universityAutoCompleteTextView.getText()
                                .toString();
                        // Departments can be picked only once a university name is present and its
                        // department list has arrived; otherwise a toast asks for the university
                        // first.
                        if (TextUtils.isEmpty(university) || departments == null || departments.size() <= 0) {
                            ToastUtil.ShowToast(mContext,mContext.getString(R.string.choose_college_warm_input_university_message));
                            return;
                        }
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                        builder1.setTitle(mContext.getString(R.string.choose_college_please_choose_college));
                        builder1.setItems(departments.toArray(new CharSequence[departments.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                departmentAutoCompleteTextView.setText(departments.get(item));
                            }
                        });
                        AlertDialog alert1 = builder1.create();
                        alert1.show();
                        break;
                }
            }
        };
        // Opening the picker on focus as well as on click means a tap on an unfocused field, which
        // at first only gives it focus, still opens the dialog.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    clickListener.onClick(v);
            }
        };
        // Focus is requested before the focus listener is attached, so this call does not open the
        // university picker when the screen starts.
        universityAutoCompleteTextView.requestFocus();
        universityAutoCompleteTextView.setOnClickListener(clickListener);
        departmentAutoCompleteTextView.setOnClickListener(clickListener);
        universityAutoCompleteTextView.setOnFocusChangeListener(focusChangeListener);
        departmentAutoCompleteTextView.setOnFocusChangeListener(focusChangeListener);
    }


    /**
     * Sends both fields only when neither is empty; the text is sent as it stands, so a typed
     * value is accepted as well as a picked one.
     */
    private void submitChange() {
        String university = universityAutoCompleteTextView.getText().toString();
        String department = departmentAutoCompleteTextView.getText().toString();
        if (!TextUtils.isEmpty(university) && !TextUtils.isEmpty(department)) {
            mClient.changeUserInfo(university, department, new Callback<SecretService.ChangeUserInfoResponse>() {
                @Override
                public void success(SecretService.ChangeUserInfoResponse result, Response response) {
                    // Kept on the phone: the stored user's university, and both fields as this screen reads them.
                    SecretUser user = SlyAccountManager.get(mContext).getAccount();
                    user.University = university;
                    SlyAccountManager.get(mContext).setAccount(user);
                    mPref.edit().putString("user_info_university", university)
                            .putString("user_info_department", department).apply();
                    ToastUtil.ShowToast(mContext,mContext.getString(R.string.change_info_activity_success));
                    // The screen finishes only on success, so after a failure the form stays open
                    // for another try.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorHandlerUtil
                            .handleError(mContext, error.getResponse());
                }
            });
        } else {
            ToastUtil.ShowToast(mContext,mContext.getString(R.string.change_info_activity_empty_message));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_change_info:
                // submitChange checks the fields before sending, so an empty field shows a toast
                // instead of starting a request.
                submitChange();
                return true;
        }
        return false;
    }

    /**
     * 从asset中读取json文件返回字符串
     *
     * @param fileName
     * @return 字符串
     */
    public String getFromAssets(String fileName) {
        // Joins the lines without separators, which is harmless for JSON because line breaks there
        // are only whitespace; returns null if opening or reading fails.
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Reached only after an exception, in which case callers get null instead of text.
        return null;
    }
}
