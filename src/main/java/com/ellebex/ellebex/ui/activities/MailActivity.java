/*
 * Sends a free-text message from the signed-in user through the mail endpoint. Clicking send
 * checks that the field is not blank, shows a click-absorbing progress overlay and posts the text
 * with the stored user token. The asynchronous reply leads either to a confirmation dialog, which
 * also clears the field, or to one retry-later dialog that covers every other outcome, network
 * failure included. The overlay is hidden only after the dialog is on screen.
 */
package com.ellebex.ellebex.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.util.Functions;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MailActivity extends AppCompatActivity {

    RelativeLayout rlProgressbar;
    Functions functions;

    EditText etMail;
    Button btnSend;

    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail);

        // Built with the activity context here, whereas the login screens pass the application
        // context.
        functions = new Functions(this);

        rlProgressbar = findViewById(R.id.rl_progressbar);

        // The empty listener makes the overlay clickable so that, while it is visible, it absorbs
        // taps instead of letting them reach the send button underneath.
        rlProgressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btnSend = findViewById(R.id.btn_send);

        etMail = findViewById(R.id.et_mail);

        // The back icon behaves like the system back action.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whitespace-only input counts as empty, yet the untrimmed text is what gets sent.
                if (etMail.getText().toString().trim().length() > 0) {

                    rlProgressbar.setVisibility(View.VISIBLE);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("mail", etMail.getText().toString());
                    // Relies on a user having been saved at login, since the result of getUser is
                    // dereferenced at once.
                    hashMap.put("user_token", functions.getUser(MailActivity.this).getUser_token());
                    functions.getApiService().mail(hashMap, new Callback<ServiceResult<String>>() {
                        @Override
                        public void success(ServiceResult<String> stringServiceResult, Response response) {

                            // checkSuccess becomes true only for a non-null reply whose status is
                            // success and whose data is "1"; every other reply, a null one
                            // included, falls through to the single failure dialog below.
                            Boolean checkSuccess = false;
                            if(stringServiceResult!=null)
                            {
                                if(stringServiceResult.getStatus()!=null &&
                                        stringServiceResult.getStatus().equals("success") &&
                                        stringServiceResult.getData().equals("1")){

                                    etMail.setText("");

                                    checkSuccess = true;

                                    // The confirmation is non-cancelable, so only its OK button
                                    // closes it; show() on the builder builds and displays the
                                    // dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
                                    builder.setMessage("Mesajınız bize ulaştı. En kısa sürede size geri dönüş yapacağız.")
                                            .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int i) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setCancelable(false);
                                    builder.create();
                                    builder.show();
                                }
                            }

                            // One dialog covers every success-callback outcome that did not match,
                            // so the user always sees a result.
                            if(!checkSuccess){

                                AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
                                builder.setMessage("Mail gönderimi başarısız lütfen daha sonra tekrar deneyiniz.")
                                        .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setCancelable(false);
                                builder.create();
                                builder.show();

                            }

                            // Hiding the overlay after the dialog appears applies to both branches
                            // of the success callback.
                            rlProgressbar.setVisibility(View.GONE);
                        }

                        // Network errors, non-2xx statuses and unparseable bodies show the same
                        // retry-later dialog as an unsuccessful reply.
                        @Override
                        public void failure(RetrofitError error) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
                            builder.setMessage("Mail gönderimi başarısız lütfen daha sonra tekrar deneyiniz.")
                                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.create();
                            builder.show();

                            // The overlay is hidden here too, so the form is usable again after a
                            // failed send.
                            rlProgressbar.setVisibility(View.GONE);
                        }
                    });

                } else {
                    // Blank input never reaches the network; the toast says an empty mail cannot
                    // be sent.
                    Toast.makeText(MailActivity.this, "Boş mail gönderemezsiniz.", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }
}
