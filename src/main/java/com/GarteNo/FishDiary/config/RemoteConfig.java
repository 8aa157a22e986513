/*
 * Holds constants shared across the app and cannot be instantiated. It groups distinct request
 * codes for activity results and account or OAuth2 prompts, the log tag, parameter names for
 * authentication and sync payloads, the OAuth2 scope string, the HTTP timeout, and sync endpoint
 * addresses built from one root.
 */
package com.GarteNo.FishDiary.config;

public final class RemoteConfig {
    /**
     * Private so the class serves only as a constant holder.
     */
    private RemoteConfig() {
    }

    /**
     * Every request code here has a distinct value, so result handlers can tell each request
     * apart.
     */
    public final static int REQUEST_CODE_SELECT_LOCATION = 1500;
    public final static int REQUEST_CODE_SELECT_IMAGES = 2500;
    public final static int REQUEST_CODE_CAPTURE_IMAGES = 2550;

    public final static int FISH_CATALOG_SELECT = 500;

    public final static int REQUEST_CODE_INSERT = 100;
    public final static int REQUEST_CODE_UPDATE = 200;

    public static final String Tag = "FishDiary";
	public static final String AUTH_PARAM_USERNAME = "user";
    public static final String AUTH_PARAM_USERAUTH = "token";
	public static final int REQUEST_CODE_ACCOUNTS = 15001;
    public static final int REQUEST_CODE_OAUTH2 = 15002;
    public static final String OAUTH2_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";

    public static final String PARAM_RECORDS_UPDATE = "dataUpdate";
    public static final String PARAM_RECORDS_DELETE = "dataDelete";
    public static final String PARAM_SYNC_STATE = "syncMarker";

    /**
     * 30 * 1000 gives 30000 milliseconds, that is 30 seconds.
     */
    public final static int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

    public static final String ROOT_URL = "https://diary-sync.example/";
    /**
     * The root ends in a slash, so each endpoint path is appended without a leading one.
     */
    public static final String SAVE_SETTINGS = ROOT_URL + "sync/settings";

    public static final String PUSH_RECORDS = ROOT_URL + "sync/push";
    public static final String PULL_RECORDS = ROOT_URL + "sync/pull";
    public static final String PUSH_IMAGES = ROOT_URL + "sync/pushImages";
    public static final String PULL_IMAGES = ROOT_URL + "sync/pullImages";
    public static final String LOAD_IMAGES = ROOT_URL + "sync/loadImages";
}
