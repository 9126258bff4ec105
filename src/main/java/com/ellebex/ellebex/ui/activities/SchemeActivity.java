/*
 * Handles an incoming VIEW link by taking the text after the last "/" of its path as a user id. It
 * opens UserActivity with that id when a saved user exists, otherwise SplashActivity, then
 * finishes. With no data or another action it starts nothing and stays open without a layout.
 */
package com.ellebex.ellebex.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ellebex.ellebex.util.Functions;

public class SchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Functions functions = new Functions(this);
        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Intent i;
                String path = data.getPath();
                // For ".../user/42" the id is "42", with any query or fragment left out. A path
                // ending in "/" gives an empty id.
                String currentId = path.substring(path.lastIndexOf("/") + 1);
                try {
                    // An exception while reading the saved user counts as no user and leads to
                    // SplashActivity.
                    if (functions.getUser(this) != null) {
                        i = new Intent(this, UserActivity.class);
                        i.putExtra("user_id", currentId);
                    } else {
                        i = new Intent(this, SplashActivity.class);
                    }
                } catch (Exception e) {
                    i = new Intent(this, SplashActivity.class);
                }
                startActivity(i);
                finish();
            }
        }
    }
}
