/*
 * Tests the two edit screens: booking (`UpdateData`) and vehicle (`UpdateTransporterData`).
 * `openFromRow` clicks the update button on the owner's first list row and builds the editor from
 * the started intent, so the editor loads the row's extras. The tests then edit fields, press
 * update and read both database paths. They check the written values, the toast, validation of
 * empty fields, the toolbar back arrow, the date and time pickers, and image upload from the
 * gallery or the camera. `MediaStoreProvider` is registered only for the camera test, where the
 * captured bitmap is saved.
 */
package com.dalbetec.travel.pessenger;

import static com.dalbetec.travel.pessenger.Fixtures.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalbetec.travel.pessenger.EmployeeActivities.AccesssPessengerData;
import com.dalbetec.travel.pessenger.EmployeeActivities.AccesssTransporterData;
import com.dalbetec.travel.pessenger.EmployeeActivities.UpdateData;
import com.dalbetec.travel.pessenger.EmployeeActivities.UpdateTransporterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() {
        start();
    }

    /** Opens the editor from the owner's row, as the program does, with the row's extras. */
    private <T extends Activity> T openFromRow(Class<? extends Activity> list, Class<T> editor) {
        Activity activity = Robolectric.setupActivity(list);
        // Every list row carries a `tv_update` button; index 0 is the single seeded record.
        rows(activity, R.id.rv_buy_ride).get(0).findViewById(R.id.tv_update).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Fails early if the row opens a different editor than the test expects.
        assertEquals(editor.getName(), started.getComponent().getClassName());
        // `setup()` runs create through resume so the editor fills its fields from the intent
        // before the test reads them.
        return Robolectric.buildActivity(editor, started).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads any `TextView`, which includes the `EditText` fields.
     */
    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void updateBookingWritesBothPathsAndReturnsToList() {
        Map<String, Object> booking = passenger("p1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        UpdateData editor = openFromRow(AccesssPessengerData.class, UpdateData.class);
        assertEquals("p1", field(editor, R.id.tv_update_id));
        // The editor splits the stored timer "05-03-2099 14:05:00" into this date and the
        // calculate time below.
        assertEquals("05-03-2099", field(editor, R.id.et_departure_date));
        assertEquals("14:05:00", field(editor, R.id.et_calculate_time));
        // The spinner is preset to the record's `vehicle_type`.
        assertEquals("Bus", ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItem());
        type(editor, R.id.et_update_from_destination, "Sialkot");
        type(editor, R.id.et_update_cell_no, "0345");
        editor.findViewById(R.id.btn_update).performClick();
        idle();

        // Both copies must hold identical results, so the same checks run against each path.
        for (String path : new String[]{"AllPessengers/p1", "Pessenger/" + ME + "/Ali/p1"}) {
            Map<?, ?> stored = read(path);
            assertEquals("Sialkot", stored.get("from_destination"));
            // `searchName` is recomputed in lower case from the new origin: "Sialkot" becomes
            // "sialkot".
            assertEquals("sialkot", stored.get("searchName"));
            assertEquals("0345", stored.get("cell_no"));
            assertEquals("Ali", stored.get("pessenger_name"));
            assertEquals("Bus", stored.get("vehicle_type"));
            assertEquals("05-03-2099 14:05:00", stored.get("timer"));
            // With no new image picked, the stored image URI stays as seeded.
            assertEquals(booking.get("imageUri"), stored.get("imageUri"));
        }
        assertEquals("Data Update Successfully", ShadowToast.getTextOfLatestToast());
        // After a successful update the editor restarts the owner's booking list.
        assertEquals(AccesssPessengerData.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Activity list = Robolectric.setupActivity(AccesssPessengerData.class);
        // A freshly built list shows the edited origin, proving the change reached the path the
        // list reads.
        assertEquals("Sialkot", text(rows(list, R.id.rv_buy_ride).get(0), R.id.tv_access_from_destination));
    }

    @Test
    public void updateVehicleKeepsTypeAndNameAndReturnsToVehicles() {
        transporter("t1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        UpdateTransporterData editor = openFromRow(AccesssTransporterData.class, UpdateTransporterData.class);
        assertEquals("Bus", ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("LEA-t1", field(editor, R.id.et_update_registration_no));
        type(editor, R.id.et_update_registration_no, "LEB-77");
        editor.findViewById(R.id.btn_update).performClick();
        idle();

        for (String path : new String[]{"AllTransporter/t1", "Transporter/" + ME + "/Ali/t1"}) {
            Map<?, ?> stored = read(path);
            assertEquals("LEB-77", stored.get("registration_no"));
            assertEquals("Ali", stored.get("transporter_name"));
            // The vehicle record keeps its `transporter_name` key and gains no `pessenger_name`
            // key.
            assertNull(stored.get("pessenger_name"));
            assertEquals("Bus", stored.get("vehicle_type"));
        }
        assertEquals("Vehicle Update Successfully", ShadowToast.getTextOfLatestToast());
        Activity list = Robolectric.setupActivity(AccesssTransporterData.class);
        // The vehicle list shows the transporter's name through the `tv_access_pessenger_name`
        // view id.
        assertEquals("Ali", text(rows(list, R.id.rv_buy_ride).get(0), R.id.tv_access_pessenger_name));
    }

    /** Fields are checked in order; the first empty one toasts and nothing is written. */
    @Test
    public void emptyRequiredFieldToastsAndWritesNothing() {
        transporter("t1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        UpdateTransporterData editor = openFromRow(AccesssTransporterData.class, UpdateTransporterData.class);
        type(editor, R.id.et_update_registration_no, "");
        // Both fields are emptied, but only the registration toast is expected, so the
        // registration number is checked before the show time.
        type(editor, R.id.et_show_time, "");
        editor.findViewById(R.id.btn_update).performClick();
        idle();
        assertEquals("Enter Registration No", ShadowToast.getTextOfLatestToast());
        // The stored value is unchanged, so validation stopped the write.
        assertEquals("LEA-t1", read("AllTransporter/t1").get("registration_no"));

        passenger("p1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        UpdateData booking = openFromRow(AccesssPessengerData.class, UpdateData.class);
        // The same check on the booking editor, with its destination field emptied instead.
        type(booking, R.id.et_update_to_desttination, "");
        booking.findViewById(R.id.btn_update).performClick();
        // The toast is asserted without draining the looper, so validation shows it synchronously
        // within the click.
        assertEquals("Enter To Destination", ShadowToast.getTextOfLatestToast());
        assertEquals("Karachi", read("AllPessengers/p1").get("to_destination"));
        // A failed validation leaves the user on the editor; no list is restarted.
        assertTrue(shadowOf(booking).getNextStartedActivity() == null);
    }

    @Test
    public void toolbarArrowsReturnToOwnLists() {
        transporter("t1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        passenger("p1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        // Each editor is opened from its own list, and its arrow must return to that same list.
        Activity vehicle = openFromRow(AccesssTransporterData.class, UpdateTransporterData.class);
        clickArrow(vehicle);
        assertEquals(AccesssTransporterData.class.getName(),
                shadowOf(vehicle).getNextStartedActivity().getComponent().getClassName());
        Activity booking = openFromRow(AccesssPessengerData.class, UpdateData.class);
        clickArrow(booking);
        assertEquals(AccesssPessengerData.class.getName(),
                shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickArrow(Activity activity) {
        // The toolbar's navigation arrow is an `ImageButton` child, so every `ImageButton` child
        // is clicked instead of looking it up by id.
        Toolbar toolbar = activity.findViewById(R.id.toolbar_ImageView);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void pickersFillDateShowTimeAndCalculateTime() {
        // These editors are built without a row intent; only the picker wiring is exercised, not
        // saving.
        Class<?>[] editors = {UpdateTransporterData.class, UpdateData.class};
        for (Class<?> editor : editors) {
            Activity activity = Robolectric.setupActivity(editor.asSubclass(Activity.class));
            activity.findViewById(R.id.et_departure_date).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
            // `DatePicker` months are zero-based, so 2 is March, shown below as day-month-year
            // "05-03-2099".
            date.updateDate(2099, 2, 5);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Picking a time fills both the shown time and the calculate time.
            activity.findViewById(R.id.et_show_time).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
            time.updateTime(14, 5);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("05-03-2099", field(activity, R.id.et_departure_date));
            // 14:05 becomes the 12-hour "02:05:ss PM". The seconds are not fixed by the picker, so
            // only their form is checked.
            assertTrue(field(activity, R.id.et_show_time), field(activity, R.id.et_show_time).matches("02:05:\\d\\d PM"));
            // The calculate time keeps the 24-hour hour and an unpadded minute, so 14:05 appears
            // as "14:5" followed by the seconds.
            assertTrue(field(activity, R.id.et_calculate_time).matches("14:5:\\d+"));
        }
    }

    @Test
    public void pickedImageIsUploadedWithProgressAndStored() throws Exception {
        transporter("t1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        UpdateTransporterData editor = openFromRow(AccesssTransporterData.class, UpdateTransporterData.class);
        editor.findViewById(R.id.btn_choose_update).performClick();
        // Choosing an image must start a `GET_CONTENT` picker for a result.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        // 200 KiB of zeros, so the upload size can be compared exactly at the end.
        Files.write(picked.toPath(), new byte[200 * 1024]);
        // Delivers the picked file's URI back to the editor as a successful pick.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editor.findViewById(R.id.btn_update).performClick();
        // Captured before draining the looper, while the upload's progress dialog is still the
        // latest dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        idle();

        // After the upload completes, the dialog's last message reports 100 percent.
        assertEquals("Uploaded 100%", shadowOf(progress).getMessage().toString());
        String url = (String) read("AllTransporter/t1").get("imageUri");
        // The same uploaded URL is written to both paths.
        assertEquals(url, read("Transporter/" + ME + "/Ali/t1").get("imageUri"));
        // The stored file is byte-for-byte the same size as the picked one.
        assertEquals(200 * 1024, Files.size(new File(Uri.parse(url).getPath()).toPath()));
    }

    @Test
    public void cameraAsksPermissionThenUploadsCapturedBitmap() throws Exception {
        transporter("t1", ME, "Ali", "Lahore", "05-03-2099 14:05:00");
        UpdateTransporterData editor = openFromRow(AccesssTransporterData.class, UpdateTransporterData.class);
        editor.findViewById(R.id.btn_capture_image_update).performClick();
        // Without the camera permission, the first click only requests it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(editor).getNextStartedActivityForResult().intent.getAction());

        // With the permission granted, the second click opens the camera instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.btn_capture_image_update).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Registered under the media store authority before the result arrives, so saving the
        // captured bitmap goes to `MediaStoreProvider`.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera result carries the bitmap in the "data" extra.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        editor.findViewById(R.id.btn_update).performClick();
        idle();

        // The first insert into the provider gets id 1, so the saved bitmap is in `media-1`.
        File media = new File(editor.getCacheDir(), "media-1");
        assertTrue(media.length() > 0);
        String url = (String) read("AllTransporter/t1").get("imageUri");
        // The uploaded file must match the saved media file byte for byte.
        assertArrayEquals(Files.readAllBytes(media.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
    }
}
