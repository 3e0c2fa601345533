/*
 * Edits one passenger booking. onCreate copies the intent extras into the form, and tapping the
 * date and time fields opens pickers. When Update is tapped, the form is checked for empty fields
 * before updatingObjects writes the record and returns to the bookings list. Text values travel
 * from the extras into the views, then back out into a second set of String fields when Update is
 * tapped. The vehicle type is the exception: the spinner callback keeps it in vehicle_type, and
 * that field is what gets written. The time picker fills two fields at once: a 12-hour display and
 * the raw 24-hour value that forms timer.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dalbetec.travel.pessenger.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits one passenger booking passed in through intent extras and writes the same field map to
 * Pessenger/<uid>/<pessenger_name>/<id> and AllPessengers/<id>. The image is shown, not changed.
 */
@SuppressLint("SetTextI18n")
public class UpdateData extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    ImageView employeeImageUpdate;
    TextView etPessenger_name, etUpdateID;
    EditText etCell_no, etFromDestination, etToDestination, ettDepartureDate, etShowTime, etCalculateTime;
    Button btnUpdate;
    FirebaseUser user;
    private Spinner spinner;
    private static String[] paths = {};
    DatabaseReference ideaDatabase;
    /**
     * These are the values read back from the form when Update is tapped. updatingObjects reads
     * them, so it only works after that click handler has filled them.
     */
    String to_dest, from_dest, cell_number, pessenger, show_date, showtime, calculatetime, timer;
    /**
     * These are the values from the intent extras; after the form is filled, only id and
     * vehicle_type of these are read again.
     */
    String id, parentId, pessenger_name, cell_no, from_destination, to_destination, departure_date, show_time, calculate_time, vehicle_type;
    String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_data);
        //initialization
        etUpdateID = findViewById(R.id.tv_update_id);
        etPessenger_name = findViewById(R.id.et_update_pessenger_name);
        etCell_no = findViewById(R.id.et_update_cell_no);
        etFromDestination = findViewById(R.id.et_update_from_destination);
        etToDestination = findViewById(R.id.et_update_to_desttination);
        ettDepartureDate = findViewById(R.id.et_departure_date);
        etShowTime = findViewById(R.id.et_show_time);
        etCalculateTime = findViewById(R.id.et_calculate_time);
        employeeImageUpdate = findViewById(R.id.update_object_image);
        // paths must hold the four types before the adapter below is built from it and before
        // indexOf looks up the bundle's type.
        paths = new String[]{"Car", "Bike", "Bus", "APV"};
        spinner = findViewById(R.id.spinner);
        //Spinner adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paths);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is registered before setSelection, and the spinner reports its settled
        // selection to onItemSelected. vehicle_type therefore ends up holding the spinner's item
        // rather than only the bundle's string.
        spinner.setOnItemSelectedListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar_ImageView);
        toolbar.setTitle("Update Pessenger Data");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnUpdate = findViewById(R.id.btn_update);
        user = FirebaseAuth.getInstance().getCurrentUser();
        ideaDatabase = FirebaseDatabase.getInstance().getReference();
        //Get line Data
        final Bundle bundle = getIntent().getExtras();
        // Without extras the form starts empty and id stays null.
        if (bundle != null) {
            id = bundle.getString("id");
            parentId = bundle.getString("parentId");
            pessenger_name = bundle.getString("name");
            cell_no = bundle.getString("cell");
            from_destination = bundle.getString("from");
            to_destination = bundle.getString("to");
            departure_date = bundle.getString("date");
            show_time = bundle.getString("show_time");
            calculate_time = bundle.getString("calculate_time");
            vehicle_type = bundle.getString("type");
            imageUri = bundle.getString("imageUri");
            //Setting Data
            etUpdateID.setText(id);
            etPessenger_name.setText(pessenger_name);
            etCell_no.setText(cell_no);
            etFromDestination.setText(from_destination);
            etToDestination.setText(to_destination);
            ettDepartureDate.setText(departure_date);
            etShowTime.setText(show_time);
            etCalculateTime.setText(calculate_time);
            // indexOf gives the type's position in paths, so "Bus" selects position 2; a type that
            // is not one of the four gives -1.
            spinner.setSelection(Arrays.asList(paths).indexOf(vehicle_type));
            // fit() makes Picasso wait until the ImageView has a size and then scale the image to
            // it; the placeholder shows until the load ends.
            Picasso.get()
                    .load(imageUri)
                    .placeholder(R.drawable.dummy_image)
                    .centerCrop().fit().into(employeeImageUpdate);
        }
        //Time picker Fragment
        etShowTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimeFragment();
            }
        });
        ettDepartureDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date each time, not on the date already in the
                // field. The callback captures mcurrentDate and overwrites it with the picked
                // date.
                Calendar mcurrentDate = Calendar.getInstance();
                DatePickerDialog datePicker = new DatePickerDialog(UpdateData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months start at 0, like Calendar's, so picking day 3 of the
                        // first month formats as "03-01-" followed by the year.
                        mcurrentDate.set(selectedYear, selectedMonth, selectedDay);
                        ettDepartureDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(mcurrentDate.getTime()));
                    }
                }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
                datePicker.setTitle("Select Date");
                datePicker.show();
            }
        });
        //Update Button Click
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cell_number = etCell_no.getText().toString();
                to_dest = etToDestination.getText().toString();
                pessenger = etPessenger_name.getText().toString();
                from_dest = etFromDestination.getText().toString();
                show_date = ettDepartureDate.getText().toString();
                showtime = etShowTime.getText().toString();
                calculatetime = etCalculateTime.getText().toString();
                // Adding a char to a String appends it, so a picked date and a raw time of 14:5:7
                // give the date, a space and "14:5:7"; that is the form stored as timer.
                timer = show_date + ' ' + calculatetime;

                // Fields are checked in this order and only the first empty one gets a toast. The
                // raw time is not checked here, since the time picker sets it together with the
                // shown time.
                if (TextUtils.isEmpty(pessenger)) {
                    Toast.makeText(UpdateData.this, "Enter Pessenger Name", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(to_dest)) {
                    Toast.makeText(UpdateData.this, "Enter To Destination", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(from_dest)) {
                    Toast.makeText(UpdateData.this, "Enter From Destination", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cell_number)) {
                    Toast.makeText(UpdateData.this, "Enter Cell No", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(show_date)) {
                    Toast.makeText(UpdateData.this, "Enter Departure Date", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(showtime)) {
                    Toast.makeText(UpdateData.this, "Enter Time", Toast.LENGTH_SHORT).show();
                } else {
                    updatingObjects();
                }
            }
        });
    }

    //Open Time Fragment
    void openTimeFragment() {
        Calendar mcurrentTime = Calendar.getInstance();
        // The picker has no seconds, so the seconds of the moment the dialog opened are used.
        int second = mcurrentTime.get(Calendar.SECOND);
        // The final true opens the picker in 24-hour mode, so selectedHour runs from 0 to 23.
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                // Hour and minute are not zero-padded, so 14:05 picked at second 7 gives "14:5:7".
                // Parsing ignores the pattern's width for numbers, so HH:mm:ss still reads it, and
                // the display pattern turns it into "02:05:07 PM" in an English locale.
                String currentDateTimeString = selectedHour + ":" + selectedMinute + ":" + second;
                Date date = null;
                try {
                    date = new SimpleDateFormat("HH:mm:ss").parse(currentDateTimeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                etShowTime.setText(new SimpleDateFormat("hh:mm:ss aa").format(date));
                // This field keeps the raw 24-hour form that feeds the "timer" value.
                etCalculateTime.setText(currentDateTimeString);
            }
        }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    //=====================================Function to Updating Data in Firebase Database====================
    public void updatingObjects() {
        // updateChildren sets only the keys in this map, so imageUri and parentid already stored
        // under the record stay as they were.
        Map<String, Object> updatedObjectData = new HashMap<>();
        updatedObjectData.put("id", id);
        updatedObjectData.put("pessenger_name", pessenger);
        updatedObjectData.put("cell_no", cell_number);
        updatedObjectData.put("from_destination", from_dest);
        updatedObjectData.put("to_destination", to_dest);
        updatedObjectData.put("departure_date", show_date);
        updatedObjectData.put("show_time", showtime);
        updatedObjectData.put("calculate_time", calculatetime);
        updatedObjectData.put("timer", timer);
        updatedObjectData.put("vehicle_type", vehicle_type);
        // searchName is a lower-cased copy of the from destination, so "Lahore" is stored as
        // "lahore".
        updatedObjectData.put("searchName", from_dest.toLowerCase());
        //Updating data in Firebase
        ideaDatabase.child("Pessenger").child(user.getUid()).child(pessenger).child(id).updateChildren(updatedObjectData);
        ideaDatabase.child("AllPessengers").child(id).updateChildren(updatedObjectData);
        Toast.makeText(UpdateData.this, "Data Update Successfully", Toast.LENGTH_SHORT).show();
        // This calls the overridden onBackPressed, so a saved update lands on a freshly created
        // bookings list that reads the database again.
        onBackPressed();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The items are the strings from paths, so vehicle_type becomes one of Car, Bike, Bus or
        // APV.
        vehicle_type = adapterView.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Back returns to AccesssPessengerData, as the toolbar arrow and a saved update do.
     */
    @Override
    public void onBackPressed() {
        // The list is started anew rather than resumed, since it loads its data only in onCreate;
        // finish() then drops this form.
        Intent intent = new Intent(UpdateData.this, AccesssPessengerData.class);
        startActivity(intent);
        finish();
    }
}
