/*
 * Shows another user's profile, chosen by the "user_id" intent extra, and lets the session user
 * like that profile or start a call to them. onCreate inflates the layout, records the CALL_PHONE
 * permission and wires the views. onStart fetches the profile, fills the header, photo list and
 * images through initUser, and, when call availability is "1", loads a per-day calendar into seven
 * parallel day rows. A call tap goes through PermissionUtils, whose PermissionGranted callback
 * asks Functions to place the call and shows the outcome. App bar scrolling drives two fades, and
 * two flags ensure each fade runs once per threshold crossing.
 */
package com.ellebex.ellebex.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.interfaces.UserImageClickListener;
import com.ellebex.ellebex.models.AvailableDay;
import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.models.Interaction;
import com.ellebex.ellebex.models.Photo;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.settings.ProductsActivity;
import com.ellebex.ellebex.ui.adapters.UserPhotosAdapter;
import com.ellebex.ellebex.util.Functions;
import com.ellebex.ellebex.util.permission.PermissionResultCallback;
import com.ellebex.ellebex.util.permission.PermissionUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own listener for app bar offsets, permission results, photo taps and view clicks, so
 * all these callbacks share the fields below.
 */
public class UserActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener,
        PermissionResultCallback, UserImageClickListener, View.OnClickListener {
    /**
     * Fraction of the total scroll range at or above which the toolbar title fades in; with a 500
     * px range, an offset of -450 gives 0.9 and shows it.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    /**
     * Fraction at which the large title block fades out, well before the toolbar title appears, so
     * between 0.3 and 0.9 neither title is visible.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Last state each title was animated to; the initial values match onCreate hiding
     * textviewTitle while the title container starts out shown.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsing;
    private AppBarLayout appbar;
    private ImageView coverImage;
    private FrameLayout framelayoutTitle;
    private LinearLayout linearlayoutTitle;
    private TextView textviewTitle;
    private CircleImageView avatar;
    private TextView tvUserName;
    private TextView tvUserAge;
    private TextView tvAboutMe;
    private TextView tvLike;
    private TextView tvCall;
    private RelativeLayout rlProgressBar;
    private Functions functions;
    /**
     * Id of the profile being viewed, read in onStart and sent as the interaction target when
     * liking.
     */
    private String userId = null;
    /**
     * Profile loaded from the API; it stays null until getUser succeeds with data, and
     * PermissionGranted will not call while it is null.
     */
    private User user = null;
    private RecyclerView rvUserPhotos;
    private ImageView like;
    private ImageView call;
    private ImageView imgCall;
    private ImageView imgLike;

    LinearLayout calendarTime;


    TextView tvPzt;
    TextView tvPztStatus;
    TextView tvSal;
    TextView tvSalStatus;
    TextView tvCar;
    TextView tvCarStatus;
    TextView tvPer;
    TextView tvPerStatus;
    TextView tvCum;
    TextView tvCumaStatus;
    TextView tvCmt;
    TextView tvCmtStatus;
    TextView tvPaz;
    TextView tvPazStatus;

    /**
     * Parallel arrays for the seven day rows; entry i of the server's availability list is written
     * to index i of both.
     */
    TextView[] dayTextViewArray;
    TextView[] dayStatusTextViewArray;

    PermissionUtils permissionUtils;
    /**
     * Permission names passed to PermissionUtils on each call tap, filled once from onCreate
     * through requestPermission.
     */
    ArrayList<String> permissions = new ArrayList<>();

    /**
     * volatile because the Timer thread resets the flag while onClick reads it on the UI thread.
     */
    volatile boolean callClickeable = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        functions = new Functions(this);
        // Must run before any call tap, because it creates permissionUtils, which checkPermission
        // and onRequestPermissionsResult use.
        requestPermission(new String[]{Manifest.permission.CALL_PHONE});

        findViews();
        // An empty title leaves textviewTitle, faded by the offset listener, as the only text
        // shown in the collapsed bar.
        toolbar.setTitle("");
        appbar.addOnOffsetChangedListener(this);
        setSupportActionBar(toolbar);

        // A zero-length fade with fill-after hides the toolbar title at once, matching
        // mIsTheTitleVisible starting false.
        startAlphaAnimation(textviewTitle, 0, View.INVISIBLE);
    }

    private void findViews() {
        appbar = findViewById(R.id.appbar);
        collapsing = findViewById(R.id.collapsing);
        coverImage = findViewById(R.id.imageview_placeholder);
        framelayoutTitle = findViewById(R.id.framelayout_title);
        linearlayoutTitle = findViewById(R.id.linearlayout_title);
        toolbar = findViewById(R.id.toolbar);
        textviewTitle = findViewById(R.id.textview_title);

        avatar = findViewById(R.id.avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserAge = findViewById(R.id.tv_user_age);
        tvAboutMe = findViewById(R.id.tv_about_me_defination);
        tvLike = findViewById(R.id.tv_like);
        tvCall = findViewById(R.id.tv_call);
        rlProgressBar = findViewById(R.id.rl_progressbar);
        // The click listener makes the overlay clickable, so it takes taps while loading; onClick
        // has no case for its id, so nothing else happens.
        rlProgressBar.setOnClickListener(this);
        rlProgressBar.setVisibility(View.VISIBLE);
        rvUserPhotos = findViewById(R.id.rv_user_photos);
        rvUserPhotos.setHasFixedSize(true);
        rvUserPhotos.setLayoutManager(new LinearLayoutManager(this));
        like = findViewById(R.id.img_like);
        call = findViewById(R.id.img_call);
        like.setOnClickListener(this);
        call.setOnClickListener(this);

        calendarTime = findViewById(R.id.ll_calendar_time);
        tvPzt = findViewById(R.id.tv_pzt);
        tvPztStatus = findViewById(R.id.tv_pzt_online);
        tvSal = findViewById(R.id.tv_sal);
        tvSalStatus = findViewById(R.id.tv_sal_online);
        tvCar = findViewById(R.id.tv_car);
        tvCarStatus = findViewById(R.id.tv_car_online);
        tvPer = findViewById(R.id.tv_per);
        tvPerStatus = findViewById(R.id.tv_per_online);
        tvCum = findViewById(R.id.tv_cum);
        tvCumaStatus = findViewById(R.id.tv_cum_online);
        tvCmt = findViewById(R.id.tv_cmt);
        tvCmtStatus = findViewById(R.id.tv_cmt_online);
        tvPaz = findViewById(R.id.tv_paz);
        tvPazStatus = findViewById(R.id.tv_paz_online);

        // The order here decides which server day lands in which row, so both arrays must keep the
        // same order.
        dayTextViewArray = new TextView[]{tvPzt, tvSal, tvCar, tvPer, tvCum, tvCmt, tvPaz};
        dayStatusTextViewArray = new TextView[]{tvPztStatus, tvSalStatus, tvCarStatus, tvPerStatus, tvCumaStatus, tvCmtStatus, tvPazStatus};
    }

    /**
     * Each field is applied only when present, so a missing value leaves that view's layout text
     * in place.
     */
    private void initUser() {
        if (user != null) {

            if (user.getUser_name() != null)
                tvUserName.setText(user.getUser_name());
            if (user.getUser_about() != null)
                tvAboutMe.setText(user.getUser_about());
            // Age goes through calculationAge only when it is non-empty and not "0"; both of those
            // values leave the age view unchanged.
            if (user.getUser_age() != null && !user.getUser_age().isEmpty() && !user.getUser_age().equals("0"))
                tvUserAge.setText(functions.calculationAge(user.getUser_age()));
            if (user.getPhotos() != null) {
                if (user.getPhotos().size() > 0) {
                    // The adapter is set only for a non-empty list, so a null or empty photo list
                    // leaves the recycler with no adapter.
                    rvUserPhotos.setAdapter(new UserPhotosAdapter(this, user.getPhotos(), this, false));
                }
            }
            if (user.getUser_profile_picture() != null) {
                // The same picture is loaded into both the round avatar and the cover image behind
                // the collapsing bar.
                Glide.with(this).load(user.getUser_profile_picture()).apply(functions.imageOptions).into(avatar);
                Glide.with(this).load(user.getUser_profile_picture()).apply(functions.imageOptions).into(coverImage);
            }
        }
    }

    @Override
    public void onImageClicked(ArrayList<Photo> media, int pos) {
        Intent intent = new Intent(this, FullScreenViewActivity.class);
        intent.putExtra("position", pos);
        intent.putParcelableArrayListExtra("images", media);
        startActivity(intent);
    }

    @Override
    public void onDeleteClicked(String photoId, int position) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The default is returned when the key is absent, which routes to the else branch below.
        userId = getIntent().getExtras().getString("user_id", "kullaniciBulunmadi");
        // This local session user shadows the field: its token authorizes the request, while the
        // field holds the profile being viewed.
        User user = functions.getUser(this);
        // When this branch is skipped, no request is made, and the progress overlay shown in
        // findViews is hidden with the error toast.
        if (!userId.equals("kullaniciBulunmadi") && user != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_token", user.getUser_token());
            functions.getApiService().getUser(userId, params, new Callback<ServiceResult<User>>() {
                @Override
                public void success(ServiceResult<User> serviceResult, Response response) {
                    if (serviceResult.getData() != null) {
                        // Stored before initUser and the availability check, because both read the
                        // field.
                        UserActivity.this.user = serviceResult.getData();
                        initUser();
                        // With availability "1" the overlay is hidden here on return and again
                        // when the calendar request finishes.
                        if (UserActivity.this.user.getCall_availability().equals("1"))
                            getUserAvailableCalendar(UserActivity.this.user.getUser_id());
                        else {
                            calendarTime.setVisibility(View.GONE);

                        }
                    }
                    // Hidden whether or not data came back, so a result without data leaves the
                    // default layout and shows no message.
                    rlProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    rlProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(UserActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            rlProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the viewed user's availability by day; a null result, missing data, a non-"success"
     * status or a network error all hide the calendar section.
     */
    private void getUserAvailableCalendar(String user_id) {
        if (user_id != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            functions.getApiService().getUserAvailableCalendar(params, new Callback<ServiceResult<ArrayList<AvailableDay>>>() {
                @Override
                public void success(ServiceResult<ArrayList<AvailableDay>> availableDayServiceResult, Response response) {
                    if (availableDayServiceResult != null && availableDayServiceResult.getData() != null
                            && availableDayServiceResult.getStatus().equals("success")) {
                        setUserCallAvaliability(availableDayServiceResult.getData());
                    } else {
                        calendarTime.setVisibility(View.GONE);

                    }
                    // Also hides the overlay, because this request runs after the profile callback
                    // has already returned.
                    rlProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    rlProgressBar.setVisibility(View.GONE);
                    calendarTime.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            calendarTime.setVisibility(View.GONE);
        }
    }

    /**
     * Each non-null entry sets its row's text, status label, dot icon and colour; a null entry
     * leaves that row as laid out. For example, entry 2 with is_online "1" fills tvCar and
     * tvCarStatus with the online styling.
     */
    private void setUserCallAvaliability(ArrayList<AvailableDay> data) {
        for (int i = 0; i < data.size(); i++) {
            AvailableDay tempAvailableDay = data.get(i);
            if (tempAvailableDay != null) {
                //online
                if (tempAvailableDay.getIs_online().equals("1")) {
                    // The online_time resource takes start time then end time as its two format
                    // arguments, and the result is parsed as HTML so that markup in the resource
                    // is rendered.
                    dayTextViewArray[i].setText(Html.fromHtml(String.format(getResources().getString(R.string.online_time),
                            data.get(i).getStart_time(), data.get(i).getEnd_time())));
                    dayStatusTextViewArray[i].setText("Çevrimiçi");
                    Drawable img = getResources().getDrawable(R.drawable.green_circular);
                    // The drawable is sized to its own intrinsic width and height before it is
                    // placed at the end of the status text.
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    dayStatusTextViewArray[i].setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

                    dayStatusTextViewArray[i].setTextColor(ContextCompat.getColor(this, R.color.green));
                } // offline
                else {
                    dayTextViewArray[i].setText("Aramalar için uygun değil");
                    dayStatusTextViewArray[i].setText("Çevrimdışı");

                    Drawable img = getResources().getDrawable(R.drawable.red_circular);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    dayStatusTextViewArray[i].setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

                    dayStatusTextViewArray[i].setTextColor(ContextCompat.getColor(this, R.color.red));
                }
            }

        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_call:
                // Ignore repeated taps for three seconds
                if (callClickeable) {
                    // Cleared before the timer is scheduled, so a second tap within 3000 ms finds
                    // it false and is dropped.
                    callClickeable = false;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            callClickeable = true;
                            // Cancelling after the single run ends the Timer's background thread.
                            timer.cancel();
                        }
                    }, 3000);
                    // Request code 259 is handed back to the PermissionResultCallback methods;
                    // PermissionGranted places the call without checking it.
                    checkPermission(getResources().getString(R.string.explation_camera), 259);
                }

                break;
            case R.id.img_like:
                // The session user's id and token identify who likes, and userId from the intent
                // is the profile being liked.
                User user = functions.getUser(UserActivity.this);
                if (user != null && userId != null) {

                    Interaction interaction = new Interaction();
                    interaction.setUser_id(user.getId());
                    interaction.setUser_token(user.getUser_token());
                    interaction.setUser_interection_id(userId);
                    functions.getApiService().setAccept(interaction, new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            // A red tint marks the like only on success; failure leaves the icon
                            // unchanged and shows nothing.
                            like.setColorFilter(ContextCompat.getColor(UserActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                        }


                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * Animates only when the state changes, so repeated offsets on the same side of 0.9 do not
     * restart the fade.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(textviewTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        } else {
            if (mIsTheTitleVisible) {
                startAlphaAnimation(textviewTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Same transition-only logic as the toolbar title, using the 0.3 threshold for the large title
     * block.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(linearlayoutTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(linearlayoutTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades in from 0 to 1 or out from 1 to 0; fill-after keeps the final alpha, because the
     * view's visibility property itself is never changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    /**
     * Creates the PermissionUtils and appends the names; a second call would add duplicates and
     * replace the utils instance.
     */
    public void requestPermission(String[] permision) {
        permissionUtils = new PermissionUtils(this);
        for (int i = 0; i < permision.length; i++) {
            permissions.add(permision[i]);
        }

    }

    public void checkPermission(String reason, int permission_code) {
        permissionUtils.check_permission(permissions, reason, permission_code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so PermissionUtils can report it through the callback methods
        // below.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void PermissionGranted(int request_code) {
        User sessionUser = functions.getUser(this);
        String sessionUserId = sessionUser != null ? sessionUser.getId() : null;
        if (user != null && user.getUser_id() != null && sessionUserId != null) {
            // The overlay stays up during the request and is hidden first in both callbacks.
            rlProgressBar.setVisibility(View.VISIBLE);
            functions.callingToUser(sessionUserId, user.getUser_id(), new Callback<ServiceResult<Call>>() {
                @Override
                public void success(ServiceResult<Call> callServiceResult, Response response) {
                    rlProgressBar.setVisibility(View.GONE);
                    if (callServiceResult.getStatus().equals("success")) {
                        if (callServiceResult.getData() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                            builder.setMessage("Birazdan " +
                                    "0850 000 0 000" +
                                    " nolu telefondan sizi aradığınız kişiye bağlıyor olacağız.")
                                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();

                                        }
                                    });
                            builder.create();
                            builder.show();
                            // The returned call id and central number are saved through Functions
                            // after the confirmation dialog is shown.
                            functions.saveCallId(callServiceResult.getData().getCall_id());
                            functions.saveCentralNumber(callServiceResult.getData().getCentral_phone());
                        }
                    } else {

                        // Code 3 offers to open ProductsActivity; any other failure shows the
                        // server's own message.
                        if (callServiceResult.getMCode() == 3) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                            builder.setMessage("Konuşma paketiniz bittiği için arama yapamazsınız.Arama paketlerini görmek ister misiniz?")
                                    .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();

                                        }
                                    })
                                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                            startActivity(new Intent(UserActivity.this, ProductsActivity.class));
                                        }
                                    });
                            builder.create();
                            builder.show();
                        } else {
                            Toast.makeText(UserActivity.this, callServiceResult.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    rlProgressBar.setVisibility(View.GONE);
                    Toast.makeText(UserActivity.this, getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            Toast.makeText(UserActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        // A partial grant shows a rationale message and places no call.
        functions.showProfileRationale("Arama yapabilmeniz için lütfen uygulamaya arama izni veriniz.");
    }

    @Override
    public void PermissionDenied(int request_code) {

    }

    @Override
    public void NeverAskAgain(int request_code) {
        // When the system will no longer ask, the request is handed to Functions to open the app's
        // permission settings.
        functions.showAppPermissions(this);
    }

}
