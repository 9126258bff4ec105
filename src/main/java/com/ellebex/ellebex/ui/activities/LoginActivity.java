/*
 * Signs a user in with phone and password and routes them by the account state the server returns.
 * onCreate wires the views and, when a Firebase token exists, reports it through
 * registerTempToken; onStart prefills the phone from a cep extra. A click on the login card
 * validates and formats the number and posts it with the password and device token through
 * userLogin. On success the reply leads to an SMS verification prompt, a re-verify prompt for a
 * closed account, or saving the user and restarting the task at MainActivity. The other two links
 * open the forgot-password and register screens.
 */
package com.ellebex.ellebex.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Login;
import com.ellebex.ellebex.models.Register;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.Sms;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.util.Functions;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own click listener, so one onClick dispatches by view id for the login card
 * and both links.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout progressBar;

    EditText etPhone, etPassword;
    CardView cvLogin;
    TextView tvForgotPassword, tvRegister, tvWarning;

    Functions functions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        functions = new Functions(getApplicationContext());

        progressBar = findViewById(R.id.rl_progressbar);

        cvLogin = findViewById(R.id.cardView);

        etPhone = findViewById(R.id.et_user_phone);
        etPassword = findViewById(R.id.et_user_password);

        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        tvRegister = findViewById(R.id.tv_register);

        tvWarning = findViewById(R.id.tv_warning);

        // The overlay gets a listener although onClick has no case for its id; being clickable, it
        // swallows taps meant for the form beneath while a request runs.
        progressBar.setOnClickListener(this);
        cvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        etPhone.addTextChangedListener(functions.setPhoneNumberTextWatcher(etPhone));

        // getToken() returns null until Firebase has generated a token, so the call is skipped
        // then; both callbacks are empty, so this is fire-and-forget and a failure goes unnoticed.
        if(FirebaseInstanceId.getInstance().getToken() != null){
            Register register = new Register();
            register.setUser_device_id(FirebaseInstanceId.getInstance().getToken());
            functions.getApiService().registerTempToken(register, new Callback<ServiceResult<Sms>>() {
                @Override
                public void success(ServiceResult<Sms> result, Response response) {}

                @Override
                public void failure(RetrofitError error) {}
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the cep extra overwrites whatever
        // phone the user typed each time they return here. Only the +90 prefix is removed before
        // the rest goes back into the watched field.
        if(getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("cep")){
            etPhone.setText(getIntent().getExtras().getString("cep").replace("+90",""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.cardView:

                // Both fields must be non-empty, and the 14-character minimum counts formatting
                // characters, as in the forgot-password screen.
                if(!etPhone.getText().toString().isEmpty()
                    && !etPassword.getText().toString().isEmpty()){

                    if(etPhone.getText().toString().length() < 14){

                        tvWarning.setText(getResources().getString(R.string.invalid_phone_number));
                        tvWarning.setVisibility(View.VISIBLE);

                    }else{

                        tvWarning.setVisibility(View.INVISIBLE);

                        Login login = new Login();
                        login.setUser_password(etPassword.getText().toString());
                        // Same stripping as the forgot-password screen: (555) 123-4567 is sent as
                        // +905551234567.
                        login.setUser_phone("+90" + etPhone.getText().toString().replace("(","").
                                replace(") ","")
                                .replace("-",""));
                        // The device id is attached only when a token already exists; otherwise
                        // the login goes out without one.
                        if(FirebaseInstanceId.getInstance().getToken() != null){
                            login.setUser_device_id(FirebaseInstanceId.getInstance().getToken());
                        }

                        progressBar.setVisibility(View.VISIBLE);

                        functions.getApiService().userLogin(login, new Callback<ServiceResult<User>>() {
                            @Override
                            public void success(final ServiceResult<User> result, Response response) {

                                progressBar.setVisibility(View.GONE);
                                // Branch order matters: sms-verify flag "1" is checked before
                                // status "3", so an account matching both sees only the SMS
                                // dialog, and neither prompt saves the user.
                                if(result.getStatus().equals("success")){

                                    if(result.getData().getUser_sms_verify().equals("1")){
                                        // The later setCancelable(false) overrides the earlier
                                        // true, so back or an outside tap cannot dismiss the
                                        // dialog and the user must choose a button.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setMessage("Sms doğrulaması yapmadığınız için giriş yapamazsınız");
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(
                                                "Sms Doğrula",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        // Asks for a fresh SMS for the returned token and,
                                                        // without waiting for that reply, opens
                                                        // SmsVerificationActivity with the same token in the
                                                        // token extra. The inner callback's result parameter
                                                        // hides the outer one, but the startActivity call
                                                        // below sits outside it and reads the login reply.
                                                        Sms postSms = new Sms();
                                                        postSms.setUser_token(result.getData().getUser_token());
                                                        functions.getApiService().sendSmsAgain(postSms, new Callback<ServiceResult<User>>() {
                                                            @Override
                                                            public void success(ServiceResult<User> result, Response response) {

                                                            }

                                                            @Override
                                                            public void failure(RetrofitError error) {

                                                            }
                                                        });
                                                        startActivity(new Intent(LoginActivity.this, SmsVerificationActivity.class).putExtra("token",result.getData().getUser_token()));

                                                    }
                                                });

                                        builder.setNegativeButton(
                                                "İptal",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        dialog.cancel();
                                                        // Cancel closes the login screen itself, not only
                                                        // the dialog.
                                                        finish();

                                                    }
                                                });

                                        builder.setCancelable(false);

                                        AlertDialog alertDialog = builder.create();

                                        alertDialog.show();
                                    }else if(result.getData().getUser_status().equals("3")){
                                        // Status "3" is treated as a closed account that must
                                        // re-verify by SMS; the verify flow matches the one above
                                        // except that the resend outcome is logged.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setMessage("Hesabınız kapatıldığı için tekrar giriş yapmak için sms doğrulaması yapmalısınız");
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(
                                                "Sms Doğrula",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        Sms postSms = new Sms();
                                                        postSms.setUser_token(result.getData().getUser_token());
                                                        functions.getApiService().sendSmsAgain(postSms, new Callback<ServiceResult<User>>() {
                                                            @Override
                                                            public void success(ServiceResult<User> result, Response response) {
                                                                Log.e("success", "success");
                                                            }

                                                            @Override
                                                            public void failure(RetrofitError error) {
                                                                Log.e("success", error.getMessage());
                                                            }
                                                        });
                                                        startActivity(new Intent(LoginActivity.this, SmsVerificationActivity.class).putExtra("token",result.getData().getUser_token()));
                                                    }
                                                });

                                        builder.setNegativeButton(
                                                "İptal",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        dialog.cancel();
                                                        // As above, cancelling finishes the login screen.
                                                        finish();
                                                    }
                                                });

                                        builder.setCancelable(false);

                                        AlertDialog alertDialog = builder.create();

                                        alertDialog.show();
                                    }else{
                                        // Saves the user through Functions. finishAffinity then
                                        // closes this activity and those below it in the task, and
                                        // CLEAR_TASK with NEW_TASK starts MainActivity as the only
                                        // screen, so back does not lead to login.
                                        functions.saveUser(result.getData(), LoginActivity.this);
                                        finishAffinity();
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }else{

                                    // Falls back to the generic unexpected-error text when the
                                    // server gives no message.
                                    if(result.getMessage() != null){

                                        Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

                                    }else{

                                        Toast.makeText(LoginActivity.this, getApplicationContext().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();

                                    }

                                }

                            }

                            // Covers network errors, non-2xx statuses and unparseable replies;
                            // hiding the overlay re-enables the form.
                            @Override
                            public void failure(RetrofitError error) {

                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(LoginActivity.this, getApplicationContext().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }

                }else{

                    tvWarning.setText(getResources().getString(R.string.fill_all_fields));
                    tvWarning.setVisibility(View.VISIBLE);

                }


                break;

            // The links only open their screens, leaving this one on the back stack.
            case R.id.tv_forgot_password:

                startActivity(new Intent(this, ForgotPasswordActivity.class));

                break;

            case R.id.tv_register:

                startActivity(new Intent(this, RegisterActivity.class));

                break;
        }
    }


}
