/*
 * Declares the app's REST endpoints as a Retrofit 1 interface: a RestAdapter turns each method
 * into an asynchronous HTTP POST, converts the JSON reply into the callback's type and hands it to
 * success, while network errors, non-2xx statuses and unparseable bodies go to failure. Every
 * method returns void and takes its Callback last, so a call never blocks and its outcome arrives
 * only through that callback. Bodies are Login, Register, Sms, User or Interaction models or a
 * HashMap of string fields. Most replies are wrapped in ServiceResult, whose status, message and
 * data the activities read after getting this service from Functions.getApiService().
 */
package com.ellebex.ellebex.retrofit;

import com.ellebex.ellebex.models.AvailableDay;
import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.models.Duration;
import com.ellebex.ellebex.models.InterActionResponse;
import com.ellebex.ellebex.models.Interaction;
import com.ellebex.ellebex.models.Login;
import com.ellebex.ellebex.models.Product;
import com.ellebex.ellebex.models.Register;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.Sms;
import com.ellebex.ellebex.models.Url;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.models.Version;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface ApiService {

    /**
     * Carries phone, password and, when the caller has one, the device id; the returned User's
     * sms-verify and status flags decide what LoginActivity does next.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/auth")
    void userLogin(
            @Body Login postLogin,
            Callback<ServiceResult<User>> callback
    );

    /**
     * Uses a raw ServiceResult, so the data field has no declared type and callers get only status
     * and message in typed form.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/auth/firsttime")
    void firstRegister(
            @Body Register postRegister,
            Callback<ServiceResult> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/auth/sms_verify")
    void smsVerify(
            @Body Sms sms,
            Callback<ServiceResult<User>> callback
    );

    /**
     * LoginActivity calls this at startup with only the device id set and ignores both outcomes.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/auth/temp_device")
    void registerTempToken(
            @Body Register register,
            Callback<ServiceResult<Sms>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/auth/register")
    void register(
            @Body Register postRegister,
            Callback<ServiceResult<User>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/auth/login_sms_send")
    void loginWithPhoneNumber(
            @Body Login postLogin,
            Callback<ServiceResult<User>> callback
    );

    /**
     * LoginActivity sends only the user token here, just before it opens the SMS verification
     * screen.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/auth/sms_send")
    void sendSmsAgain(
            @Body Sms postSms,
            Callback<ServiceResult<User>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/auth/sms")
    void sendSmsCode(
            @Body Sms sms,
            Callback<ServiceResult<User>> callback
    );

    /**
     * ForgotPasswordActivity sends a Login holding only the +90-prefixed phone and reads only the
     * reply's status and message.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/auth/forget_password")
    void forgetPassword(
            @Body Login postLogin,
            Callback<ServiceResult<Sms>> callback
    );

    /**
     * A HashMap body is serialized as a flat JSON object of string keys and values, so the key
     * names callers put in must match what the server reads; MailActivity, for example, sends mail
     * and user_token.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/users/self")
    void getMyProdileDetails(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<User>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/update/profile")
    void updateProfile(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/update/about")
    void updateAboutMe(
            @Body User user,
            Callback<ServiceResult<User>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/check/purchase")
    void addCredit(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult> callback
    );

    /**
     * Only the callback is passed, so the caller sends no request fields for this endpoint.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/users/self/offline/duration")
    void getOfflineDuration(
            Callback<ServiceResult<Duration>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/available")
    void getUserAvailableCalendar(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<ArrayList<AvailableDay>>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/available/changetime")
    void setChangeTime(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<Response>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/available/calendar")
    void setTimeCalendarVisibility(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<Response>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users")
    void getUsers(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<ArrayList<User>>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/call/make")
    void callTo(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<Call>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/call/list")
    void getCallList(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<ArrayList<Call>>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/call/update")
    void sendCallId(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult> callback
    );

    /**
     * The callback receives the raw HTTP Response with no ServiceResult conversion, so the caller
     * has to read the body itself.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/users/interaction")
    void setAccept(
            @Body Interaction interaction,
            Callback<Response> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/{id}")
    void getUser(
            @Path("id") String id,
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<User>> callback
    );

    /**
     * slug fills the {slug} segment and no body is passed by the caller.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/link/{slug}")
    void getlink(
            @Path("slug") String slug,
            Callback<ServiceResult<Url>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/delete/avatar")
    void removeImage(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<String>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/update/password")
    void changePassword(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/product/list")
    void getProductList(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<ArrayList<Product>>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/check/version")
    void checkVersion(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<Version>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/account/block")
    void blockAccount(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/self/interactions")
    void getInteractions(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<ArrayList<InterActionResponse>>> callback
    );

    @Headers({"Content-Type: application/json"})
    @POST("/users/send/mail")
    void mail(
            @Body HashMap<String,String> postMap,
            Callback<ServiceResult<String>> callback
    );

    /**
     * The only multipart call: the file goes in part user_photo and the token in part user_token,
     * so it has no fixed JSON Content-Type header, which would conflict with the multipart body.
     */
    @Multipart
    @POST("/users/self/update/avatar")
    void updateUserProfile(
            @Part("user_photo") TypedFile mediaFiles,
            @Part("user_token") String token,
            Callback<ServiceResult<User>> callback
    );

}
