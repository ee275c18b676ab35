/*
 * Entry activity for users who are not signed in. On create it requests config, which sets
 * RegData's default university and the invite-code preference, and it stores a device token if
 * none is saved yet. If an account is already authenticated it forwards to MainPageActivity and
 * finishes. Otherwise it shows the splash fragment and loads university names from an asset on a
 * background thread. Fragments move between screens by calling onActivitySelected with a name,
 * which replaceFragment maps to a new fragment in fragment_container. Fragments also read and fill
 * the public universityData and departmentData lists, and they collect registration input in the
 * shared regData.
 */
package com.lanmebex.android.ui.launch;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.lanmebex.android.AppSessionListener;
import com.lanmebex.android.R;
import com.lanmebex.android.accounts.SlyAccountManager;
import com.lanmebex.android.api.SecretClient;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.RegData;
import com.lanmebex.android.model.SecretUser;
import com.lanmebex.android.ui.BaseCursorActivity;
import com.lanmebex.android.ui.MainPageActivity;
import com.lanmebex.android.ui.OnActivitySelectedListener;
import com.lanmebex.android.ui.SignupCompleteFragment;
import com.lanmebex.android.ui.newuser.SplashWithWalkthroughsFragment;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.Log;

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

public class MainActivity extends BaseCursorActivity implements OnActivitySelectedListener,Consts.PrefSettings,Consts.UIConst,Consts.FragmentType{
    private final static String TAG = "ContactsActivity";
	public static int AUTO_SCROLL_SPEED = 1;

	/**
	 * Only replaceFragment sets this; showSplashFragment does not, so it is null until the first
	 * named switch. onBackPressed checks it.
	 */
	private Fragment mCurrentFragment;
	private SharedPreferences prefs;
	private RegData regData;

	/**
	 * Assigned by the loader thread in onCreate, so it stays null until that thread runs, and it
	 * is only filled when no user is authenticated.
	 */
	public List<String> universityData;
	/**
	 * Created once here; ChooseUniversityListFragment clears and refills this same object after
	 * each departments fetch.
	 */
	public List<String> departmentData;
	/**
	 * ChooseUniversityListFragment sets this to true after a successful departments fetch.
	 */
	public boolean hasPullDeaprtment = false;

	public RegData getRegData() {
		return regData;
	}

	public void setRegData(RegData regData) {
		this.regData = regData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAppSessionListener = new MainSessionListener();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		regData = new RegData();
		
		departmentData = new ArrayList<String>();
		// The config request runs asynchronously. On success it overwrites RegData's university
		// with the server default and saves the invite-code flag that isNeedInviteCode reads.
		mClient.getConfigInfo(new Callback<SecretService.ConfigInfoResponse>() {

			@Override
			public void failure(RetrofitError error) {
				ErrorHandlerUtil.handleError(mContext, error.getResponse());
			}

			@Override
			public void success(SecretService.ConfigInfoResponse info, Response response) {
				MainActivity.this.regData
						.setUniversity(info.DefaultUniversity);
				MainActivity.this.prefs.edit()
						.putBoolean("pref_need_invite_code", info.IsInvitationCodeActive)
						.apply();
			}
		});
		// A device token is written only when none is saved or the saved one is empty; otherwise
		// the existing value is kept.
		String deviceToken = prefs.getString("DEVICE_TOKEN",
				null);
		if(deviceToken == null || deviceToken.length() == 0){
			TelephonyManager tManager = (TelephonyManager)
					getSystemService(Context.TELEPHONY_SERVICE);
			String uid = tManager.getDeviceId();
			prefs.edit().putString("DEVICE_TOKEN", uid).apply();
		}

		// A true result means MainPageActivity was started and this activity finished, so the
		// layout, university loading and splash are skipped.
		if (!maybeAuthLastUser(0, false, false, null)) {
			// auth is not done, so no point continuing into contact activity.

			// check to see if this activity was launched via a push notification
			handleIntent(getIntent());
			setContentView(R.layout.activity_main);
			
			//加载university数据
			new Thread() {
				public void run() {
					String data = getFromAssets("University");
					universityData = new ArrayList<String>();
					try {
						JSONObject json = new JSONObject(data);
						JSONArray nameArray = json.getJSONArray("University");
						for (int i = 0; i < nameArray.length(); i++) {
							universityData.add(nameArray.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
			
			
			showSplashFragment();
		}
	}

	/**
	 * The "SPLASH" tag lets onBackPressed find this fragment later. If add throws
	 * IllegalStateException, the code falls back to replace with the same tag.
	 */
	private void showSplashFragment() {
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		SplashWithWalkthroughsFragment fragment = SplashWithWalkthroughsFragment.newInstance();

		try {
			fragmentTransaction.add(R.id.fragment_container, fragment, "SPLASH");
		} catch (IllegalStateException e) {
			fragmentTransaction.replace(R.id.fragment_container,fragment, "SPLASH");
		}

		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Missing extras fall back to 0, null and false, the Bundle defaults for absent keys, before
	 * the values are passed to maybeAuthLastUser.
	 */
	void handleIntent(Intent intent) {
		int systemNotifType = 0;
		String secretId = null;
		boolean goToStream = false;
		boolean goToNotifs = false;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				systemNotifType = extras.getInt("extra_from_system_notif");
				secretId = extras.getString("extra_secred_id");
				goToStream = extras.getBoolean("extra_go_to_stream");
				goToNotifs = extras.getBoolean("extra_go_to_notifs");
			}
		}
		maybeAuthLastUser(systemNotifType, goToNotifs, goToStream, secretId);
	}

	/**
	 * When no account is authenticated this calls tickle and returns false. Otherwise it forwards
	 * the notification extras to MainPageActivity with a fade, finishes, and returns true.
	 */
	boolean maybeAuthLastUser(int systemNotifType, boolean goToNotifs,
			boolean goToStream, String secretId) {
		boolean pushingToStream = false;
		SlyAccountManager accountManager = SlyAccountManager.get(this);
		if (!accountManager.isAuthenticated()) {
			tickle();
		} else {
			Intent intent = new Intent(this, MainPageActivity.class);
			intent.putExtra("extra_from_system_notif", systemNotifType);
			intent.putExtra("extra_secred_id", secretId);
			intent.putExtra("extra_go_to_notifs", goToNotifs);
			intent.putExtra("extra_go_to_stream", goToStream);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
			pushingToStream = true;
		}
		return pushingToStream;
	}

	/**
	 * The current versionCode is saved alongside the id so getRegistrationId can detect an app
	 * update; commit writes synchronously.
	 */
	public void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("prop_reg_id", regId);
		editor.putInt("prop_app_version", appVersion);
		editor.commit();
	}

	/**
	 * Returns "" when no id is stored or when the saved version differs from the installed one.
	 * For example, an id saved under versionCode 5 returns "" once versionCode 6 is installed. A
	 * missing version key reads as Integer.MIN_VALUE.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String registrationId = prefs.getString("prop_reg_id", "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		} else {
			Log.i(TAG, "Registration found.");
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("prop_app_version",
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Looks up this app's own package; NameNotFoundException is rethrown as a RuntimeException
	 * rather than returned as a value.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo;
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Names are matched without regard to case. An unrecognised name leaves mCurrentFragment
	 * unchanged, and that fragment is replaced in again. Nothing is added to the back stack, so
	 * Back is handled only by onBackPressed.
	 */
	public void replaceFragment(String fragmentName){
		if(fragmentName.equalsIgnoreCase("login")){
			mCurrentFragment = UserActionsFragment.newInstance(UserActionsFragment.UserAction.SignIn);
		}
		else if(fragmentName.equalsIgnoreCase("register")){
			mCurrentFragment = UserActionsFragment.newInstance(UserActionsFragment.UserAction.SignUp);
		}
		else if(fragmentName.equalsIgnoreCase("completeSignup")){
			mCurrentFragment = SignupCompleteFragment.newInstance();
		}
		else if(fragmentName.equalsIgnoreCase("choose_college")){
			mCurrentFragment = ChooseCollegeFragment.newInstance();
		}
		else if(fragmentName.equalsIgnoreCase("choose_college_list")){
			mCurrentFragment = ChooseCollegeListFragment.newInstance();
		}else if(fragmentName.equalsIgnoreCase("choose_university_list")){
			mCurrentFragment = ChooseUniversityListFragment.newInstance();
		}
		else if(fragmentName.equalsIgnoreCase("splash")){
			mCurrentFragment = SplashWithWalkthroughsFragment.newInstance();
		}
		else if(fragmentName.equalsIgnoreCase("invite_code")){
			mCurrentFragment = InviteCodeFragment.newInstance();
		}
		else if(fragmentName.equalsIgnoreCase("invite_code_failed")){
			mCurrentFragment = InviteCodeFailedFragment.newInstance();
		}
		else if(fragmentName.equalsIgnoreCase("forget_password")){
			mCurrentFragment = ResetPasswordFragment.newInstance();
		}
		
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.replace(R.id.fragment_container, mCurrentFragment);
		transaction.commit();
		
	}
	
	/**
	 * Reads false until a config response has saved the flag; the value persists in preferences
	 * across launches.
	 */
	public boolean isNeedInviteCode(){
		return prefs.getBoolean("pref_need_invite_code", false);
	}

	@Override
	public void onActivitySelected(String activity) {
		replaceFragment(activity);
	}
	
	public SecretClient getClient(){
		return mClient;
	}
	
	
	/**
	 * Back does nothing while SignupCompleteFragment is current. If the tagged splash fragment is
	 * visible, the activity finishes. Otherwise a fresh splash tagged "SPLASH" replaces the
	 * current screen. super is not called, so the back stack entry from showSplashFragment is not
	 * popped here.
	 */
	@Override
    public void onBackPressed() {
		if(!(mCurrentFragment instanceof SignupCompleteFragment)){
			SplashWithWalkthroughsFragment myFragment = (SplashWithWalkthroughsFragment)getFragmentManager().findFragmentByTag("SPLASH");
			if (myFragment != null && myFragment.isVisible()) {
				this.finish();
			} else {
				FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
				transaction.replace(R.id.fragment_container, SplashWithWalkthroughsFragment.newInstance(),"SPLASH");
				transaction.commit();
			}
		}
	}
	
	/**
	 * After a successful auth (status 200) this sends a tickle; a completed tickle with status 200
	 * is only logged.
	 */
	private class MainSessionListener extends AppSessionListener {

        @Override
        public void onAuthComplete(int statusCode, String responseData,
                SecretUser user) {
            if (statusCode == 200) {
                tickle();
            }
        }

        @Override
        public void onTickleComplete(int statusCode) {
            if (statusCode == 200) {
                Log.d("Tickle Complete", "Tickle Response");
            }
        }
	}
	
	/**
	 * Lines are joined with no separator, so line breaks in the asset are dropped. Any exception
	 * is printed and the method returns null.
	 */
	public String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
