package com.galvirio.apps.the45minuterule;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Computes bedtimes that fit whole 45-minute cycles before a chosen alarm time, starting from the
 * current time. The list is rebuilt whenever the time or the sleepiness option changes.
 */
public class MainActivity extends AppCompatActivity {
    String TAG;
    Resources recs;
    boolean debug;
    boolean alarmSet;
    boolean adsEnabled;
    Timer timer;
    TimerTask timerTask;

    final int TIME_PICKER_DIALOG = 0;

    int currentHour;
    int currentMinute;
    int alarmHour;
    int alarmMinute;

    Button btnTime;
    RadioGroup radioGroup;
    RadioButton rb1;
    RadioButton rb2;
    RadioButton rb3;
    TextView digitalClockHeader;
    ArrayList<TextView> clocks;
    TableLayout layClocks;
    private SharedPreferences sharedPreferences;
    private String keySharedPreferences;
    private String keyAdsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recs = this.getResources();
        String dbgString = recs.getString(R.string.debug);
        // The string resource is lower-cased before comparison, so "True" or "TRUE" also turn on
        // debug output.
        debug = (dbgString.toLowerCase().equals("true"));

        alarmSet = false;

        // Default the selected time for the user
        updateCurrentTime();
        // The alarm starts at the current time, the picker's first time. No bedtimes show until
        // the user picks a time.
        alarmHour = currentHour;
        alarmMinute = currentMinute;

        TAG = recs.getString(R.string.TAG);
        keySharedPreferences = recs.getString(R.string.keySharedPreferences);
        keyAdsEnabled = recs.getString(R.string.keyAdsEnabled);

        sharedPreferences = this.getSharedPreferences(keySharedPreferences, MODE_PRIVATE);
        // Ads are opt-in: with no stored value the preference reads false.
        adsEnabled = sharedPreferences.getBoolean(keyAdsEnabled, false);

        btnTime = findViewById(R.id.btnTime);
        radioGroup = findViewById(R.id.rgTired);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);
        digitalClockHeader = findViewById(R.id.tvDigitalClocksHeader);
        layClocks = findViewById(R.id.layClocks);

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TIME_PICKER_DIALOG);
            } // onClick
        }); // setOnClickListener

        // The middle sleepiness option is the default. calculateTimes falls back to a factor of 0
        // only if no button is checked.
        rb2.setChecked(true);

        // Each radio button has its own listener as well, so any change of option recalculates
        // without starting the refresh path.
        radioGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debug) System.out.println("Radio group was clicked");
                startCheckTime(false);
            }
        });

        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debug) System.out.println("Radio 1 was clicked");
                startCheckTime(false);
            }
        });

        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debug) System.out.println("Radio 2 was clicked");
                startCheckTime(false);
            }
        });

        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debug) System.out.println("Radio 3 was clicked");
                startCheckTime(false);
            }
        });

        // Ads load only here in onCreate. Toggling the setting takes effect only after the
        // activity is recreated.
        if ((adsEnabled) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD))
        {
            AdView mAdView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("C67ECCB8B9C5E691D5F4CA97F0E15D27")
                    .addTestDevice("B8466BFE63D9CE0B0C23CD405955955D")
                    .addTestDevice("")
                    .setRequestAgent("android_studio:ad_template").build();

            mAdView.loadAd(adRequest);
        } // if enabled
    } // onCreate()

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Add checkmark to the Enable Ads menu option, if enabled
        MenuItem enableAdsItem = menu.findItem(R.id.action_enable_ads);
        enableAdsItem.setChecked(adsEnabled);

        return true;
    } // onCreateOptionsMenu()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean retVal = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_tips) {
            Intent intent = new Intent(this, Tips.class);
            startActivity(intent);
        } else if (id == R.id.action_enable_ads) {
            // Toggle ads off and on
            if (debug) Log.d(TAG, "MainActivity.onOptionsItemSelected:  Before! adsEnabled=" + adsEnabled);
            // The new value is stored and shown as the menu check state, so the menu matches the
            // preference.
            adsEnabled = !adsEnabled;
            if (debug) Log.d(TAG, "MainActivity.onOptionsItemSelected:  After!  adsEnabled=" + adsEnabled);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyAdsEnabled, adsEnabled);
            // commit writes synchronously, so the restarted activity's onCreate reads the new
            // value.
            editor.commit();

            // Give some feedback
            if (adsEnabled)
                Toast.makeText(this, "Thank you!", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, "Disabled ads", Toast.LENGTH_LONG).show();
            item.setChecked(adsEnabled);

            // Refresh the activity
            Intent intent = new Intent(this, MainActivity.class);
            // The activity is restarted so onCreate runs again and loads or skips the ad.
            startActivity(intent);
            finish();
        }
        else if (id == R.id.action_settings) {
            Toast.makeText(this, "I can't do that, Jim", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_about) {
            Toast.makeText(this, "I can't do that, Jim", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_help) {
            Toast.makeText(this, "I can't do that, Jim", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_exit) {
            this.finish();
        } else {
            // Deal with the event by the more generic method we inherited, as we can't handle it.
            retVal = super.onOptionsItemSelected(item);
        } // if id==



        return retVal;
    } // onOptionsItemSelected()

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // showDialog builds this dialog once and reuses it. The picker's starting time is the
            // alarm time at first creation.
            case TIME_PICKER_DIALOG:
                if (debug) System.out.println("Showing time picker");
                TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if(debug) System.out.println("Time chosen is " + getTimeString(hourOfDay, minute));
                        alarmHour = hourOfDay;
                        alarmMinute = minute;
                        btnTime.setText(getTimeString(alarmHour, alarmMinute));
                        alarmSet = true;
                        startCheckTime(true);
                    } // onTimeSet()
                }; // timeListener
                dialog = new TimePickerDialog(this, timeListener, alarmHour, alarmMinute,
                        DateFormat.is24HourFormat(getApplicationContext()));
            break;
            default:
                if (debug) System.out.println("Returning null, id was " + id);
        } // switch
        return dialog;
    } // onCreateDialog()

    // Calculate the 45 minute cycle times and add them to the table layout
    private void calculateTimes() {
        if (debug) System.out.println("Calculating times");

        // An alarm not yet chosen, or equal to the current minute, counts as unset, and the table
        // and header are left unchanged.
        if (!alarmSet || ((alarmHour == currentHour) && (alarmMinute == currentMinute)))
        {
            if (debug) System.out.println("Alarm time not set");
        }
        else
        {
            // Calculate the number of minutes until the alarm
            int minutesUntilAlarm;
            int hours;
            int minutes;

            hours = alarmHour;
            minutes = alarmMinute;
            // Borrows an hour when the alarm minute is before the current minute. The borrowed 60
            // is added back through minutesUntilAlarm.
            if (minutes < currentMinute)
            {
                minutesUntilAlarm = 60;
                hours--;
            }
            else minutesUntilAlarm = 0;

            // An alarm earlier than now, the borrowed hour included, is tomorrow, so a day is added.
            if (hours < currentHour) hours += 24;

            hours -= currentHour;
            minutes -= currentMinute;

            // Example: now 22:30, alarm 06:15. The borrow gives 60 and hours 5, the wrap gives 29,
            // and 29 - 22 = 7. Minutes are 15 - 30 = -15, so 60 + 420 - 15 = 465.
            minutesUntilAlarm = minutesUntilAlarm + (60 * hours) + minutes;

            if (debug) System.out.println("Number of minutes until the alarm rings: "
                    + minutesUntilAlarm);

            // Read the sleepiness factor
            int sleepinessFactor = 0;
            // Each option's minute offset comes from a string resource and is subtracted from the
            // time until the alarm. It must parse as an integer.
            switch (radioGroup.getCheckedRadioButtonId())
            {
                case R.id.rb1:
                    sleepinessFactor = Integer.parseInt(recs.getString(R.string.rb_opt1_value));
                    break;
                case R.id.rb2:
                    sleepinessFactor = Integer.parseInt(recs.getString(R.string.rb_opt2_value));
                    break;
                case R.id.rb3:
                    sleepinessFactor = Integer.parseInt(recs.getString(R.string.rb_opt3_value));
                    break;
                default:
                    sleepinessFactor = 0;
                    break;
            } // switch

            if (debug) System.out.println("Sleepiness is " + sleepinessFactor);

            // Bedtimes start from the current time
            int bedTimeHour = currentHour;
            int bedTimeMinute = currentMinute;

            // Adjust alarm time by the sleepiness factor
            minutesUntilAlarm -= sleepinessFactor;

            // Calculate all sleep cycle endings until the alarm goes off
            clocks = new ArrayList<TextView>();
            // Fewer than 45 remaining minutes produces no clocks and the "too close" header.
            if (minutesUntilAlarm > 0)
            {
                // The first bedtime is pushed forward by the remainder, so the last cycle ends
                // exactly at the adjusted alarm. Example: 465 - 15 = 450, remainder 0. That gives
                // ten bedtimes, 22:30 through 05:15, and 05:15 + 45 + 15 = 06:15.
                int minuteTrim = minutesUntilAlarm % 45;
                if (minuteTrim < 0) minuteTrim += 45;

                bedTimeMinute += minuteTrim;

                // Minutes are normalised before each clock is written. The minute is at most 103
                // here, so one subtraction of 60 is enough. The hour wraps past midnight.
                while (minutesUntilAlarm >= 45)
                {
                    if (bedTimeMinute >= 60)
                    {
                        bedTimeMinute -= 60;
                        bedTimeHour++;

                        if (bedTimeHour >= 24) bedTimeHour -= 24;
                    } // if minutes over 60

                    // Add the text view clock
                    TextView newClock = new TextView(this);
                    newClock.setText(getTimeString(bedTimeHour, bedTimeMinute));
                    clocks.add(newClock);

                    minutesUntilAlarm -= 45;
                    bedTimeMinute += 45;
                } // while minutesUntilAlarm remains
            } // if minutesUntilAlarm > 0

            // Add clocks, three per table row
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

            int loop = 0;
            // Save this variable as an "empty" row for the first clock catch
            TableRow newRow = new TableRow(this);
            TextView newClock;

            // Clear any and all textviews that are present (in case of reset)
            layClocks.removeAllViews();

            if (clocks.size() > 0) {
                for (TextView clock: clocks) {
                    // A new row starts every third clock. Column numbers run 1 to 3 within a row.
                    if (loop % 3 == 0) {
                        newRow = new TableRow(this);
                        layClocks.addView(newRow);
                    } // if loop evenly divisible by 3
                    // Each view gets its own params, so each keeps its own column.
                    params = new TableRow.LayoutParams(params.width, params.height, params.weight);
                    params.column = loop % 3 + 1;
                    clock.setLayoutParams(params);
                    clock.setTextSize(18);
                    clock.setGravity(Gravity.CENTER);
                    newRow.addView(clock);

                    loop++;
                }  // for loop thru clocks

                // Handle clocks in their uneven amount, fill in with nothing
                while (loop % 3 != 0) {
                    newClock = new TextView(this);
                    params = new TableRow.LayoutParams(params.width, params.height, params.weight);
                    params.column = loop % 3 + 1;
                    newClock.setLayoutParams(params);
                    newClock.setText(recs.getString(R.string.blank));
                    newClock.setTextSize(18);
                    newClock.setGravity(Gravity.CENTER);
                    newRow.addView(newClock);

                    loop++;
                } // while loop

                String temp = recs.getString(R.string.main_bedtimes_header);
                temp += ". Refreshed at " + getTimeString(currentHour, currentMinute);
                digitalClockHeader.setText(temp);
            } // if more than 0 clocks
            else { // If no valid times
                // Reached when the adjusted time to the alarm is zero, negative or under one full
                // cycle.
                digitalClockHeader.setText(
                            recs.getString(R.string.main_bedtimes_header_too_close));
            }
        } // if alarm time not equal to current time
    } // calculateTimes()

    // Refresh the current time and the bedtimes, optionally preparing a refresh timer
    public void startCheckTime(boolean refresh) {

        if (debug) System.out.println("Checking time");

        // The current time must be refreshed first, because calculateTimes measures from it and
        // uses it as the first bedtime.
        updateCurrentTime();
        calculateTimes();

        if (refresh) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    startCheckTime(true);
                }
            }; // timerTask()

            // The timer it replaces is cancelled, so its thread ends.
            if (timer != null) timer.cancel();
            timer = new Timer();

        } // if refresh
    } // startCheckTime()

    // Get the current time value
    private void updateCurrentTime()
    {
        Calendar now = Calendar.getInstance();
        currentMinute = now.get(Calendar.MINUTE);
        currentHour = now.get(Calendar.HOUR_OF_DAY);

        if (debug) System.out.println("Current time is " + getTimeString(currentHour, currentMinute));
    } // updateCurrentTime()

    // TIME functions

    // Take hours and minutes, and return time as a string
    private String getTimeString(int hours, int minutes) {
        String retValue;
        String strMinute;

        // Minutes are always two digits. The hour is padded only in 24-hour format, so the output
        // is "07:05" or "7:05AM".
        if (minutes < 10) strMinute = "0" + Integer.toString(minutes);
        else strMinute = Integer.toString(minutes);

        String strHour;

        // 24 hour format
        if(DateFormat.is24HourFormat(getApplicationContext())) {
            if (hours < 10) strHour = "0" + Integer.toString(hours);
            else strHour = Integer.toString(hours);
            retValue = strHour + ":" + strMinute;
        } // if 24 hour format
        else // 12 hour format
        {
            String meridian = "AM";
            // In 12-hour format, 12 and 0 both display as 12. For example, 0 gives "12:..AM" and
            // 12 gives "12:..PM".
            if (hours >= 12) {
                hours -= 12;
                meridian = "PM";
            } // if noon +

            if (hours == 0)
                strHour = "12";
            else
                strHour = Integer.toString(hours);

            retValue = strHour + ":" + strMinute + meridian;
        } // if 12 hour format

        return retValue;
    } // getTimeString()

} // Main
