/*
 * Screen that lists the records under the AllTransporter database node, with a search field that
 * narrows them by name prefix. onCreate shows the progress bar and calls loadAll, which reads the
 * node a single time and displays every record. After that, each text change calls searchUser,
 * which swaps the previous live query for a new prefix query on searchName. Both paths write into
 * the same list and RecyclerView, so the latest callback decides the contents. The remaining
 * search listener is removed in onDestroy.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dalbetec.travel.pessenger.EmployeeAdapter.AccessAllTransporterAdapter;
import com.dalbetec.travel.pessenger.EmployeeModels.PitchTransporterModel;
import com.dalbetec.travel.pessenger.R;

import java.util.ArrayList;

public class AccessAllTransporterData extends AppCompatActivity {
    private FirebaseAuth mAuth;

    ProgressBar progressBar;
    TextView tvNoEmployeeTask;
    RecyclerView rvBuyEmployee;
    /**
     * The one-time load and the search listeners both clear and refill this list, so it holds one
     * snapshot's records at a time.
     */
    ArrayList<PitchTransporterModel> BuyEmployeeList;
    AccessAllTransporterAdapter accessAllTransporterAdapter;
    DatabaseReference EmployeeDatabase;
    EditText SearchUser;
    FirebaseUser user;
    /**
     * Paired with searchListener to record which query the active listener sits on. Null until the
     * user first types, and removing the listener needs both.
     */
    Query searchQuery;
    ValueEventListener searchListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_all_transporter);

        tvNoEmployeeTask = findViewById(R.id.tv_No_Objects);

        //action bar customization
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        rvBuyEmployee = findViewById(R.id.rv_buy_ride);
        BuyEmployeeList = new ArrayList<>();

        SearchUser = findViewById(R.id.et_search_name);
        // Hidden again only by loadAll's callbacks. Search results do not change it or the empty
        // label.
        progressBar.setVisibility(View.VISIBLE);

        // Runs before the search field gets its listener; searchUser reads the signed-in user itself.
        loadAll();

        SearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit issues a fresh query with the lowercased text. Typing "van" queries
                // "v", "va" and then "van", each replacing the last.
                searchUser(s.toString().toLowerCase());


            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });
    }

    public void loadAll() {
        mAuth = FirebaseAuth.getInstance();
        EmployeeDatabase = FirebaseDatabase.getInstance().getReference().child("AllTransporter");
        EmployeeDatabase.addListenerForSingleValueEvent(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Emptied first so the list mirrors only the records in this snapshot.
                BuyEmployeeList.clear();


                for (DataSnapshot pp : dataSnapshot.getChildren()) {
                    user = mAuth.getCurrentUser();

                    PitchTransporterModel buyEmployeeModel = pp.getValue(PitchTransporterModel.class);


                    // No filter here, so the signed-in user's own record is listed too. searchUser
                    // leaves it out.
                    BuyEmployeeList.add(buyEmployeeModel);

                }

                // The progress bar is hidden either way. A non-empty result gets a new adapter,
                // and an empty one shows the empty label.
                if (BuyEmployeeList.size() > 0) {
                    tvNoEmployeeTask.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);


                    // creating an adapter for the recycler view and specifying context and data array
                    accessAllTransporterAdapter = new AccessAllTransporterAdapter(AccessAllTransporterData.this, BuyEmployeeList);

                    // specifying an adapter for the recycler view
                    rvBuyEmployee.setLayoutManager(new LinearLayoutManager(AccessAllTransporterData.this, RecyclerView.VERTICAL, false));
                    rvBuyEmployee.setAdapter(accessAllTransporterAdapter);

                } else {
                    progressBar.setVisibility(View.GONE);
                    tvNoEmployeeTask.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read ends the same way as an empty node: no spinner, empty label
                // visible.
                progressBar.setVisibility(View.GONE);
                tvNoEmployeeTask.setVisibility(View.VISIBLE);
            }
        });
    }

    private void searchUser(String s) {
        // Taken at keystroke time and captured by the listener, so later refreshes exclude this
        // user.
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        Query reference = FirebaseDatabase.getInstance().getReference("AllTransporter").orderByChild("searchName")
                .startAt(s)
                .endAt(s + "\uf8ff");

        // The previous keystroke's listener is removed, so only the latest query fills the list.
        if (searchQuery != null) {
            searchQuery.removeEventListener(searchListener);
        }
        searchQuery = reference;
        // This listener stays until the next keystroke or the screen's end, so results refresh
        // whenever the matching transporters change.
        searchListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                BuyEmployeeList.clear();
                for (DataSnapshot snapshot1 : snapshot.getChildren()){
                    PitchTransporterModel model = snapshot1.getValue(PitchTransporterModel.class);

                    // skip the signed-in user's own entry
                    if (!fuser.getUid().equals(model.id)){

                        BuyEmployeeList.add(model);
                    }
                }

                // The adapter and layout manager are replaced on every callback, and then
                // notifyDataSetChanged asks the new adapter to redraw.
                accessAllTransporterAdapter = new AccessAllTransporterAdapter(AccessAllTransporterData.this, BuyEmployeeList);

                // specifying an adapter for the recycler view
                rvBuyEmployee.setLayoutManager(new LinearLayoutManager(AccessAllTransporterData.this, RecyclerView.VERTICAL, false));
                rvBuyEmployee.setAdapter(accessAllTransporterAdapter);

                accessAllTransporterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchQuery stays null when nothing was typed. Otherwise the listener is detached so the
        // live query no longer calls back into this destroyed screen.
        if (searchQuery != null) {
            searchQuery.removeEventListener(searchListener);
        }
    }
}
