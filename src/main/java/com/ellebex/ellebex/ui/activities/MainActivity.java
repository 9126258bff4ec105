/*
 * Hosts the app's bottom-menu navigation: five ImageView buttons swap one of five lazily created
 * fragments into a single container. Each swap is recorded on the back stack under its tab index,
 * so back presses can restore the highlighted tab. Menu clicks first check that a stored user with
 * an id exists; otherwise a dialog offers to go to login. On every start it collects runtime
 * permissions through PermissionUtils, whose callbacks return to this activity and lead to a
 * server version check on a grant. It also fetches an offline duration and stores it through
 * Functions, with 15 as the fallback. Fragments reach shared data through the static user list,
 * callUsers and the listener setters.
 */
package com.ellebex.ellebex.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Duration;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.models.Version;
import com.ellebex.ellebex.ui.fragments.MatchesFragment;
import com.ellebex.ellebex.ui.fragments.OnlineFragment;
import com.ellebex.ellebex.ui.fragments.ProfileFragment;
import com.ellebex.ellebex.ui.fragments.call.CallsFragment;
import com.ellebex.ellebex.ui.fragments.interactions.MyInteractionFragment;
import com.ellebex.ellebex.ui.fragments.interactions.PermissionListener;
import com.ellebex.ellebex.util.Functions;
import com.ellebex.ellebex.util.permission.PermissionResultCallback;
import com.ellebex.ellebex.util.permission.PermissionUtils;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PermissionResultCallback{

    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it with an
     * empty list. callUsers sends its size as the paging offset, so the offset only advances when
     * users are added to this list.
     */
    public static ArrayList<User> userList;
    /**
     * Page size sent as the limit parameter; kept as a string because the request map holds only
     * strings.
     */
    String userLimit = "100";
    private ImageView menuSearch;
    private ImageView menuLike;
    private ImageView menuCall;
    private ImageView menuInterAction;
    private ImageView menuProfile;

    /**
     * Positions 0 to 4 in this array are the tab indices used as back-stack names and passed to
     * changeMenuColor.
     */
    private ImageView[] menus;

    Functions functions;
    User session;

    /**
     * Set through setUserListListener; callUsers results are dropped while this is null.
     */
    UserListListener userListListener;

    /**
     * Each fragment field starts null, is created on the first click of its tab and is then
     * reused, so returning to a tab re-adds the same instance.
     */
    OnlineFragment onlineFragment = null;
    MatchesFragment matchesFragment = null;
    ProfileFragment profileFragment = null;
    CallsFragment callsFragment = null;
    MyInteractionFragment myInteractionFragment = null;

    PermissionUtils permissionUtils;
    /**
     * Filled by requestPermission and read by checkPermission; requestPermission appends without
     * clearing, so entries from earlier onStart calls remain.
     */
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * When set, PermissionGranted forwards to it, and NeverAskAgain opens app permissions through
     * Functions instead of showing the denial dialog.
     */
    PermissionListener permissionListener;
    Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept in a field of this instance.
        activity = MainActivity.this;
        // Functions supplies the stored user, the API service and the helper dialogs used below,
        // so it must exist before any of them is called.
        functions = new Functions(activity);

        // The topic subscription happens only when a messaging token is already available at
        // creation time.
        if(FirebaseInstanceId.getInstance().getToken() != null){
            if(FirebaseInstanceId.getInstance() != null)
                FirebaseMessaging.getInstance().subscribeToTopic("all");
        }

        // Resetting the shared list means each new activity starts paging from offset zero.
        userList = new ArrayList<>();
        menuSearch = findViewById(R.id.img_search);
        menuLike = findViewById(R.id.img_like);
        menuCall = findViewById(R.id.img_call);
        menuInterAction = findViewById(R.id.img_interaction);
        menuProfile = findViewById(R.id.img_profile);

        menus = new ImageView[]{menuSearch, menuLike, menuCall, menuInterAction, menuProfile};
        menuSearch.setOnClickListener(this);
        menuLike.setOnClickListener(this);
        menuCall.setOnClickListener(this);
        menuInterAction.setOnClickListener(this);
        menuProfile.setOnClickListener(this);
        // Read once here; callUsers uses this snapshot, while checkUser reads the stored user
        // again on every click.
        session = functions.getUser(this);



        if(onlineFragment == null){
            onlineFragment = new OnlineFragment();
        }

        // The startup tab is the online list, tagged "0" so a later back press can restore its
        // tint.
        loadFragment(onlineFragment, "0");

    }





    /**
     * Replaces whatever the container holds and records the step on the back stack under the tab
     * index string. checkFragments later parses that name back into an int, so a tag that is not a
     * number would make the parse throw.
     */
    private void loadFragment(Fragment fragment, String tag) {
        // create a FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit(); // save the changes
    }

    @Override
    public void onBackPressed() {
        // The default handling pops the top back-stack entry first, so checkFragments sees the
        // stack as it is after that pop.
        super.onBackPressed();
        checkFragments();
    }

    /**
     * Finishes the activity when the stack is empty; otherwise it re-tints the menu from the name
     * of the entry now on top. Example: start on tab 0, then tap tab 1, which gives two entries.
     * One back press leaves count 1 with top name "0", and tab 0 is highlighted. From the startup
     * tab alone, one back press empties the stack and the activity finishes.
     */
    void checkFragments(){
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            finish();
        } else if(count > 0) {
            String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            getFragmentManager().popBackStack();
            changeMenuColor(Integer.parseInt(name));
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        // Every tab, the search tab included, is blocked until a stored user with an id exists.
        if(checkUser()) {

            // Each case creates its fragment if needed, loads it with its index as the tag and
            // tints the same index. Both uses must agree so that back navigation restores the
            // right tab.
            switch (view.getId()) {
                case R.id.img_search:
                    if (onlineFragment == null) {
                        onlineFragment = new OnlineFragment();
                    }

                    loadFragment(onlineFragment, "0");
                    changeMenuColor(0);
                    break;
                case R.id.img_like:
                    if (matchesFragment == null) {
                        matchesFragment = new MatchesFragment();
                    }

                    loadFragment(matchesFragment, "1");
                    changeMenuColor(1);
                    break;
                case R.id.img_call:
                    if(callsFragment == null){
                        callsFragment = new CallsFragment();
                    }

                    loadFragment(callsFragment, "2");
                    changeMenuColor(2);
                    break;
                case R.id.img_interaction:
                    if(myInteractionFragment == null){
                        myInteractionFragment = new MyInteractionFragment();
                    }

                    loadFragment(myInteractionFragment, "3");
                    changeMenuColor(3);
                    break;

                case R.id.img_profile:
                    if(profileFragment == null){
                        profileFragment = new ProfileFragment();
                    }

                    loadFragment(profileFragment, "4");
                    changeMenuColor(4);
                    break;
            }


        }

    }

    /**
     * Returns false and shows a non-cancelable dialog when there is no stored user or the user has
     * no id. The positive button opens LoginActivity and calls finishAffinity, closing this
     * activity and the ones below it in the task; the negative button only dismisses the dialog.
     */
    private boolean checkUser(){

        if(functions.getUser(this) == null || functions.getUser(this).getId() == null){

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("Lütfen üye olunuz yada giriş yapınız.").setCancelable(
                    false).setNegativeButton("İptal",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Tamam",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int id) {
                            startActivity(
                                    new Intent(MainActivity.this, LoginActivity.class));
                            finishAffinity();
                        }
                    });
            AlertDialog alert = ab.create();
            alert.show();

            return false;

        }

        return true;

    }

    /**
     * Tints the chosen index with the selected color and every other icon white. The loop bound 5
     * equals the menus length, so an index outside 0 to 4 leaves all five icons white.
     */
    private void changeMenuColor(int tabClick){

        for(int i = 0; i < 5; i++){
            if(i == tabClick){
                menus[i].setColorFilter(ContextCompat.getColor(this,R.color.bottom_menu_selected), PorterDuff.Mode.SRC_IN);
            }else{
                menus[i].setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }

    }

    /**
     * Requests the next page of users: limit is userLimit and offset is the current userList size.
     * For example, holding 100 users gives offset 100 for the next page of up to 100. When the
     * session has no id, a fixed placeholder token is sent instead of the user's token.
     */
    public void callUsers(){

        HashMap<String, String> map = new HashMap<>();
        map.put("user_token", session != null && session.getId() != null ? session.getUser_token() : "GUEST_USER_TOKEN");
        map.put("limit", userLimit);
        map.put("offset", String.valueOf(userList.size()));

        functions.getApiService().getUsers(map, new Callback<ServiceResult<ArrayList<User>>>() {
            @Override
            public void success(ServiceResult<ArrayList<User>> userServiceResult, Response response) {
                // Results are discarded when no listener is set. A success status with null data
                // reports the generic unexpected-error string, and any other status passes the
                // server's message on.
                if(userListListener != null){
                    if(userServiceResult.getStatus().equals("success")){
                        if(userServiceResult.getData() != null){
                            userListListener.userListChanged(userServiceResult.getData());
                        }else{
                            userListListener.failure(getResources().getString(R.string.unexpected));
                        }
                    }else{
                        userListListener.failure(userServiceResult.getMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion errors reach the listener as the exception message.
                if(userListListener != null){
                    userListListener.failure(error.getMessage());
                }
            }
        });

    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so the permission check and the duration
        // fetch repeat on every return.
        super.onStart();

        new AppUpdaterUtils(this)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                    }
                });

        // Permissions must be added before checkPermission, which passes the accumulated list
        // under request code 260. The outcome arrives through the PermissionResultCallback methods
        // below.
        requestPermission(new String[]{
                Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        });
        checkPermission(getResources().getString(R.string.explation_for_all_permission), 260);

        // A missing body or data and any exception while converting the duration, such as
        // non-numeric text, all fall back to 15, as does a request failure.
        functions.getApiService().getOfflineDuration(new Callback<ServiceResult<Duration>>() {
            @Override
            public void success(ServiceResult<Duration> result, Response response) {
                try {
                    if (result != null && result.getData() != null) {
                        functions.setOfflineDuration(Integer.valueOf(result.getData().getDuration()), MainActivity.this);
                    } else {
                        functions.setOfflineDuration(15, MainActivity.this);
                    }
                }catch(Exception e){
                    functions.setOfflineDuration(15, MainActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                functions.setOfflineDuration(15, MainActivity.this);
            }
        });

    }

    public void setPermissionListener(PermissionListener permissionListener){
        this.permissionListener = permissionListener;
    }

    /**
     * Creates a fresh PermissionUtils on each call, so checkPermission needs at least one earlier
     * requestPermission call or permissionUtils is still null.
     */
    public void requestPermission(String[] perms){
        permissionUtils=new PermissionUtils(this);

        for (String perm :
                perms) {
            permissions.add(perm);
        }
    }

    /**
     * Uses whichever PermissionUtils the last requestPermission call created, together with the
     * full accumulated list.
     */
    public void checkPermission(String expanation, int permNum){
        permissionUtils.check_permission(permissions,expanation,permNum);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to PermissionUtils, which was built with this activity as its
        // callback target.
        permissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        if(permissionListener != null){
            permissionListener.permissionGranted(request_code);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "0");
        functions.getApiService().checkVersion(map, new Callback<ServiceResult<Version>>() {
            @Override
            public void success(ServiceResult<Version> result, Response response) {
                if(result != null && result.getStatus().equals("success")){
                    Version version = result.getData();
                    if(!version.getVersion().equals("2.4")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("VERSİYON UYARISI");
                        builder.setMessage("Uygulamanız geçerli olmayan eski bir süreme sahip. Lütfen uygulamanızı güncelleyiniz! ").setPositiveButton(
                                "Güncelle", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        final String appPackageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }

                                        dialog.dismiss();
                                    }
                                });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error", error.getMessage());
            }
        });

    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> grantedPermissions) {
        if(257 == request_code || 258 == request_code){
            functions.showProfileRationale("Fotoğraf yüklemek için lütfen gerekli izinleri veriniz.");
        }else if(260 == request_code){
            showPermissionRationale();
        }
    }

    @Override
    public void PermissionDenied(int request_code) {
        if(257 == request_code || 258 == request_code){
            functions.showProfileRationale("Fotoğraf yüklemek için lütfen gerekli izinleri veriniz.");
        }else if(260 == request_code){
            showPermissionRationale();
        }
    }

    @Override
    public void NeverAskAgain(int request_code) {
        if(permissionListener != null){
            functions.showAppPermissions(this);
        }else{
            showPermissionDenied();
        }
    }


    /**
     * Receives the outcome of callUsers: the fetched page on success, or a message on any failure
     * path.
     */
    public interface UserListListener{
        void userListChanged(ArrayList<User> userServiceResult);
        void failure(String message);
    }

    public void setUserListListener(UserListListener userListListener){
        this.userListListener = userListListener;
    }

    /**
     * Uses the Material alert theme on API 21 and above. The positive button re-runs the code 260
     * check with the accumulated permissions, and the negative button kills the process. Because
     * the dialog is not cancelable, the user can only retry or close the app.
     */
    void showPermissionRationale(){

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("İzin Uyarısı!")
                .setMessage(getString(R.string.explation_for_all_permission))
                .setPositiveButton("İzin Ver", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermission(getResources().getString(R.string.explation_for_all_permission), 260);
                    }
                })
                .setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();

    }

    /**
     * Reached from NeverAskAgain when no listener is set. Its positive button opens this app's
     * details page in system settings, using a package URI built from getPackageName, instead of
     * asking again. The negative button kills the process, like the rationale dialog's.
     */
    void showPermissionDenied(){

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("İzin Uyarısı!")
                .setMessage(getString(R.string.explation_for_all_permission))
                .setPositiveButton("İzin Ver", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
