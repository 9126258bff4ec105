/*
 * Gathers app-wide helpers around the `Context` given to the constructor: SharedPreferences
 * storage, email and phone input handling, age checks, permission prompts, phone calls and an API
 * call request. The signed-in user is cached in a static field shared by every instance.
 * `saveUser`, `deleteUser` and `getUser` keep that cache in step with the JSON stored in the
 * "ELLEBEX" file. Each other stored value lives under its own file and key and has its own
 * default. Methods that take a `Context` argument use it; the others depend on the constructor's
 * context.
 */
package com.ellebex.ellebex.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.retrofit.ApiClient;
import com.ellebex.ellebex.retrofit.ApiService;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;

public class Functions {

    /**
     * This field is replaced with a fresh client on every `getApiService` call.
     */
    ApiClient restClient;

    /**
     * Glide options that keep both the original and the transformed images in the disk cache.
     */
    public RequestOptions imageOptions= new RequestOptions().
            diskCacheStrategy(DiskCacheStrategy.ALL);

    Context context;
    /**
     * This field is static, so a user saved or loaded through one instance is returned by every
     * other instance until `deleteUser` clears it.
     */
    static  User  activeUser=null;
    public Functions(Context mContext){

        this.context=mContext;
    }



    /**
     * A new `ApiClient` is built on each call, so callers get a fresh service each time.
     */
    public ApiService getApiService(){
        restClient=new ApiClient();
        return restClient.getApiService();
    }

    /**
     * Null or empty input fails the `TextUtils` check before the pattern is tried.
     */
    public boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The write is asynchronous through `apply`, but the static cache is updated at once, so
     * `getUser` sees the new user immediately; with a null context nothing is stored or cached.
     */
    public void saveUser(User usr,Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            Gson gson=new Gson();
            editor.putString(Constant.user,gson.toJson(usr));
            editor.apply();
            activeUser=usr;
        }
    }

    /**
     * The result is false only when the constructor's context is null; otherwise the stored entry
     * and the cache are both cleared.
     */
    public boolean deleteUser(){
        boolean  ret=false;
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.remove(Constant.user);
            editor.apply();
            ret=true;
            activeUser=null;
        }
        return ret;
    }

    /**
     * When a user is cached, this returns that user only if its id is non-null. In that case it
     * returns null without rereading storage. When nothing is cached, the stored JSON is parsed
     * and becomes the cache. If parsing yields null, the cache stays empty and the next call reads
     * storage again.
     */
    public User getUser(Context mcontext) {
        User return_user=null;
        if (activeUser != null) {
            if(activeUser.getId()!=null){
                return_user=activeUser;
            }
        } else {
            if (mcontext != null) {
                SharedPreferences preferences = mcontext.getSharedPreferences("ELLEBEX", Context.MODE_PRIVATE);
                String userjson = preferences.getString(Constant.user, "");
                Gson gson = new Gson();
                return_user = gson.fromJson(userjson, User.class);
                activeUser = return_user;
            }
        }
        return return_user;
    }



    public void saveSplashStatus(boolean status,Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putBoolean("splash",status);
            editor.apply();
        }
    }

    /**
     * A missing entry or a null context both read as false.
     */
    public boolean getSplashStatus(Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
            return  preferences.getBoolean("splash",false);
        }else
            return false;
    }

    /**
     * This write uses the constructor's context and its own preferences file; `getCallId` returns
     * null until an id has been saved.
     */
    public void saveCallId(String id){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ARASOHBETCALLID",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("callId",id);
            editor.apply();
        }
    }
    public String  getCallId(Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ARASOHBETCALLID",Context.MODE_PRIVATE);
            return  preferences.getString("callId",null);
        }else
            return null;
    }
    public void saveCallStatus(boolean status,Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX_ENABLED",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putBoolean("enabled",status);
            editor.apply();
        }
    }
    /**
     * The enabled flag defaults to false when it was never saved.
     */
    public boolean getCallStatus(Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX_ENABLED",Context.MODE_PRIVATE);
            return  preferences.getBoolean("enabled",false);
        }else
            return false;
    }

    public void setPhoneLastActiveTime(long date,Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX_PHONE_STATUS",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putLong("lastActiveTime",date);
            editor.apply();
        }
    }
    /**
     * When nothing was stored, or the context is null, this returns the current time. An
     * elapsed-time computation from that value then comes out near zero.
     */
    public long  getPhoneLastActiveTime(Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX_PHONE_STATUS",Context.MODE_PRIVATE);
            return  preferences.getLong("lastActiveTime",new Date(System.currentTimeMillis()).getTime());
        }else
            return  new Date(System.currentTimeMillis()).getTime();
    }

    public void setOfflineDuration(int duration,Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX_OFFLINE_DURATION",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("duration",duration);
            editor.apply();
        }
    }
    /**
     * This value defaults to 15 both when unset and when the context is null.
     */
    public int  getOfflineDuration(Context context){
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX_OFFLINE_DURATION",Context.MODE_PRIVATE);
            return  preferences.getInt("duration",15);
        }else
            return  15;
    }

    /**
     * The watcher reformats digits as "(AAA) BBB-rest". For example, "5551234" becomes "(555)
     * 123-4", "555123" becomes "(555) 123-" and "555" becomes "(555) ". There is no cap on the
     * digit count, and no formatting happens while characters are being removed.
     */
    public TextWatcher setPhoneNumberTextWatcher(final EditText phonenumber){
            return new TextWatcher() {
                private  int cursorComplement;
                private boolean backspacingFlag = false;
                private boolean editedFlag = false;


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // `cursorComplement` records how many characters follow the cursor, so the
                    // cursor can be put back the same distance from the end after reformatting.
                    cursorComplement = s.length()-phonenumber.getSelectionStart();
                    // we want to avoid making changes if the user has pressed backspace,
                    // i.e. more characters are being removed than added
                    if (count > after) {
                        // When `count` exceeds `after`, characters are being deleted, and
                        // `afterTextChanged` leaves the text untouched so the user can erase the
                        // parens and hyphen.
                        backspacingFlag = true;
                    } else {
                        backspacingFlag = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // nothing to do here =D
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    String string = s.toString();

                    // Strip everything but the digits from the entered string. This is
                    // done so the logic does not need to check for hyphens or parens.
                    String phone = string.replaceAll("[^\\d]", "");
                    // Re-construct the phone number with added parens and hyphens if necessary.

                    if (!editedFlag)
                    {
                        // The area code has potentially been entered
                        if (phone.length() >= 6 && !backspacingFlag) {
                            // Modify this to set the phone text
                            editedFlag = true;
                            String ans = "(" + phone.substring(0, 3) + ") " +
                                    phone.substring(3, 6) + "-" +
                                    phone.substring(6);
                            phonenumber.setText(ans);
                            phonenumber.setSelection(phonenumber.getText().length()-cursorComplement);
                            // The last 4 numbers are being entered
                        } else if (phone.length() >= 3 && !backspacingFlag) {
                            editedFlag = true;
                            String ans = "(" + phone.substring(0, 3) + ") " +
                                    phone.substring(3);
                            phonenumber.setText(ans);
                            phonenumber.setSelection(phonenumber.getText().length()-cursorComplement);
                        }
                    }else {
                        // This call was triggered by our own setText, so just reset the flag
                        editedFlag = false;
                    }
                }
            };


    }

    /**
     * The result is the year itself if the current year minus it is at least 18; otherwise, or if
     * the text is not an integer, it is the empty string. If the current year is Y, then Y-18 is
     * returned and Y-17 gives "".
     */
    public String isUnder18(String year){
        Calendar calendar =  Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        try {
            if(curYear-Integer.parseInt(year)<18)
                return  "";
            else
                return  year;
        }catch (Exception ex){
            return "";
        }

    }

    /**
     * The age is the current year minus the given year, returned as text only within 18 to 60
     * inclusive. If the current year is Y, Y-30 gives "30" and Y-61 gives "".
     */
    public String calculationAge(String year){
        Calendar calendar =  Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        try {
            int age=curYear-Integer.parseInt(year);
            if(age>=18 && age<=60)
                return  age+"";
            else
                return  "";
        }catch (Exception ex){
            return "";
        }

    }

    /**
     * The dialog is built on the constructor's context, so that context must be able to host a
     * dialog. Its single negative button only dismisses it.
     */
    public void showProfileRationale(String message) {
        AlertDialog alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert).create();
        else
            alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("İzin Uyarısı!");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "Kapat", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * The snackbar stays until acted on; its action opens this app's system details page, started
     * through the constructor's context rather than `activity`.
     */
    public void showAppPermissions(final FragmentActivity activity){
        if(activity!=null){
            Snackbar snackbar = Snackbar
                    .make(activity.getWindow().getDecorView().getRootView(), "Lütfen uygulamaya izin veriniz.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("İZİN VER", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * `ACTION_CALL` dials without user confirmation and needs the call permission, whose lint
     * check is suppressed here. A missing handler is reported with a toast.
     */
    @SuppressLint("MissingPermission")
    public void calling(String to){
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + to));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Cihazınız arama özelliğini desteklemiyor", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * This requires a stored user, because the token is read from `getUser`. The two ids are sent
     * as `id_1` and `id_2`, and the outcome arrives asynchronously through `response`.
     */
    public void callingToUser(String callerUser_id,String calledUser_id,
                              Callback<ServiceResult<Call>> response ){
        HashMap<String, String> params=new HashMap<>();
        params.put("user_token",this.getUser(context).getUser_token());
        params.put("id_1",callerUser_id);
        params.put("id_2",calledUser_id);
        this.getApiService().callTo(params,response);
    }
    /**
     * Unlike the methods above, these helpers do not check the constructor's context for null; the
     * getters return "" when nothing was saved.
     */
    public void saveCentralNumber(String centralNumber){

            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("centralNumber",centralNumber);
            editor.apply();

    }
    public String getCentralNumber(){

            SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
            return preferences.getString("centralNumber","");

    }
    public void saveDialedNumber(String dialedNumber){

        SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("dialedNumber",dialedNumber);
        editor.apply();

    }
    public String getDialedNumber(){

        SharedPreferences preferences=context.getSharedPreferences("ELLEBEX",Context.MODE_PRIVATE);
        return preferences.getString("dialedNumber","");

    }
    /**
     * The seconds text is split into hours, minutes and seconds. For example, "3725" gives 1, 2
     * and 5. Non-numeric input logs the stack trace and yields zeros. Negative input keeps its
     * sign, because Java division truncates toward zero; "-61" gives 0, -1 and -1.
     */
    public int[] secondConvertTo(String totalSecs){
        int[] timearray=new int[3];
        try {
            int totalSeconds=   Integer.parseInt(totalSecs);
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 60;
            timearray[0]=hours;
            timearray[1]=minutes;
            timearray[2]=seconds;
        }catch (Exception ex){
            ex.printStackTrace();
            timearray[0]=0;
            timearray[1]=0;
            timearray[2]=0;
        }
        return timearray;
    }


}
