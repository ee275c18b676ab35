/*
 * Keeps string overrides for each language, added at runtime, and resolves Android string resource
 * IDs through them, falling back to the app's own resources. One lazily created instance holds a
 * map from language code to a map of resource entry names to text. refreshLanguage points the
 * current map at the language Localization prefers. getString(int) looks up the lowercased entry
 * name in that map, and the varargs overload then fills in placeholders found by PATTERN_ANY. Most
 * public methods first call checkOrSetStringMap, so the current language's map exists before it is
 * read or cleared.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class S implements Consts.UtilsConst{

    /**
     * Created by the first get call; every later caller shares it.
     */
    private static S sInstance;
    /**
     * Static, but the constructor rebuilds it, so it holds the four codes added there.
     */
    private static ArrayList<String> sKnownLanguages;

    /**
     * Builds the instance from the first context passed; later calls ignore their context
     * argument.
     */
    public static S get(Context context) {
        if (sInstance == null) {
            sInstance = new S(context);
        }
        return sInstance;
    }

    private Context mContext;
    private String mPreferredLanguage;
    /**
     * getString lowercases the entry name before lookup, so inner keys must be lowercase to ever
     * match.
     */
    private final HashMap<String,HashMap<String,String>> mStrings;
    /**
     * Refers to the same map object stored in mStrings for the preferred language, not a copy.
     */
    private HashMap<String,String> mStringMap;
    private Resources mRes;

    private S(Context context){
        mRes = context.getResources();
        mStrings = new HashMap<String,HashMap<String,String>>();
        sKnownLanguages = new ArrayList<String>();

        sKnownLanguages.add("en");
        sKnownLanguages.add("pt");
        sKnownLanguages.add("ru");
        sKnownLanguages.add("nl");
        mContext = context;
        refreshLanguage();
    }

    public void refreshLanguage(){
        mPreferredLanguage = Localization.get(mContext).getPreferredLanguage();
        // checkOrSetStringMap inserts an empty map when the language has none, so the lookup after
        // it never yields null.
        mStringMap = null;
        checkOrSetStringMap();
        mStringMap = mStrings.get(mPreferredLanguage);
    }

    /**
     * If matchedLanguage is the preferred language, the new entry shows up at once through
     * mStringMap, because both refer to the same map.
     */
    public void addServerString(String matchedLanguage, String identifier, String value){
        checkOrSetStringMap();
        if (mStrings.get(matchedLanguage) == null){
            mStrings.put(matchedLanguage,new HashMap<String,String>());
        }
        mStrings.get(matchedLanguage).put(identifier,value);
    }

    /**
     * Only the preferred language's entries are removed; other languages keep theirs.
     */
    public void clearServerStrings(){
        checkOrSetStringMap();
        mStringMap.clear();
    }

    /**
     * Replaces whole language maps. getString re-fetches the current map before each lookup, so
     * the replacement takes effect on the next call.
     */
    public void setStringsFromServer(HashMap<String,HashMap<String,String>> strings){
        for(Map.Entry<String,HashMap<String,String>> langEntries : strings.entrySet()){
            mStrings.put(langEntries.getKey(),langEntries.getValue());
        }
    }

    public void setResources(Resources res){
        mRes = res;
    }

    /**
     * With one argument, every occurrence of the first placeholder text is replaced. With pairs,
     * each placeholder uses a name and a value: {"name","Ann"} turns "Hi {{name}}" into "Hi Ann"
     * through the regex \{\{(name+)\}\}. The matcher keeps scanning the original text, so the
     * number of matches decides how many pairs are used.
     */
    public String getString(int identifier, String... objs){
        String requestedString = "";

        if (objs == null || objs.length == 0) {
            requestedString = getString(identifier);
        } else if (objs.length == 1) {
            requestedString = getString(identifier);
            Matcher matcher = PATTERN_ANY.matcher(requestedString);
            if (matcher.find()) {
                requestedString = requestedString.replace(matcher.group(), objs[0]);
            }
        } else {
            // Arguments come in pairs: placeholder name followed by its replacement
            if (objs.length % 2 != 0)
                throw new IllegalArgumentException("Uneven number of string parameters.");
            requestedString = getString(identifier);
            Matcher matcher = PATTERN_ANY.matcher(requestedString);
            int count = 0;
            while (matcher.find()) {
                // Fires when a further placeholder is found after every pair has been used.
                if (count > objs.length - 1) {
                    throw new IllegalArgumentException("Incorrect number of arguments for string " + requestedString);
                }
                final String pattern = "\\{\\{(" + objs[count++] + "+)\\}\\}";
                // quoteReplacement makes '$' and '\' in the value literal rather than group
                // references.
                requestedString = requestedString.replaceFirst(pattern, Matcher.quoteReplacement(objs[count++]));
            }
        }
        return requestedString;
    }

    public String getString(int identifier){
        checkOrSetStringMap();
        String resourceName = mRes.getResourceEntryName(identifier);
        if ( mStringMap.containsKey(resourceName.toLowerCase()) ){
            return mStringMap.get(resourceName.toLowerCase());
        } else {
            return mRes.getString(identifier);
        }
    }

    /**
     * Codes outside the four known ones all map to "cn".
     */
    public String getMatchedLanguage(String language){
        if (sKnownLanguages.contains(language)){
            return language;
        }else{
            return "cn";
        }
    }

    private void checkOrSetStringMap(){
        mStringMap = mStrings.get(mPreferredLanguage);
        if (mStringMap == null){
            mStringMap = new HashMap<String, String>();
            mStrings.put(mPreferredLanguage,mStringMap);
        }
    }
}
