/*
 * Lets the signed-in user choose, for each of seven days, whether they are available and in which
 * time window, using one switch, one range seek bar and one label per day. onCreate binds the
 * views and fetches the saved calendar. When the reply or a failure arrives,
 * setUserCallAvaliability fills the rows and only then attaches the switch, drag and release
 * listeners. Seek bar values are minutes of the day, from 0 to 1439. Each day's label text is the
 * state that gets sent: changeAvailableTime splits it on " - " to get the start and end times.
 */
package com.ellebex.ellebex.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.AvailableDay;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.fragments.ProfileFragment;
import com.ellebex.ellebex.util.Functions;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each day has its own named views and its own listener, written out once per day. The day codes
 * "1" to "7" sent to the server follow the order crsPzt to crsPaz, which is also the order of the
 * arrays built in initViews.
 */
public class OnlineStatusActivity extends Activity {

    ImageView back;
    /**
     * Gives access to the current user and the API service; it is created in onCreate before any
     * request is made.
     */
    Functions functions;
    /**
     * Full-screen overlay shown while an update request is running and hidden again by every
     * callback.
     */
    RelativeLayout progressBar;
    /**
     * Controls whether the availability calendar is shown. Its initial state comes from the
     * profile user's call availability, and each change is sent with setTimeCalendarVisibility.
     */
    Switch swShowCalendar;

    /**
     * One range seek bar per day, with values in minutes of the day: 0 is 00:00 and 1439 is 23:59.
     */
    CrystalRangeSeekbar crsPzt, crsSal, crsCar, crsPer, crsCum, crsCmt, crsPaz;
    /**
     * Parallel to switchViews and textViews: index i in all three arrays is the same day.
     * setUserCallAvaliability relies on this to drive a whole row from the i-th entry of the
     * server list.
     */
    CrystalRangeSeekbar[] rangeSeekbarViews;

    Switch swPzt, swSal, swCar, swPer, swCum, swCmt, swPaz;
    Switch[] switchViews;

    /**
     * Per-day labels that show either the chosen window as "HH:mm - HH:mm" or the off text. The
     * change and release listeners read this text back to build the request, so it must keep that
     * format.
     */
    TextView tvTimePzt, tvTimeSal, tvTimeCar, tvTimePer, tvTimeCum, tvTimeCmt, tvTimePaz;
    TextView[] textViews;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_status);

        // Must exist before the fetch below, which reaches both the user and the API through it.
        functions = new Functions(this);

        initViews();

        // Starts the only load of saved data. Until this request answers, with success or failure,
        // the rows keep their layout defaults and have no listeners.
        getUserAvailableCalendar(functions.getUser(this).getUser_id());

        // An empty listener still makes the overlay clickable. While it is visible, it consumes
        // taps instead of letting them reach the switches and seek bars underneath.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds every view. The arrays are built in the same day order as the individual fields,
     * Monday first, because later code matches rows by index.
     */
    private void initViews() {

        // Go back
        back = findViewById(R.id.img_back);

        // Progress bar
        progressBar = findViewById(R.id.rl_progressbar);

        // Range Seek bars
        crsPzt = findViewById(R.id.rs1);
        crsSal = findViewById(R.id.rs2);
        crsCar = findViewById(R.id.rs3);
        crsPer = findViewById(R.id.rs4);
        crsCum = findViewById(R.id.rs5);
        crsCmt = findViewById(R.id.rs6);
        crsPaz = findViewById(R.id.rs7);

        // The order here must match the switch and label arrays below, since
        // setUserCallAvaliability uses one index for all three.
        rangeSeekbarViews = new CrystalRangeSeekbar[]{crsPzt, crsSal, crsCar, crsPer,
                crsCum, crsCmt, crsPaz};


        // Show call status schedule
        swShowCalendar = findViewById(R.id.swtch_show_status);
        // Set before any listener exists, so this initial state does not trigger a visibility
        // request. It reads the static user held by ProfileFragment, so that user and its call
        // availability must already be set when this screen opens.
        swShowCalendar.setChecked(ProfileFragment.user.getCall_availability().equals("1"));

        // Switches
        swPzt = findViewById(R.id.switch_pzt);
        swSal = findViewById(R.id.switch_sal);
        swCar = findViewById(R.id.switch_car);
        swPer = findViewById(R.id.switch_per);
        swCum = findViewById(R.id.switch_cum);
        swCmt = findViewById(R.id.switch_cmt);
        swPaz = findViewById(R.id.switch_paz);

        switchViews = new Switch[]{swPzt, swSal, swCar, swPer,
                swCum, swCmt, swPaz};

        // Text views
        tvTimePzt = findViewById(R.id.tv_pzt_status);
        tvTimeSal = findViewById(R.id.tv_sal_status);
        tvTimeCar = findViewById(R.id.tv_car_status);
        tvTimePer = findViewById(R.id.tv_per_status);
        tvTimeCum = findViewById(R.id.tv_cum_status);
        tvTimeCmt = findViewById(R.id.tv_cmt_status);
        tvTimePaz = findViewById(R.id.tv_paz_status);

        textViews = new TextView[]{tvTimePzt, tvTimeSal, tvTimeCar, tvTimePer, tvTimeCum, tvTimeCmt, tvTimePaz};
    }

    /**
     * Attaches the calendar visibility listener and the seven day switch listeners. It is called
     * only from setUserCallAvaliability, after the rows have their initial values.
     */
    private void switchCheckedChangeListener() {

        // Settings status availability calendar visible or nor
        swShowCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                progressBar.setVisibility(View.VISIBLE);
                User user = functions.getUser(OnlineStatusActivity.this);
                // A change is sent only when a user with an id is available; otherwise a toast is
                // shown.
                if (user != null && user.getId() != null){
                    HashMap<String, String> param = new HashMap<>();
                    param.put("user_id", user.getId());
                    // Uses the same "1" or "0" encoding that getCall_availability is compared
                    // against when the screen opens.
                    param.put("show", isChecked ? "1" : "0");
                    // The result is not inspected: success and failure both only hide the overlay,
                    // and the switch keeps its new position either way.
                    functions.getApiService().setTimeCalendarVisibility(param, new Callback<ServiceResult<Response>>() {
                        @Override
                        public void success(ServiceResult<Response> responseServiceResult, Response response) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }else {
                    Toast.makeText(OnlineStatusActivity.this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Set Monday switch check change listener
        swPzt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Whether the day is switched on or off, its bar goes back to the full range 0 to
                // 1439 before anything is sent, so a previously narrowed window is dropped.
                crsPzt.setMinStartValue(0f);
                crsPzt.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    // This exact text is split on " - " further down into "00:00" and "23:59",
                    // which become the start and end times sent for the day.
                    tvTimePzt.setText("00:00 - 23:59");
                    tvTimePzt.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsPzt.setEnabled(true);
                    crsPzt.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsPzt.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsPzt.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    // The off text contains no " - ", so the split gives a single element.
                    // changeAvailableTime then falls back to 00:00 to 23:59 and sends is_online
                    // "0".
                    tvTimePzt.setText("Çevrimdışı");
                    tvTimePzt.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsPzt.setEnabled(false);
                    crsPzt.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsPzt.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsPzt.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                // The label is read back only after it has been set above, so the request always
                // matches what the row now shows. Day code "1" belongs to this row; the listeners
                // below use "2" to "7" in array order.
                changeAvailableTime("1", tvTimePzt.getText().toString().split(" - "), isChecked);
            }
        });

        // Set Tuesday switch check change listener
        swSal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Same steps as the Monday listener: reset the bar to the full day, update the
                // label, colours and enabled state, then send with day code "2".
                crsSal.setMinStartValue(0f);
                crsSal.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    tvTimeSal.setText("00:00 - 23:59");
                    tvTimeSal.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsSal.setEnabled(true);
                    crsSal.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsSal.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsSal.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    tvTimeSal.setText("Çevrimdışı");
                    tvTimeSal.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsSal.setEnabled(false);
                    crsSal.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsSal.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsSal.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                // The text split here is "00:00 - 23:59" when switched on and the single off text
                // when switched off.
                changeAvailableTime("2", tvTimeSal.getText().toString().split(" - "), isChecked);
            }
        });

        // Set Wednesday switch check change listener
        swCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Wednesday, day code "3", follows the same reset, relabel and send sequence.
                crsCar.setMinStartValue(0f);
                crsCar.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    tvTimeCar.setText("00:00 - 23:59");
                    tvTimeCar.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsCar.setEnabled(true);
                    crsCar.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsCar.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsCar.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    tvTimeCar.setText("Çevrimdışı");
                    tvTimeCar.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsCar.setEnabled(false);
                    crsCar.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsCar.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsCar.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                changeAvailableTime("3", tvTimeCar.getText().toString().split(" - "), isChecked);
            }
        });

        // Set Thursday switch check change listener
        swPer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Thursday, day code "4", follows the same reset, relabel and send sequence.
                crsPer.setMinStartValue(0f);
                crsPer.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    tvTimePer.setText("00:00 - 23:59");
                    tvTimePer.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsPer.setEnabled(true);
                    crsPer.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsPer.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsPer.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    tvTimePer.setText("Çevrimdışı");
                    tvTimePer.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsPer.setEnabled(false);
                    crsPer.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsPer.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsPer.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                changeAvailableTime("4", tvTimePer.getText().toString().split(" - "), isChecked);
            }
        });

        // Set Friday switch check change listener
        swCum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Friday, day code "5", follows the same reset, relabel and send sequence.
                crsCum.setMinStartValue(0f);
                crsCum.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    tvTimeCum.setText("00:00 - 23:59");
                    tvTimeCum.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsCum.setEnabled(true);
                    crsCum.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsCum.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsCum.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    tvTimeCum.setText("Çevrimdışı");
                    tvTimeCum.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsCum.setEnabled(false);
                    crsCum.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsCum.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsCum.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                changeAvailableTime("5", tvTimeCum.getText().toString().split(" - "), isChecked);
            }
        });

        // Set Saturday switch check change listener
        swCmt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saturday, day code "6", follows the same reset, relabel and send sequence.
                crsCmt.setMinStartValue(0f);
                crsCmt.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    tvTimeCmt.setText("00:00 - 23:59");
                    tvTimeCmt.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsCmt.setEnabled(true);
                    crsCmt.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsCmt.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsCmt.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    tvTimeCmt.setText("Çevrimdışı");
                    tvTimeCmt.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsCmt.setEnabled(false);
                    crsCmt.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsCmt.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsCmt.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                changeAvailableTime("6", tvTimeCmt.getText().toString().split(" - "), isChecked);
            }
        });

        // Set Sunday switch check change listener
        swPaz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Sunday, day code "7", follows the same reset, relabel and send sequence.
                crsPaz.setMinStartValue(0f);
                crsPaz.setMaxStartValue(1439f).apply();
                if (isChecked) {
                    tvTimePaz.setText("00:00 - 23:59");
                    tvTimePaz.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.blue));

                    // Set range seek bar status and colors
                    crsPaz.setEnabled(true);
                    crsPaz.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsPaz.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                    crsPaz.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.green));
                } else {
                    tvTimePaz.setText("Çevrimdışı");
                    tvTimePaz.setTextColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));

                    // Set range seek bar status and colors
                    crsPaz.setEnabled(false);
                    crsPaz.setRightThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsPaz.setLeftThumbColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                    crsPaz.setBarHighlightColor(ContextCompat.getColor(OnlineStatusActivity.this, R.color.red));
                }
                // Sends the full day with the new online flag, since the label was just set to one
                // of the two fixed texts.
                changeAvailableTime("7", tvTimePaz.getText().toString().split(" - "), isChecked);
            }
        });
    }

    /**
     * Keeps each label in step with its bar while a thumb moves. Nothing is sent here; the release
     * listeners do that. A day whose switch is off keeps the off text, whatever values the bar
     * reports.
     */
    private void setRangeSeekBarListener() {

        // Set range seek bar1 listener
        crsPzt.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // For example, thumbs at 90 and 1439 give "01:30 - 23:59".
                if (swPzt.isChecked())
                    tvTimePzt.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimePzt.setText("Çevrimdışı");

            }
        });

        // Set range seek bar2 listener
        crsSal.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Same rule for Tuesday: the label shows the window only while the switch is on.
                if (swSal.isChecked())
                    tvTimeSal.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimeSal.setText("Çevrimdışı");
            }
        });

        // Set range seek bar3 listener
        crsCar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                if (swCar.isChecked())
                    tvTimeCar.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimeCar.setText("Çevrimdışı");

            }
        });

        // Set range seek bar4 listener
        crsPer.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                if (swPer.isChecked())
                    tvTimePer.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimePer.setText("Çevrimdışı");
            }
        });

        // Set range seek bar5 listener
        crsCum.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                if (swCum.isChecked())
                    tvTimeCum.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimeCum.setText("Çevrimdışı");
            }
        });

        // Set range seek bar6 listener
        crsCmt.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                if (swCmt.isChecked())
                    tvTimeCmt.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimeCmt.setText("Çevrimdışı");
            }
        });

        // Set range seek bar7 listener
        crsPaz.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Same rule for Sunday, the last row.
                if (swPaz.isChecked())
                    tvTimePaz.setText(minuteConvertToTime(minValue.intValue(), maxValue.intValue()));
                else
                    tvTimePaz.setText("Çevrimdışı");
            }
        });
    }

    /**
     * Sends a day's window when the user lets go of a thumb. It reads the label that the change
     * listener has just written, not the numbers passed in.
     */
    private void setFinalValueRangeSeekBarListener() {
        crsPzt.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // is_online is always sent as "1" here. If the label holds the off text, the split
                // gives one element and the full day is sent.
                changeAvailableTime("1", tvTimePzt.getText().toString().split(" - "), true);
            }
        });

        crsSal.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Tuesday's release sends day code "2" with the window read back from its label.
                changeAvailableTime("2", tvTimeSal.getText().toString().split(" - "), true);
            }
        });

        crsCar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                changeAvailableTime("3", tvTimeCar.getText().toString().split(" - "), true);
            }
        });

        crsPer.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                changeAvailableTime("4", tvTimePer.getText().toString().split(" - "), true);
            }
        });

        crsCum.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                changeAvailableTime("5", tvTimeCum.getText().toString().split(" - "), true);
            }
        });

        crsCmt.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                changeAvailableTime("6", tvTimeCmt.getText().toString().split(" - "), true);
            }
        });

        crsPaz.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Sunday's release sends day code "7", the last of the seven.
                changeAvailableTime("7", tvTimePaz.getText().toString().split(" - "), true);
            }
        });
    }

    /**
     * Sends one day's setting. day is the code "1" to "7", time is the label split on " - ", and
     * isChecked becomes is_online "1" or "0".
     */
    private void changeAvailableTime(String day, String[] time, boolean isChecked) {
        progressBar.setVisibility(View.VISIBLE);
        User user = functions.getUser(this);
        // Nothing is sent without a user id; a toast is shown instead.
        if (user != null && user.getId() != null){
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", user.getId());
            param.put("day", day);
            // A label in "HH:mm - HH:mm" form splits into two parts, for example "09:30" and
            // "18:00". The off text gives one part, so the whole day 00:00 to 23:59 is sent
            // instead.
            if (time.length > 1){
                param.put("start_time", time[0]);
                param.put("end_time", time[1]);
            }else {
                param.put("start_time", "00:00");
                param.put("end_time", "23:59");
            }
            param.put("is_online", isChecked ? "1" : "0");
            // The reply is not inspected; both callbacks only hide the overlay.
            functions.getApiService().setChangeTime(param, new Callback<ServiceResult<Response>>() {
                @Override
                public void success(ServiceResult<Response> availableDayServiceResult, Response response) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }else {
            Toast.makeText(this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the saved per-day settings for user_id. It passes them to setUserCallAvaliability, or
     * passes an empty list when the request fails, and that method also attaches every listener.
     * With a null user_id only a toast is shown and no listeners are attached, so later changes on
     * this screen are not sent.
     */
    private void getUserAvailableCalendar(String user_id) {
        if (user_id != null){
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", user_id);
            functions.getApiService().getUserAvailableCalendar(param, new Callback<ServiceResult<ArrayList<AvailableDay>>>() {
                @Override
                public void success(ServiceResult<ArrayList<AvailableDay>> availableDayServiceResult, Response response) {
                    // The data is applied only when the body and data are present and the status
                    // is "success". Any other outcome leaves the layout defaults in place, with the
                    // listeners attached all the same.
                    if (availableDayServiceResult != null && availableDayServiceResult.getData() != null &&
                            availableDayServiceResult.getStatus().equals("success")) {
                        setUserCallAvaliability(availableDayServiceResult.getData());
                    }else {
                        setUserCallAvaliability(new ArrayList<AvailableDay>());
                        progressBar.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network or parsing failure takes the same path as a bad status: an empty
                    // list, layout defaults kept, and listeners attached.
                    setUserCallAvaliability(new ArrayList<AvailableDay>());
                    progressBar.setVisibility(View.GONE);
                }
            });
        }else {
            Toast.makeText(this, getResources().getString(R.string.unexpected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills row i from entry i of the list, so the server list must be ordered Monday to Sunday.
     * Rows beyond the list's length keep their layout defaults. Null entries are skipped and leave
     * their row unchanged.
     */
    private void setUserCallAvaliability(ArrayList<AvailableDay> availableDays) {
        for (int i = 0; i < availableDays.size(); i++) {
            AvailableDay availableDay = availableDays.get(i);

            if (availableDay != null) {
                // Only "1" counts as online; any other value of is_online is treated as off.
                if (availableDay.getIs_online().equals("1")){
                    // Times that cannot be parsed fall back to the ends of the day: the start to 0
                    // and the end to 1439.
                    int start_minute = timeConvertToMinute(availableDay.getStart_time(), true);
                    int end_minute = timeConvertToMinute(availableDay.getEnd_time(), false);

                    // The bounds are reset to 0 and 1439 before the start values are set, so a
                    // saved window such as 540 to 1080 fits inside them.
                    rangeSeekbarViews[i].setMinValue(0f).apply();
                    rangeSeekbarViews[i].setMaxValue(1439f).apply();
                    rangeSeekbarViews[i].setMinStartValue(start_minute);
                    rangeSeekbarViews[i].setMaxStartValue(end_minute).apply();
                    switchViews[i].setChecked(true);
                    // The label is built from the server's time strings, not from the bar. Later
                    // splits on " - " depend on the format resource putting that separator between
                    // the two times.
                    textViews[i].setText(String.format(getResources().getString(R.string.available_time_format), availableDay.getStart_time(), availableDay.getEnd_time()));
                    textViews[i].setTextColor(ContextCompat.getColor(this, R.color.blue));
                }else {
                    // An off day shows the full range in red with the off text, matching what its
                    // switch listener would show.
                    rangeSeekbarViews[i].setMinStartValue(0f).apply();
                    rangeSeekbarViews[i].setMaxStartValue(1439f).apply();
                    rangeSeekbarViews[i].setLeftThumbColor(ContextCompat.getColor(this, R.color.red));
                    rangeSeekbarViews[i].setRightThumbColor(ContextCompat.getColor(this, R.color.red));
                    rangeSeekbarViews[i].setBarHighlightColor(ContextCompat.getColor(this, R.color.red));
                    switchViews[i].setChecked(false);
                    textViews[i].setText("Çevrimdışı");
                    textViews[i].setTextColor(ContextCompat.getColor(this, R.color.red));
                }
            }
        }

        // Listeners are attached only after the initial values are in place, so the setChecked and
        // start-value calls above do not send changes back to the server. A failed fetch or a
        // status other than "success" comes here with an empty list, so later edits are sent too.
        setRangeSeekBarListener();
        switchCheckedChangeListener();
        setFinalValueRangeSeekBarListener();
    }

    /**
     * Turns two minute-of-day values into the label format. For example, 570 and 1080 give "09:30
     * - 18:00": 570 / 60 is 9 with 30 left over, and 1080 is exactly 18 hours.
     */
    private String minuteConvertToTime(int minValue, int maxValue) {
        int min_begin_hour = minValue / 60;
        int min_begin_minute = minValue - min_begin_hour * 60;

        int min_end_hour = maxValue / 60;
        int min_end_minute = maxValue - min_end_hour * 60;

        // An end value of 1440 would read 24:00, so it is shown as 23:59 to stay inside the day.
        if (min_end_hour == 24 && min_end_minute == 0) {
            min_end_hour = 23;
            min_end_minute = 59;
        }

        return String.format("%02d:%02d - %02d:%02d", min_begin_hour, min_begin_minute, min_end_hour, min_end_minute);
    }

    /**
     * Parses "H:mm" or "HH:mm" into minutes after midnight; for example, "09:30" gives 9 * 60 + 30
     * = 570. Only the first two colon-separated parts are read, so "09:30:00" also gives 570.
     */
    private int timeConvertToMinute(String time, boolean isMin) {
        int value;
        try {
            int hour = Integer.parseInt(time.trim().split(":")[0]);
            int minute = Integer.parseInt(time.trim().split(":")[1]);
            value = hour * 60 + minute;
        }catch (Exception e){
            value = isMin ? 0 : 1439;
        }

        return value;
    }
}
