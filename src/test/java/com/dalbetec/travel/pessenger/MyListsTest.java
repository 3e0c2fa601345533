/*
 * Checks the signed-in user's own booking and vehicle lists. It seeds records for both `ME` and
 * `OTHER` through `Fixtures`, builds the list activity and lays out its `RecyclerView` to count
 * and read the rows. The delete tests click a row's delete button, answer the latest
 * `AlertDialog`, and then read both database paths and the stored image file. This shows that a
 * confirmed delete removes both copies and the image, while a cancelled one changes nothing.
 */
package com.dalbetec.travel.pessenger;

import static com.dalbetec.travel.pessenger.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalbetec.travel.pessenger.EmployeeActivities.AccesssPessengerData;
import com.dalbetec.travel.pessenger.EmployeeActivities.AccesssTransporterData;
import com.dalbetec.travel.pessenger.EmployeeActivities.ViewImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    /**
     * The date part becomes `departure_date` and the time part `calculate_time` in each seeded
     * record.
     */
    private static final String TIMER = "05-03-2099 14:05:00";

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void myBookingsListsOnlyMine() {
        passenger("p1", ME, "Ali", "Lahore", TIMER);
        passenger("p2", ME, "Ali Khan", "Multan", TIMER);
        // Belongs to `OTHER`, so of the three bookings only two rows should appear.
        passenger("p3", OTHER, "Bilal", "Quetta", TIMER);
        AccesssPessengerData activity = Robolectric.setupActivity(AccesssPessengerData.class);
        List<View> rows = rows(activity, R.id.rv_buy_ride);
        assertEquals(2, rows.size());
        // Rows keep seeding order: p1 first, then p2.
        assertEquals("Ali", text(rows.get(0), R.id.tv_access_pessenger_name));
        assertEquals("Multan", text(rows.get(1), R.id.tv_access_from_destination));
        // Built from the label, the `departure_date` "05-03-2099", a space and the seeded
        // `show_time` "09:00:00 AM".
        assertEquals("Departure Date:05-03-2099 09:00:00 AM", text(rows.get(0), R.id.tv_access_departure_date));
        assertEquals("Vehicle Type:Bus", text(rows.get(0), R.id.tv_access_type));
    }

    @Test
    public void myVehiclesListOnlyMineAndOpenTheirImage() {
        Map<String, Object> mine = transporter("t1", ME, "Ali", "Lahore", TIMER);
        transporter("t2", OTHER, "Bilal", "Quetta", TIMER);
        AccesssTransporterData activity = Robolectric.setupActivity(AccesssTransporterData.class);
        List<View> rows = rows(activity, R.id.rv_buy_ride);
        assertEquals(1, rows.size());
        // `Fixtures` stores the registration number as "LEA-" plus the id.
        assertEquals("LEA-t1", text(rows.get(0), R.id.tv_access_registration_no));
        rows.get(0).findViewById(R.id.imag_access_object_image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), started.getComponent().getClassName());
        // The image screen receives exactly the stored URI string as its `imageUri` extra.
        assertEquals(mine.get("imageUri"), started.getStringExtra("imageUri"));
    }

    @Test
    public void noUserRecordsShowEmptyState() {
        passenger("p3", OTHER, "Bilal", "Quetta", TIMER);
        AccesssPessengerData activity = Robolectric.setupActivity(AccesssPessengerData.class);
        // No `rows()` call runs here, so the looper is drained directly to let the database
        // listener finish.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_No_Objects).getVisibility());
    }

    @Test
    public void deleteBookingAsksThenRemovesBothCopiesAndImage() {
        Map<String, Object> booking = passenger("p1", ME, "Ali", "Lahore", TIMER);
        // A second booking under the same name proves that deleting p1 leaves its sibling at
        // `Pessenger/ME/Ali/p2`.
        passenger("p2", ME, "Ali", "Multan", TIMER);
        // Seeded image URIs are `file:` URIs, so their path is the stored file itself.
        File image = new File(Uri.parse((String) booking.get("imageUri")).getPath());
        AccesssPessengerData activity = Robolectric.setupActivity(AccesssPessengerData.class);

        // Declining must leave both copies, the image and the activity untouched.
        answerDelete(activity, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(read("AllPessengers/p1"));
        assertNotNull(read("Pessenger/" + ME + "/Ali/p1"));
        assertTrue(image.exists());
        assertFalse(activity.isFinishing());

        // Confirming deletes the record at `AllPessengers` and under the owner's path, removes the
        // image, toasts, and restarts the list in place of this one.
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertNull(read("AllPessengers/p1"));
        assertNull(read("Pessenger/" + ME + "/Ali/p1"));
        assertNotNull(read("Pessenger/" + ME + "/Ali/p2"));
        assertFalse(image.exists());
        assertEquals("Data Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(AccesssPessengerData.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A freshly built list shows only p2.
        assertEquals(1, rows(Robolectric.setupActivity(AccesssPessengerData.class), R.id.rv_buy_ride).size());
    }

    @Test
    public void deleteVehicleRemovesBothCopiesAndImage() {
        Map<String, Object> vehicle = transporter("t1", ME, "Ali", "Lahore", TIMER);
        AccesssTransporterData activity = Robolectric.setupActivity(AccesssTransporterData.class);
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertNull(read("AllTransporter/t1"));
        // With t1 as the user's only vehicle, removing it leaves nothing under the user's node, so
        // the whole `Transporter/ME` read is null.
        assertNull(read("Transporter/" + ME));
        assertFalse(new File(Uri.parse((String) vehicle.get("imageUri")).getPath()).exists());
        assertEquals("Vehicle Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }

    private void answerDelete(Activity activity, int button) {
        // Always acts on the first row; the dialog it opens is fetched as the latest one.
        rows(activity, R.id.rv_buy_ride).get(0).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Drains the looper so the database removals, file deletion and toast run before the
        // caller asserts.
        idle();
    }
}
