/*
 * Shows the notification preference screen: it finds the app, SMS and e-mail switches in the
 * layout and closes when the back icon is tapped.
 */
package com.ellebex.ellebex.ui.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ellebex.ellebex.R;

public class PreferenceActivity extends AppCompatActivity {


    Switch appNotifi,smsNotifi,emailNotifi;
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        appNotifi =findViewById(R.id.swtch_app_notifi);
        smsNotifi =findViewById(R.id.swtch_sms_notifi);
        emailNotifi =findViewById(R.id.swtch_mail_notifi);
        back=findViewById(R.id.img_back);

        // Back only finishes this activity, so the previous screen in the stack comes back into
        // view.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
