/*
 * Compile-time constants for the library. They cover the user ID length, host values, URL
 * templates with a %1$s slot for a host, and per-environment API and web hosts. LibUtil reads the
 * AndroidApiNet and Domain groups by environment name.
 */
package com.brivador.lib.util;

/**
 * Class Name : Constants
 * Package Name : com.brivador.lib.util
 */
public final class Constants
{
    /** ユーザーIDの桁数 */
    public static final Integer USER_ID_LENGTH = 8;

    /**
     * Both domain pattern constants hold the same value, so choosing between them does not change
     * any URL built from them.
     */
    public static final String URLPTN_DOMAIN_COM = "portal.example";
    public static final String URLPTN_DOMAIN_NET = "portal.example";

    /**
     * Class Name	: Urls<br>
     * Class Overview:<br>
     * <br>
     * メニューで使用するURLの定数クラス
     *
     */
    public static final class Urls
    {
        /**
         * %1$s is String.format's first positional argument, so the caller supplies the host. For
         * example, formatting with a Domain value yields that host followed by /signup/.
         */
        public static final String REGISTER_MEMBER = "https://%1$s/signup/";

        public static final String PASSWORD_REMINDER = "https://%1$s/password/reset/";
    }

    /**
     * Android core APIのドメイン情報
     */
    public static final class AndroidApiNet
    {
        public static final String DEVELOP  = "https://dev4-mobileapi.portal.example";
        public static final String STAGING = "https://stg-mobileapi.portal.example";
        public static final String VERIFICATION = "https://stg-sbox-mobileapi.portal.example/";
        public static final String SANDBOX = "https://sbox-mobileapi.portal.example/";
        public static final String RELEASE = "https://mobileapi.portal.example";
    }

    /**
     * 環境ごとのWebドメイン情報
     */
    public static final class Domain
    {
        /**
         * General and Adult hold identical strings for each environment, so the isAdult flag
         * passed to LibUtil.getDomain does not change the host it returns.
         */
        public static final class General
        {
            public static final String DEVELOP  = "dev4-www.portal.example";
            public static final String STAGING  = "stg-www.portal.example";
            public static final String VERIFICATION = "stg-sbox-www.portal.example";
            public static final String SANDBOX  = "sbox-www.portal.example";
            public static final String RELEASE  = "www.portal.example";
        }

        public static final class Adult
        {
            public static final String DEVELOP  = "dev4-www.portal.example";
            public static final String STAGING  = "stg-www.portal.example";
            public static final String VERIFICATION = "stg-sbox-www.portal.example";
            public static final String SANDBOX  = "sbox-www.portal.example";
            public static final String RELEASE  = "www.portal.example";
        }
    }
}
