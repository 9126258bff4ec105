/*
 * Sends the typed SMS code, together with the token passed in the "token" extra, for verification.
 * registerSmsVerify posts it to smsVerify and, on success, closes the task's earlier activities
 * and opens LoginActivity with the returned phone. loginSmsVerify posts to sendSmsCode, stores the
 * returned user and opens MainActivity in a fresh task. Both hide the shared progress overlay in
 * every callback.
 */
package com.ellebex.ellebex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.Sms;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.util.Functions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsVerificationActivity extends AppCompatActivity {

    Functions functions;
    EditText etVerification;
    CardView cvVerification;
    RelativeLayout progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        functions = new Functions(this);

        progressBar = findViewById(R.id.rl_progressbar);
        etVerification = findViewById(R.id.et_verification);
        cvVerification = findViewById(R.id.cv_verification);

        cvVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected before the token is read.
                if (etVerification.getText().toString().isEmpty()) {
                    Toast.makeText(SmsVerificationActivity.this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                } else {
                    String token = getIntent().getStringExtra("token");
                    // The token comes from the intent that opened this screen; without it, no
                    // request is sent.
                    if (token != null) {
                        Sms sms = new Sms();
                        sms.setUser_token(token);
                        sms.setUser_sms_code(etVerification.getText().toString());
                        // The overlay shown here is hidden in either callback of
                        // registerSmsVerify.
                        progressBar.setVisibility(View.VISIBLE);
                        registerSmsVerify(sms);
                    } else {
                        Toast.makeText(SmsVerificationActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void registerSmsVerify(Sms sms) {
        functions.getApiService().smsVerify(sms, new Callback<ServiceResult<User>>() {
            @Override
            public void success(ServiceResult<User> userServiceResult, Response response) {
                progressBar.setVisibility(View.GONE);
                if (userServiceResult.getStatus().equals("success")) {
                    Toast.makeText(SmsVerificationActivity.this, "Lütfen giriş yapınız.", Toast.LENGTH_SHORT).show();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, so back from login does not return to registration; the login
                    // intent is started after this call.
                    finishAffinity();
                    Intent intent = new Intent(SmsVerificationActivity.this, LoginActivity.class);
                    if (userServiceResult != null) {
                        if (userServiceResult.getData() != null) {
                            if (userServiceResult.getData().getUser_phone() != null) {
                                // When the reply carries a phone, it goes to LoginActivity as the
                                // "cep" extra.
                                intent.putExtra("cep", userServiceResult.getData().getUser_phone());
                            }
                        }
                    }
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                } else {
                    Toast.makeText(SmsVerificationActivity.this, userServiceResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SmsVerificationActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the code to sendSmsCode. A success status with user data saves the user through
     * Functions and opens MainActivity in a new task that clears all earlier ones. Success without
     * data, any other status, or a failure shows a message and keeps this screen open.
     */
    private void loginSmsVerify(Sms sms) {
        functions.getApiService().sendSmsCode(sms, new Callback<ServiceResult<User>>() {
            @Override
            public void success(ServiceResult<User> userServiceResult, Response response) {
                progressBar.setVisibility(View.GONE);
                if (userServiceResult.getStatus().equals("success")) {
                    if (userServiceResult.getData() != null) {
                        User user = userServiceResult.getData();
                        functions.saveUser(user, SmsVerificationActivity.this);
                        finishAffinity();
                        Intent i = new Intent(SmsVerificationActivity.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        Toast.makeText(SmsVerificationActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SmsVerificationActivity.this, userServiceResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SmsVerificationActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
