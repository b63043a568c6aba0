// Library (issued books, history, details, search and reserve) and infirmary (illnesses, vaccinations), from their dashboard tiles.
package com.niit.parentapp;

import static com.niit.parentapp.TestApp.click;
import static com.niit.parentapp.TestApp.next;
import static com.niit.parentapp.TestApp.row;
import static com.niit.parentapp.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.niit.parentapp.activity.LibraryDetailsActivity;
import com.niit.parentapp.fragment.InfirmaryFragment;
import com.niit.parentapp.fragment.IssuedBooksFragment;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryInfirmaryTest {
    /**
     * One stub server per test, created in startServer and stopped in stopServer.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Formats today plus the offset in days as day-month-year with an English month abbreviation,
     * matching the app's text. An offset of -10 gives the date ten days back.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
    }

    private Activity open(String tile) {
        Activity home = TestApp.home(server);
        TestApp.tile(home, tile);
        return next(home);
    }

    /**
     * Waits until the list has an adapter holding exactly this many rows, so a count that is too
     * low or too high both keep the test waiting.
     */
    private static RecyclerView loaded(Activity screen, int listId, int rows) {
        RecyclerView list = screen.findViewById(listId);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void libraryOpensOnIssuedBooksAndBackFromReserveReturnsThere() {
        Activity library = open("Library");
        // The library opens on the issued-books tab, which holds one book.
        RecyclerView issued = loaded(library, R.id.rvIssuedBookList, 1);
        assertTrue(fragment(library, R.id.flLibrary) instanceof IssuedBooksFragment);
        assertEquals("ACC-1001", rowText(issued, 0, R.id.tvBookId));
        assertEquals("The Jungle Book", rowText(issued, 0, R.id.tvBookTitle));
        // In this row the author-name view shows the issue date (ten days back), and tvDate shows
        // the due date, four days ahead.
        assertEquals(day(-10), rowText(issued, 0, R.id.tvAuthorName));
        assertEquals(day(4), rowText(issued, 0, R.id.tvDate));

        click(library, R.id.tvReserve);
        // The reserve tab shows the right icon, and going back to issued books makes it invisible
        // again rather than gone.
        assertEquals(View.VISIBLE, library.findViewById(R.id.ivRight).getVisibility());
        library.onBackPressed();
        TestApp.waitFor(() -> fragment(library, R.id.flLibrary) instanceof IssuedBooksFragment);
        loaded(library, R.id.rvIssuedBookList, 1);
        assertEquals(View.INVISIBLE, library.findViewById(R.id.ivRight).getVisibility());
    }

    @Test
    public void historySeeMoreAppendsTheNextPage() {
        Activity library = open("Library");
        click(library, R.id.tvHistory);
        // The history tab reuses the issued list's id; its first page holds ten loans, and
        // see-more stays visible because more remain.
        RecyclerView history = loaded(library, R.id.rvIssuedBookList, 10);
        assertEquals("ACC-1002", rowText(history, 0, R.id.tvDocumentId));
        assertEquals(day(-17), rowText(history, 0, R.id.tvDate));
        assertEquals(View.VISIBLE, library.findViewById(R.id.tv_seeMore).getVisibility());

        click(library, R.id.tv_seeMore);
        // See-more adds the one remaining loan, eleven in all, and then hides itself.
        loaded(library, R.id.rvIssuedBookList, 11);
        assertEquals(View.GONE, library.findViewById(R.id.tv_seeMore).getVisibility());
    }

    @Test
    public void issuedRowOpensTheBooksDetails() {
        Activity library = open("Library");
        RecyclerView issued = loaded(library, R.id.rvIssuedBookList, 1);
        row(issued, 0).performClick();
        Activity details = next(library);
        assertEquals(LibraryDetailsActivity.class, details.getClass());
        // The details layout becomes visible only once the book's data has loaded.
        TestApp.waitFor(() -> details.findViewById(R.id.llBookDetail).getVisibility() == View.VISIBLE);
        // These views carry other content than their ids suggest: the first shows the library's
        // name, the author view shows the title, and the publisher view shows the author.
        assertEquals("Greenfield Central Library", text(details, R.id.tvBookIdNumber));
        assertEquals("The Jungle Book", text(details, R.id.tvAutherName));
        assertEquals("Rudyard Kipling", text(details, R.id.tvPublisher));
        assertEquals(day(4), text(details, R.id.due_date));
        assertEquals("Aarav Sharma", text(details, R.id.issued_for));
    }

    @Test
    public void reservedBookShowsAsBookedWhenTheSearchReloads() {
        Activity home = TestApp.home(server);
        TestApp.tile(home, "Library");
        // The controller is kept so the test can later pause and resume the library screen itself.
        ActivityController<? extends Activity> screen = TestApp.nextController(home);
        Activity library = screen.get();
        RecyclerView found = search(library, "Alice");
        assertEquals("Available", rowText(found, 0, R.id.tvStatus));
        // Drawables are compared by the resource they were inflated from, using Robolectric's
        // shadow.
        assertEquals(R.drawable.bg_button_theme_color, background(row(found, 0).findViewById(R.id.tvBook)));

        // The row's book button opens the reserve screen, where the same id confirms the
        // reservation.
        row(found, 0).findViewById(R.id.tvBook).performClick();
        Activity reserve = next(library);
        click(reserve, R.id.tvBook);
        // A successful reservation finishes the reserve screen.
        TestApp.waitFor(reserve::isFinishing);
        assertEquals("Book reserved successfully.", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // The stub records who booked the book on the book itself.
            assertEquals("2001", book("ACC-1012").get("bookedBy").getAsString());
        }

        // Pausing and resuming reruns the search, and the booked title now shows the disabled
        // background.
        screen.pause().resume();
        RecyclerView reloaded = loaded(library, R.id.rvHistoryList, 1);
        assertEquals(R.drawable.bg_book_disable, background(row(reloaded, 0).findViewById(R.id.tvBook)));
        row(reloaded, 0).performClick();
        // Opening the booked title hides the reserve button.
        assertEquals(View.GONE, next(library).findViewById(R.id.tvBook).getVisibility());
    }

    @Test
    public void serverRefusalOfAnIssuedOrBookedBookIsShown() {
        Activity library = open("Library");
        RecyclerView found = search(library, "Alice");
        row(found, 0).performClick();
        Activity reserve = next(library);
        synchronized (server) {
            // A current loan of the same accession number, added to the student at index 1, makes
            // the server refuse the reservation as issued.
            JsonObject loan = new JsonObject();
            loan.addProperty("issueReturnId", "IR-900");
            loan.addProperty("accessionNo", "ACC-1012");
            loan.addProperty("issueDate", LocalDate.now().toString());
            loan.addProperty("dueDate", LocalDate.now().plusDays(14).toString());
            student(1).getAsJsonArray("libraryIssued").add(loan);
        }
        click(reserve, R.id.tvBook);
        TestApp.waitFor(() -> "This book is issued at present and cannot be reserved.".equals(TestApp.snackbar(reserve)));

        synchronized (server) {
            // Drops the first loan from that student's list and marks the book as booked under
            // another id, which gives the second refusal.
            student(1).getAsJsonArray("libraryIssued").remove(0);
            book("ACC-1012").addProperty("bookedBy", "2002");
        }
        click(reserve, R.id.tvBook);
        TestApp.waitFor(() -> "This book is already booked.".equals(TestApp.snackbar(reserve)));
        // A refusal leaves the reserve screen open so the user sees the message.
        assertFalse(reserve.isFinishing());

        // An HTTP error answers with no body.
        server.setFailing("Library/ReserveBook", 500);
        click(reserve, R.id.tvBook);
        TestApp.waitFor(() -> reserve.getString(R.string.server_not_responding).equals(TestApp.snackbar(reserve)));
        assertFalse(reserve.isFinishing());
    }

    @Test
    public void historyAndReserveTabsComeBackWholeFromTheBackStack() {
        Activity library = open("Library");
        FragmentManager fragments = ((FragmentActivity) library).getSupportFragmentManager();
        click(library, R.id.tvHistory);
        loaded(library, R.id.rvIssuedBookList, 10);
        click(library, R.id.tv_seeMore);
        loaded(library, R.id.rvIssuedBookList, 11);
        // Back puts issued books over history, which keeps its place on the back stack.
        library.onBackPressed();
        TestApp.waitFor(() -> fragment(library, R.id.flLibrary) instanceof IssuedBooksFragment);
        // Popping the back stack brings history back reloaded from its first page: ten rows, not
        // the eleven shown before going back.
        fragments.popBackStackImmediate();
        RecyclerView history = loaded(library, R.id.rvIssuedBookList, 10);
        assertEquals("ACC-1002", rowText(history, 0, R.id.tvDocumentId));

        click(library, R.id.tvReserve);
        library.onBackPressed();
        TestApp.waitFor(() -> fragment(library, R.id.flLibrary) instanceof IssuedBooksFragment);
        fragments.popBackStackImmediate();
        // The reserve tab also comes back off the back stack, with its search bar visible.
        assertEquals(View.VISIBLE, library.findViewById(R.id.llSearch).getVisibility());
    }

    @Test
    public void resumedSearchReloadsFromItsFirstPage() {
        Activity home = TestApp.home(server);
        TestApp.tile(home, "Library");
        ActivityController<? extends Activity> screen = TestApp.nextController(home);
        Activity library = screen.get();
        click(library, R.id.tvReserve);
        // Eleven books have an "i" in their keywords: a page of ten, then one more.
        TestApp.type(library, R.id.etEditor, "i");
        click(library, R.id.tvAllSearch);
        loaded(library, R.id.rvHistoryList, 10);
        click(library, R.id.tv_seeMore);
        loaded(library, R.id.rvHistoryList, 11);

        // Pausing and resuming drops the appended page: the search reloads to ten rows and
        // see-more shows again.
        screen.pause().resume();
        loaded(library, R.id.rvHistoryList, 10);
        assertEquals(View.VISIBLE, library.findViewById(R.id.tv_seeMore).getVisibility());
    }

    @Test
    public void infirmarySeeMoreAppendsIllnesses() {
        Activity infirmary = open("Infirmary");
        // The first page holds eight illnesses; see-more adds a ninth and is then hidden.
        RecyclerView illnesses = loaded(infirmary, R.id.rvInfirmary, 8);
        assertEquals("Fever", rowText(illnesses, 0, R.id.tvIllStatus));
        assertEquals(day(-6), rowText(illnesses, 0, R.id.tvDate));
        // The doctor view shows the medicine given.
        assertEquals("Paracetamol", rowText(illnesses, 0, R.id.tvDoctor));

        click(infirmary, R.id.tv_seeMore);
        loaded(infirmary, R.id.rvInfirmary, 9);
        assertEquals(View.GONE, infirmary.findViewById(R.id.tv_seeMore).getVisibility());
    }

    @Test
    public void vaccinationTabListsVaccinationsAndBackReturnsToIllnesses() {
        Activity infirmary = open("Infirmary");
        loaded(infirmary, R.id.rvInfirmary, 8);
        click(infirmary, R.id.tvVaccination);
        // Vaccinations reuse the same list id and have three rows, with no see-more.
        RecyclerView vaccinations = loaded(infirmary, R.id.rvInfirmary, 3);
        assertEquals("Typhoid booster", rowText(vaccinations, 0, R.id.tvIllStatus));
        assertEquals(day(-40), rowText(vaccinations, 0, R.id.tvDate));
        assertEquals(View.GONE, infirmary.findViewById(R.id.tv_seeMore).getVisibility());

        // Back from vaccinations returns to the illnesses fragment instead of closing the
        // activity.
        infirmary.onBackPressed();
        TestApp.waitFor(() -> fragment(infirmary, R.id.flInfirmary) instanceof InfirmaryFragment);
        assertFalse(infirmary.isFinishing());
    }

    /**
     * Switches to the reserve tab, searches by book name, and requires exactly one result.
     */
    private static RecyclerView search(Activity library, String title) {
        click(library, R.id.tvReserve);
        TestApp.type(library, R.id.etBookName, title);
        click(library, R.id.tvAllSearch);
        return loaded(library, R.id.rvHistoryList, 1);
    }

    private static Object fragment(Activity screen, int id) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Robolectric's shadow gives the resource id the background drawable was created from, so
     * tests can compare it to an R.drawable value.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the first user's students; every caller here holds the server lock while using the
     * result.
     */
    private JsonObject student(int index) {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("students").get(index).getAsJsonObject();
    }

    private JsonObject book(String accessionNo) {
        // Scans the school library's books linearly by accession number; if none matches, the test
        // fails with that number.
        for (com.google.gson.JsonElement b : server.data().getAsJsonObject("school").getAsJsonObject("library").getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("accessionNo").getAsString().equals(accessionNo)) {
                return b.getAsJsonObject();
            }
        }
        throw new AssertionError(accessionNo);
    }
}
