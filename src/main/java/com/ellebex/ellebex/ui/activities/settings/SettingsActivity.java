/*
 * Hub screen for account settings. It shows the remaining credit time and sends each row tap to
 * its own screen. Most rows simply start an activity. Closing the account and logging out both ask
 * for confirmation in a dialog, clear the stored user through Functions, and restart at the login
 * screen with the earlier activities finished. The remaining time comes from the stored user's
 * balance, which is read as whole seconds and split by splitToComponentTimes.
 */
package com.ellebex.ellebex.ui.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.LoginActivity;
import com.ellebex.ellebex.ui.activities.MailActivity;
import com.ellebex.ellebex.ui.activities.WebActivity;
import com.ellebex.ellebex.util.Functions;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {


    TextView logout, tvRemainingTime;
    RelativeLayout rlCredit, rlAccount, rlUpdatePassword, rlNotifi, rlAboutUs, rlContact, rlSss, rlAgreement, rlBlock;
    Functions functions;
    RelativeLayout rlProgressBar;
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        functions = new Functions(this);

        tvRemainingTime=findViewById(R.id.tv_remaining_time);
        back = findViewById(R.id.img_back);
        logout = findViewById(R.id.tv_logout);
        rlCredit = findViewById(R.id.rl_credit);
        rlAccount = findViewById(R.id.rl_account);
        rlUpdatePassword = findViewById(R.id.rl_update_password);
        rlNotifi = findViewById(R.id.rl_notifi);
        rlAboutUs = findViewById(R.id.rl_about_us);
        rlContact = findViewById(R.id.rl_contact);
        rlSss = findViewById(R.id.rl_sss);
        rlAgreement = findViewById(R.id.rl_agreement);
        rlBlock = findViewById(R.id.rl_blockAccount);
        rlProgressBar = findViewById(R.id.rl_progressbar);

        rlCredit.setOnClickListener(this);
        rlAccount.setOnClickListener(this);
        rlUpdatePassword.setOnClickListener(this);
        rlNotifi.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlContact.setOnClickListener(this);
        rlSss.setOnClickListener(this);
        rlAgreement.setOnClickListener(this);
        rlBlock.setOnClickListener(this);
        back.setOnClickListener(this);
        logout.setOnClickListener(this);
        // If there is no stored user or the balance is null, the remaining-time view keeps
        // whatever text the layout gives it.
        User user=functions.getUser(this);
        if (user!=null&&user.getUser_balance()!=null){
            try {
                // Only a positive balance is formatted; zero or a negative number shows the
                // buy-minutes prompt.
                if (Integer.parseInt(user.getUser_balance())>0) {
                    String time = "";

                    // Example: a balance of 3725 gives {1, 2, 5}, which becomes "1 saat, 2 dakika,
                    // 5 saniye".
                    int[] t=splitToComponentTimes(Integer.parseInt(user.getUser_balance()));
                    // Zero parts are left out. For 120 seconds only the minutes part is added, so
                    // the text starts with a space: " 2 dakika,".
                    if (t[0]>0)
                        time = t[0]+" saat,";
                    if (t[1]>0)
                        time +=" "+t[1]+ " dakika,";
                    if (t[2]>0)
                        time += " "+t[2]+ " saniye";

                    // Drops the comma left by the last part when the seconds are zero. For 3720
                    // this turns "1 saat, 2 dakika," into "1 saat, 2 dakika".
                    if (time.endsWith(","))
                        time=time.substring(0,time.length()-1);

                    tvRemainingTime.setText("Kalan süre : "+time);
                }else{
                    tvRemainingTime.setText("Dakika satın al");
                }
            }catch (Exception e){
                // A balance that is not a valid integer makes parseInt throw, and that case falls
                // back to the buy-minutes prompt.
                tvRemainingTime.setText("Dakika satın al");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the account needs confirmation first. The request to the server runs only
            // from the dialog's positive button.
            case R.id.rl_blockAccount:
                AlertDialog.Builder builderAccount = new AlertDialog.Builder(SettingsActivity.this);
                builderAccount.setTitle("UYARI");
                builderAccount.setMessage("Hesabınızı kapat istediğinizden emin misiniz?").setPositiveButton("Hesabı Kapat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rlProgressBar.setVisibility(View.VISIBLE);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("user_token", functions.getUser(SettingsActivity.this).getUser_token());
                        functions.getApiService().blockAccount(hashMap, new Callback<ServiceResult>() {
                            @Override
                            public void success(ServiceResult serviceResult, Response response) {
                                rlProgressBar.setVisibility(View.GONE);
                                // Only a "success" status clears the local user and goes to login.
                                // Any other status just hides the progress view, so the user stays
                                // on this screen.
                                if (serviceResult != null && serviceResult.getStatus().equals("success")) {
                                    if (functions.deleteUser()) {
                                        // finishAffinity closes this activity and the ones below
                                        // it in the task. Back from the login screen then cannot
                                        // return to signed-in screens.
                                        finishAffinity();
                                        startActivity(new Intent(SettingsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                                    } else {
                                        Toast.makeText(SettingsActivity.this, "Beklenmedik bir hata oluştu.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                rlProgressBar.setVisibility(View.GONE);
                                Toast.makeText(SettingsActivity.this, "Beklenmedik bir hata oluştu.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The dialog cannot be dismissed by tapping outside or pressing back, so the user
                // must choose one of its two buttons.
                builderAccount.setCancelable(false);
                builderAccount.create();
                builderAccount.show();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_account:
                startActivity(new Intent(this, UpdateAccountActivity.class));
                break;
            case R.id.rl_credit:
                startActivity(new Intent(this, ProductsActivity.class));
                break;
            case R.id.rl_sss:
                // The three WebActivity launches differ only in the extra key ("ma", "aboutUs",
                // "ca"); each value is empty, so the key alone tells them apart.
                startActivity(new Intent(this, WebActivity.class).putExtra("ma", ""));
                break;
            case R.id.rl_update_password:
                startActivity(new Intent(this, PasswordSettingsActivity.class));
                break;
            case R.id.rl_notifi:
                startActivity(new Intent(this, PreferenceActivity.class));
                break;
            case R.id.rl_contact:
                startActivity(new Intent(this, MailActivity.class));
                break;
            case R.id.rl_about_us:
                startActivity(new Intent(this, WebActivity.class).putExtra("aboutUs", ""));
                break;
            case R.id.tv_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage("Uygulamadan çıkmak istediğinizden emin misiniz?").setPositiveButton("Çıkış yap", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Logging out is local only: no server call is made, and success depends
                        // only on deleteUser returning true. If it returns false, the user stays
                        // signed in here and sees an error toast.
                        if (functions.deleteUser()) {
                            finishAffinity();
                            startActivity(new Intent(SettingsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                        } else {
                            Toast.makeText(SettingsActivity.this, "Beklenmedik bir hata oluştu.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                        .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.setCancelable(false);
                builder.create();
                builder.show();
                break;
            case R.id.rl_agreement:
                startActivity(new Intent(this, WebActivity.class).putExtra("ca", ""));
                break;
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds using integer division. The
     * minutes are always 0 to 59, and the seconds are 0 to 59 for non-negative input.
     */
    public int[] splitToComponentTimes(int totalSeconds)
    {
        // The hours are not capped at 24, so 90000 seconds gives {25, 0, 0}.
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return new int[]{hours , mins , secs};
    }
}
