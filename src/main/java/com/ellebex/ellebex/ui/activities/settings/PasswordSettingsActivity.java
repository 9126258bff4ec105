/*
 * Lets a signed-in user change their password from two text fields. A tap on the update card
 * checks the fields locally. It then sends the user token and both entries to the API's
 * changePassword call and shows a progress view until a callback answers. Each result, local or
 * remote, is reported with a short toast, and the screen stays open afterwards.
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
import com.ellebex.ellebex.util.Functions;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PasswordSettingsActivity extends AppCompatActivity implements View.OnClickListener{

    EditText password,passwordAgain;
    Functions functions;
    CardView update;
    RelativeLayout progresBar;
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        functions=new Functions(this);
        progresBar = findViewById(R.id.rl_progressbar);
        back=findViewById(R.id.img_back);
        update=findViewById(R.id.cv_update_password);
        password=findViewById(R.id.et_password);
        passwordAgain =findViewById(R.id.et_password_again);

        update.setOnClickListener(this);
        back.setOnClickListener(this);
        // The progress view gets this listener only to make it clickable, and onClick has no case
        // for its id. Taps on it therefore do nothing, and they are not passed on to the views
        // behind it while a request is running.
        progresBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.cv_update_password:
                // The checks run in a fixed order: both fields must be non-empty, and only then
                // are they compared. Empty input gets the fill-in message, not the mismatch
                // message, and no request is sent in either case.
                if (!password.getText().toString().isEmpty() && !passwordAgain.getText().toString().isEmpty()){
                    // The comparison is exact, including case and spaces. So "abc" and "abc "
                    // count as different and give the mismatch toast.
                    if (passwordAgain.getText().toString().equals(password.getText().toString())){
                        HashMap<String,String>hashMap=new HashMap<>();
                        // The user token comes from the stored user read through Functions, so the
                        // request is made for whoever is currently saved on the device.
                        hashMap.put("user_token",functions.getUser(PasswordSettingsActivity.this).getUser_token());
                        hashMap.put("user_password",password.getText().toString());
                        // The server receives both entries even though they have already been
                        // matched here.
                        hashMap.put("user_password_verify",passwordAgain.getText().toString());
                        // The progress view is shown before the asynchronous call starts, and each
                        // of the two callbacks hides it again.
                        progresBar.setVisibility(View.VISIBLE);
                        functions.getApiService().changePassword(hashMap, new Callback<ServiceResult>() {
                            @Override
                            public void success(ServiceResult serviceResult, Response response) {
                                // A reply that arrives but has a status other than "success"
                                // counts as a server-side rejection, and the server's own message
                                // is shown to the user.
                                if (serviceResult.getStatus().equals("success")){
                                    Toast.makeText(PasswordSettingsActivity.this, "Şifreniz başarılı bir şekilde değiştirildi", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(PasswordSettingsActivity.this,serviceResult.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                                progresBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A transport or HTTP failure gets a fixed retry-later message,
                                // not any text from the error.
                                progresBar.setVisibility(View.GONE);
                                Toast.makeText(PasswordSettingsActivity.this, "Şifreniz değiştirilemedi lütfen daha sonra tekrar deneyiniz", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        Toast.makeText(PasswordSettingsActivity.this, "Şifreniz eşleşmiyor. Lütfen tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(PasswordSettingsActivity.this, "Lütfen gerekli alanları doldurunuz", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
