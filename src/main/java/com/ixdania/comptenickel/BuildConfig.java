package com.ixdania.comptenickel;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.ixdania.comptenickel";
   public static final String BUILD_TYPE = "release";
   public static final String CUSTOMER_AUTHENTICATION_V2_ENDPOINT = "https://api.bank.example/customer-authentication-api-v2";
   public static final boolean DEBUG = false;
   public static final String ENVIRONMENT = "production";
   public static final String FLAVOR = "production";
   public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
   public static final String DRAMEVIK_SMART_PIN_ENDPOINT = "https://smartpinlive.oberthur.com/ExampleBank_France/OnBehalfAPI.aspx";
   public static final boolean IS_HERMES_ENABLED = true;
   public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
   public static final String MONISNAP_ENDPOINT = "https://api.bank.example/monisnap-api";
   public static final String PAYCONIQ_APP_SCHEME = "pqnickel";
   public static final String PERSONAL_SPACE_API_ENDPOINT = "https://api.bank.example/personal-space-api";
   public static final String PUSHWOOSH_APPID = "YOUR_PUSHWOOSH_APP_ID";
   public static final String SIZE_MATTERS_BASE_HEIGHT = "667";
   public static final String SIZE_MATTERS_BASE_WIDTH = "375";
   public static final String SNOWPLOW_COLLECTOR_URL = "https://tracking.bank.example/track";
   public static final String UNIVERSAL_LINKS_DOMAIN = "app.bank.example";
   public static final int VERSION_CODE = 1030387;
   public static final String VERSION_NAME = "2025.1.0";
}
