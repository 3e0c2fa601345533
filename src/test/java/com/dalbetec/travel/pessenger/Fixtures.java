package com.dalbetec.travel.pessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared setup: the host's Picasso provider, a signed-in user and records seeded at both paths. */
public final class Fixtures {
    public static final String ME = "uid-ali", OTHER = "uid-bilal";

    /** Robolectric creates no manifest providers, so Picasso's is set up here; ME signs in. */
    public static void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.getInstance().signIn(ME, "Ali");
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** A passenger booking at AllPessengers/id and Pessenger/owner/name/id, with a stored image. */
    public static Map<String, Object> passenger(String id, String owner, String name, String from, String timer) {
        return save("AllPessengers", "Pessenger", "pessenger_name", id, owner, name, from, timer);
    }

    /** A vehicle at AllTransporter/id and Transporter/owner/name/id, with a stored image. */
    public static Map<String, Object> transporter(String id, String owner, String name, String from, String timer) {
        return save("AllTransporter", "Transporter", "transporter_name", id, owner, name, from, timer);
    }

    private static Map<String, Object> save(String all, String mine, String nameKey, String id, String owner,
                                            String name, String from, String timer) {
        Map<String, Object> record = new HashMap<>();
        record.put("id", id);
        record.put("parentid", owner);
        record.put(nameKey, name);
        record.put("cell_no", "0300" + id);
        record.put("registration_no", "LEA-" + id);
        record.put("from_destination", from);
        record.put("to_destination", "Karachi");
        record.put("departure_date", timer.split(" ")[0]);
        record.put("show_time", "09:00:00 AM");
        record.put("calculate_time", timer.split(" ")[1]);
        record.put("timer", timer);
        record.put("vehicle_type", "Bus");
        record.put("searchName", from.toLowerCase());
        record.put("imageUri", Uri.fromFile(storedFile(id, "image of " + id)).toString());
        db(all).child(id).setValue(record);
        db(mine).child(owner).child(name).child(id).setValue(record);
        return record;
    }

    /** A file in the storage stand-in's folder, as an earlier upload leaves it. */
    public static File storedFile(String name, String content) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage/" + name);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), content);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The value stored at path, read through a listener as the screens read it; null when absent. */
    public static Map<?, ?> read(String path) {
        Map<?, ?>[] value = new Map<?, ?>[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Map.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a RecyclerView shows once laid out on a tall screen. */
    public static List<View> rows(Activity activity, int recyclerId) {
        idle();
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
