/*
 * Screen that lists the records under the AllPessengers database node and lets the user filter
 * them by name prefix. onCreate shows the progress bar and calls loadAll, which reads the whole
 * node once and fills the list. Then each edit in the search field calls searchUser, which
 * attaches a live prefix query on searchName and drops the previous one. The one-time load and the
 * search callbacks share one list and one RecyclerView, so whichever callback fires last decides
 * what is shown. onDestroy detaches the last search listener.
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
import com.dalbetec.travel.pessenger.EmployeeAdapter.AccessAllPesengerAdapter;
import com.dalbetec.travel.pessenger.EmployeeModels.AccessPessengerModel;
import com.dalbetec.travel.pessenger.R;

import java.util.ArrayList;

public class AccessAllPessengerData extends AppCompatActivity {
    private FirebaseAuth mAuth;

    ProgressBar progressBar;
    TextView tvNoEmployeeTask;
    RecyclerView rvBuyEmployee;
    /**
     * Shared by loadAll and every search callback. Each one clears it before refilling, so it
     * never mixes results from two snapshots.
     */
    ArrayList<AccessPessengerModel> BuyEmployeeList;
    AccessAllPesengerAdapter buyEmployeeAdapter;
    DatabaseReference EmployeeDatabase;
    EditText SearchUser;
    FirebaseUser user;
    /**
     * searchQuery and searchListener are a pair: the query the current listener is attached to.
     * Both stay null until the first keystroke, and removal needs both.
     */
    Query searchQuery;
    ValueEventListener searchListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_all_pessenger);

        tvNoEmployeeTask = findViewById(R.id.tv_No_Objects);

        //action bar customization
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        rvBuyEmployee = findViewById(R.id.rv_buy_ride);
        BuyEmployeeList = new ArrayList<>();

        SearchUser = findViewById(R.id.et_search_name);
        // Only loadAll's callbacks hide this again. Search results leave the progress bar and the
        // empty label as they are.
        progressBar.setVisibility(View.VISIBLE);

        // The load runs before any typing is possible; searchUser reads the signed-in user itself.
        loadAll();

        SearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change starts a new query. Typing "bob" runs three: "b", "bo" and "bob".
                // Each replaces the one before, and the text is lowercased before it is compared
                // with searchName.
                searchUser(s.toString().toLowerCase());


            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });
    }

    public void loadAll() {
        mAuth = FirebaseAuth.getInstance();
        EmployeeDatabase = FirebaseDatabase.getInstance().getReference().child("AllPessengers");
        EmployeeDatabase.addListenerForSingleValueEvent(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Clearing first keeps the list equal to this snapshot alone.
                BuyEmployeeList.clear();


                for (DataSnapshot pp : dataSnapshot.getChildren()) {
                    user = mAuth.getCurrentUser();

                    AccessPessengerModel buyEmployeeModel = pp.getValue(AccessPessengerModel.class);


                    // Unlike searchUser, this load keeps the signed-in user's own entry.
                    BuyEmployeeList.add(buyEmployeeModel);

                }

                // Both branches hide the progress bar. The adapter is only built when at least one
                // record came back. Otherwise the empty label is shown.
                if (BuyEmployeeList.size() > 0) {
                    tvNoEmployeeTask.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);


                    // creating an adapter for the recycler view and specifying context and data array
                    buyEmployeeAdapter = new AccessAllPesengerAdapter(AccessAllPessengerData.this, BuyEmployeeList);

                    // specifying an adapter for the recycler view
                    rvBuyEmployee.setLayoutManager(new LinearLayoutManager(AccessAllPessengerData.this, RecyclerView.VERTICAL, false));
                    rvBuyEmployee.setAdapter(buyEmployeeAdapter);

                } else {
                    progressBar.setVisibility(View.GONE);
                    tvNoEmployeeTask.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read is shown the same way as an empty node.
                progressBar.setVisibility(View.GONE);
                tvNoEmployeeTask.setVisibility(View.VISIBLE);
            }
        });
    }

    private void searchUser(String s) {
        // Read once per keystroke and captured by the listener below, so later callbacks filter
        // against this user.
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        Query reference = FirebaseDatabase.getInstance().getReference("AllPessengers").orderByChild("searchName")
                .startAt(s)
                .endAt(s + "\uf8ff");

        // The previous keystroke's listener is removed, so only the latest query fills the list.
        if (searchQuery != null) {
            searchQuery.removeEventListener(searchListener);
        }
        searchQuery = reference;
        // Stays attached until the next keystroke or the screen's end, and reruns onDataChange
        // whenever matching data changes, rebuilding the list each time.
        searchListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                BuyEmployeeList.clear();
                for (DataSnapshot snapshot1 : snapshot.getChildren()){
                    AccessPessengerModel model = snapshot1.getValue(AccessPessengerModel.class);

                    // skip the signed-in user's own entry
                    if (!fuser.getUid().equals(model.id)){

                        BuyEmployeeList.add(model);
                    }
                }

                // A new adapter and layout manager are created on every callback. The
                // notifyDataSetChanged call that follows redraws the freshly set adapter.
                buyEmployeeAdapter = new AccessAllPesengerAdapter(AccessAllPessengerData.this, BuyEmployeeList);

                // specifying an adapter for the recycler view
                rvBuyEmployee.setLayoutManager(new LinearLayoutManager(AccessAllPessengerData.this, RecyclerView.VERTICAL, false));
                rvBuyEmployee.setAdapter(buyEmployeeAdapter);

                buyEmployeeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchQuery is null if nothing was typed. Detaching stops the live query from calling
        // back into views after the screen is gone.
        if (searchQuery != null) {
            searchQuery.removeEventListener(searchListener);
        }
    }
}
