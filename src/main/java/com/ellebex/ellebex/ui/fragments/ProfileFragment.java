/*
 * Shows the signed-in user's profile screen and lets the user change parts of it. onStart posts
 * the stored user token to fetch profile details, saves the result, fills the views through
 * setUserInfos, and then fetches the weekly call calendar, which setUserCallAvaliability draws
 * into seven day rows. The about text is edited in a dialog and sent to the server. A picture
 * comes from the camera or the gallery, after a permission round trip through MainActivity, then
 * goes through onActivityResult to the cropper, compression and upload, and ends with onStart
 * being called again to reload. The shared progress overlay is shown by each request and hidden by
 * each of its callbacks.
 */
package com.ellebex.ellebex.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.interfaces.UserImageClickListener;
import com.ellebex.ellebex.models.AvailableDay;
import com.ellebex.ellebex.models.Photo;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.FullScreenViewActivity;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.OnlineStatusActivity;
import com.ellebex.ellebex.ui.activities.settings.ProductsActivity;
import com.ellebex.ellebex.ui.activities.settings.SettingsActivity;
import com.ellebex.ellebex.ui.adapters.UserPhotosAdapter;
import com.ellebex.ellebex.ui.fragments.interactions.PermissionListener;
import com.ellebex.ellebex.util.Constant;
import com.ellebex.ellebex.util.Functions;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Registers itself as the click listener for its own views, as MainActivity's permission listener,
 * and as the listener for taps and deletes in the photo list adapter.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, PermissionListener, UserImageClickListener {

    /**
     * The seven tvX/tvXStatus pairs are the day rows of the call calendar, each with a time text
     * and a status text.
     */
    TextView userName, editAboutMe, editPhostos, likeCount, tv_aboutMeDefination, tvSecond, tvMinute, tvHour, tvUserLastStatus,
            tvCallAvailableEdit, tvPzt, tvPztStatus, tvSal, tvSalStatus, tvCar, tvCarStatus, tvPer, tvPerStatus, tvCum, tvCumaStatus,
            tvCmt, tvCmtStatus, tvPaz, tvPazStatus, tvAvailableExplane,tvHourText,tvDivider;
    /**
     * Kept so that later lookups and the Functions helper can use the inflated layout and its
     * context.
     */
    View rootView;
    ImageView userCover, userProfile, updateProfileImageview, settings;
    RecyclerView recyclerView;
    /**
     * Static, so the last profile loaded by any instance stays reachable after this fragment's
     * view is gone. It is written only in onStart's success callback.
     */
    public static User user;
    RelativeLayout addCredit, rlProgressBar,rlPzt, rlSal, rlCar, rlPer, rlCuma, rlCmt, rlPaz ;
    LinearLayout llCalendar;
    /**
     * Index i here and in dayStatusTextViewArray is the same day, and it is matched to position i
     * of the calendar list from the server.
     */
    TextView[] dayTextViewArray;
    TextView[] dayStatusTextViewArray;
    /**
     * Built in onCreateView from the view's context; it supplies the API service and reads and
     * writes the stored user.
     */
    Functions functions;
    Switch swOnlineStatus;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        functions = new Functions(rootView.getContext());

        tvHour = rootView.findViewById(R.id.tv_hour);
        tvMinute = rootView.findViewById(R.id.tv_minute);
        tvSecond = rootView.findViewById(R.id.tv_second);
        tvHourText = rootView.findViewById(R.id.tv_hour_text);
        tvDivider = rootView.findViewById(R.id.tv_divider);
        userName = rootView.findViewById(R.id.tv_user_name);
        editAboutMe = rootView.findViewById(R.id.tv_about_me_edit);
        tv_aboutMeDefination = rootView.findViewById(R.id.tv_about_me_defination);
        editPhostos = rootView.findViewById(R.id.tv_photo_edit);
        likeCount = rootView.findViewById(R.id.tv_like_count);
        userCover = rootView.findViewById(R.id.img_cover);
        userProfile = rootView.findViewById(R.id.img_circular_avatar);
        settings = rootView.findViewById(R.id.img_settings);
        updateProfileImageview = rootView.findViewById(R.id.img_profile_image_update);
        tvUserLastStatus = rootView.findViewById(R.id.tv_user_last_status);
        addCredit = rootView.findViewById(R.id.rl_add_credit);
        tvCallAvailableEdit = rootView.findViewById(R.id.tv_call_availability_edit);
        tvAvailableExplane = rootView.findViewById(R.id.tv_available_explane);
        // Forced visible in code whatever the layout says.
        tvAvailableExplane.setVisibility(View.VISIBLE);
        swOnlineStatus = rootView.findViewById(R.id.swcth_online);
        llCalendar = rootView.findViewById(R.id.ll_call_availability);
        tvPzt = rootView.findViewById(R.id.tv_pzt);
        tvPztStatus = rootView.findViewById(R.id.tv_pzt_online);
        rlPzt = rootView.findViewById(R.id.rl_pzt);
        tvSal = rootView.findViewById(R.id.tv_sal);
        tvSalStatus = rootView.findViewById(R.id.tv_sal_online);
        rlSal = rootView.findViewById(R.id.rl_sal);
        tvCar = rootView.findViewById(R.id.tv_car);
        tvCarStatus = rootView.findViewById(R.id.tv_car_online);
        rlCar = rootView.findViewById(R.id.rl_car);
        tvPer = rootView.findViewById(R.id.tv_per);
        tvPerStatus = rootView.findViewById(R.id.tv_per_online);
        rlPer = rootView.findViewById(R.id.rl_per);
        tvCum = rootView.findViewById(R.id.tv_cum);
        tvCumaStatus = rootView.findViewById(R.id.tv_cum_online);
        rlCuma = rootView.findViewById(R.id.rl_cum);
        tvCmt = rootView.findViewById(R.id.tv_cmt);
        tvCmtStatus = rootView.findViewById(R.id.tv_cmt_online);
        rlCmt = rootView.findViewById(R.id.rl_cmt);
        tvPaz = rootView.findViewById(R.id.tv_paz);
        tvPazStatus = rootView.findViewById(R.id.tv_paz_online);
        rlPaz = rootView.findViewById(R.id.rl_paz);
        // The order of both arrays must follow the order of days in the calendar response, since
        // setUserCallAvaliability fills them by list position and never checks a day name.
        dayTextViewArray = new TextView[]{tvPzt, tvSal, tvCar, tvPer, tvCum, tvCmt, tvPaz};
        dayStatusTextViewArray = new TextView[]{tvPztStatus, tvSalStatus, tvCarStatus, tvPerStatus, tvCumaStatus, tvCmtStatus, tvPazStatus};

        // All seven day rows and the edit link lead to the same screen in onClick.
        rlPzt.setOnClickListener(this);
        rlSal.setOnClickListener(this);
        rlCar.setOnClickListener(this);
        rlPer.setOnClickListener(this);
        rlCuma.setOnClickListener(this);
        rlCmt.setOnClickListener(this);
        rlPaz.setOnClickListener(this);
        tvCallAvailableEdit.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rl_photos);
        recyclerView.setHasFixedSize(true);
        // The photos are listed vertically, one after another.
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        rlProgressBar = rootView.findViewById(R.id.rl_progressbar);
        // Stays visible until a callback started from onStart hides it, or until onStart finds no
        // usable stored user.
        rlProgressBar.setVisibility(View.VISIBLE);

        addCredit.setOnClickListener(this);
        editAboutMe.setOnClickListener(this);
        editPhostos.setOnClickListener(this);
        updateProfileImageview.setOnClickListener(this);
        settings.setOnClickListener(this);

        return rootView;

    }

    /**
     * Runs each time the fragment becomes visible, and it is also called directly after a photo
     * delete or an upload succeeds, so it works as the screen's reload.
     */
    @Override
    public void onStart() {
        super.onStart();
        User activeUser = functions.getUser(getActivity());
        // A request is made only when the stored user has both an id and a token; otherwise the
        // error toast is shown and the overlay is hidden.
        if (activeUser != null && activeUser.getId() != null && activeUser.getUser_token() != null) {
            HashMap<String, String> body = new HashMap<>();
            body.put("user_token", activeUser.getUser_token());
            functions.getApiService().getMyProdileDetails(body, new Callback<ServiceResult<User>>() {
                @Override
                public void success(ServiceResult<User> result, Response response) {
                    if (result.getData() != null) {
                        user = result.getData();
                        // The response carries the id in user_id; copying it into id lets the
                        // saved user pass the id check above on the next onStart.
                        user.setId(user.getUser_id());
                        if (isAdded()) {
                            // The token is taken from the stored user before saving, so that
                            // saving the response does not change the token the next request
                            // sends.
                            user.setUser_token(functions.getUser(getActivity()).getUser_token());
                            functions.saveUser(user, getActivity());
                            setUserInfos(result.getData());
                            // Call availability "1" picks the first status word and any other
                            // value picks the second; equals is called on the value, so a null
                            // call_availability would throw here.
                            tvUserLastStatus.setText(String.format(getResources().getString(R.string.user_online_status), user.getCall_availability().equals("1") ? "Çevrimiçi" : "Çevrimdışı"));
                            // Chained inside the profile success, so the calendar is requested
                            // only after a profile has arrived while the fragment is attached.
                            getUserAvailableCalendar(user.getUser_id());
                        }
                    }
                    // Hidden even when no data came back; the calendar callbacks hide it again
                    // when they finish.
                    rlProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    rlProgressBar.setVisibility(View.GONE);
                }
            });

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            rlProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user id to fetch the availability days and either draws them or hides the calendar
     * block. A null id skips the request, shows the error toast and hides the calendar.
     */
    private void getUserAvailableCalendar(String userId) {
        if (userId != null) {
            HashMap<String, String> req = new HashMap<>();
            req.put("user_id", userId);
            functions.getApiService().getUserAvailableCalendar(req, new Callback<ServiceResult<ArrayList<AvailableDay>>>() {
                @Override
                public void success(ServiceResult<ArrayList<AvailableDay>> result, Response response) {
                    // The calendar is hidden whenever the status is not "success" or there is no
                    // data, so old or empty rows are never shown. Rows are filled only while the
                    // fragment is attached, since they need its activity.
                    if (isAdded() && result != null && result.getData() != null && result.getStatus().equals("success")) {
                        setUserCallAvaliability(result.getData());
                    } else {
                        llCalendar.setVisibility(View.GONE);
                    }
                    rlProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    rlProgressBar.setVisibility(View.GONE);
                    llCalendar.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            llCalendar.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the header from a profile: the balance as hours, minutes and seconds, the about text,
     * the name, the like count, both pictures and the photo list. If the fragment is attached but
     * the user is null, only the error toast is shown.
     */
    private void setUserInfos(User user) {
        if (isAdded() && user != null) {
            if (user.getUser_balance() != null) {
                // The balance string is read as a whole number of seconds; a non-numeric value
                // makes Integer.parseInt throw. For example, "3725" gives {1, 2, 5}, shown as
                // "01", "02" and "05".
                int[] time = splitToComponentTimes(Integer.parseInt(user.getUser_balance()));
                // The hour views are shown only when there is at least one hour. The divider is
                // made INVISIBLE rather than GONE, so it keeps its space while the hour views drop
                // out.
                if (time[0] > 0) {
                    tvHour.setText(String.format("%02d", time[0]));
                    tvHour.setVisibility(View.VISIBLE);
                    tvHourText.setVisibility(View.VISIBLE);
                    tvDivider.setVisibility(View.VISIBLE);
                } else {
                    tvHour.setVisibility(View.GONE);
                    tvHourText.setVisibility(View.GONE);
                    tvDivider.setVisibility(View.INVISIBLE);
                }
                // A zero or negative part is shown as "00". For example, a balance of 45 gives {0,
                // 0, 45}: the hours are hidden, the minutes read "00" and the seconds "45".
                if (time[1] > 0) {
                    tvMinute.setText(String.format("%02d", time[1]));
                } else {
                    tvMinute.setText("00");
                }
                if (time[2] > 0) {
                    tvSecond.setText(String.format("%02d", time[2]));
                } else {
                    tvSecond.setText("00");
                }
            }

            tv_aboutMeDefination.setText(user.getUser_about());
            userName.setText(user.getUser_name());
            // Set as a String, so it is shown as text and not looked up as a resource id.
            likeCount.setText(user.getLike_count());
            // The same profile picture URL is loaded into both the round avatar and the cover
            // image.
            Glide.with(getActivity()).load(user.getUser_profile_picture()).into(userProfile);
            Glide.with(getActivity()).load(user.getUser_profile_picture()).into(userCover);
            if (isAdded() && user != null && user.getPhotos() != null) {
                // The adapter reports taps and deletes back to onImageClicked and onDeleteClicked
                // of this fragment.
                recyclerView.setAdapter(new UserPhotosAdapter(getActivity(), user.getPhotos(), this, true));
            }
        } else if (isAdded()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws each calendar entry into the day row at the same index. The list may hold at most
     * seven entries, the size of the arrays, and a null entry leaves its row as it was.
     */
    private void setUserCallAvaliability(ArrayList<AvailableDay> data) {
        for (int i = 0; i < data.size(); i++) {
            AvailableDay day = data.get(i);
            if (day != null) {
                // Only is_online "1" counts as online: the row shows the start and end time
                // through the online_time HTML template, and the status gets green text with a
                // green circle on its right. An is_online of null would throw here.
                if (day.getIs_online().equals("1")) {
                    dayTextViewArray[i].setText(Html.fromHtml(String.format(getActivity().getResources().getString(R.string.online_time), day.getStart_time(), day.getEnd_time())));
                    dayStatusTextViewArray[i].setText("Çevrimiçi");
                    Drawable img = getResources().getDrawable(R.drawable.green_circular);
                    // The bounds are the drawable's own size, so the circle is drawn at its
                    // natural dimensions.
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());

                    dayStatusTextViewArray[i].setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    dayStatusTextViewArray[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                } else {
                    dayTextViewArray[i].setText("Aramalar için uygun değil");
                    dayStatusTextViewArray[i].setText("Çevrimdışı");
                    Drawable img = getResources().getDrawable(R.drawable.red_circular);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());

                    dayStatusTextViewArray[i].setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    dayStatusTextViewArray[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                }
            }
        }
    }

    /**
     * Opens the full-screen viewer with the whole photo list and the tapped index, under the
     * "images" and "position" extras.
     */
    @Override
    public void onImageClicked(ArrayList<Photo> photos, int position) {
        Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("images", photos);
        startActivity(intent);
    }

    /**
     * Asks the server to remove one photo, and reloads the whole profile on success so that the
     * list is rebuilt. Nothing is sent while the fragment is detached.
     */
    @Override
    public void onDeleteClicked(String photo_id, int position) {
        if (isAdded()) {
            rlProgressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> body = new HashMap<>();
            // The delete request sends the stored user's token together with the photo id.
            body.put("user_token", functions.getUser(getActivity()).getUser_token());
            body.put("photo_id", photo_id);
            functions.getApiService().removeImage(body, new Callback<ServiceResult<String>>() {
                @Override
                public void success(ServiceResult<String> result, Response response) {
                    rlProgressBar.setVisibility(View.GONE);
                    // The reload and the toasts need the activity, so a detached fragment stops here.
                    if (!isAdded()) {
                        return;
                    }
                    boolean saved = false;
                    // A delete counts as done only when the status is "success" and the data is
                    // exactly "1". Every other response, including a null one, shows the failure
                    // toast.
                    if (result != null && result.getStatus() != null && result.getStatus().equals("success") && result.getData() != null && result.getData().equals("1")) {
                        saved = true;
                        onStart();
                        Toast.makeText(getActivity(), "Silme işlemi başarılı", Toast.LENGTH_SHORT).show();
                    }
                    if (!saved) {
                        Toast.makeText(getActivity(), "Silme işlemi başarısız", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    rlProgressBar.setVisibility(View.GONE);
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Silme işlemi başarısız", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Routes every registered view. Both photo entry points open the same picker, and the edit
        // link and all seven day rows open the same availability screen.
        switch (view.getId()) {
            case R.id.tv_photo_edit:
                showPickImageDialog();
                break;
            case R.id.tv_about_me_edit:
                showAboutMeDialog();
                break;
            case R.id.img_profile_image_update:
                showPickImageDialog();
                break;
            case R.id.img_settings:
                Intent settingsAct = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsAct);
                break;
            case R.id.rl_add_credit:
                if (isAdded()) {
                    Intent addCreditIntent = new Intent(getActivity(), ProductsActivity.class);
                    startActivity(addCreditIntent);
                }
                break;
            case R.id.tv_call_availability_edit:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_pzt:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_sal:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_car:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_per:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_cum:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_cmt:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
            case R.id.rl_paz:
                if (isAdded()) {
                    Intent onlineStatusIntent = new Intent(getActivity(), OnlineStatusActivity.class);
                    startActivity(onlineStatusIntent);
                }
                break;
        }
    }

    /**
     * Shows a dialog for the about text. Saving sends only the token and the new text, and on a
     * "success" status writes the text into the stored user and the header. An empty text leaves
     * the dialog open with a toast.
     */
    void showAboutMeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about_me);
        final EditText aboutMe = dialog.findViewById(R.id.et_about_me);
        Button save = dialog.findViewById(R.id.btn_save);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!aboutMe.getText().toString().equals("")) {
                    rlProgressBar.setVisibility(View.VISIBLE);
                    // A fresh User is sent, so the request body carries only the token and the
                    // about text.
                    User updateUser = new User();
                    User tempUser = functions.getUser(getActivity());
                    if (tempUser != null && tempUser.getUser_token() != null) {
                        updateUser.setUser_token(tempUser.getUser_token());
                        updateUser.setUser_about(aboutMe.getText().toString());
                        // The dialog is dismissed before the request, but the callback still reads
                        // the text from aboutMe, whose view stays held by this listener.
                        dialog.dismiss();
                        functions.getApiService().updateAboutMe(updateUser, new Callback<ServiceResult<User>>() {
                            @Override
                            public void success(ServiceResult<User> result, Response response) {
                                rlProgressBar.setVisibility(View.GONE);
                                if (result.getStatus().equals("success")) {
                                    // The stored copy is patched locally instead of being fetched
                                    // again, so later reads of the stored user see the new text.
                                    User saveUser = functions.getUser(getActivity());
                                    saveUser.setUser_about(aboutMe.getText().toString());
                                    functions.saveUser(saveUser, getActivity());
                                    if (isAdded()) {
                                        tv_aboutMeDefination.setText(aboutMe.getText().toString());
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                } else if (isAdded()) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                rlProgressBar.setVisibility(View.GONE);
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Without a stored token no request is made; the overlay is hidden and the
                        // dialog is closed below.
                        rlProgressBar.setVisibility(View.GONE);
                    }
                    // Reached on every non-empty save, so the dialog always closes whether a
                    // request was sent or not.
                    dialog.dismiss();

                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the field before closing, so nothing typed is kept in this dialog.
                aboutMe.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Holds the camera output file as a "file:" URI string. It is set by createImageFile and read
     * when the capture result arrives.
     */
    String mCurrentPhotoPath;
    Uri imageUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file path outlives a process that is ended while the camera is open.
        if (savedInstanceState != null) {
            // Read back under the same key that onSaveInstanceState writes.
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Offers camera or gallery. Each option makes this fragment MainActivity's permission
     * listener, lists the permissions it needs and checks them with its own request code; a grant
     * comes back through permissionGranted. The host must be a MainActivity, or the casts throw.
     */
    void showPickImageDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pick_image);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        LinearLayout takePhoto = dialog.findViewById(R.id.ll_take_photo);
        LinearLayout gallery = dialog.findViewById(R.id.ll_gallery);
        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((MainActivity) getActivity()).setPermissionListener(ProfileFragment.this);
                ((MainActivity) getActivity()).requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                ((MainActivity) getActivity()).checkPermission(getResources().getString(R.string.explation_camera), 257);
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((MainActivity) getActivity()).setPermissionListener(ProfileFragment.this);
                ((MainActivity) getActivity()).requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                ((MainActivity) getActivity()).checkPermission(getResources().getString(R.string.explation_camera), 258);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so it closes only through one of its three options.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Drives the picture flow: a capture or a gallery pick is sent to the cropper, and the
     * cropper's result is shown and uploaded. Any other result code, or a result that is not
     * RESULT_OK, does nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 257:
                if (resultCode == Activity.RESULT_OK) {
                    takePhoto();
                }
                break;
            case Constant.REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = null;
                    try {
                        // The camera wrote to the file behind mCurrentPhotoPath, so the bitmap is
                        // read back from that "file:" URI; a read failure leaves the bitmap null
                        // and shows the error toast.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), Uri.parse(mCurrentPhotoPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        // The bitmap is inserted into the media store to get a URI for the
                        // cropper. Cropping runs at output quality 40 with auto-zoom and without
                        // flipping, and started with this fragment it returns under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(getImageUri(getActivity(), bitmap))
                                .setCropMenuCropButtonTitle(getResources().getString(R.string.crop))
                                .setAutoZoomEnabled(true)
                                .setAllowFlipping(false)
                                .setOutputCompressQuality(40)
                                .start(getActivity(), this);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case Constant.REQUEST_CHOOSE_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The picked content URI goes to the cropper with the same settings as a
                        // camera photo; any exception from starting it shows the error toast.
                        CropImage.activity(data.getData())
                                .setCropMenuCropButtonTitle(getResources().getString(R.string.crop))
                                .setAutoZoomEnabled(true)
                                .setAllowFlipping(false)
                                .setOutputCompressQuality(40)
                                .start(getActivity(), this);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The cropped picture is shown in the avatar and the cover at once, before the
                    // upload finishes.
                    userProfile.setImageURI(result.getUri());
                    userCover.setImageURI(result.getUri());
                    // uploadTakedImage turns this string into a File through java.net.URI, which
                    // takes only a "file:" URI; any other form is caught there and just hides the
                    // overlay.
                    uploadTakedImage(result.getUri().toString());
                }
                break;
        }
    }

    /**
     * Lets the user pick any image type from an app chosen through the system chooser.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back under REQUEST_CHOOSE_PHOTO and is handled in
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Lütfen Seçiniz."), Constant.REQUEST_CHOOSE_PHOTO);
    }


    /**
     * Starts the camera with its output going to a new file in app storage. If no camera app
     * handles the intent, or the file cannot be made, only the error toast is shown.
     */
    public void takePhoto() {
        // Installs a VM policy built with no options, so no VM checks are set.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera receives a content URI from the FileProvider under this authority,
                // while mCurrentPhotoPath keeps the plain "file:" path of the same file for
                // reading it back.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.ellebex.ellebex.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Constant.REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the bitmap into the media store images with the title "Title" and returns the string
     * the store gives back, parsed as a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private File createImageFile() throws IOException {
        // The timestamp prefix is made unique by createTempFile, which adds its own characters
        // before ".jpg", so two photos in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // An app-specific pictures folder on external storage.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file: URI so the captured photo can be loaded later
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }


    /**
     * Called by MainActivity once the permissions checked under a request code are granted; any
     * code other than 257 or 258 is ignored.
     */
    @Override
    public void permissionGranted(int requestCode) {
        if (requestCode == 257) {
            takePhoto();
        } else if (requestCode == 258) {
            openGallery();
        }
    }

    /**
     * Compresses the file at a plain path at Luban gear 3 and uploads the result as multipart data
     * with the stored token. The overlay is hidden in every callback.
     */
    private void uploadSelectedImage(String path) {
        rlProgressBar.setVisibility(View.VISIBLE);
        Luban.compress(getActivity(), new File(path))
                .putGear(3)
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {

                        TypedFile typedFile = null;
                        try {
                            typedFile = new TypedFile("multipart/form-data", file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlProgressBar.setVisibility(View.GONE);
                        }
                        // The token is read from the stored user at the moment compression
                        // finishes.
                        functions.getApiService().updateUserProfile(typedFile, functions.getUser(getActivity()).getUser_token(), new Callback<ServiceResult<User>>() {
                            @Override
                            public void success(ServiceResult<User> result, Response response) {
                                if (getActivity() != null) {
                                    functions.getUser(getActivity());
                                }
                                rlProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                rlProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        rlProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Compresses the image at a "file:" URI string at Luban gear 3 and uploads it as the profile
     * picture; a "success" status reloads the profile through onStart. A bad URI or a compression
     * error hides the overlay.
     */
    private void uploadTakedImage(String path) {
        rlProgressBar.setVisibility(View.VISIBLE);
        try {
            // new URI and new File throw for a malformed or non-file URI; the catch below hides
            // the overlay without a toast.
            File file = new File(new URI(path));
            Luban.compress(getActivity(), file)
                    .putGear(3)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // Shown again when compression starts.
                            rlProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Sent as multipart data together with the stored user's token.
                            TypedFile typedFile = new TypedFile("multipart/form-data", file);
                            functions.getApiService().updateUserProfile(typedFile, functions.getUser(getActivity()).getUser_token(), new Callback<ServiceResult<User>>() {
                                @Override
                                public void success(ServiceResult<User> result, Response response) {
                                    // The profile is reloaded only on a "success" status while the
                                    // fragment still has an activity. Other responses show the
                                    // error toast while it has one.
                                    if (getActivity() != null && result.getStatus() != null && result.getStatus().equals("success")) {
                                        Toast.makeText(getActivity(), "Fotoğrafınız başarılı bir şekilde yüklendi.", Toast.LENGTH_SHORT).show();
                                        // Qualified: inside the compress listener a plain onStart()
                                        // would be the listener's own.
                                        ProfileFragment.this.onStart();
                                    } else if (getActivity() != null) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                    }
                                    rlProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    rlProgressBar.setVisibility(View.GONE);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            rlProgressBar.setVisibility(View.GONE);
                            // Needs the activity for its resources, so it assumes the fragment is
                            // still attached when compression fails.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            rlProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. For example, 3725 gives 1 hour,
     * 125 left, then 2 minutes and 5 seconds. A negative input truncates toward zero, so -70 gives
     * {0, -1, -10}, which setUserInfos shows as "00" for both parts.
     */
    public int[] splitToComponentTimes(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return new int[]{hours, mins, secs};
    }
}
