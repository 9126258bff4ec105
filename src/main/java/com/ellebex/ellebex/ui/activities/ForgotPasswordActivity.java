/*
 * Lets a user request a password reset by phone number. A click on the card validates the entered
 * number, strips its formatting, prefixes +90 and posts it through forgetPassword, showing a
 * progress overlay until the asynchronous reply arrives. A success status shows a toast and closes
 * the screen; any other outcome leaves the form open and shows a toast explaining it.
 */
package com.ellebex.ellebex.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Login;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.Sms;
import com.ellebex.ellebex.util.Functions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Overlay shown while the request is in flight; both callbacks hide it again.
     */
    RelativeLayout progressBar;

    EditText etPhone;
    CardView cvLogin;
    TextView tvWarning;

    Functions functions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        functions = new Functions(getApplicationContext());

        progressBar = findViewById(R.id.rl_progressbar);

        cvLogin = findViewById(R.id.cardView);

        etPhone = findViewById(R.id.et_user_phone);

        tvWarning = findViewById(R.id.tv_warning);

        // The text read on click may contain (, ) and - characters, which the click handler strips
        // before sending.
        etPhone.addTextChangedListener(functions.setPhoneNumberTextWatcher(etPhone));

        cvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input gets the fill-all-fields warning; a non-empty value shorter than 14
                // characters, formatting included, is rejected as an invalid number.
                if(!etPhone.getText().toString().isEmpty()){

                    if(etPhone.getText().toString().length() < 14){

                        tvWarning.setText(getResources().getString(R.string.invalid_phone_number));
                        tvWarning.setVisibility(View.VISIBLE);


                    }else{

                        tvWarning.setVisibility(View.INVISIBLE);

                        Login login = new Login();
                        // Removes '(', the pair ') ' and '-' and then prepends +90; e.g. (555)
                        // 123-4567 becomes +905551234567. A ')' not followed by a space would
                        // survive.
                        login.setUser_phone("+90" + etPhone.getText().toString().replace("(","").replace(") ","")
                                .replace("-",""));

                        progressBar.setVisibility(View.VISIBLE);

                        functions.getApiService().forgetPassword(login, new Callback<ServiceResult<Sms>>() {
                            @Override
                            public void success(ServiceResult<Sms> result, Response response) {

                                progressBar.setVisibility(View.GONE);

                                // Only the exact status string success counts; the toast says the
                                // password was sent to the phone, and finish() returns to whatever
                                // screen opened this one.
                                if(result.getStatus().equals("success")){

                                    Toast.makeText(ForgotPasswordActivity.this, "Şifreniz telefonunuza gönderilmiştir.", Toast.LENGTH_SHORT).show();

                                    finish();

                                }else{

                                    // Prefers the server's own message and falls back to the
                                    // generic unexpected-error string when none comes back.
                                    if(result.getMessage() != null){

                                        Toast.makeText(ForgotPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

                                    }else{

                                        Toast.makeText(ForgotPasswordActivity.this, getApplicationContext().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();

                                    }

                                }

                            }

                            // Reached on network errors, non-2xx replies and unparseable bodies;
                            // hiding the overlay makes the form usable again for a retry.
                            @Override
                            public void failure(RetrofitError error) {

                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(ForgotPasswordActivity.this, getApplicationContext().getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }

                }else{

                    tvWarning.setText(getResources().getString(R.string.fill_all_fields));
                    tvWarning.setVisibility(View.VISIBLE);

                }


            }
        });
    }
}
