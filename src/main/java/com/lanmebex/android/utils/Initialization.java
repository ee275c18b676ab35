package com.lanmebex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lanmebex.android.service.FileUnZipService;
import com.lanmebex.android.service.MessageService;

import java.util.Locale;

public class Initialization implements Consts.Settings
{

    /**
     * Set only after every step succeeds, so an exception part way leaves it false and the next
     * call runs every step again.
     */
    private static boolean initCalled = false;

    public static void initAll(Context context)
    {
        if (!initCalled)
        {
            // Initialize localization early in the state machine
            Localization.get(context);
            // Initialize language overriding before any other part
            // of application would have a chance to so stuff.
            if (!BuildUtil.isDebug())
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The locale override is read from default preferences, which ErrorHandlerUtil
                // clears on forced sign-out; "en" is the fallback language.
                if (prefs.getBoolean("lang_debug_enabled", false))
                {
                    Resources res = context.getResources();
                    Configuration conf = res.getConfiguration();
                    conf.locale = new Locale(prefs.getString("lang_debug", "en"));
                    Log.v("s", "Forcing locale to: " + prefs.getString("lang_debug", "en") + ".");
                    res.updateConfiguration(conf, res.getDisplayMetrics());
                }
            }

            S.get(context);

            ImageEffects.get(context);

            Util.getRenderScript(context);
            Util.getGson();

            context.startService(new Intent(context, MessageService.class));
            // Unzip the expression packs shipped in assets and load the emoji and expression lists
            new FileUnZipService(context.getApplicationContext(), 1, null).execute();

            initCalled = true;
        }
    }
}
