/*
 * Turns server status codes into user feedback, with handleError(Context, int, boolean) as the
 * core. Code 611 tears down the signed-in session and opens LaunchActivity, the other listed codes
 * show either a PaoPaoDialog or a toast with a matching message, and unlisted codes do nothing.
 * Both Response overloads treat a null response as handled and otherwise forward its status.
 * handleErrorWithDialog asks for dialogs, while handleError(Context, Response) asks for toasts
 * after first toasting any decoded Message header of a 618 response.
 */
package com.lanmebex.android.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.provider.DataCache;
import com.lanmebex.android.provider.DraftBoxManager;
import com.lanmebex.android.service.AppController;
import com.lanmebex.android.ui.LaunchActivity;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import retrofit.client.Header;
import retrofit.client.Response;

public class ErrorHandlerUtil
{
    public static boolean handleError(final Context c, int errorCode, boolean withDialog)
    {
        // Only case 611 sets this to false; every other code, with or without a case, returns
        // true.
        boolean handled = true;
        PaoPaoDialog.Builder builder;
        switch (errorCode)
        {
            // Local state is cleared in the order below: user account, app data, cache, drafts,
            // notifications and default preferences, then push registration. Only after all of
            // that is the launch screen opened, and the context finished if it is an Activity.
            case 611:
                ToastUtil.ShowToast(c, c.getString(R.string.error_login_other_device));
                SlyAccountManager sam = SlyAccountManager.get(c);
                sam.clearUser();
                AppController.get(c).deleteAllData();
                DataCache.getInstance(c).removeAllCacheData();
                DraftBoxManager.getManager().cleanAllDraft();
                NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
                // commit writes synchronously, so the preferences are already empty when
                // LaunchActivity starts.
                PreferenceManager.getDefaultSharedPreferences(c).edit().clear().commit();
                // The callback leaves the result unchecked, and push is stopped right after
                // without waiting for it.
                JPushInterface.setAliasAndTags(c, "", null, new TagAliasCallback()
                {
                    @Override
                    public void gotResult(int i, String s, Set<String> strings)
                    {

                    }
                });
                JPushInterface.stopPush(c);
                Intent i = new Intent(c, LaunchActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when c is not an Activity, such as an
                // application context; SINGLE_TOP reuses LaunchActivity if it is already on top.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                c.startActivity(i);
                // A non-Activity context has nothing to finish and only starts the launch screen.
                if (c instanceof Activity)
                    ((Activity)c).finish();
                handled = false;
                break;
            case 612:
                // Codes 612 onward share one pattern: with withDialog set, a dialog shows a title
                // and the code's message, otherwise a toast shows the same message. 612 and 613
                // use their own titles, and the rest share error_title.
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.couldnt_signup).setMessage(
                            c.getResources().getString(R.string.error_phone_exist));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_phone_exist));
                break;
            case 613:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.couldnt_login).setMessage(
                            c.getResources().getString(R.string.error_account_not_exist));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_account_not_exist));
                break;
            case 614:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getResources().getString(R.string.error_password_error));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_password_error));
                break;
            case 616:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getResources().getString(R.string.error_user_info_cannot_modify));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_user_info_cannot_modify));
                break;
            case 619:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getResources().getString(R.string.error_be_reported));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_be_reported));
                break;
            case 620:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getResources().getString(R.string.error_be_denied));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_be_denied));
                break;
            case 621:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getResources().getString(R.string.error_restric_phone));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_restric_phone));
                break;
            case 622:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getResources().getString(R.string.error_user_info_incomplete));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_user_info_incomplete));
                break;
            case 624:
                // c.getString reads the same resource as the c.getResources().getString calls
                // above, so the text shown is the same either way.
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getString(R.string.error_change_name_times_not_enough));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_change_name_times_not_enough));
                break;
            case 625:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getString(R.string.error_change_avatar_times_not_enough));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_change_avatar_times_not_enough));
                break;
            case 626:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getString(R.string.error_contains_forbid_words));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_contains_forbid_words));
                break;
            case 627:
                if (withDialog)
                {
                    builder = new PaoPaoDialog.Builder(c);
                    builder.setTitle(R.string.error_title).setMessage(
                            c.getString(R.string.error_user_info_cannot_modify_forever));
                    builder.buildDefaultAquireDialog().show();
                }
                else
                    ToastUtil.ShowToast(c, c.getString(R.string.error_user_info_cannot_modify_forever));
                break;
            // Codes without a case, such as 615, 617, 618 and 623, show nothing here and return
            // true.
            default:
                break;
        }
        return handled;
    }

    /**
     * Wraps the int overload for callers that hold a Retrofit Response; the result is true unless
     * the status is 611.
     */
    public static boolean handleErrorWithDialog(Context c, Response response)
    {
        boolean handled = true;
        // A null response shows nothing and counts as handled.
        if (response == null)
        {
            return handled;
        }
        // Forces the dialog form of each message.
        handled = ErrorHandlerUtil.handleError(c, response.getStatus(), true);
        return handled;
    }

    public static boolean handleError(Context c, Response response)
    {
        boolean handled = true;
        if (response == null)
        {
            return handled;
        }
        // 618 has no case in the code switch, so its only feedback is the toast from the Message
        // header.
        if (response.getStatus() == 618)
        {
            try
            {
                for (Header header : response.getHeaders())
                {

                    // The name match is exact and case-sensitive, headers with a null name are
                    // skipped, and each matching header gives its own toast.
                    if (header.getName() != null && header.getName().equals("Message"))
                    {
                        // The header value is base64 text of UTF-8 bytes; invalid base64 throws
                        // IllegalArgumentException, which the catch below does not cover.
                        byte[] utf8 = (Base64.decode(header.getValue(), Base64.DEFAULT));
                        String tip = new String(utf8, "utf-8");
                        ToastUtil.ShowToast(c, tip);
                    }
                }
            }
            catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        }
        // Unlike handleErrorWithDialog, this reports each code's message as a toast.
        handled = ErrorHandlerUtil.handleError(c, response.getStatus(), false);
        return handled;
    }
}
