/*
 * Edits one transporter record. onCreate fills the form from the extras the activity is started
 * with, then wires the spinner, date and time pickers, camera, gallery and update buttons. The
 * time picker writes a 12-hour display time and a 24-hour value, which the update joins with the
 * departure date into a timer string. A photo from the gallery or camera is kept in selectedImage;
 * updatingObjects uploads it to Firebase Storage first when present, then writes the same field
 * map to the user's branch and to AllTransporter in the Realtime Database. The toolbar arrow,
 * Back, and a finished update all start AccesssTransporterData and finish this activity.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalbetec.travel.pessenger.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetTextI18n")
public class UpdateTransporterData extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult matches it to
     * start the capture once access is granted.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 200;
    /**
     * Request code for the camera capture; onActivityResult uses it to read the thumbnail bitmap
     * from the result's extras.
     */
    private static final int CAMERA_REQUEST = 1000;
    ImageView employeeImageUpdate;
    String fileUrl;
    TextView etPessenger_name;
    EditText etCell_no, etRegistratioNo, etFromDestination, etShowTime, etCalculateTime;
    EditText etToDestination, ettDepartureDate, etThirdTask;
    /**
     * Request code for the gallery pick; onActivityResult uses it to keep the picked content URI
     * in selectedImage.
     */
    private static final int PICK_UPDATE_IMAGE = 111;
    Button btnDelete, btnCaptureImage, btnUpdate, btnUpdateImage;
    /**
     * Upload source set by either the gallery or the camera result; while it is null,
     * updatingObjects leaves the stored image link untouched.
     */
    Uri selectedImage;
    TextView etUpdateID;
    StorageReference storageReference;
    Context context;
    FirebaseUser user;
    private Spinner spinner;
    /**
     * Spinner labels, filled in onCreate before the adapter is built, so spinner positions 0 to 3
     * map to these four labels.
     */
    private static String[] paths = {};
    DatabaseReference ideaDatabase;
    /**
     * Form values read when Update is tapped; updatingObjects writes these rather than the values
     * the activity was started with.
     */
    String to_dest, from_dest, cell_number, reg_number;
    //Calender
    String currentDate, dueDate, departure_date, show_date, showtime, calculatetime, timer;
    /**
     * Values read from the intent extras; vehicle_type is also overwritten by every spinner
     * selection and is the one value written back.
     */
    String id, parentId, pessenger_name, calculate_time, cell_no, RegNo, from_destination, to_destination, pessenger, show_time, vehicle_type;
    String imageUri;
    private FirebaseAuth firebaseAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_transporter_data);
        //initialization
        etUpdateID = findViewById(R.id.tv_update_id);
        etPessenger_name = findViewById(R.id.et_update_pessenger_name);
        etCell_no = findViewById(R.id.et_update_cell_no);
        etRegistratioNo = findViewById(R.id.et_update_registration_no);
        etFromDestination = findViewById(R.id.et_update_from_destination);
        etToDestination = findViewById(R.id.et_update_to_desttination);
        ettDepartureDate = findViewById(R.id.et_departure_date);
       etShowTime = findViewById(R.id.et_show_time);
        etCalculateTime = findViewById(R.id.et_calculate_time);
        // Must come before the ArrayAdapter is built, because the adapter takes this array; built
        // earlier, it would hold the empty initial array and show no choices.
        paths = new String[]{"Car", "Bike", "Bus", "APV"};
        Constant.update = false;
        btnCaptureImage = findViewById(R.id.btn_capture_image_update);
        employeeImageUpdate = findViewById(R.id.update_object_image);
        spinner=findViewById(R.id.spinner);
        //Spinner adapter
        ArrayAdapter<String>adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,paths);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Android reports the spinner's initial selection once the layout is done; it starts on
        // the record's "type" extra, set below, so an untouched spinner keeps that type.
        spinner.setOnItemSelectedListener(this);
        btnUpdateImage = findViewById(R.id.btn_choose_update);
        Toolbar toolbar = findViewById(R.id.toolbar_ImageView);
        toolbar.setTitle("Update Vehicle Data");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // Starts the list activity and finishes this one, so this screen does not remain behind
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateTransporterData.this, AccesssTransporterData.class);
                startActivity(intent);
                finish();
            }
        });
        firebaseAuth = FirebaseAuth.getInstance();
        btnUpdate = findViewById(R.id.btn_update);
        btnDelete = findViewById(R.id.btn_delete);
        user = firebaseAuth.getCurrentUser();
        //Get line Data
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            parentId = bundle.getString("parentId");
            pessenger_name = bundle.getString("name");
            cell_no = bundle.getString("cell");
            RegNo = bundle.getString("registration");
            from_destination = bundle.getString("from");
            to_destination = bundle.getString("to");
            departure_date = bundle.getString("show_date");
            show_time = bundle.getString("show_time");
            calculate_time = bundle.getString("calculate_time");
            vehicle_type = bundle.getString("type");
            // Finds the stored type among the four labels, so for example "Bus" selects position
            // 2.
            spinner.setSelection(Arrays.asList(paths).indexOf(vehicle_type));
            imageUri = bundle.getString("imageUri");
            //Setting Data
            etUpdateID.setText(id);
            etPessenger_name.setText(pessenger_name);
            etCell_no.setText(cell_no);
            etRegistratioNo.setText(RegNo);
            etFromDestination.setText(from_destination);
            etToDestination.setText(to_destination);
            ettDepartureDate.setText(departure_date);
            etShowTime.setText(show_time);
            etCalculateTime.setText(calculate_time);
            // Shows the record's current image, with the placeholder while it loads; a new pick or
            // capture later replaces the preview.
            Picasso.get()
                    .load(imageUri)
                    .placeholder(R.drawable.dummy_image)
                    .centerCrop().fit().into(employeeImageUpdate);
        }

        //-----------Calender for Current Date--------------
        Date c = new Date();
        // currentDate is today and dueDate is 30 days later, both as dd-MM-yyyy; Calendar carries
        // the 30-day step across month and year ends.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        currentDate = df.format(c);//date
        calendar.add(Calendar.DAY_OF_YEAR, 30);
        SimpleDateFormat dueDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dueDate = dueDateFormat.format(calendar.getTime());//due date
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
                // The picker opens on today's date, not on the date already in the field.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(UpdateTransporterData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        // DatePicker and Calendar both count months from 0, so a selectedMonth of
                        // 2 formats as "03" in the dd-MM-yyyy text.
                        mcurrentDate.set(selectedYear, selectedMonth, selectedDay);
                        String currentDate = sdf.format(mcurrentDate.getTime());
                        ettDepartureDate.setText(currentDate);
                    }
                }, mYear, mMonth, mDay);
                datePicker.setTitle("Select Date");
                datePicker.show();
            }
        });
        //Check Permission
        btnCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the camera permission only the request is made; the capture is then
                // launched from onRequestPermissionsResult once access is granted.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
            }
        });
        ideaDatabase = FirebaseDatabase.getInstance().getReference();
        //Image Button Click
        btnUpdateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // setAction replaces ACTION_PICK, so the chooser that opens is ACTION_GET_CONTENT
                // filtered to image types.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_UPDATE_IMAGE);
            }
        });
        //Update Button Click
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cell_number = etCell_no.getText().toString();
                reg_number = etRegistratioNo.getText().toString();
                to_dest = etToDestination.getText().toString();
                pessenger = etPessenger_name.getText().toString();
                from_dest = etFromDestination.getText().toString();
                show_date = ettDepartureDate.getText().toString();
                showtime = etShowTime.getText().toString();
                calculatetime = etCalculateTime.getText().toString();
                // Joins the dd-MM-yyyy date, a space and the unpadded 24-hour time from
                // etCalculateTime, so a date picked with 14:05:09 ends in " 14:5:9".
                timer = ettDepartureDate.getText().toString() + ' ' + etCalculateTime.getText().toString();



                // Checks run in this order and only the first empty field is reported;
                // etCalculateTime is not checked because the time picker fills it whenever it
                // fills etShowTime.
                if (TextUtils.isEmpty(pessenger)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter Pessenger Name", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(to_dest)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter To Destination", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(from_dest)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter From Destination", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cell_number)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter Cell No", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(reg_number)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter Registration No", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(show_date)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter Departure Date", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(showtime)) {
                    Toast.makeText(UpdateTransporterData.this, "Enter Time", Toast.LENGTH_SHORT).show();
                }else {
                    updatingObjects();
                }
            }
        });
    }
    /**
     * Maps the URI's MIME type to an extension, for example image/jpeg to "jpg"; when the type is
     * unknown the result is null, and string concatenation then turns it into the text "null".
     */
    private String gettingFileExtension(Uri uri) {
        ContentResolver cr = this.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cr.getType(uri));
    }

    //Open Time Fragment
    void openTimeFragment() {
        // The seconds come from the clock when the dialog opens, because the picker only supplies
        // hour and minute.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        int second = mcurrentTime.get(Calendar.SECOND);
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                // For 14:05 picked with second 9, this builds "14:5:9", which the formats below
                // turn into "02:05:09 PM" for etShowTime, while etCalculateTime gets "14:5:9".
                String currentDateTimeString = selectedHour + ":" + selectedMinute + ":" + second;
                SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
                Date date = null;
                try {
                    // HH:mm:ss still parses single-digit parts such as "14:5:9", because
                    // SimpleDateFormat accepts fewer digits than the pattern shows when parsing.
                    date = inFormat.parse(currentDateTimeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // hh gives a 12-hour clock and aa appends the AM/PM marker of the default locale.
                SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm:ss aa");
                String goal = outFormat.format(date);
                etShowTime.setText(goal);
                etCalculateTime.setText(selectedHour + ":" + selectedMinute + ":" + second);
            }
        }, hour, minute, true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    //=====================================Function to Updating Data in Firebase Database====================
    public void updatingObjects() {
        // Uploaded images go under the Transporter folder of the default storage bucket.
        storageReference = FirebaseStorage.getInstance().getReference("Transporter");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading...");
        progressDialog.show();
        // With a new image, the database is written only after the upload succeeds; without one,
        // it is written at once and the map carries no imageUri key, so the stored link is kept.
        if (selectedImage != null) {
            // The file name is the current time in milliseconds plus the extension taken from the
            // MIME type.
            final StorageReference ref = storageReference.child(System.currentTimeMillis() + "." + gettingFileExtension(selectedImage));
            ref.putFile(selectedImage).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    progressDialog.dismiss();
                    Task<Uri> uriTask = taskSnapshot.getStorage().getDownloadUrl();
                    while (!uriTask.isComplete()) ;
                    Uri urlImage = uriTask.getResult();
                    // fileUrl stays null when the download URL task yields no URI, and that null
                    // is what gets stored as imageUri.
                    fileUrl = null;
                    if (urlImage != null) {
                        fileUrl = urlImage.toString();
                    }

                    // The passenger name is stored under transporter_name, and vehicle_type is
                    // whatever the spinner last reported.
                    Map<String, Object> updatedObjectData = new HashMap<>();
                    updatedObjectData.put("id", id);
                    updatedObjectData.put("transporter_name", pessenger);
                    updatedObjectData.put("cell_no", cell_number);
                    updatedObjectData.put("registration_no", reg_number);
                    updatedObjectData.put("from_destination", from_dest);
                    updatedObjectData.put("to_destination", to_dest);
                    updatedObjectData.put("departure_date", show_date);
                    updatedObjectData.put("show_time", showtime);
                    updatedObjectData.put("calculate_time", calculatetime);
                    updatedObjectData.put("timer", timer);
                    updatedObjectData.put("vehicle_type",vehicle_type);
                    // searchName is the lower-cased from destination, kept next to the original
                    // text.
                    updatedObjectData.put("searchName", from_dest.toLowerCase());
                    updatedObjectData.put("imageUri", fileUrl);
                    //Updating data in Firebase
                    ideaDatabase.child("Transporter").child(user.getUid()).child(pessenger).child(id).updateChildren(updatedObjectData);
                    ideaDatabase.child("AllTransporter").child(id).updateChildren(updatedObjectData);
                    // The toast and navigation follow right after the writes are issued and do not
                    // wait for them to finish.
                    Toast.makeText(UpdateTransporterData.this, "Vehicle Update Successfully", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(UpdateTransporterData.this, AccesssTransporterData.class);
                    startActivity(intent);
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(UpdateTransporterData.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent so far, for example 512 of 2048 bytes gives 25.0
                    // and shows "Uploaded 25%".
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    progressDialog.setMessage("Uploaded " + (int) progress + "%");
                }
            });
        } else {
            // Same fields as the upload branch except imageUri, which is left out so
            // updateChildren keeps the stored link.
            Map<String, Object> updatedObjectData = new HashMap<>();
            updatedObjectData.put("id", id);
            updatedObjectData.put("transporter_name", pessenger);
            updatedObjectData.put("cell_no", cell_number);
            updatedObjectData.put("registration_no", reg_number);
            updatedObjectData.put("from_destination", from_dest);
            updatedObjectData.put("to_destination", to_dest);
            updatedObjectData.put("departure_date", show_date);
            updatedObjectData.put("show_time", showtime);
            updatedObjectData.put("calculate_time", calculatetime);
            updatedObjectData.put("timer", timer);
            updatedObjectData.put("vehicle_type",vehicle_type);
            updatedObjectData.put("searchName", from_dest.toLowerCase());
            //Updating data in Firebase
            ideaDatabase.child("Transporter").child(user.getUid()).child(pessenger).child(id).updateChildren(updatedObjectData);
            ideaDatabase.child("AllTransporter").child(id).updateChildren(updatedObjectData);
            progressDialog.dismiss();
            Toast.makeText(UpdateTransporterData.this, "Vehicle Update Successfully", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(UpdateTransporterData.this, AccesssTransporterData.class);
            startActivity(intent);
            finish();
        }
    }

    //OnActivity Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an intent are ignored, so selectedImage keeps its
        // previous value.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case PICK_UPDATE_IMAGE:
                    // The picked URI is kept for the upload; the bitmap decoded here is only the
                    // preview.
                    selectedImage = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        employeeImageUpdate.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        Log.i("TAG", "Some exception " + e);
                    }
                    break;
                case CAMERA_REQUEST:
                    // The capture intent names no output file, so the camera returns only the
                    // small thumbnail in the "data" extra.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    // The thumbnail is saved to MediaStore, and the returned content URI goes into
                    // selectedImage so it is uploaded like a picked image.
                    selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null));
                    employeeImageUpdate.setImageBitmap(photo);
                    break;
                case 456:
                    // A result with request code 456 carries a "category" extra that replaces the
                    // text in the name field.
                    String category = data.getStringExtra("category");
                    etPessenger_name.setText(category);
                    break;
            }
        }
    }

    //Request Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                // Once access is granted the capture starts straight away, so the user does not
                // need to tap the button again.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions 0 to 3 each store their own label; any other position falls back to the first
        // label, "Car".
        switch (position) {
            case 0:
                vehicle_type = adapterView.getItemAtPosition(position).toString();
                break;
            case 1:
                vehicle_type = adapterView.getItemAtPosition(position).toString();
                break;
            case 2:
                vehicle_type = adapterView.getItemAtPosition(position).toString();
                break;
            case 3:
                vehicle_type = adapterView.getItemAtPosition(position).toString();
                break;
            default:
                vehicle_type = adapterView.getItemAtPosition(0).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Back returns to AccesssTransporterData, as the toolbar arrow does.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(UpdateTransporterData.this, AccesssTransporterData.class);
        startActivity(intent);
        finish();
    }
}
