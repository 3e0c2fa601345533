/*
 * Drives the chat screen end to end under Robolectric. Each test seeds records through `Fixtures`,
 * clicks the start-chat button on a list card and rebuilds `PakMessageActivity` from the intent
 * that the click starts, so the chat receives the card's extras. A `MockWebServer` stands in for
 * the push endpoint through the `fcm.url` system property, which lets the test read each
 * notification request the chat sends. Back navigation is checked to return to the list that
 * opened the chat.
 */
package com.dalbetec.travel.pessenger;

import static com.dalbetec.travel.pessenger.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.travel.pessenger.EmployeeActivities.AccessAllPessengerData;
import com.dalbetec.travel.pessenger.EmployeeActivities.AccessAllTransporterData;
import com.dalbetec.travel.pessenger.EmployeeActivities.PakMessageActivity;
import com.dalbetec.travel.pessenger.EmployeeAdapter.EmployeesMessageAdapter;
import com.dalbetec.travel.pessenger.EmployeeModels.EmployeeChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Timer shared by every record these tests seed; `Fixtures` splits it at the space into the
     * departure date and the calculate time.
     */
    private static final String AHEAD = "01-01-2099 10:00:00";
    /**
     * A new server is made per test instance, and JUnit creates one instance per test, so queued
     * responses and recorded requests never carry over between tests.
     */
    private final MockWebServer fcm = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Registers Picasso's provider and signs `ME` in as "Ali" before any activity is built;
        // the sent rows below expect that display name.
        start();
        fcm.start();
        // Points the notification URL at this test's server, so the request assertions below can
        // read the POSTs the chat makes.
        System.setProperty("fcm.url", fcm.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before shutdown so a later test never inherits a dead server address.
        System.clearProperty("fcm.url");
        fcm.shutdown();
    }

    /** Clicks a card's start-chat button on a list and opens the chat that it starts. */
    private PakMessageActivity openChat(Class<? extends Activity> list) {
        Activity activity = Robolectric.setupActivity(list);
        // Both list screens use `rv_buy_ride`, so the same lookup works for passenger and
        // transporter cards; index 0 is the only seeded card in each test.
        rows(activity, R.id.rv_buy_ride).get(0).findViewById(R.id.start_chat).performClick();
        // Consumes the intent the click started; it is built into a real activity on the next
        // line.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PakMessageActivity.class, started).setup().get();
    }

    /**
     * Types the message, presses send, then drains the main looper so database writes, listeners
     * and the adapter update finish before the caller asserts.
     */
    private static void send(PakMessageActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.text_send)).setText(message);
        chat.findViewById(R.id.btn_send).performClick();
        idle();
    }

    @Test
    public void chatFromTransporterCardShowsConversationSendsAndNotifies() throws Exception {
        transporter("t1", OTHER, "Bilal", "Lahore", AHEAD);
        // Of these three messages, only the first is expected on screen: the second differs from
        // it only in its last argument and the third only in its second.
        db("Chats").push().setValue(new EmployeeChat(OTHER, ME, "Where are you?", "Bilal", "t1"));
        db("Chats").push().setValue(new EmployeeChat(OTHER, ME, "About another post", "Bilal", "t9"));
        db("Chats").push().setValue(new EmployeeChat(OTHER, "uid-chand", "To someone else", "Bilal", "t1"));
        // One response is queued for each of the two sends; only the first request is examined
        // below.
        fcm.enqueue(new MockResponse().setBody("{\"message_id\":1}"));
        fcm.enqueue(new MockResponse().setBody("{\"message_id\":2}"));
        PakMessageActivity chat = openChat(AccessAllTransporterData.class);
        // The toolbar title comes from the card owner's name, not the signed-in user's.
        assertEquals("Bilal", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());

        send(chat, "Salam");
        send(chat, "On my way");
        // The input box is cleared after each successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.text_send)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        List<String> shown = new ArrayList<>();
        for (View row : rows(chat, R.id.recycler_view)) {
            // `MSG_RIGHT` is the view type of the signed-in user's own messages, so each row is
            // labelled right or left by its view type.
            boolean right = list.getChildViewHolder(row).getItemViewType() == EmployeesMessageAdapter.MSG_RIGHT;
            shown.add((right ? "right " : "left ") + text(row, R.id.tv_show_message) + " / " + text(row, R.id.tv_name));
        }
        // Order matters: the seeded message comes first, then the two sent ones in sending order,
        // each signed with the sender's display name.
        assertEquals(List.of("left Where are you? / Bilal", "right Salam / Ali", "right On my way / Ali"), shown);

        // Waits up to five seconds and gets null on timeout, which makes the next line fail; the
        // first request recorded belongs to "Salam".
        RecordedRequest request = fcm.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /fcm/send HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertTrue(request.getHeader("Authorization").startsWith("key="));
        String body = request.getBody().readUtf8();
        // The push goes to the topic named after the other user's uid, carrying the message text.
        assertTrue(body, body.contains("\"to\":\"/topics/" + OTHER + "\"") && body.contains("\"message\":\"Salam\""));
        assertTrue(body, body.contains("\"name\":\"Ali\""));

        // Back leads to the transporter list and finishes the chat rather than leaving it on the
        // stack.
        chat.onBackPressed();
        assertEquals(AccessAllTransporterData.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void emptyMessageToastsAndSendsNothing() {
        passenger("p1", OTHER, "Bilal", "Lahore", AHEAD);
        PakMessageActivity chat = openChat(AccessAllPessengerData.class);
        send(chat, "");
        assertEquals("You can't send an empty message", ShadowToast.getTextOfLatestToast());
        // A null read means no `Chats` node was written at all.
        assertNull(read("Chats"));
        // No request reached the mock server.
        assertEquals(0, fcm.getRequestCount());

        chat.onBackPressed();
        assertEquals(AccessAllPessengerData.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
