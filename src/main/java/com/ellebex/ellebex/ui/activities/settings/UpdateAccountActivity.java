/*
 * Lets the user edit their name and email and sends them to the profile update endpoint. onCreate
 * binds the views, pre-fills the fields from the static ProfileFragment.user when it is set, and
 * wires the update button. A tap validates the fields, builds a map keyed by user_token, user_name
 * and user_email, shows the loading overlay and calls updateProfile. Both Retrofit callbacks hide
 * the overlay again, and on a "success" status the same static user is updated, so the profile
 * screen sees the new values.
 */
package com.ellebex.ellebex.ui.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.ui.fragments.ProfileFragment;
import com.ellebex.ellebex.util.Functions;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateAccountActivity extends AppCompatActivity {

    RelativeLayout loading;
    EditText userName,userEmail,userPhone;
    ImageView back;
    CardView update;
    Functions functions;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_my_account);
        functions = new Functions(this);
        loading = findViewById(R.id.rl_progressbar);
        userName = findViewById(R.id.et_user_name);
        userEmail = findViewById(R.id.et_user_email);
        userPhone = findViewById(R.id.et_user_phone);
        back = findViewById(R.id.img_back);
        update = findViewById(R.id.cv_update);
        userPhone.addTextChangedListener(functions.setPhoneNumberTextWatcher(userPhone));


        back.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {finish();} });

        // Swallow clicks while the progress overlay is shown
        loading.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) { } });

        // Pre-filling depends on the fragment's static user having been loaded earlier; without it
        // both fields start empty.
        if (ProfileFragment.user!=null){
            userName.setText(ProfileFragment.user.getUser_name());
            userEmail.setText(ProfileFragment.user.getUser_email());
        }


        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name and email must both be non-empty (else fill_all_fields
                // is shown), then the email must pass isValidEmail (else invalid_email is shown);
                // only then is a request made. Whitespace-only text counts as filled.
                if (!userName.getText().toString().isEmpty() && !userEmail.getText().toString().isEmpty()) {
                    if (functions.isValidEmail(userEmail.getText().toString())) {
                            HashMap<String,String> userData = new HashMap<>();
                            // The token comes from the user kept by Functions for this activity
                            // and is sent with every update request.
                            userData.put("user_token",functions.getUser(UpdateAccountActivity.this).getUser_token());
                            // user_name goes in only when it differs from the cached profile name
                            // (always without a cached profile), so an unchanged name is left out
                            // of the request. Email is always sent.
                            if (ProfileFragment.user == null || !userName.getText().toString().equals(ProfileFragment.user.getUser_name())){
                                userData.put("user_name",userName.getText().toString());
                            }
                            userData.put("user_email",userEmail.getText().toString());
                            // The overlay is shown before the call and hidden in both the success
                            // and failure callbacks. While it is up, its empty click listener
                            // keeps taps from reaching the form.
                            loading.setVisibility(View.VISIBLE);
                            functions.getApiService().updateProfile(userData, new Callback<ServiceResult>() {
                                @Override
                                public void success(ServiceResult serviceResult, Response response) {
                                    // Only the exact status string "success" counts; any other
                                    // status shows the server's own message as a toast.
                                    if (serviceResult.getStatus().equals("success")) {
                                        // The cache, when there is one, is updated from the field
                                        // text as it is when the response arrives, not when the
                                        // button was pressed.
                                        if (ProfileFragment.user != null) {
                                            ProfileFragment.user.setUser_name(userName.getText().toString());
                                            ProfileFragment.user.setUser_email(userEmail.getText().toString());
                                        }
                                        Toast.makeText(UpdateAccountActivity.this, "Profilinizi başarılı bir şekilde güncellendi", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(UpdateAccountActivity.this, serviceResult.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Network and conversion errors land here and show the generic
                                    // unexpected-error string, leaving the cached user unchanged.
                                    loading.setVisibility(View.GONE);
                                    Toast.makeText(UpdateAccountActivity.this, getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }else {
                            Toast.makeText(UpdateAccountActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();

                        }


                }else {
                    Toast.makeText(UpdateAccountActivity.this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
}
