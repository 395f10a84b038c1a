package com.ixtevo;

/**
 * The backend's endpoints. The system property "ixtevo.backend" sets the base URL, so a run or a
 * test can point the app at another server; the config from getAPI names the rest.
 */
public class Utilities {

    public static final String BASE_URL = System.getProperty("ixtevo.backend", "https://backend.example/gift_wallpaper/api/");

    public static final String API_CLICK_CONFIG = BASE_URL + "getClickConfig";
    public static final String API_VIDEO_TASK = BASE_URL + "videoTask";
    public static final String API_WALLET = BASE_URL + "getWallet";
    public static final String API_DOMESTIC_TRANSFER_REQUEST = BASE_URL + "domesticTransferRequest";
    public static final String API_SHARE_MESSAGE = BASE_URL + "getShareMessage";
    public static final String API_SHARE_YOUTUBE = BASE_URL + "getYouTubeLink";
    public static final String API_SHARE_TELEGRAM = BASE_URL + "getTelegramLink";
    public static final String API_SHARE_FACEBOOK = BASE_URL + "getFacebookLink";
    public static final String API_PRIVACY = BASE_URL + "getPrivacyPolicy";
}
