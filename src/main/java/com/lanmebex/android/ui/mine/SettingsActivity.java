/*
 * Settings screen that sends taps to the push, password and feedback screens, and runs version
 * checking, self-update download, remote trace clearing and sign-out. A version check asks the
 * server for the latest version. If the server's version code is higher, a dialog offers the
 * update, and its confirm button hands the URL to downloadNewApp. The download id is kept in
 * lastDownloadId, and the receiver registered between onResume and onPause queries that id on each
 * download-complete broadcast. The APK is installed only if its package name and signer set match
 * the running app. Sign-out clears local caches and push state before asking the app controller to
 * log out, and SettingsListener restarts at the launch screen when logout completes.
 */
package com.lanmebex.android.ui.mine;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.ui.AbstractSecretActivity;
import com.lanmebex.android.ui.LaunchActivity;
import com.lanmebex.android.ui.settings.ChangePwActivity;
import com.lanmebex.android.ui.settings.FeedbackActivity;
import com.lanmebex.android.ui.settings.SetPushActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.PaoPaoDialog;
import com.lanmebex.android.utils.ToastUtil;
import com.lanmebex.android.utils.UmengTrackUtil;
import com.lanmebex.android.utils.Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends AbstractSecretActivity implements Consts.PrefSettings, Consts.UmengEventConst {
    /**
     * Default shared preferences; logout reads the stored "DEVICE_TOKEN" value from it, and
     * uploadContacts writes the contact count under "contack_length".
     */
    private SharedPreferences mPrefs;
    /**
     * Progress overlay shared by checkVersion and uploadContacts; each sets pgBarText before
     * showing it and hides it in both its success and failure callbacks, and onCreate starts it
     * hidden.
     */
    private LinearLayout pgBar;
    private TextView pgBarText;
    private TextView curVersion;

    //版本更新有关参数
    private long lastDownloadId;
    /**
     * System download manager, fetched in onCreate; downloadNewApp enqueues through it, and
     * queryDownloadStatus reads and removes records through it.
     */
    private DownloadManager dm;
    /**
     * Each download-complete broadcast received while this screen is resumed triggers a status
     * query, but only the download whose id is in lastDownloadId is examined.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(mContext.getString(R.string.settings_activity_title));
        dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registers SettingsListener as this screen's session listener; its onLogoutComplete is
        // what leaves the settings screen after sign-out.
        mAppSessionListener = new SettingsListener();
        pgBar = (LinearLayout) findViewById(R.id.pgbar);
        pgBarText = (TextView) findViewById(R.id.pgbar_text);
        pgBar.setVisibility(View.GONE);
        curVersion = (TextView)findViewById(R.id.text_cur_version);
        // getVersionName already returns an empty string when the lookup fails; this guard only
        // keeps an unexpected exception from aborting onCreate before the click listeners below
        // are set.
        try
        {
            curVersion.setText(getVersionName());
        }catch( Exception e)
        {
            e.printStackTrace();
        }
        findViewById(R.id.layout_push_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SettingsActivity.this, SetPushActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.layout_pw_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SettingsActivity.this, ChangePwActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.layout_advise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengTrackUtil.get(mContext).trackMetric("umeng_on_click_mine_feedback");
                Intent i = new Intent(SettingsActivity.this, FeedbackActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.layout_check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        findViewById(R.id.layout_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout goes through a confirmation dialog; logout() runs only from its positive
                // button.
                logoutDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled here; returning false for any other item lets the
        // framework keep dispatching it.
        boolean rc;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                rc = true;
                break;
            default:
                rc = false;

        }
        return rc;
    }

    /**
     * Receives session callbacks for this screen; on logout completion it opens LaunchActivity and
     * finishes this screen.
     */
    private class SettingsListener extends AppSessionListener {
        @Override
        public void onLogoutComplete(int statusCode) {
            Intent i = new Intent(SettingsActivity.this, LaunchActivity.class);
            // A new task, so the signed-out main page below this screen closes too.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Reads the device contacts and records their count in preferences before any network call,
     * then sends them. With zero contacts no request is made, and the same success toast is shown
     * directly.
     */
    private void uploadContacts() {
        pgBarText.setText(getResources().getString(R.string.setting_contact_uploading));
        pgBar.setVisibility(View.VISIBLE);
        List<SecretService.OpaqueContact> Contacts = Util.getContactsForShow(this);
        mPrefs.edit().putInt("contack_length", Contacts.size()).commit();
        if (Contacts.size() > 0) {
            mClient.connect_contacts(Contacts, new Callback<SecretService.ConnectContactsResponse>() {
                @Override
                public void success(SecretService.ConnectContactsResponse connectContactsResponse, Response response) {
                    pgBar.setVisibility(View.GONE);
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.feedactivity_records_update_dialog_success));
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorHandlerUtil.handleError(mContext, error.getResponse());
                    pgBar.setVisibility(View.GONE);
                    android.util.Log.d("Contacts", "Error syncing");
                }
            });
        } else {
            pgBar.setVisibility(View.GONE);
            ToastUtil.ShowToast(mContext, mContext.getString(R.string.feedactivity_records_update_dialog_success));
        }
    }

    /**
     * Sends "Android " plus the version name (for example "Android 1.2.0") and compares numeric
     * version codes, not names. An installed code of 12 against a server code of 13 opens the
     * update dialog, while 13 against 13 shows the already-latest toast. Because getVersionCode
     * falls back to 0, a failed local lookup makes any positive server code look newer.
     */
    private void checkVersion() {
        pgBarText.setText(getResources().getString(R.string.setting_version_checking));
        pgBar.setVisibility(View.VISIBLE);
        String version = "Android " + getVersionName();
        mClient.checkUpdate(version,new Callback<SecretService.VersionResponse>() {
            @Override
            public void success(final SecretService.VersionResponse r, Response response) {
                pgBar.setVisibility(View.GONE);
                if(getVersionCode()<r.Android.VersionCode)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this).setTitle(mContext.getString(R.string.mainpage_activity_check_version_title)+r.Android.VersionName);
                    builder.setMessage(r.Android.Content);
                    builder.setNegativeButton(mContext.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The URL comes from the server response captured as the final r; the dialog
                    // is dismissed before the download is enqueued.
                    builder.setPositiveButton(mContext.getString(R.string.mainpage_activity_check_version_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadNewApp(r.Android.Url);
                        }
                    });
                    builder.show();

                }
                else
                {
                    ToastUtil.ShowToast(mContext, mContext.getString(R.string.settings_activity_check_version_lastversion_message));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Hides the overlay after error handling; without this the progress bar would stay
                // over the screen after a failed check.
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
                pgBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Confirmation before clear(); only the positive button is given a listener, and that listener
     * calls clear().
     */
    private void clearDialog() {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(this);
        builder.setMessage(R.string.settings_clear_confirm_message)
                .setPositiveText(android.R.string.yes)
                .setNegativeText(android.R.string.no)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clear();
                    }
                });
        builder.createDialog().show();
    }

    private void logoutDialog() {
        PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(this);
        builder.setMessage(R.string.settings_logout_confirm_message)
                .setPositiveText(android.R.string.yes)
                .setNegativeText(android.R.string.no)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
        builder.createDialog().show();
    }

    /**
     * Asks the server to clean traces. No progress overlay is shown, and the outcome is reported
     * only by toast; on failure the failure toast follows the generic error handling.
     */
    private void clear() {
        mClient.cleanTrace(new Callback<SecretService.EmptyReadResponse>() {
            @Override
            public void success(SecretService.EmptyReadResponse emptyReadResponse, Response response) {
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.settings_activity_clear_success));
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
                ToastUtil.ShowToast(mContext, mContext.getString(R.string.settings_activity_clear_failed));
            }
        });
    }

    /**
     * Tears down local state before the server logout. The token is read first. Then cached data,
     * drafts and shown notifications are cleared, the push alias is set to empty with null tags,
     * and push is stopped. Only then is the app controller asked to log out with the token, which
     * is null when no "DEVICE_TOKEN" is stored.
     */
    private void logout() {
        String userToken = mPrefs.getString("DEVICE_TOKEN", null);

        // clear local data cache
        DataCache dc = DataCache.getInstance(mContext);
        dc.removeAllCacheData();
        DraftBoxManager.getManager().cleanAllDraft();
        //Clear all notification from AP
        NotificationManager nmgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nmgr.cancelAll();
        // The callback ignores its result, so a failure to reset the alias is not reported.
        JPushInterface.setAliasAndTags(getApplicationContext(), "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> strings) {
            }
        });
        JPushInterface.stopPush(mContext);
        mAppController.logout(userToken);
    }

    /**
     * Enqueues the APK download to the public Downloads folder under a fixed name, over mobile or
     * Wi-Fi but not while roaming, and visible in the system downloads UI. Only the newest id is
     * kept in lastDownloadId, so confirming the update twice leaves the first download untracked.
     */
    public void downloadNewApp(String url) {

        // Creates the Downloads directory if it is absent; the result is not checked.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/ZhiyaLunjian.apk");
        // Removes an earlier file at the fixed path that queryDownloadStatus reads back; a failed
        // delete is only logged, and the download is still enqueued.
        if (f.exists()) {
            boolean deleteSuccess = f.delete();
            if (!deleteSuccess) {
                Log.e("delete fail", "ZhiyaLunjian.apk");
            }
        }

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url)).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false).setVisibleInDownloadsUi(true)
                .setTitle(mContext.getString(R.string.app_name))
                .setDescription(mContext.getString(R.string.mainpage_activity_download_description))
                .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "ZhiyaLunjian.apk");
        lastDownloadId = dm.enqueue(request);
    }

    /**
     * Looks up the latest enqueued download. An empty cursor, as when no row matches the id, leads
     * to no action, and paused, pending and running states are ignored as well.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);
        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The APK is read from the fixed path that downloadNewApp wrote to, not from a
                    // path taken from the download record.
                    File apkFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ZhiyaLunjian.apk");
                    // A file whose package name or signer set differs from the running app is
                    // deleted and never offered to the installer.
                    if (!isSignedLikeInstalledApp(apkFile)) {
                        Log.e("apk signature mismatch", "ZhiyaLunjian.apk");
                        apkFile.delete();
                        break;
                    }
                    // Hands the file to the package installer through ACTION_VIEW with the APK
                    // MIME type; FLAG_ACTIVITY_NEW_TASK puts the installer in its own task.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case DownloadManager.STATUS_FAILED:
                    // Removes the failed download's record from the download manager.
                    dm.remove(lastDownloadId);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume, so downloads that complete while
        // this screen is paused are missed, and the installer is not launched for them.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiver != null) {
            // Registering on every resume balances the unregister in onPause; if registration
            // happened only once, the second onPause would unregister a receiver that is no longer
            // registered and throw.
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and has a signer set equal to the installed app's. Comparing HashSets ignores
     * order and duplicates: installed {A} against archive {A} gives true, and against {A, B} gives
     * false. A failed lookup of the installed package returns false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns the installed versionCode, or 0 if the lookup fails; checkVersion compares this with
     * the server's code.
     */
    private int getVersionCode() {
        int currentVersionCode = 0;
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);

            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }
}
