/*
 * Checks the list screens end to end under Robolectric. The tests cover which screens the launcher
 * exposes and what each one shows, the search on the two shared lists, the countdown text on
 * cards, card recycling, and the image screen. Each test adds records through the statically
 * imported passenger and transporter helpers, either before a screen is set up or while it is
 * already running. It then reads the rows back and compares their texts. setUp calls start()
 * before every test.
 */
package com.dalbetec.travel.pessenger;

import static com.dalbetec.travel.pessenger.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.travel.pessenger.EmployeeActivities.AccessAllPessengerData;
import com.dalbetec.travel.pessenger.EmployeeActivities.AccessAllTransporterData;
import com.dalbetec.travel.pessenger.EmployeeActivities.ViewImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AllListsTest {
    /**
     * Both use the dd-MM-yyyy HH:mm:ss form of timer. AHEAD lies far enough ahead that its
     * countdown cannot end during a run, while PAST is already over and yields Ride Complete.
     */
    private static final String AHEAD = "01-01-2099 10:00:00", PAST = "01-01-2000 10:00:00";

    @Before
    public void setUp() {
        start();
    }

    /** The manifest's launcher entries are the four list screens; each shows its label and its record. */
    @Test
    public void launcherStartsEveryListScreen() throws Exception {
        passenger("p1", ME, "Ali", "Lahore", AHEAD);
        transporter("t1", ME, "Bilal", "Multan", AHEAD);
        // Restricting the launcher query to this package means the loop starts exactly the
        // activities this app lists with MAIN and LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Map<String, String> shown = new HashMap<>();
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            Activity activity = Robolectric.setupActivity(
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class));
            // One row on every screen means each screen sees exactly one of the two records,
            // whichever kind it lists.
            List<View> rows = rows(activity, R.id.rv_buy_ride);
            assertEquals(1, rows.size());
            assertEquals(View.GONE, activity.findViewById(R.id.tv_No_Objects).getVisibility());
            shown.put(activity.getClass().getSimpleName(), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()
                    + ": " + text(rows.get(0), R.id.tv_access_from_destination));
            if (activity instanceof AccessAllTransporterData) {
                assertEquals("LEA-t1", text(rows.get(0), R.id.tv_access_registration));
            }
        }
        // Map equality makes this an exact check: an extra or a missing launcher entry changes the
        // key set and fails the test. Each value joins the toolbar title to the first row's from
        // destination.
        assertEquals(Map.of("AccessAllTransporterData", "Pessenger: Multan",
                "AccessAllPessengerData", "All Passengers: Lahore",
                "AccesssPessengerData", "My Bookings: Lahore",
                "AccesssTransporterData", "My Vehicles: Multan"), shown);
    }

    @Test
    public void passengerListShowsEveryBooking() {
        passenger("p1", OTHER, "Bilal", "Lahore", AHEAD);
        passenger("p2", ME, "Ali", "Multan", AHEAD);
        AccessAllPessengerData activity = Robolectric.setupActivity(AccessAllPessengerData.class);
        List<View> rows = rows(activity, R.id.rv_buy_ride);
        assertEquals(2, rows.size());
        // p2 is the second row, so the list keeps p1 before p2. The cell, to destination and type
        // checked below are not arguments of the call, so they are the helper's own values for p2.
        View row = rows.get(1);
        assertEquals("Ali", text(row, R.id.tv_access_pessenger_name));
        assertEquals("0300p2", text(row, R.id.tv_access_cell_no));
        assertEquals("Karachi", text(row, R.id.tv_access_to_destination));
        assertEquals("Vehicle Type: Bus", text(row, R.id.tv_access_type));
    }

    @Test
    public void emptyNodeShowsEmptyStateAndHidesSpinner() {
        AccessAllPessengerData activity = Robolectric.setupActivity(AccessAllPessengerData.class);
        // Both checks run after idle(), once the read on the empty node has answered.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_No_Objects).getVisibility());
    }

    /** The screen opens on an empty node; bookings posted later are still found by the search. */
    @Test
    public void searchNarrowsPassengersByPrefix() {
        AccessAllPessengerData activity = Robolectric.setupActivity(AccessAllPessengerData.class);
        passenger("p1", OTHER, "Bilal", "Lahore", AHEAD);
        passenger("p2", OTHER, "Umar", "Multan", AHEAD);
        passenger("p3", OTHER, "Zain", "Larkana", AHEAD);
        // "LA" finds Lahore and Larkana but not Multan, so case is ignored; "q" matches nothing
        // and leaves zero rows.
        assertEquals(List.of("Lahore", "Larkana"), search(activity, "LA"));
        assertEquals(List.of(), search(activity, "q"));
    }

    /** As above for vehicles; once the screen is destroyed its search no longer rebuilds the list. */
    @Test
    public void searchNarrowsTransporters() {
        ActivityController<AccessAllTransporterData> screen = Robolectric.buildActivity(AccessAllTransporterData.class).setup();
        AccessAllTransporterData activity = screen.get();
        transporter("t1", OTHER, "Bilal", "Lahore", AHEAD);
        transporter("t2", OTHER, "Umar", "Multan", AHEAD);
        // Lower-case "mu" still finds Multan, and it does not find Lahore.
        assertEquals(List.of("Multan"), search(activity, "mu"));
        RecyclerView list = activity.findViewById(R.id.rv_buy_ride);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // After destroy, adding t3 must not swap the adapter. assertSame compares identity, so a
        // listener still attached that installed a new adapter would fail it.
        screen.pause().stop().destroy();
        transporter("t3", OTHER, "Zain", "Mardan", AHEAD);
        idle();
        assertSame(shown, list.getAdapter());
    }

    private List<String> search(Activity activity, String typed) {
        // Pending work is run before typing; the rows are then read right after setText, with no
        // further idling.
        idle();
        ((EditText) activity.findViewById(R.id.et_search_name)).setText(typed);
        List<String> shown = new ArrayList<>();
        for (View row : rows(activity, R.id.rv_buy_ride)) {
            shown.add(text(row, R.id.tv_access_from_destination));
        }
        return shown;
    }

    /** A 12:30 departure counts down to half past noon (24-hour timer), a past one shows Ride Complete. */
    @Test
    public void countdownShowsTimeLeftOrRideComplete() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        // This is two days ahead at 12:30:00. A 24-hour reading of 12 gives half past noon, while
        // a 12-hour hh reading would give 00:30, twelve hours earlier, so the Hours figure tells
        // the two apart.
        String noon = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()) + " 12:30:00";
        passenger("p1", OTHER, "Bilal", "Lahore", noon);
        passenger("p2", OTHER, "Umar", "Multan", PAST);
        AccessAllPessengerData activity = Robolectric.setupActivity(AccessAllPessengerData.class);
        List<View> rows = rows(activity, R.id.rv_buy_ride);
        // One second on the main looper gives the card's countdown time to rewrite its labels
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // left is worked out after that second, in milliseconds. Run at 09:00, it is about 2 days
        // and 3.5 hours, so days reads 02 and hours reads 03. Minutes and seconds move too fast to
        // compare, so only the Sec suffix is checked.
        long left = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(noon).getTime() - System.currentTimeMillis();
        assertEquals(String.format("%02d Days: ", left / 86400000), text(rows.get(0), R.id.days));
        assertEquals(String.format("%02d Hours: ", left % 86400000 / 3600000), text(rows.get(0), R.id.hours));
        assertTrue(text(rows.get(0), R.id.seconds).endsWith(" Sec"));
        // The completed label is split across two views: hours shows "Ride" and minutes shows
        // "Complete".
        assertEquals("Ride Complete", text(rows.get(1), R.id.hours) + " " + text(rows.get(1), R.id.minutes));
    }

    /** Scrolled one row at a time, row 0's card comes back for row 2 and shows only row 2; finishing stops the ticks. */
    @Test
    public void recycledCardCountsDownItsOwnRowUntilFinish() {
        // Record 0 of each kind is past, and records 1 and 2 are ahead. A card rebound from row 0
        // to row 2 must therefore switch from Ride Complete to a countdown.
        for (int i = 0; i < 3; i++) {
            passenger("p" + i, OTHER, "Bilal", "Lahore", i == 0 ? PAST : AHEAD);
            transporter("t" + i, OTHER, "Bilal", "Lahore", i == 0 ? PAST : AHEAD);
        }
        for (Class<? extends Activity> screen : List.of(AccessAllPessengerData.class, AccessAllTransporterData.class)) {
            // Not made visible, so only the 1-pixel layouts below place the rows.
            Activity activity = Robolectric.buildActivity(screen).create().start().resume().get();
            RecyclerView list = activity.findViewById(R.id.rv_buy_ride);
            // A cache size of zero sends a card that scrolls off straight to the recycled pool,
            // where row 2 can reuse it.
            list.setItemViewCacheSize(0);
            idle();
            for (int position = 0; position < 3; position++) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
                // A list one pixel tall holds one row per layout, so stepping from 0 to 2 pushes
                // row 0's card out and lets row 2 take it. The 300 ms after each step lets the
                // countdown run.
                list.layout(0, 0, 1080, 1);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            // Child 0 is now row 2's card. An Hours label rather than Ride Complete shows that it
            // counts down row 2 and not row 0.
            assertTrue(text(list.getChildAt(0), R.id.hours).endsWith(" Hours: "));
            // The image click starts ViewImage and finishes the list, as cardImageOpensViewImage
            // checks. Two seconds later nothing may remain scheduled, so no countdown keeps
            // ticking.
            list.getChildAt(0).findViewById(R.id.imag_access_object_image).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void cardImageOpensViewImage() {
        Map<String, Object> vehicle = transporter("t1", OTHER, "Bilal", "Lahore", AHEAD);
        AccessAllTransporterData activity = Robolectric.setupActivity(AccessAllTransporterData.class);
        rows(activity, R.id.rv_buy_ride).get(0).findViewById(R.id.imag_access_object_image).performClick();
        // getNextStartedActivity returns the intent the click started; its imageUri extra must
        // equal the value the helper stored for t1.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), started.getComponent().getClassName());
        assertEquals(vehicle.get("imageUri"), started.getStringExtra("imageUri"));
        // The list finishes itself when it opens the image. ViewImage set up from that intent
        // shows the title "Pessenger" and keeps the same imageUri.
        assertTrue(activity.isFinishing());
        ViewImage image = Robolectric.buildActivity(ViewImage.class, started).setup().get();
        assertEquals("Pessenger", ((Toolbar) image.findViewById(R.id.toolbar_ImageView)).getTitle());
        assertEquals(vehicle.get("imageUri"), image.getIntent().getStringExtra("imageUri"));
    }
}
