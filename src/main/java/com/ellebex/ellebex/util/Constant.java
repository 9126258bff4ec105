/*
 * Holds the shared constants: a base address, relative endpoint paths that follow it, an
 * authorization placeholder, preference keys, and two image request codes. `Functions` reads
 * `user` here as the key under which the signed-in user's JSON is stored.
 */
package com.ellebex.ellebex.util;

public class Constant {

    /**
     * The endpoint paths below are relative and begin with a slash, so they are meant to be joined
     * onto this base address.
     */
    public static final String BASE_URL       = "https://chat.example/app/api";
    public static final String users          ="/users";
    public static final String checkMarketVersion     ="/users/check/version";
    public static final String offlineDuration     ="/users/self/offline/duration";

    public static final String getMyProfile   ="/users/self";

    public static final String aboutMe   ="/users/self/update/about";
    public static final String profileUpdate   ="/users/self/update/profile";
    public static final String updateProfileImage   ="/users/self/update/avatar";

    public static final String deleteImage   ="/users/self/delete/avatar";
    public static final String updatePassword   ="/users/self/update/password";

    public static final String getInteractionByType   ="/users/self/interactions";
    public static final String interaction   ="/users/interaction";

    public static final String timeCalendarStatus      ="/users/self/available/calendar";
    public static final String getUserAvailableCalendar      ="/users/self/available";
    public static final String changeAvaliableTime      ="/users/self/available/changetime";

    /**
     * The `/auth` group covers login, registration, password reset, temporary device registration
     * and the SMS steps further down.
     */
    public static final String  loginwithPhone             ="/auth/login_sms_send";


    public static final String  createNewUser      ="/auth/register";
    public static final String  login              ="/auth";
    public static final String  forgetPassword     ="/auth/forget_password";

    public static final String  registerTempDeviceId       ="/auth/temp_device";

    public static final String  defaultToken       ="YOUR_DEFAULT_TOKEN";

    /**
     * These two values are key names rather than paths; `Functions` stores and removes the
     * serialized user under `user`.
     */
    public final static String user_id ="user_id";
    public final static String user ="user";

    /**
     * This path contains a `{slug}` segment that has to be substituted before it can be requested.
     */
    public final static String links ="/link/{slug}";


    public final static String firstTime="/auth/firsttime";

    public final static String sms = "/auth/sms";
    public final static String smsSend = "/auth/sms_send";
    public final static String smsVerify = "/auth/sms_verify";

    /**
     * The two request codes are distinct integers, so results for capture and for choosing a photo
     * can be told apart.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static final int REQUEST_CHOOSE_PHOTO = 101;

    public final static String sendMail="/users/send/mail";
    public final static String productList="/product/list";
    public final static String addCredit="/users/check/purchase";
    public final static String block="/users/account/block";

    public final static String call="/call/make";
    public final static String callupdate="/call/update";
    public final static String callList="/call/list";

}
