// Messages with the class teacher from the communication tile: threads, swipe delete, compose and chat.
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.next;
import static com.niit.parentapp.TestApp.row;
import static com.niit.parentapp.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.niit.parentapp.activity.NewMessageActivity;
import com.niit.parentapp.utils.SwipeRevealLayout;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.time.Duration;

/**
 * Each test gets a new SchoolServer, started with port argument 0 before the test and stopped
 * after it. Tests change or read the server's data only while holding a lock on the server object.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Read through server.data() under synchronized (server) in the tests, both to check what the
     * app stored and to change what it will answer.
     */
    private SchoolServer server;
    /**
     * Set by openThreads so the first test can tap the Communication tile on the same home screen
     * a second time to open a fresh thread list.
     */
    private Activity home;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        // JUnit runs this after a failing test too, so a failed test still stops its server.
        server.stop();
    }

    /**
     * Opens home against this server and taps the Communication tile. Returns the controller of
     * the screen that the tile started, so a test can pause, resume or destroy it as well as read
     * it.
     */
    private ActivityController<? extends Activity> openThreads() {
        home = TestApp.home(server);
        TestApp.tile(home, "Communication");
        return TestApp.nextController(home);
    }

    /**
     * Polls until the list has an adapter holding exactly rows items and then returns the list. An
     * exact count lets a caller wait for a page to be appended (8 to 9) and also for a reload to
     * shrink the list (9 back to 8). The null check guards the time before the first answer, when
     * no adapter is set yet.
     */
    private static RecyclerView loaded(Activity screen, int listId, int rows) {
        RecyclerView list = screen.findViewById(listId);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Reads the tv_UserName text of a thread row, which the tests compare with thread subjects
     * such as "Unit test chapters" at row 0.
     */
    private static String subject(RecyclerView threads, int position) {
        return ((TextView) row(threads, position).findViewById(R.id.tv_UserName)).getText().toString();
    }

    @Test
    public void seeMoreAppendsThreadsAndASwipedOpenRowDeletesItsThread() {
        Activity messages = openThreads().get();
        // The first page holds 8 threads. See more appends the ninth, and the link is then
        // expected to be gone.
        RecyclerView threads = loaded(messages, R.id.rvMessage, 8);
        assertEquals("Unit test chapters", subject(threads, 0));
        click(messages, R.id.tv_seeMore);
        loaded(messages, R.id.rvMessage, 9);
        assertEquals("Library book renewal", subject(threads, 8));
        assertEquals(View.GONE, messages.findViewById(R.id.tv_seeMore).getVisibility());

        // A 200-pixel drag to the left on row 0 must leave its SwipeRevealLayout open, with the
        // delete icon's left edge exactly at flFrame's right edge.
        SwipeRevealLayout swiped = (SwipeRevealLayout) row(threads, 0);
        drag(swiped, -200, 0);
        View delete = swiped.findViewById(R.id.iv_delete);
        assertTrue(swiped.isOpened());
        assertEquals(delete.getLeft(), swiped.findViewById(R.id.flFrame).getRight());
        // The delete reaches the server: the list drops from 9 to 8, and the reload below no
        // longer shows this thread.
        delete.performClick();
        loaded(messages, R.id.rvMessage, 8);
        delete.performClick(); // the removed row, still leaving the list, has no position
        // The second tap on the removed row's icon must delete nothing more, so the count stays at
        // 8.
        assertEquals(8, threads.getAdapter().getItemCount());

        // Reopening from home fetches page one again. With "Unit test chapters" deleted, another
        // thread now heads the list.
        TestApp.tile(home, "Communication");
        RecyclerView reloaded = loaded(next(home), R.id.rvMessage, 8);
        assertEquals("Leave on Friday for a family function", subject(reloaded, 0));
    }

    @Test
    public void composeSendsNothingWithoutTypeOrTextAndASentMessageHeadsTheReloadedList() {
        // The controller is kept so the list can be paused and resumed after compose closes, which
        // makes the list reload.
        ActivityController<? extends Activity> screen = openThreads();
        Activity messages = screen.get();
        loaded(messages, R.id.rvMessage, 8);
        // The list is first grown to 9, so the checks at the end show that the reload starts again
        // from a first page of 8 with See more visible.
        click(messages, R.id.tv_seeMore);
        loaded(messages, R.id.rvMessage, 9);

        click(messages, R.id.ivRight);
        Activity compose = next(messages);
        Spinner types = compose.findViewById(R.id.hsTypeComp);
        // The type spinner gets its adapter later, so it is filled before a selection is made.
        TestApp.waitFor(() -> types.getAdapter() != null);
        type(compose, R.id.etMessage, "Aarav will be late tomorrow.");
        // With text but no type chosen, the select-type snackbar shows. With type position 1 and
        // only a space, the enter-message snackbar shows, so text made only of whitespace counts
        // as empty.
        click(compose, R.id.tvSend);
        assertEquals(compose.getString(R.string.please_select_type), TestApp.snackbar(compose));
        types.setSelection(1);
        type(compose, R.id.etMessage, " ");
        click(compose, R.id.tvSend);
        assertEquals(compose.getString(R.string.please_enter_msg), TestApp.snackbar(compose));
        // Neither rejected send reached the server, which still holds the 9 threads the list
        // showed.
        synchronized (server) {
            assertEquals(9, threads().size());
        }

        type(compose, R.id.etMessage, "Aarav will be late tomorrow.");
        click(compose, R.id.tvSend);
        // A valid send finishes compose. The server stores it as thread index 9 with messageTypeId
        // 2, taken from spinner position 1.
        TestApp.waitFor(compose::isFinishing);
        synchronized (server) {
            assertEquals(2, threads().get(9).getAsJsonObject().get("messageTypeId").getAsInt());
        }
        // Pause then resume reloads the list, and the new thread now heads the first page.
        screen.pause().resume();
        RecyclerView threads = loaded(messages, R.id.rvMessage, 8);
        assertEquals("Aarav will be late tomorrow.", subject(threads, 0));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_seeMore).getVisibility());
    }

    @Test
    public void chatShowsNewestPageFirstOlderOnPullAndKeepsASentMessageOnRefresh() {
        Activity messages = openThreads().get();
        RecyclerView threads = loaded(messages, R.id.rvMessage, 8);
        // Row 7, the last on the first page, is the thread stored at index 0 on the server, which
        // the later checks read.
        assertEquals("Aarav has a cough", subject(threads, 7));
        row(threads, 7).findViewById(R.id.flFrame).performClick();
        Activity chat = next(messages);
        RecyclerView lines = loaded(chat, R.id.rvMessageChat, 20);
        assertEquals("(3) He is better now and will come tomorrow.", line(lines, 0));
        assertEquals("(22) Chapters 3 to 5 in Science and 4 to 6 in Maths.", line(lines, 19));

        // The returned row is not used here. The call is made only for its effect on the list
        // before the pull.
        row(lines, 0);
        pullDown(chat.findViewById(R.id.swiperefresh));
        // The pull prepends the two older lines: 20 becomes 22, and "(1)" is now at position 0.
        loaded(chat, R.id.rvMessageChat, 22);
        assertEquals("(1) Good morning ma'am, Aarav has a cough today.", line(lines, 0));

        type(chat, R.id.etMessage, "Thank you, see you at the meeting.");
        click(chat, R.id.tvSend);
        // The sent line is appended at position 22 and stored as chats[22] of thread 0, so the two
        // indexes match.
        loaded(chat, R.id.rvMessageChat, 23);
        assertEquals("Thank you, see you at the meeting.", line(lines, 22));
        synchronized (server) {
            JsonArray stored = threads().get(0).getAsJsonObject().getAsJsonArray("chats");
            assertEquals("Thank you, see you at the meeting.", stored.get(22).getAsJsonObject().get("content").getAsString());
        }

        // ivRight reloads the newest page of 20. It now ends with the sent line and starts at
        // "(4)", because one older line moved off the page.
        click(chat, R.id.ivRight);
        TestApp.waitFor(() -> lines.getAdapter().getItemCount() == 20 && line(lines, 19).startsWith("Thank you, see"));
        assertEquals("(4) Good. He can collect the notes from his bench partner.", line(lines, 0));
    }

    @Test
    public void chatGivesBackARejectedOrUnsentMessageStopsAFailedPullAndScreensLeaveTheBusWhenClosed() {
        // The list controller is kept so the list can be destroyed at the end and checked against
        // the event bus.
        ActivityController<? extends Activity> list = openThreads();
        row(loaded(list.get(), R.id.rvMessage, 8), 7).findViewById(R.id.flFrame).performClick();
        ActivityController<? extends Activity> screen = TestApp.nextController(list.get());
        Activity chat = screen.get();
        RecyclerView lines = loaded(chat, R.id.rvMessageChat, 20);
        synchronized (server) {
            // Removing thread 0, the thread this chat shows, makes the server reject the send with
            // "Message 1 not found.". The chat keeps its 20 lines and leaves the typed text in the
            // box.
            threads().remove(0);
        }
        type(chat, R.id.etMessage, "Is the meeting on Monday?");
        click(chat, R.id.tvSend);
        TestApp.waitFor(() -> "Message 1 not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, lines.getAdapter().getItemCount());
        assertEquals("Is the meeting on Monday?", TestApp.text(chat, R.id.etMessage));

        // With the server stopped, the send fails with the not-responding toast, and the text is
        // kept again.
        server.stop();
        click(chat, R.id.tvSend);
        TestApp.waitFor(() -> chat.getString(R.string.server_not_responding).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Is the meeting on Monday?", TestApp.text(chat, R.id.etMessage));
        SwipeRefreshLayout pull = chat.findViewById(R.id.swiperefresh);
        row(lines, 0);
        pullDown(pull);
        // A pull that cannot reach the server must still turn the refresh indicator off.
        TestApp.waitFor(() -> !pull.isRefreshing());

        // Both screens are destroyed, and neither may stay registered on the default EventBus,
        // since the bus would otherwise keep holding them.
        screen.pause().stop().destroy();
        list.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(chat));
        assertFalse(EventBus.getDefault().isRegistered(list.get()));
    }

    @Test
    public void otherThreadListReloadsFromPageOneAndLeavesTheBusWhenClosed() {
        home = TestApp.home(server);
        // NewMessageActivity is built directly after TestApp.home has set the app up against this
        // server. Its threads sit in a ListView, so they are counted with getCount.
        ActivityController<NewMessageActivity> screen = Robolectric.buildActivity(NewMessageActivity.class).setup();
        ListView threads = screen.get().findViewById(R.id.swipListView);
        TestApp.waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 8);
        click(screen.get(), R.id.tv_seeMore);
        TestApp.waitFor(() -> threads.getAdapter().getCount() == 9);
        // Resuming reloads from page one, so 9 rows drop back to 8.
        screen.pause().resume();
        TestApp.waitFor(() -> threads.getAdapter().getCount() == 8);
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    /**
     * Returns the messages array of the first student of the first user in the server's data. This
     * is the live array the server answers from, so removing an element changes what the app is
     * told, and callers hold the server lock.
     */
    private JsonArray threads() {
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        return user.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("messages");
    }

    /** The text of a chat line, on whichever side it is drawn. */
    private static String line(RecyclerView lines, int position) {
        View row = row(lines, position);
        // A visible llRight decides which text view is read: tvOtherMessage when it is visible,
        // tvUserMessage otherwise.
        boolean own = row.findViewById(R.id.llRight).getVisibility() == View.VISIBLE;
        return ((TextView) row.findViewById(own ? R.id.tvOtherMessage : R.id.tvUserMessage)).getText().toString();
    }

    /** Pulls the chat down; Robolectric draws no spinner, so its end is handed to the screen's listener. */
    private static void pullDown(SwipeRefreshLayout pull) {
        // A 300-pixel drag downward starts the refresh. mListener is SwipeRefreshLayout's private
        // field holding the screen's OnRefreshListener, which is called here directly.
        drag(pull, 0, 300);
        assertTrue(pull.isRefreshing());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
    }

    /** A finger drag from the middle of the view by (dx, dy), then time for the view to settle. */
    private static void drag(View view, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten ACTION_MOVE events, 10 ms apart, move the finger in equal steps. For dx -200 they
        // reach -20, -40 … -200, and ACTION_UP lands at the full offset 110 ms after ACTION_DOWN.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One idle second on the main looper lets the view's settle animation and any posted work
        // finish before the test reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
