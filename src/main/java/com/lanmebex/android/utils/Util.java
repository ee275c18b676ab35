/*
 * Static helpers for a single Android app: custom and system dialogs, sharing and invite intents,
 * hashing and device identifiers, contact harvesting, file and stream handling, animation math,
 * and view snapshots. Most methods are independent and take a Context. A few work as chains: the
 * invite dialogs lead to the SMS and email intents, reqVerifyPhone and reqVerifyEmail open
 * requestVerificationDialog on success, and the contact sync path runs getAllContactsOnPhone, then
 * calculateHash, then a stored fingerprint check. The shared state is the lazily created
 * RenderScript and Gson singletons, the SecureRandom, and the "device_id" and "ALL_CONTACTS_HASH"
 * preference entries.
 */
package com.lanmebex.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v8.renderscript.RenderScript;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Promo;
import com.lanmebex.android.ui.GenericWebViewActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Holds only static members. Implementing the Consts interfaces lets their constants be used here
 * without qualification.
 */
public class Util
        implements Consts.PrefSettings, Consts.ModelConst, Consts.UIConst, Consts.Settings, Consts.UtilsConst, Consts.AdaptersConst {

    public static final String TAG = "Util";

    private static String SHOULD_RATE_APP_PREF = "ShouldRateApp";
    private static String LAST_RATE_APP_PREF = "LastRatePrompt";
    private static int RATE_PROMPT_DELAY = 604800000; // 7 days

    /**
     * Created on the first getRenderScript call and returned unchanged after that, so the Context
     * passed first is the one it is bound to.
     */
    private static RenderScript sRs = null;
    private static Gson sGson;
    /**
     * Shared by randomString and open to other classes. It is seeded by the platform, so no seed
     * is set here.
     */
    public static final SecureRandom sRandom = new SecureRandom();

    /**
     * The pool has 72 entries: 36 lowercase letters and digits, 10 more digits, and 26 capitals.
     * Digits appear twice, so each is drawn twice as often as a letter.
     */
    private final static char[] numbersAndLetters =
            ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

    /**
     * Returns null when length is below 1; otherwise fills exactly length chars, each from pool
     * index sRandom.nextInt(71), that is 0 to 70. For example, length 3 gives a 3-char string such
     * as "a7Q".
     */
    public static String randomString(int length) {
        if (length < 1) {
            return null;
        }

        // Create a char buffer to put random letters and numbers in.
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[sRandom.nextInt(71)];
        }
        return new String(randBuffer);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View v, Drawable d) {
        // setBackground exists only from API 16; older releases fall back to the deprecated
        // setBackgroundDrawable, which takes the same drawable.
        if (versionAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public static boolean versionAtLeast(int version) {
        return android.os.Build.VERSION.SDK_INT >= version;
    }

    /**
     * Builds a titleless dialog from dialog_custom with the custom window animation. Its single OK
     * button only dismisses it.
     */
    public static void customDialog(String Title, String Content, Context context) {

        final Dialog dialog = new Dialog(context);
        // The animation style is set on the window attributes before the content view is inflated.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        Button ok = (Button) dialog.findViewById(R.id.ok_button);

        title.setText(Title);
        content.setText(Content);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Any exception from show is printed and swallowed, so the caller gets no signal that the
        // dialog did not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static void showRateDialog(String title, String msg, String rateStr, String laterStr, String nothxStr, Context c) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean shouldRate = mPrefs.getBoolean(SHOULD_RATE_APP_PREF, true);
        int lastPrompt = mPrefs.getInt(LAST_RATE_APP_PREF, 0);
        int curTime = (int) System.currentTimeMillis();
    }

    /**
     * Resolves all four string resources through S before delegating, so an unknown id fails here,
     * before any dialog is built.
     */
    public static void customChoiceDialog(int titleID, int contReswID, int yesReswID, int noReswID, Context c, ChoiceDialogInterface d) {
        S s = S.get(c);
        customChoiceDialog(s.getString(titleID), s.getString(contReswID), s.getString(yesReswID), s.getString(noReswID), c, d);
    }

    /**
     * A two-button variant of customDialog. Each button first calls its matching
     * ChoiceDialogInterface method and then dismisses the dialog.
     */
    public static void customChoiceDialog(String Title, String Content, String YesButton, String NoButton, Context context,
                                          final ChoiceDialogInterface dialogInterface) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choice_custom);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
        yesButton.setText(YesButton);
        Button noButton = (Button) dialog.findViewById(R.id.no_button);
        noButton.setText(NoButton);

        title.setText(Title);
        content.setText(Content);

        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog as showing.
                dialogInterface.onYesClicked();
                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInterface.onNoClicked();
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true if any WIFI or MOBILE
     * entry is connected. Type names are compared case-insensitively, and other types such as
     * Ethernet never count.
     */
    public static boolean hasNetworkConnection(Context c) {
        boolean hasConnectedWifi = false;
        boolean hasConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] ni = cm.getAllNetworkInfo();
        for (NetworkInfo n : ni) {
            if (n.getTypeName().equalsIgnoreCase("WIFI")) {
                if (n.isConnected()) {
                    hasConnectedWifi = true;
                }
            }
            if (n.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (n.isConnected()) {
                    hasConnectedMobile = true;
                }
            }
        }
        return hasConnectedWifi || hasConnectedMobile;
    }

    private static String normalizeEmail(String email) {
        if (email == null) {
            return null;
        }
        email = email.toLowerCase();
        email = email.trim();
        email = email.replaceAll("\\s+", "");
        return email;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and Base64-encodes the 20-byte digest without line breaks,
     * giving 28 characters. Checked exceptions are rethrown unchecked by Throwables.propagate.
     */
    public static String sha1HashAndBase64Encode(String stringToHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = stringToHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            String encodedString = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            return encodedString;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, built by byteArrayToHex.
     */
    public static String MD5(String stringToHash) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] bytes = stringToHash.getBytes("UTF-8");
            md5Digest.update(bytes, 0, bytes.length);
            String encodedString = byteArrayToHex(md5Digest.digest());
            return encodedString;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Emits two chars per byte, high nibble first. The byte is sign-extended when shifted, so the
     * & 0xf mask is what keeps the index in 0 to 15. For example, (byte) 0xA5 gives "a5".
     */
    public static String byteArrayToHex(byte[] a) {
        char[] hexChar = {'0', '1','2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int index = 0;
        char[] resultCharArray = new char[a.length * 2];
        for(byte b : a) {
                resultCharArray[index++] = hexChar[(b >>> 4) & 0xf];
                resultCharArray[index++] = hexChar[b & 0xf];
        }
        return new String(resultCharArray);
    }
    /**
     * Two stages: SHA-1, then Base64 as in sha1HashAndBase64Encode, then MD5 over the UTF-8 bytes
     * of that 28-char text. The result is 32 lowercase hex chars.
     */
    public static String sha1HashBase64MD5(String stringToHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = stringToHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            String encodedString = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            // MD5 part.
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = encodedString.getBytes("UTF-8");
            md5Digest.update(md5Bytes, 0, md5Bytes.length);
            String md5thenBase64Encoding = byteArrayToHex(md5Digest.digest());
            return md5thenBase64Encoding;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Reads line by line with the default charset and appends "\n" after every line. "a\r\nb"
     * therefore becomes "a\nb\n". An IOException mid-read returns what was read so far, and the
     * stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Null-safe; matches the whole sequence against the platform email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Needs both a full match of the platform phone pattern and at least 10 characters, so
     * "555-1234" fails on length.
     */
    public static boolean isValidPhone(CharSequence target) {
        return (target != null && Patterns.PHONE.matcher(target).matches() && target.length() >= 10);
    }

    /**
     * Collects the app version name and code plus device model and SDK level into the email body.
     * If the package lookup fails, the version stays empty and the code stays 0.
     */
    public static void sendFeedback(Context c) {
        String version = "";
        int verCode = 0;
        String deviceName = Build.MODEL;
        String osVer = String.valueOf(Build.VERSION.SDK_INT);
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The body starts with two empty lines, so the version details sit below any text typed
        // first.
        String body = "\n\nVersion: " + version + "\n";
        body += "Build Number: " + verCode + "\n";
        body += "Device: " + deviceName + "\n";
        body += "OS: " + osVer + "\n";
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "concierge@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, S.get(c).getString(R.string.feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        c.startActivity(Intent.createChooser(emailIntent, S.get(c).getString(R.string.feedback)));
    }

    /**
     * The positive button chains into inviteFriendsDialog before dismissing this alert; the
     * negative button only dismisses.
     */
    public static void tellYourFriendsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(S.get(context).getString(R.string.tell_your_friends_message))
                .setTitle(S.get(context).getString(R.string.tell_your_friends_title)).setIcon(R.drawable.icon).setCancelable(true)
                .setPositiveButton(S.get(context).getString(R.string.settings_button_invite), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        inviteFriendsDialog(context);
                        dialog.dismiss();
                    }
                }).setNegativeButton(S.get(context).getString(R.string.alert_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers SMS and email invites. Neither click handler dismisses the dialog, so it stays open
     * after a choice.
     */
    public static void inviteFriendsDialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invite_friends);

        TextView emailTV = (TextView) dialog.findViewById(R.id.email);
        TextView textTV = (TextView) dialog.findViewById(R.id.text);

        textTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMSInvite(context);
            }
        });
        emailTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create Intent
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Address it as a mailto without recipient
                intent.setData(Uri.fromParts("mailto", "", null));
                // Put elements to Email intent
                intent.putExtra(Intent.EXTRA_SUBJECT, S.get(context).getString(R.string.invite_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, S.get(context).getString(R.string.invite_email_body));
                // Send it off to the Activity-Chooser
                context.startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type string selects the texts. "send-verification-text" fills in the stored phone
     * number; "send-verification-email" leaves the message empty. Any other type leaves the title
     * and negative label null. The negative button opens account management.
     */
    public static void requestVerificationDialog(final Context context, String type) {
        SlyAccountManager sam = SlyAccountManager.get(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        StringBuilder message = new StringBuilder();
        String negativeButton = null;
        String title = null;
        switch (type) {
            case "send-verification-text":
                message.append(S.get(context).getString(R.string.phone_request_verification_dialog_message, sam.getPhone()));
                negativeButton = S.get(context).getString(R.string.request_verification_change_phone);
                title = S.get(context).getString(R.string.phone_request_verification_dialog_title);
                break;
            case "send-verification-email":
                negativeButton = S.get(context).getString(R.string.request_verification_change_email);
                title = S.get(context).getString(R.string.email_request_verification_dialog_title);
                break;
        }
        builder
                .setMessage(message.toString()).setTitle(title).setIcon(R.drawable.icon).setCancelable(true).
                setPositiveButton(S.get(context).getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startManageAccountActivity(context);
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            // Logged before the stack trace is printed, so the failure also reaches the app's own
            // log.
            Log.e(TAG, "Verification Failure", e);
            e.printStackTrace();
        }
    }

    /**
     * Passes a relative URL to GenericWebViewActivity with the session id inserted. A null session
     * id is formatted as the text "null".
     */
    public static void startManageAccountActivity(Context context) {
        SlyAccountManager sam = SlyAccountManager.get(context);
        String sid = sam.getSessionId();
        Intent i = new Intent(context, GenericWebViewActivity.class);
        i.putExtra("extra_url", String.format("continue?sid=%s&no_logout=1", sid));
        context.startActivity(i);
    }

    /**
     * The URL is parsed without validation, and startActivity throws if no app can handle the
     * resulting intent.
     */
    public static void launchBroswer(Context context, String URL) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        context.startActivity(browserIntent);
    }

    /**
     * Passes the sms_message string with no invite code.
     */
    public static void sendSMSInvite(Context context) {
        String message = S.get(context).getString(R.string.sms_message);
        sendSMSmessage(context, message, null);
    }

    /**
     * The text sent is always the sms_message resource, whatever is passed in. From API 19 a
     * plain-text ACTION_SEND is pinned to the default SMS app when one exists; below that an
     * "sms:" VIEW intent carries the body in the "sms_body" extra.
     */
    @SuppressLint("NewApi")
    public static void sendSMSmessage(Context context, String message, String invitecode) {
        String messageFixed = S.get(context).getString(R.string.sms_message);
        if (Build.VERSION.SDK_INT >= 19) { // At least KitKat
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageFixed);
            if (defaultSmsPackageName != null) { // Can be null in case of no Default SMS app
            sendIntent.setPackage(defaultSmsPackageName);
            }
            context.startActivity(sendIntent);

        } else { // For early versions, do what worked for you before.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", messageFixed);
        context.startActivity(sendIntent);
        }
    }
    /**
     * Keeps only contacts with at least one accepted number. An empty name is replaced by the
     * first number, and the order follows HashMap iteration, so it is unspecified.
     */
    public static List<SecretService.OpaqueContact> getContactsForShow(Context contex) {
        HashMap<String, Contact> h = getAllContactsOnPhone(contex);
        List<SecretService.OpaqueContact> contactList = new ArrayList<>();
        for (String s : h.keySet()) {
            if(h.get(s).phones.size()!=0){
                SecretService.OpaqueContact contact = new SecretService.OpaqueContact();
                // This writes into the Contact held in the map itself, not into a copy.
                if(h.get(s).name.equals("")){
                    h.get(s).name=h.get(s).phones.get(0);
                }
                contact.setDisplayName(h.get(s).name);
                contact.setPhoneNumbers(h.get(s).phones.toArray(new String[h.get(s).phones.size()]));
                contactList.add(contact);
            }
        }
        return contactList;
    }
    /**
     * Returns contacts only when the current contact fingerprint differs from the one in the
     * "Account" preferences; otherwise it returns an empty list. A missing stored value is treated
     * as "", so the first call always returns everything.
     */
    public static List<SecretService.OpaqueContact> getContactsForSync(Context contex) {
        SharedPreferences prefs = contex.getSharedPreferences("Account", Context.MODE_PRIVATE);
        String hashFromPrefs = prefs.getString("ALL_CONTACTS_HASH", null);
        if (hashFromPrefs != null) {
            hashFromPrefs = hashFromPrefs;
        } else {
            hashFromPrefs = "";
        }
        HashMap<String, Contact> h = getAllContactsOnPhone(contex);
        String hashingRet = calculateHash(h);
        List<SecretService.OpaqueContact> contactList = new ArrayList<>();
        if (!hashFromPrefs.equals(hashingRet)) {
            // The new fingerprint is saved before the list is built, so a repeat call with
            // unchanged contacts returns an empty list, even if the caller's upload of this list
            // failed.
            prefs.edit().putString("ALL_CONTACTS_HASH", hashingRet).apply();
            for (String s : h.keySet()) {
                if(h.get(s).phones.size()!=0){
                    SecretService.OpaqueContact contact = new SecretService.OpaqueContact();
                    if(h.get(s).name.equals("")){
                        h.get(s).name=h.get(s).phones.get(0);
                    }
                    contact.setDisplayName(h.get(s).name);
                    contact.setPhoneNumbers(h.get(s).phones.toArray(new String[h.get(s).phones.size()]));
                    contactList.add(contact);
                }
            }
        }
        return contactList;
    }
    /**
     * Runs one query over all contact data rows ordered by _ID and folds them into one Contact per
     * CONTACT_ID. Name rows supply the name, phone rows supply normalised numbers, and rows of any
     * other type still create an entry, with an empty name and no phones.
     */
    public static HashMap<String, Contact> getAllContactsOnPhone(Context context) {
        HashMap<String, Contact> fullList = new HashMap<>();
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        final String selectedRegion = SLYPhoneUtil.getSelectedPhoneRegion(context);
        ContentResolver cr = context.getContentResolver();
        assert (Data.CONTENT_URI) != null;
        Cursor cur = cr.query(Data.CONTENT_URI,
                new String[] { Data.CONTACT_ID, Data.MIMETYPE, "display_name", Phone.NUMBER, Phone.NUMBER }, null, null,
                Data._ID);
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(Data.CONTACT_ID));
                    String mimeType = cur.getString(cur.getColumnIndex(Data.MIMETYPE));
                    String newContactName = "";
                    String contactNumber = "";

                    assert (mimeType) != null;
                    if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        newContactName = cur.getString(cur.getColumnIndex("display_name"));
                    }
                    if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        contactNumber = cur.getString(cur.getColumnIndex(Phone.NUMBER));

                        String cp = null;
                        try {
                            // Parses with the user's chosen region, upper-cased, as the default,
                            // formats in international style and keeps only digits and '+'. For
                            // example, "+44 20 7946 0958" becomes "+442079460958".
                            Phonenumber.PhoneNumber contactNumberObj = phoneUtil.parse(contactNumber, selectedRegion.toUpperCase());
                            if (contactNumberObj != null) {
                                cp = phoneUtil.format(contactNumberObj, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                if (cp != null) {
                                    cp = cp.replaceAll("[^0-9\\+]", "");
                                }
                            }
                        } catch (NumberParseException e) {
                            // Do nothing
                        }
                        if (cp == null) {
                            Log.w(TAG, "Unable to canonicalize malformed number: " + contactNumber);
                            // An unparsable number skips the whole row, so that row adds nothing
                            // to the map.
                            continue;
                        } else {
                            // The argument is a String, so this picks the private
                            // isValidPhone(String), which requires exactly 14 characters.
                            // "+442079460958" has 13, so it is replaced by "".
                            if (isValidPhone(cp)) {
                                contactNumber = cp;
                            } else {
                                contactNumber = "";
                            }
                        }
                    }

                    // Later name rows overwrite the name only when non-empty, because phone rows
                    // for the same contact carry an empty newContactName. Empty numbers are never
                    // added.
                    if (fullList.containsKey(id)) {
                        int length = newContactName != null ? newContactName.length() : 0;
                        if (length > 0) {
                            fullList.get(id).name = newContactName; // reset name as only certain entries have names
                        }
                        if (!TextUtils.isEmpty(contactNumber)) {
                            fullList.get(id).phones.add(contactNumber); // add in number
                        }
                    } else {
                        Contact c = new Contact();
                        // fill c
                        c.id = id;
                        c.phones = new ArrayList<>();
                        c.name = newContactName;
                        if (!TextUtils.isEmpty(contactNumber)) {
                            c.phones.add(contactNumber);
                        }
                        // add c to full list
                        fullList.put(id, c);
                    }
                } // end while cursor has contact record
            }
            // The cursor is closed only after the loop has consumed every row.
            cur.close();
        }
        return fullList;
    }
    /**
     * Accepts exactly 14 characters, such as "+" followed by 13 digits. The length-10 CharSequence
     * overload is not used for the contact path.
     */
    private static boolean isValidPhone(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 14;


    }
    /**
     * Concatenates every Contact.toString in map iteration order and returns String.hashCode of
     * the result as decimal text. It is a 32-bit fingerprint, so different contact sets can
     * produce the same value.
     */
    private static String calculateHash(HashMap<String, Contact> h) {
        StringBuilder hashBuilder = new StringBuilder();

        for (String s : h.keySet()) {
            Contact c = h.get(s);
            hashBuilder.append(c.toString());
        }

        return String.valueOf(hashBuilder.toString().hashCode());

    }

    /**
     * Holds one contact while rows are merged. phones is created per contact and holds normalised
     * numbers in row order.
     */
    static class Contact {
        public String id;
        public ArrayList<String> phones;
        public String name;

        /**
         * Joins id, name and comma-separated phones with no separator between the three, e.g. id
         * "7", name "Ann", phones ["+1","+2"] gives "7Ann+1,+2". A null name appears as "null".
         */
        public String toString() {
            StringBuilder returnVal = new StringBuilder(id);
            returnVal.append(name);
            returnVal.append(TextUtils.join(",", phones));
            return returnVal.toString();
        }
    }
    /**
     * Ensures the public Pictures directory and a subfolder named after the package exist. mkdir
     * creates one level only and its result is ignored. The file itself is not created; its name
     * is postingId, a dash, the current millis, and ".png".
     */
    public static File getTempFile(String postingId, Context context) throws IOException {
        File pathExternal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
        if (!pathExternal.exists()) {
            pathExternal.mkdir();
        }
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, postingId + "-" + System.currentTimeMillis() + ".png");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (;;) {
            int count = is.read(bytes);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
        }
    }

    /**
     * Keeps only account names that fully match the email pattern; the Set removes duplicates
     * across account types.
     */
    public static Set<String> getUserEmailAccounts(Context context) {
        Set<String> userEmailAccounts = new HashSet<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                userEmailAccounts.add(account.name);
            }
        }
        return userEmailAccounts;
    }

    /**
     * Returns null when the SIM reports nothing or only zeros, e.g. "0000". Otherwise it strips a
     * leading "+86" and returns the rest unchanged.
     */
    public static String getMyPhoneNumber(Context context) {
        String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if (Strings.isNullOrEmpty(phone) || phone.matches("^0*$")) {
            phone = null;
        } else {
            if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }
        }
        return phone;
    }

    /**
     * Reads the error body, then shows the api_error_50x dialog, whose text does not depend on
     * message. When the error has no response, the null dereference is caught and no dialog
     * appears.
     */
    public static void handleFailure(RetrofitError error, String message, Context context) {
        try {
            Response response = error.getResponse();
            TypedInput body = response.getBody();
            String val = convertStreamToString(body.in());
            if (message.equals("Something went wrong")) {
                message = context.getString(R.string.util_sys_error);
            }
            PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context).setMessage(R.string.api_error_50x);
            builder.buildDefaultAquireDialog().show();
        } catch (Exception e) {
            // if stuff is null or empty
        }
    }

    /**
     * Any exception while building or showing the dialog is swallowed.
     */
    public static void handleFailure(String title, String text, Context context) {
        try {
            PaoPaoDialog.Builder builder = new PaoPaoDialog.Builder(context).setTitle(title).setMessage(text);
            builder.buildDefaultAquireDialog().show();
        } catch (Exception e) {
            // if stuff is null or empty
        }
    }

    /**
     * setListener replaces any listener already on the animator. context must be an Activity or
     * the cast fails when the animation ends. runOnUiThread runs the Runnable at once when already
     * on the UI thread.
     */
    public static ViewPropertyAnimator withEndAction(ViewPropertyAnimator viewPropertyAnimator, final Runnable runnable, final Context context) {
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((Activity) context).runOnUiThread(runnable);
            }
        });
        return viewPropertyAnimator;
    }

    /**
     * For example, clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
     */
    public static float clamp(float v, float minV, float maxV) {
        return Math.max(minV, Math.min(maxV, v));
    }

    /**
     * Computes 6t^5 - 15t^4 + 10t^3 in nested form, which has zero slope and curvature at both
     * ends. t = 0.5 gives 0.125 * (0.5 * (3 - 15) + 10) = 0.5.
     */
    public static float smootherstep(float x, float edge0, float edge1) {
        float t = parametrize(x, edge0, edge1);
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    /**
     * Maps x linearly so edge0 gives 0 and edge1 gives 1, then clamps; x = 15 between 10 and 20
     * gives 0.5. Equal edges divide by zero and yield 0, 1 or NaN.
     */
    public static float parametrize(float x, float edge0, float edge1) {
        return clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
    }

    /**
     * On success it shows the "send-verification-text" or other dialog chosen by type; failures
     * are ignored.
     */
    public static void reqVerifyPhone(final Context context, SecretClient client, final String type, final Promo promo) {
        client.resendPhoneVerification(new Callback<SecretService.ResendPhoneVerificationResponse>() {
            @Override
            public void success(SecretService.ResendPhoneVerificationResponse resendPhoneVerificationResponse, Response response) {
                Util.requestVerificationDialog(context, type);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Same flow as reqVerifyPhone but for the email resend call.
     */
    public static void reqVerifyEmail(final Context context, SecretClient client, final String type, final Promo promo) {
        client.resendEmailVerification(new Callback<SecretService.ResendEmailVerificationResponse>() {
            @Override
            public void success(SecretService.ResendEmailVerificationResponse resendEmailVerificationResponse, Response response) {
                Util.requestVerificationDialog(context, type);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Values 1000 to 9999 keep one truncated decimal, so 1250 and 1299 both give "1.2k". From
     * 10000 up, the thousands are truncated: 15600 gives "15k". Zero, negatives and values under
     * 1000 print as is, and null gives "".
     */
    public static String formatInteger(Integer num) {
        String formattedNum = "";
        if (num == null) {
            formattedNum = "";
        } else if (num > 999 && num < 10000) {
            Integer firstDigit = num / 1000;
            Integer secondDigit = num / 100 % 10;
            formattedNum = firstDigit + "." + secondDigit + "k";
        } else if (num > 9999) {
            formattedNum = (num / 1000) + "k";
        } else {
            formattedNum = num.toString();
        }
        return formattedNum;
    }

    /**
     * Looks up the static R.drawable field by name through reflection. Any failure is logged and
     * returns 0, which is never a valid resource id.
     */
    public static int getDrawable(String name) {
        int v = 0;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(name);
            v = field.getInt(null);
        } catch (Exception e) {
            Log.e("d", "Failure to get drawable id: " + name, e);
        }
        return v;
    }

    /**
     * hasPhoto is unboxed, so null throws. White is used over a photo and grey otherwise, both at
     * half opacity.
     */
    public static void setColorFilterOnCloseIcon(final Context context, ImageView clearIcon, Boolean hasPhoto) {
        if (hasPhoto) {
            clearIcon.setColorFilter(context.getResources().getColor(R.color.white));
        } else {
            clearIcon.setColorFilter(context.getResources().getColor(R.color.grey));
        }
        clearIcon.setAlpha(0.5f);
    }
    public static void setColorFilterOnCloseIconSimple(final Context context, ImageView clearIcon) {
        clearIcon.setColorFilter(context.getResources().getColor(R.color.grey_close));
    }

    /**
     * Covers the whole title with the project's TypefaceSpan for "types.ttf" and a 1.3x size span.
     */
    public static SpannableString getCustomFontTitle(String mTitle, Context context) {
        SpannableString s = new SpannableString(mTitle);
        s.setSpan(new TypefaceSpan(context, "types.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.3f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Moves the pointer vertically so its centre lines up with the target's centre. Pointer top
     * 100, height 20 gives 110; view top 300, height 60 gives 330; it moves by 220 over 300 ms.
     * Both views need a measured layout.
     */
    public static void translateMovablePointer(ImageView movablePointer, View mCurrentView) {
        int movablePointerLocation[] = new int[2];
        movablePointer.getLocationOnScreen(movablePointerLocation);
        float movablePointerLocationY = movablePointerLocation[1];
        float movableViewHeight = movablePointer.getMeasuredHeight();
        movablePointerLocationY += (movableViewHeight / 2.0);//set y coord in center of view

        int currentViewLocation[] = new int[2];
        mCurrentView.getLocationOnScreen(currentViewLocation);
        float viewPointerLocationY = currentViewLocation[1];
        float viewHeight = mCurrentView.getMeasuredHeight();

        viewPointerLocationY += (viewHeight / 2.0);
        float difference = viewPointerLocationY - movablePointerLocationY;

        movablePointer.animate().yBy(difference).setDuration(300);
    }

    /**
     * Java-deserialises the bytes. Null input, IOException or an unknown class all return null.
     */
    public static Object fromByteArray(byte[] bytes) {
        Object obj = null;
        if (bytes != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bis);
                obj = ois.readObject();
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } finally {
                closeSilently(ois);
                closeSilently(bis);
            }
        }
        return obj;

    }

    /**
     * Returns null on IOException, for example when obj is not Serializable.
     */
    public static byte[] toByteArray(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            return bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeSilently(oos);
            closeSilently(bos);
        }
        return null;
    }

    /**
     * Ignores null and swallows close failures, so finally blocks can call it for every stream.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
            }
        }
    }

    public static RenderScript getRenderScript(Context c) {
        if (sRs == null) {
            sRs = RenderScript.create(c);
        }
        return sRs;
    }

    /**
     * HTML escaping is off, so '<', '>' and '&' are written as is in JSON.
     */
    public static Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return sGson;
    }

    /**
     * Snapshots sourceView through its drawing cache and copies the bitmap before disabling the
     * cache, since disabling drops the cached one. It returns null when no cache can be built.
     * With update false, floatingView is left untouched; otherwise it gets the snapshot as
     * background and is placed with the given width and margins.
     */
    public static Bitmap createFloatingView(Context c, final View sourceView, View floatingView, int fWidth, int fLeft, int fTop,
                                            boolean update) {
        Resources r = c.getResources();
        int h = sourceView.getMeasuredHeight();
        sourceView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        sourceView.setDrawingCacheEnabled(true);
        Bitmap b = sourceView.getDrawingCache();
        if (b == null) {
            return null;
        }
        b = Bitmap.createBitmap(sourceView.getDrawingCache(true));
        sourceView.setDrawingCacheEnabled(false);
        if (!update) {
            return b;
        }
        Util.setBackground(floatingView, new BitmapDrawable(r, b));
        // floatingView must sit in a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) floatingView.getLayoutParams();
        params1.width = fWidth;
        params1.height = h;
        params1.leftMargin = fLeft;
        params1.topMargin = fTop;
        floatingView.setLayoutParams(params1);
        return b;
    }

    /**
     * Both ends are inclusive: 3 to 5 gives nextInt(3) + 3, that is 3, 4 or 5. max below min gives
     * a non-positive bound and nextInt throws IllegalArgumentException.
     */
    public static int randIntRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Produces one "?" per element joined by ", ", e.g. three elements give "?, ?, ?". Null or
     * empty gives "".
     */
    public static String getQuestionMarkSeparatedList(List<String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        int length = params.size();
        if (length == 1) {
            return "?";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append("?");
            if (i != length - 1) {
                b.append(", ");
            }
        }
        return b.toString();
    }

    public static void enableLocationService(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Only the GPS provider is checked. If the query throws, the result stays true.
     */
    public static boolean areLocationServicesEnabled(Context c) {
        LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = true;
        try {
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("LocationServices", "Location Error: ", ex);
        }

        return isGPSEnabled;
    }

    /**
     * The package manager throws for unknown names, which is mapped to false.
     */
    public static boolean doesPackageExist(Context c, String targetPackage) {
        PackageManager pm = c.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(targetPackage, 0);
            return (info != null);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * Compares the package of the top activity in the most recent task with the fixed package
     * name.
     */
    public static boolean isTopActivity(Context context) {
        String packageName = "com.lanmebex.android";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the id in default preferences. On first use it is the MD5 of ":" plus ANDROID_ID,
     * using platform-default bytes, as 32 lowercase hex chars. commit writes synchronously. If MD5
     * is unavailable the empty or null stored value is returned and nothing is saved.
     */
    public static String getDeviceId(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String deviceId = prefs.getString("device_id", null);
        if (TextUtils.isEmpty(deviceId)) {
            // Derive the id from the MD5 of the Android ID and store it in prefs
            final String androidId = ":" + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            String m_szDevIDShort = androidId;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(m_szDevIDShort.getBytes());

                byte[] digest = md.digest();
                StringBuilder s = new StringBuilder();
                for (byte b : digest) {
                    String h = Integer.toHexString(b & 0xff);
                    // toHexString drops leading zeros, so a byte 0x0a gives "a" and is padded back
                    // to "0a".
                    while (h.length() < 2) {
                        h = "0" + h;
                    }
                    s.append(h);
                }
                deviceId = s.toString();
                prefs.edit().putString("device_id", deviceId).commit();
            } catch (NoSuchAlgorithmException e) {
                Log.e("Secret", "Unable to find MD5 algorithm", e);
            }
        }
        return deviceId;
    }

    public static void WordsCopy(Context context,String words)
    {
        ClipboardManager clip=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is also used as the clip label.
        ClipData clipData = ClipData.newPlainText(words, words);
        clip.setPrimaryClip(clipData);
        ToastUtil.ShowToast(context,context.getString(R.string.copy_succeed_tips));
    }

    /*
    * context:上下文, bitmap:图片, wordsCount:文字数量
    * 判断区域图片是否为亮色图片
    * */
    public static boolean judgeBright(Context context,Bitmap bitmap,int wordsCount) throws IllegalArgumentException{
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int localW = Math.round((dm.widthPixels-SizeUtils.dpToPx(context, 24))*POST_MESSAGE_WIDTH_PERCENTAGE);
        // For example, localW 800 and 100 characters give 100 * 576 / 800 = 72, so the sample rows
        // are 72 / 16 = 4 px apart. A localW of 0 throws ArithmeticException.
        int localH = wordsCount*24*24/localW; // 根据宽度和文字个数,计算出文字排列高度
        int orightX = bitmap.getWidth()/2 - localW/2;
        int orightY = bitmap.getHeight()/2 - localH/2;
        int intervalX = localW / 16;
        int intervalY = localH / 16;
        double bright  = 0.0;
        int num = 0;
        for(int i=0;i<16;i++){ // 按宽度等分成16份
            for(int j=0;j<16;j++){ // 按高度等分成16份
                ++num;
                Integer localTemp = bitmap.getPixel(i*intervalX+orightX,j*intervalY+orightY);
                // OR-ing sets every other byte to FF and leaves the wanted channel, which the
                // shift and mask then isolate; alpha is ignored. A white pixel gives 255 for all
                // three channels.
                int r = (localTemp | 0xFF00FFFF) >> 16 & 0xFF;
                int g = (localTemp | 0xFFFF00FF) >> 8 & 0xFF;
                int b = (localTemp | 0xFFFFFF00) & 0xFF;
                bright = bright + 0.299 * r + 0.587 * g + 0.114 * b;
            }
        }
        // num is always 256. All-white sampling averages 255 and returns true; mid-grey at 128
        // returns false.
        int avg = (int)(bright/(double)num);
        if (avg>160){
            return true;
        }
        return false;
    }


    /**
     * Prefers the fixed external cache folder and falls back to internal cache when that cannot be
     * created.
     */
    public static File getCacheDir(Context context) {
        File cacheDir = getExternalCacheDir(context);
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    public static File getTempFile(Context context, int hashCode) {
        File tempDir = getCacheDir(context);
        if (tempDir != null) {
            // hashCode is used as the random name length, so 8 gives an 8-char name. A value below
            // 1 makes randomString return null, and File rejects a null child name.
            return new File(tempDir, randomString(hashCode));
        }
        return null;
    }

    /**
     * Builds the fixed path under the external storage root. mkdir creates only the last level, so
     * if the parents are missing it fails and null is returned, which triggers the internal
     * fallback.
     */
    public static File getExternalCacheDir(Context c) {
        File chatCache = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.lanmebex.android/cache");
        if (!chatCache.exists()) {
            if (!chatCache.mkdir()) {
                chatCache = null;
            }
        }
        return chatCache;
    }
}
