/*
 * Runs a two-party chat tied to one post. onCreate takes the other party's uid and the post id
 * from the intent, builds the Retrofit client for FCM, and attaches a listener to the whole Chats
 * node. That listener refilters every stored message on each change. Send writes the message under
 * Chats and then posts a notification. sendMessage never touches chatList, so a sent message
 * reaches the screen only through that listener's next reload.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dalbetec.travel.pessenger.EmployeeAdapter.EmployeesMessageAdapter;
import com.dalbetec.travel.pessenger.EmployeeModels.EmployeeChat;
import com.dalbetec.travel.pessenger.EmployeeNotification.MyResponse;
import com.dalbetec.travel.pessenger.EmployeeNotification.Sender;

import com.dalbetec.travel.pessenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Chat between the signed-in user and a post's owner (the "id" extra) about that post ("postid").
 * Messages are kept under Chats; each one sent is also pushed to the receiver's FCM topic
 * "/topics/<uid>" through APIService, at the base URL that the system property fcm.url names.
 */
public class PakMessageActivity extends AppCompatActivity {
    // true when a transporter card opened the chat, false for a passenger card; Back returns there
    public static boolean chat;

    RecyclerView recyclerView;
    EditText etMessage;
    Button btnSend;
    ArrayList<EmployeeChat> chatList;
    EmployeesMessageAdapter messageAdapter;
    FirebaseUser user;
    /**
     * Both values come from intent extras and are dereferenced in the message filter, so the
     * caller must pass id and postid.
     */
    String receiver, postid;
    APIService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pak_message);

        receiver = getIntent().getStringExtra("id");
        postid = getIntent().getStringExtra("postid");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        recyclerView = findViewById(R.id.recycler_view);
        etMessage = findViewById(R.id.text_send);
        btnSend = findViewById(R.id.btn_send);
        user = FirebaseAuth.getInstance().getCurrentUser();
        // The system property fcm.url replaces the default FCM host when it is set; Retrofit
        // rejects a base URL that does not end in a slash.
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.url", "https://fcm.googleapis.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);

        chatList = new ArrayList<>();
        messageAdapter = new EmployeesMessageAdapter(this, chatList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the last, newest messages at the bottom of the view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = etMessage.getText().toString();
                // Only a zero-length message is refused; one made only of spaces is still sent.
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(PakMessageActivity.this, "You can't send an empty message", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(message);
                    // The field is cleared as soon as the write is started, not when it completes.
                    etMessage.setText("");
                }
            }
        });

        // Stays attached, so messages sent by either side appear as they arrive, oldest first.
        FirebaseDatabase.getInstance().getReference("Chats").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each change delivers the whole Chats node, so the list is rebuilt from scratch
                // rather than appended to, which keeps it free of duplicates.
                chatList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    EmployeeChat message = snapshot.getValue(EmployeeChat.class);
                    // && binds tighter than ||, so a message is kept when it belongs to this post
                    // and goes either way between the two users. With this user A, receiver B and
                    // post P, messages from A to B on P and from B to A on P are kept. A message
                    // from A to C on P is dropped, and so is one from A to B on another post.
                    if (postid.equals(message.getPostid())
                            && (user.getUid().equals(message.getSender()) && receiver.equals(message.getReceiver())
                            || receiver.equals(message.getSender()) && user.getUid().equals(message.getReceiver()))) {
                        chatList.add(message);
                    }
                }
                messageAdapter.refresh();
            }

            // On a cancelled read the list keeps whatever it showed last.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void sendMessage(String message) {
        // push() makes a new key that sorts after earlier pushed keys, which is why the reload
        // lists messages in the order they were sent.
        FirebaseDatabase.getInstance().getReference("Chats").push()
                .setValue(new EmployeeChat(user.getUid(), receiver, message, user.getDisplayName(), postid));

        Map<String, String> data = new HashMap<>();
        data.put("name", user.getDisplayName());
        data.put("message", message);
        // The reply is not read; a failed notification leaves the stored message as it is.
        apiService.sendNotification(new Sender(data, "/topics/" + receiver)).enqueue(new Callback<MyResponse>() {
            @Override
            public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
            }

            @Override
            public void onFailure(Call<MyResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, chat ? AccessAllTransporterData.class : AccessAllPessengerData.class);
        // finish() closes the chat so the list screen started here takes its place.
        startActivity(intent);
        finish();
    }
}
