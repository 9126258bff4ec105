/*
 * Chooses the start screen from the saved splash flag. On first run, with the flag false, it sends
 * the Firebase token, if one exists, to registerTempToken and ignores both results. It then shows
 * a four-page image pager whose button saves the flag as true and opens MainActivity. Once the
 * flag is set, MainActivity opens at once and this activity finishes.
 */
package com.ellebex.ellebex.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Register;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.Sms;
import com.ellebex.ellebex.util.Functions;
import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rd.PageIndicatorView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity {

    ViewPager viewPager;
    CardView cvLogin;
    Functions functions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        functions = new Functions(this);

        if (!functions.getSplashStatus(this)) {
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                Register register = new Register();
                register.setUser_device_id(FirebaseInstanceId.getInstance().getToken());
                functions.getApiService().registerTempToken(register, new Callback<ServiceResult<Sms>>() {
                    @Override
                    public void success(ServiceResult<Sms> smsServiceResult, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
            cvLogin = findViewById(R.id.cv_login);
            PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
            // Fixed at 4 to match CustomPagerAdapter's page count and image array.
            pageIndicatorView.setCount(4);

            viewPager = findViewById(R.id.viewPager);
            CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this);
            viewPager.setAdapter(customPagerAdapter);

            cvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before leaving, so later launches take the direct path.
                    functions.saveSplashStatus(true, SplashActivity.this);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                }
            });

        } else {
            // Both branches open MainActivity, so a complete saved user (token and id set) and no
            // saved user reach the same screen here.
            if (functions.getUser(this) != null && functions.getUser(this).getUser_token() != null && functions.getUser(this).getId() != null) {
                startActivity(new Intent(this, MainActivity.class));
                finish();

            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    /**
     * Returns true when any running service reported by ActivityManager has the given class's full
     * name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pager over the four bundled images. getCount, the images array and the indicator count must
     * change together, because instantiateItem indexes images by position.
     */
    class CustomPagerAdapter extends PagerAdapter {
        private Context mContext;
        int[] images = {R.drawable.love1, R.drawable.love2, R.drawable.love3, R.drawable.love4};

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.splash_item, collection, false);
            ImageView imageView = layout.findViewById(R.id.img_splash);

            // Glide loads the drawable resource into the page's image view.
            Glide.with(mContext).load(images[position]).into(imageView);

            // The view is added to the container and also returned as the page key, which
            // isViewFromObject matches by identity and destroyItem removes.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }
    }
}
