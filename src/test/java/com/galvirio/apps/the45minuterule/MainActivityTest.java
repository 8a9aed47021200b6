/*
 * Drives MainActivity under Robolectric and checks the bedtime table, its header, the time button,
 * the options menu and the Tips screen. Each test first calls start, which sets the 12/24-hour
 * preference and replaces the default time zone so that the wall clock reads a chosen time;
 * restoreZone puts the saved zone back after every test. chooseTime goes through the real
 * TimePickerDialog, and cells flattens the table into one list of texts, three per row, with the
 * blank cells of a short last row kept as empty strings.
 */
package com.galvirio.apps.the45minuterule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HEADER = "Go to bed at one of these times. Refreshed at ";
    private static final String TOO_CLOSE = "The alarm is too close for a whole 45-minute cycle";
    /**
     * JUnit makes a new instance for each test, so this holds the zone as it was before that test
     * changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // Calendar.getInstance() is not shadowed: a zone whose offset makes the local time hh:mm:00.
    private MainActivity start(int hour, int minute, boolean clock24) {
        // Written before the activity is built, so its first formatting already sees the chosen
        // clock form.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, clock24 ? "24" : "12");
        // Milliseconds since UTC midnight; e.g. for 22:30 (81,000,000 ms) with msOfDay at
        // 50,000,000, the offset is 31,000,000 and local time reads 22:30:00. The offset may be
        // negative, and it always fits in an int because both terms are under one day.
        long msOfDay = System.currentTimeMillis() % (24 * 3600000L);
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - msOfDay), "now"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void chooseTime(MainActivity activity, int hour, int minute) {
        activity.findViewById(R.id.btnTime).performClick();
        // The cast assumes the button's click opened a TimePickerDialog as the latest dialog.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // The positive button hands the picked time to the activity; idling the main looper then
        // runs any posted work before the test reads the table.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> cells(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        TableLayout table = activity.findViewById(R.id.layClocks);
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            // Every row must hold exactly three cells, or the test fails here.
            assertEquals(3, row.getChildCount());
            for (int c = 0; c < 3; c++) texts.add(((TextView) row.getChildAt(c)).getText().toString());
        }
        return texts;
    }

    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvDigitalClocksHeader)).getText().toString();
    }

    // A click on an item of the action bar's own menu.
    private static MenuItem clickMenu(MainActivity activity, int id) {
        // Idling first lets the toolbar's options menu be built before items are looked up.
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched before the action so a test can read its checked state afterwards.
        MenuItem item = bar.getMenu().findItem(id);
        bar.getMenu().performIdentifierAction(id, 0);
        return item;
    }

    @Test
    public void startsWithMiddleOptionAndNoBedtimes() {
        MainActivity activity = start(9, 0, true);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb2)).isChecked());
        assertTrue(cells(activity).isEmpty());
        assertEquals("", header(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // A minute later, an option tapped with no alarm chosen still lists nothing.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 60000, "later"));
        activity.findViewById(R.id.rb1).performClick();
        assertTrue(cells(activity).isEmpty());
        assertEquals("", header(activity));
    }

    @Test
    public void chosenTimeListsWholeCyclesAcrossMidnightThreeToARow() {
        MainActivity activity = start(22, 30, true);
        chooseTime(activity, 6, 15);
        assertEquals("06:15", ((TextView) activity.findViewById(R.id.btnTime)).getText().toString());
        assertEquals(HEADER + "22:30", header(activity));
        // The expected values imply that the middle option keeps 15 minutes before the alarm:
        // 06:15 less 15 is 06:00, 450 minutes or ten 45-minute cycles after 22:30, giving ten
        // bedtimes from 22:30 to 05:15 in four rows, the last with two blanks.
        assertEquals(List.of("22:30", "23:15", "00:00", "00:45", "01:30", "02:15", "03:00", "03:45",
                "04:30", "05:15", "", ""), cells(activity));
    }

    @Test
    public void eachOptionTakesItsOwnMinutesOff() {
        MainActivity activity = start(22, 30, true);
        chooseTime(activity, 6, 15);
        // rb3 leaves 05:45, 435 minutes after 22:30, room for nine whole cycles from 23:00 to
        // 05:00, three full rows; rb1 leaves 06:10, 460 minutes, so ten cycles start at 22:40.
        activity.findViewById(R.id.rb3).performClick();
        List<String> notTired = cells(activity);
        assertEquals(9, notTired.size());
        assertEquals(List.of("23:00", "05:00"), List.of(notTired.get(0), notTired.get(8)));
        activity.findViewById(R.id.rb1).performClick();
        List<String> veryTired = cells(activity);
        assertEquals(List.of("22:40", "05:25", ""), List.of(veryTired.get(0), veryTired.get(9), veryTired.get(10)));
    }

    @Test
    public void alarmEarlierInTheSameHourIsTomorrow() {
        MainActivity activity = start(22, 30, true);
        chooseTime(activity, 22, 15);
        List<String> times = cells(activity);
        // 22:15 is earlier than 22:30, so the alarm falls the next day: 22:00 next day is 1,410
        // minutes away, 31 whole cycles, so 31 bedtimes from 22:45 to 21:15 fill eleven rows,
        // leaving two blanks.
        assertEquals(33, times.size());
        assertEquals(List.of("22:45", "21:15", ""), List.of(times.get(0), times.get(30), times.get(31)));
    }

    @Test
    public void lessThanOneCycleShowsTooCloseAndClearsTheList() {
        MainActivity activity = start(10, 0, true);
        // 13:00 fills the list first, so the checks below show that a too-close alarm clears a
        // list that was shown.
        chooseTime(activity, 13, 0);
        assertFalse(cells(activity).isEmpty());
        // 10:50 less 15 minutes leaves only 35 minutes, under one 45-minute cycle.
        chooseTime(activity, 10, 50);
        assertEquals(TOO_CLOSE, header(activity));
        assertTrue(cells(activity).isEmpty());
        chooseTime(activity, 13, 0);
        // Choosing 13:00 again refills the list, so 10:10 is tested against a filled table too.
        chooseTime(activity, 10, 10);
        assertEquals(TOO_CLOSE, header(activity));
        assertTrue(cells(activity).isEmpty());
    }

    @Test
    public void alarmAtTheCurrentTimeListsNothing() {
        MainActivity activity = start(10, 0, true);
        chooseTime(activity, 10, 0);
        assertTrue(cells(activity).isEmpty());
        assertEquals("", header(activity));
    }

    @Test
    public void twelveHourFormShowsMidnightAndNoonAsTwelve() {
        // 13:35 less 15 is 13:20, 795 minutes after 00:05, so 17 cycles fit and the first bedtime
        // is 00:35; cell 16 is sixteen cycles, 720 minutes, later at 12:35.
        MainActivity activity = start(0, 5, false);
        chooseTime(activity, 13, 35);
        assertEquals("1:35PM", ((TextView) activity.findViewById(R.id.btnTime)).getText().toString());
        assertEquals(HEADER + "12:05AM", header(activity));
        List<String> times = cells(activity);
        assertEquals(List.of("12:35AM", "12:35PM"), List.of(times.get(0), times.get(16)));
    }

    @Test
    public void tipsListsEveryTipInAlternatingColours() {
        MainActivity activity = start(9, 0, true);
        clickMenu(activity, R.id.action_tips);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tips.class.getName(), intent.getComponent().getClassName());
        Tips tips = Robolectric.buildActivity(Tips.class, intent).setup().get();
        LinearLayout list = tips.findViewById(R.id.layTipsArray);
        String[] expected = tips.getResources().getStringArray(R.array.tips_tips_array);
        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            TextView tip = (TextView) list.getChildAt(i);
            shown[i] = tip.getText().toString();
            // Even-indexed tips are expected in colorAccent, odd ones in colorPrimaryDark.
            int colour = i % 2 == 0 ? R.color.colorAccent : R.color.colorPrimaryDark;
            assertEquals(tips.getResources().getColor(colour), tip.getCurrentTextColor());
        }
        assertArrayEquals(expected, shown);
    }

    @Test
    public void adsItemFlipsThePreferenceAndRestarts() {
        MainActivity activity = start(9, 0, true);
        MenuItem item = clickMenu(activity, R.id.action_enable_ads);
        assertTrue(item.isChecked());
        // Turning ads on finishes this activity and starts a new MainActivity; the test builds
        // that from the captured intent to check the ad view is then shown.
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        // The default false means a true result can only come from a stored value.
        assertTrue(activity.getSharedPreferences("settings", 0).getBoolean("adsEnabled", false));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity withAds = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, withAds.findViewById(R.id.adView).getVisibility());
        item = clickMenu(withAds, R.id.action_enable_ads);
        assertFalse(item.isChecked());
        assertEquals("Disabled ads", ShadowToast.getTextOfLatestToast());
        // The default true means a false result can only come from the stored value.
        assertFalse(withAds.getSharedPreferences("settings", 0).getBoolean("adsEnabled", true));
    }

    @Test
    public void settingsAboutAndHelpAnswerWithAToast() {
        MainActivity activity = start(9, 0, true);
        for (int id : new int[] {R.id.action_settings, R.id.action_about, R.id.action_help}) {
            // Cleared each pass so the assertion reads this item's toast and not the previous
            // one's.
            ShadowToast.reset();
            clickMenu(activity, id);
            assertEquals("I can't do that, Jim", ShadowToast.getTextOfLatestToast());
        }
        // None of these three items finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitClosesTheScreen() {
        MainActivity activity = start(9, 0, true);
        clickMenu(activity, R.id.action_exit);
        assertTrue(activity.isFinishing());
    }
}
