/*
 * Drives the splash screen through a first run and a later run against the test backend. The first
 * test walks the intro pager, waits until the device token shows up on the backend, then taps the
 * login card and launches the main screen from the intent it captured. The second test taps the
 * same card in one launch and then checks that a fresh splash forwards to main at once and
 * finishes itself.
 */
package com.ellebex.ellebex;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.SplashActivity;
import com.ellebex.ellebex.ui.fragments.OnlineFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IntroTest extends AppTestBase {

    @Test
    public void firstRunShowsIntroSendsTokenAndLoginCardOpensMain() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        ViewPager pager = splash.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // The token is only checked after the pager moves; waitUntil keeps pumping the main looper
        // so that the upload's answer can be delivered.
        pager.setCurrentItem(2);
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> backend.deviceIds().contains(token));

        click(splash.findViewById(R.id.cv_login));
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric records started intents instead of running them, so the captured intent is
        // launched by hand to see which fragment main shows first.
        MainActivity main = launch(MainActivity.class, next);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof OnlineFragment);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all"));
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // This first launch and its card tap come before the second launch, which is then expected
        // to skip the intro, forward to main and finish.
        launch(SplashActivity.class, new Intent()).findViewById(R.id.cv_login).performClick();
        SplashActivity again = launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
