/*
 * Reads the signed-in user's passenger bookings once from Pessenger/<uid> and flattens the
 * two-level tree into one list. It shows that list in a vertical RecyclerView, or the empty-state
 * text when there is nothing to show. The progress bar is made visible before the read and hidden
 * by both callbacks, so it never stays up after an answer or an error. The read happens once in
 * onCreate, so edits made elsewhere appear only when a new instance starts, which is what
 * UpdateData's Back does.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dalbetec.travel.pessenger.EmployeeAdapter.AccessPessengerAdapter;
import com.dalbetec.travel.pessenger.EmployeeModels.AccessPessengerModel;
import com.dalbetec.travel.pessenger.R;

import java.util.ArrayList;

/**
 * Lists the signed-in user's own bookings, stored under Pessenger/<uid>/<pessenger_name>, with
 * update and delete on every row.
 */
public class AccesssPessengerData extends AppCompatActivity {
    ProgressBar progressBar;
    TextView tvNoEmployeeTask;
    RecyclerView rvBuyEmployee;
    ArrayList<AccessPessengerModel> BuyEmployeeList;
    AccessPessengerAdapter accessPessengerAdapter;
    DatabaseReference EmployeeDatabase;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accesss_data);

        tvNoEmployeeTask = findViewById(R.id.tv_No_Objects);

        //action bar customization
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        rvBuyEmployee = findViewById(R.id.rv_buy_ride);
        BuyEmployeeList = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);

        user = FirebaseAuth.getInstance().getCurrentUser();
        // getCurrentUser() returns null when nobody is signed in, so this screen needs a signed-in
        // user before it starts.
        EmployeeDatabase = FirebaseDatabase.getInstance().getReference().child("Pessenger").child(user.getUid());
        // A single-value listener fires once and then detaches, so this list is a snapshot and
        // does not follow later changes in the database.
        EmployeeDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                BuyEmployeeList.clear();

                // Each child is one passenger name, whose children are its bookings.
                for (DataSnapshot name : dataSnapshot.getChildren()) {
                    for (DataSnapshot pp : name.getChildren()) {
                        // getValue fills AccessPessengerModel's public fields from the keys of the
                        // same name. For example, two names holding two bookings and one booking
                        // give three rows, grouped by name.
                        BuyEmployeeList.add(pp.getValue(AccessPessengerModel.class));
                    }
                }

                progressBar.setVisibility(View.GONE);
                // The adapter and layout manager are attached only when rows exist, so an empty
                // result leaves the RecyclerView with no adapter at all.
                if (BuyEmployeeList.size() > 0) {
                    tvNoEmployeeTask.setVisibility(View.GONE);
                    accessPessengerAdapter = new AccessPessengerAdapter(AccesssPessengerData.this, BuyEmployeeList);
                    rvBuyEmployee.setLayoutManager(new LinearLayoutManager(AccesssPessengerData.this, RecyclerView.VERTICAL, false));
                    rvBuyEmployee.setAdapter(accessPessengerAdapter);
                } else {
                    tvNoEmployeeTask.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read, such as one refused by database rules, ends the same way as an
                // empty node: no spinner, and the empty-state text shown.
                progressBar.setVisibility(View.GONE);
                tvNoEmployeeTask.setVisibility(View.VISIBLE);
            }
        });
    }
}
