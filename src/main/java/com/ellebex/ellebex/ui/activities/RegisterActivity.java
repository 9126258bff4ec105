/*
 * Collects sign-up data and checks it in order: required fields filled, phone length, email form,
 * age, then the agreement box. If all pass, it builds a Register request and sends it through the
 * API service from Functions. The birth year and country code are filled only from dialogs:
 * showYearDialog lists years, and createCountryList reads countries.json through loadJSONFromAsset
 * and passes the parsed list to showCountires. A reply with status "success" hands the user token
 * to SmsVerificationActivity. Any other reply, or a network failure, shows a message and leaves
 * the form as it was.
 */
package com.ellebex.ellebex.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Country;
import com.ellebex.ellebex.models.Register;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.adapters.CountryAdapter;
import com.ellebex.ellebex.util.Functions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A single onClick serves every clickable view and switches on the view id.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    RadioButton rbMale, rbFemale, rbInterestingMale, rbInterestingFemale, rbInterestingBoth;
    EditText etUserName, etFirstName, etSurname, etPhoneNumber, etEmail, etPassword;
    TextView tvBirthYear, tvWarning, tvCountryCode, tvAgreement;
    /**
     * Full-screen overlay shown while the register call runs. It gets this click listener so it
     * takes taps itself, and since onClick has no case for its id, those taps do nothing.
     */
    RelativeLayout progressBar;
    CardView cvRegister;
    Functions functions;
    CheckBox confidentialityAgreement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        functions = new Functions(this);

        progressBar = findViewById(R.id.rl_progressbar);
        etUserName = findViewById(R.id.et_user_name);
        etFirstName = findViewById(R.id.et_user_first_name);
        etSurname = findViewById(R.id.et_user_last_name);
        etPhoneNumber = findViewById(R.id.et_user_phone);
        etEmail = findViewById(R.id.et_user_email);
        etPassword = findViewById(R.id.et_user_password);
        tvWarning = findViewById(R.id.tv_warning);
        tvBirthYear = findViewById(R.id.tv_year);
        tvCountryCode = findViewById(R.id.tv_country_code);
        cvRegister = findViewById(R.id.cv_register);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        rbInterestingMale = findViewById(R.id.rb_interesting_male);
        rbInterestingFemale = findViewById(R.id.rb_interesting_female);
        rbInterestingBoth = findViewById(R.id.rb_interesting_both);
        tvAgreement = findViewById(R.id.tv_agreement);
        confidentialityAgreement = findViewById(R.id.cb_confidentiality);

        tvAgreement.setOnClickListener(this);
        cvRegister.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        tvBirthYear.setOnClickListener(this);

        // Digits typed into the phone field pass through the watcher from Functions; later only
        // brackets, dashes and spaces are removed before sending.
        etPhoneNumber.addTextChangedListener(functions.setPhoneNumberTextWatcher(etPhoneNumber));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_register:
                // Name fields and the country code are not part of this check, and the birth year
                // can only be set through the year dialog.
                if (etUserName.getText().toString().isEmpty() || tvBirthYear.getText().toString().isEmpty() || etPhoneNumber.getText().toString().isEmpty() || etEmail.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty()) {
                    tvWarning.setText(getResources().getString(R.string.fill_all_fields));
                    tvWarning.setVisibility(View.VISIBLE);
                } else {
                    // The length is measured on the raw field text, brackets, dashes and spaces
                    // included, because these are stripped only when the request is built; for
                    // example "(555) 123-4567" has 14 characters and passes.
                    if (etPhoneNumber.getText().toString().length() < 13) {
                        tvWarning.setText(getResources().getString(R.string.invalid_phone_number));
                        tvWarning.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        // Clears an earlier warning once the phone passes; the age check below can
                        // show the warning again.
                        tvWarning.setVisibility(View.INVISIBLE);
                    }

                    // A short phone or a malformed email shows its message and sends nothing.
                    if (!functions.isValidEmail(etEmail.getText().toString())) {
                        Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // isUnder18 signals the age limit by returning an empty string; any other
                    // result lets registration continue.
                    if (functions.isUnder18(tvBirthYear.getText().toString()).equals("")) {
                        tvWarning.setText(getResources().getString(R.string.age_limit));
                        tvWarning.setVisibility(View.VISIBLE);
                    } else {
                        if (confidentialityAgreement.isChecked()) {
                            Register register = new Register();
                            register.setUser_name(etUserName.getText().toString());
                            // First and last name are sent as the fixed text "a"; etFirstName and
                            // etSurname are not read here.
                            register.setUser_first_name("a");
                            register.setUser_last_name("a");
                            // Example: country code "+90" with phone "(555) 123-4567" gives
                            // user_phone "+905551234567".
                            String userPhoneNumber = etPhoneNumber.getText().toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                            register.setUser_phone(tvCountryCode.getText().toString() + userPhoneNumber);
                            register.setUser_email(etEmail.getText().toString());
                            register.setUser_password(etPassword.getText().toString());
                            // The picked birth year itself, not a computed age, is sent as
                            // user_age.
                            register.setUser_age(tvBirthYear.getText().toString());
                            // Gender is "2" only when the male button is checked; female or no
                            // choice gives "1".
                            register.setUser_gender(rbMale.isChecked() ? "2" : "1");

                            // Device identifiers travel with the request: the Settings ANDROID_ID
                            // and the address from getLocalIpAddress, which is an empty string
                            // when none is found.
                            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            register.setAndroid_id(android_id);
                            register.setIp_address(getLocalIpAddress());
                            // The Firebase token is attached only when it is already available;
                            // otherwise the device id stays unset.
                            if (FirebaseInstanceId.getInstance().getToken() != null) {
                                register.setUser_device_id(FirebaseInstanceId.getInstance().getToken());
                            }
                            // The interest code uses the gender codes ("2" male, "1" female) and
                            // "3" for both. With no interest chosen it is the other gender.
                            register.setUser_interesting_gender(rbInterestingBoth.isChecked() ? "3" : rbInterestingMale.isChecked() ? "2"
                                    : rbInterestingFemale.isChecked() ? "1" : rbMale.isChecked() ? "1" : "2");

                            // The overlay stays up until either callback hides it.
                            progressBar.setVisibility(View.VISIBLE);

                            functions.getApiService().register(register, new Callback<ServiceResult<User>>() {
                                @Override
                                public void success(ServiceResult<User> userServiceResult, Response response) {
                                    progressBar.setVisibility(View.GONE);

                                    // The status must equal "success" exactly; any other value
                                    // puts the server's message in the warning line.
                                    if (userServiceResult.getStatus().equals("success")) {
                                        // RegisterActivity is not finished, so going back from
                                        // verification returns to the filled form; isLogin false
                                        // marks the register flow.
                                        startActivity(new Intent(RegisterActivity.this, SmsVerificationActivity.class).putExtra("token", userServiceResult.getData().getUser_token()).putExtra("isLogin", false));
                                    } else {
                                        tvWarning.setText(userServiceResult.getMessage());
                                        tvWarning.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    progressBar.setVisibility(View.GONE);
                                    // Network and conversion errors end here with a generic
                                    // message, and the form keeps its input for another try.
                                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // Every other check passed but the agreement box is unticked, so a
                            // fixed message is shown and nothing is sent.
                            Toast.makeText(this, "Lütfen gizlilik sözleşmesini onaylanıyınız.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.tv_country_code:
                createCountryList();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(RegisterActivity.this, WebActivity.class).putExtra("ma", ""));
                break;
            case R.id.tv_year:
                showYearDialog();
                break;
        }
    }

    /**
     * Reads the whole countries.json asset into a string. The buffer is sized by available() and
     * filled by one read call. On IOException the trace is printed and null is returned.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void createCountryList() {
        try {
            // Each entry needs name, dial_code, code and flag strings. A missing key or bad JSON
            // throws JSONException, which is printed, and the dialog is not shown.
            JSONArray countriesJson = new JSONArray(loadJSONFromAsset());
            ArrayList<Country> countries = new ArrayList<>();
            for (int i = 0; i < countriesJson.length(); i++) {
                JSONObject countryJson = countriesJson.getJSONObject(i);
                Country country = new Country();
                country.setName(countryJson.getString("name"));
                country.setDial_code(countryJson.getString("dial_code"));
                country.setCode(countryJson.getString("code"));
                country.setFlag(countryJson.getString("flag"));

                countries.add(country);
            }

            showCountires(countries);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists countries in a RecyclerView dialog. Picking one copies its dial code into
     * tvCountryCode, which later prefixes the phone sent on register.
     */
    private void showCountires(ArrayList<Country> countryArrayList) {
        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_country);

        try {
            // If the dialog has no window, this call throws and the method returns without showing
            // anything.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            return;
        }
        RecyclerView recyclerView;

        recyclerView = dialog.findViewById(R.id.rv_country);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        CountryAdapter adapter = new CountryAdapter(this, countryArrayList, new CountryAdapter.OnClickItemlistener() {
            @Override
            public void selected(Country country) {
                tvCountryCode.setText(country.getDial_code());
                dialog.dismiss();
            }
        });

        recyclerView.setAdapter(adapter);

        dialog.show();
    }

    private void showYearDialog() {
        final ArrayList<String> years = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from the current year down to 1950 inclusive, newest first. With current year
        // Y that is Y − 1949 entries, and a clicked position maps straight to years.get(position).
        for (int i = thisYear; i >= 1950; i--) {
            years.add(Integer.toString(i));
        }

        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_years);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            return;
        }

        RelativeLayout mainLayout = dialog.findViewById(R.id.rl_main);
        mainLayout.setBackgroundResource(android.R.color.transparent);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(RegisterActivity.this, R.layout.year_list, R.id.tv_year_item, years);
        ListView listView = dialog.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen birth year goes to isUnder18 and setUser_age.
                tvBirthYear.setText(years.get(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Walks the network interfaces in the order the system lists them and returns the first
     * non-loopback address, which may be IPv6. Returns an empty string when there is none or when
     * listing throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return "";
    }
}
