/*
 * Static build settings: setup stores the authority and environment strings, the static
 * initializer calls it first with the production values, and the environment checks read them
 * afterward. The server, SMS and object store addresses come from JVM system properties, with
 * built-in fallbacks.
 */
package com.lanmebex.android.utils;

public class BuildUtil implements Consts.UtilsConst
{

    private static String sAuthority = "";
    private static String sEnvironment = "";

    static
    {
        setup("com.lanmebex.android", "production");
    }

    public static void setup(String authority, String environment)
    {
        sAuthority = authority;
        sEnvironment = environment;
    }

    public static String getAuthority()
    {
        return sAuthority;
    }

    public static String getServer()
    {
        // System.getProperty returns the fallback whenever the property is unset, so only an
        // explicitly set property overrides it.
        return System.getProperty("lanmebex.server", "http://api.sample-server.example");
    }

    public static String getSmsGateway()
    {
        return System.getProperty("lanmebex.sms", "http://106.ihuyi.cn/webservice/sms.php");
    }

    public static String getObjectStore()
    {
        return System.getProperty("lanmebex.oss", "http://oss.sample-server.example");
    }

    public static boolean CanDebug()
     {
     return false;
    }

    public static boolean shouldVerifyPinned()
    {
        // The literal comes first, so a null environment yields false instead of throwing;
        // isStaging and isProduction would throw in that case.
        return "production".equals(sEnvironment);
    }

    public static boolean isDebug()
    {
            return false;
    }

    public static boolean isStaging()
    {
        return sEnvironment.equals("staging");
    }

    public static boolean isProduction()
    {
        return sEnvironment.equals("production");
    }

    public static String getBundleId()
    {
        return sAuthority;
    }

    public static String getSenderId()
    {
        switch (sEnvironment)
        {
            case "staging":
                return "";

            case "production":
                return "";
        }
        return "";
    }

}
