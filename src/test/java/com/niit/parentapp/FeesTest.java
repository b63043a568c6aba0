// Fee instalments (FeesActivity) and an instalment's details with the gateway choice (DetailsFeeActivity), from the fee tile.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.niit.parentapp.CCAvenue_utility.Constants;
import com.niit.parentapp.CCAvenue_utility.EzeeWebViewActivity;
import com.niit.parentapp.CCAvenue_utility.WebViewActivity;
import com.niit.parentapp.activity.DetailsFeeActivity;
import com.niit.parentapp.activity.FeesActivity;
import com.niit.parentapp.adapter.FeesDetailsAdapter;
import com.niit.parentapp.adapter.VendorListAdapter;
import com.niit.parentapp.model.FeesModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.PaymentGatewayResponse;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FeesTest {
    /**
     * Each test gets its own server; tests that change its data lock on it and edit the JSON that
     * data() returns.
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
     * Casts TestApp's controller to whatever activity type the caller names; the cast is
     * unchecked, so a wrong T surfaces as a ClassCastException only where get() is used.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> nextController(Activity from) {
        return (ActivityController<T>) TestApp.nextController(from);
    }

    /** The row of a list whose TextView textId shows text. */
    static View row(RecyclerView list, int textId, String text) {
        // Walks every adapter position through TestApp.row, not just the attached children, and
        // returns the first row whose textId text matches exactly; if none matches, the test fails
        // with the text sought.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TestApp.row(list, i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static RecyclerView loaded(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Polls until an adapter is set and holds at least one item, so a list that stays empty
        // never satisfies it.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Logs in, taps the fee tile on the home screen and returns the instalments screen once its list and sessions are loaded. */
    static ActivityController<FeesActivity> openFees(SchoolServer server) {
        Activity home = TestApp.home(server);
        // The fee tile is found by its fee_amount label.
        TestApp.tile(home, home.getString(R.string.fee_amount));
        ActivityController<FeesActivity> fees = nextController(home);
        // Ready means rows or the no-data text are shown, the session radio group is visible and
        // no dialog is still showing, so later dialog checks see only what the test itself
        // triggers.
        TestApp.waitFor(() -> {
            RecyclerView list = fees.get().findViewById(R.id.rv_freeDetails);
            return ((list.getAdapter() != null && list.getAdapter().getItemCount() > 0)
                    || fees.get().findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE)
                    && fees.get().findViewById(R.id.radioGroup).getVisibility() == View.VISIBLE
                    && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
        });
        return fees;
    }

    static View instalment(Activity fees, String label) {
        return row(fees.<RecyclerView>findViewById(R.id.rv_freeDetails), R.id.tv_installNo, label);
    }

    /** Taps an instalment and returns the details screen once its fee lines are shown. */
    static ActivityController<DetailsFeeActivity> openInstalment(Activity fees, String label) {
        // Clicks the row, takes the activity it started and waits until that screen's fee list has
        // items.
        instalment(fees, label).performClick();
        ActivityController<DetailsFeeActivity> details = nextController(fees);
        loaded(details.get(), R.id.rvFeeDetails);
        return details;
    }

    /** Waits for the gateway list of a payable instalment. */
    static RecyclerView gateways(Activity details) {
        return loaded(details, R.id.rvVendor);
    }

    static int colour(View row) {
        // The status colour is the background of tv_color, which must be a ColorDrawable; its int
        // is compared with colours resolved from resources.
        return ((ColorDrawable) row.findViewById(R.id.tv_color).getBackground()).getColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The logged-in parent's first child's fee records on the server. */
    private JsonArray fees() {
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        return user.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("fees");
    }

    private JsonObject feeRecord(String installmentID) {
        for (JsonElement f : fees()) {
            // Matches installmentID as a string; an id not in the records fails the test with that
            // id.
            if (f.getAsJsonObject().get("installmentID").getAsString().equals(installmentID)) {
                return f.getAsJsonObject();
            }
        }
        throw new AssertionError(installmentID);
    }

    @Test
    public void instalmentsShowPaidOverdueAndDueRows() {
        Activity fees = openFees(server).get();
        // Status colours resolved from the app's resources: green for paid, red for overdue, Yello
        // for due.
        int green = ContextCompat.getColor(fees, R.color.green);
        int red = ContextCompat.getColor(fees, R.color.red);
        int yellow = ContextCompat.getColor(fees, R.color.Yello);

        View paid = instalment(fees, "Instalment 1");
        assertEquals(green, colour(paid));
        // A paid row shows its receipt number and hides the payable amount.
        assertEquals("RCPT-4501", text(paid, R.id.tvReceiptNumber));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.llReceiptNo).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.llPayableAmount).getVisibility());

        View overdue = instalment(fees, "Instalment 2");
        assertEquals(red, colour(overdue));
        // An overdue row shows the payable amount with two decimals and no receipt.
        assertEquals("15000.00", text(overdue, R.id.tv_payable_amount));
        assertEquals(View.GONE, overdue.findViewById(R.id.llReceiptNo).getVisibility());

        View due = instalment(fees, "Instalment 3");
        assertEquals(yellow, colour(due));
        // The third instalment's date is expected to be 25 days after today in dd/MM/yyyy, so that
        // row is due, not overdue.
        assertEquals(LocalDate.now().plusDays(25).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(due, R.id.tv_date));
    }

    @Test
    public void instalmentDueTodayOrWithoutDueDateCountsAsOverdue() {
        // The records are edited while holding the server's monitor, the same lock taken by any
        // code that synchronizes on the server.
        synchronized (server) {
            // Instalment 3 moves its date to today and the Annual Day fee gets an empty date; both
            // rows must then turn red.
            feeRecord("F2001-3").addProperty("date", LocalDate.now().toString());
            feeRecord("F2001-5").addProperty("date", "");
        }
        Activity fees = openFees(server).get();
        assertEquals(ContextCompat.getColor(fees, R.color.red), colour(instalment(fees, "Instalment 3")));
        assertEquals(ContextCompat.getColor(fees, R.color.red), colour(instalment(fees, "Annual Day fee")));
    }

    @Test
    public void unpaidRowWithoutReceiptAndRowWithoutTypeShowAndOpen() {
        Activity fees = openFees(server).get();
        // Two rows built by hand: one unpaid, with type 2, a date five days ahead and no receipt;
        // the other with receiptID 0 and no type.
        FeesModel unpaid = new FeesModel();
        unpaid.installment = "Instalment 5";
        unpaid.type = "2";
        unpaid.date = LocalDate.now().plusDays(5).toString();
        FeesModel untyped = new FeesModel();
        untyped.installment = "Library fee";
        untyped.receiptID = "0";
        // Swapping the adapter leaves only these two rows on screen.
        fees.<RecyclerView>findViewById(R.id.rv_freeDetails).setAdapter(new FeesDetailsAdapter(fees, Arrays.asList(unpaid, untyped), 12));
        // The unpaid future row is yellow, and the untyped row still starts the details screen
        // when tapped.
        assertEquals(ContextCompat.getColor(fees, R.color.Yello), colour(instalment(fees, "Instalment 5")));
        instalment(fees, "Library fee").performClick();
        assertEquals(DetailsFeeActivity.class.getName(), shadowOf(fees).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noInstalmentsShowsNoDataAndASessionChosenOfflineSaysSo() {
        synchronized (server) {
            // fees() reads the live array from the server data each time, so removing index 0
            // until it is empty clears the first child's records.
            while (fees().size() > 0) {
                fees().remove(0);
            }
        }
        Activity fees = openFees(server).get();
        assertEquals(View.VISIBLE, fees.findViewById(R.id.tvNodata).getVisibility());
        assertEquals(View.GONE, fees.findViewById(R.id.rv_freeDetails).getVisibility());
        // With no active network, choosing the other session must only show a toast with the
        // connection message.
        shadowOf((ConnectivityManager) fees.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestApp.click(fees, R.id.radioBtn2);
        assertEquals(fees.getString(R.string.check_your_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingTheOtherSessionShowsItsInstalmentsAndClosingUnregisters() {
        ActivityController<FeesActivity> controller = openFees(server);
        FeesActivity fees = controller.get();
        JsonArray sessions = server.data().getAsJsonArray("sessions");
        // The radio buttons list the sessions in reverse order: radioBtn1 shows sessions[1] and
        // radioBtn2 shows sessions[0].
        assertEquals(sessions.get(1).getAsJsonObject().get("value").getAsString(), TestApp.text(fees, R.id.radioBtn1));
        assertEquals(sessions.get(0).getAsJsonObject().get("value").getAsString(), TestApp.text(fees, R.id.radioBtn2));
        TestApp.click(fees, R.id.radioBtn2);
        RecyclerView list = fees.findViewById(R.id.rv_freeDetails);
        // The other session holds one instalment, so the wait ends once the list has reloaded to a
        // single row.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("RCPT-3907", text(instalment(fees, "Instalment 4"), R.id.tvReceiptNumber));
        // Driving the lifecycle through to destroy must unregister the activity from the default
        // EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(fees));
    }

    @Test
    public void instalmentPendingWithBankRefusesToOpen() {
        Activity fees = openFees(server).get();
        instalment(fees, "Annual Day fee").performClick();
        // Runs queued main-thread work so that any toast or started activity from the click is in
        // place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pending with bank, check the status after 30 minutes", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fees).getNextStartedActivity());
    }

    @Test
    public void instalmentBehindAnUnpaidOneAsksToClearPreviousDues() {
        Activity fees = openFees(server).get();
        // Instalment 3 comes after the unpaid Instalment 2, so tapping it shows an alert instead
        // of opening the details screen.
        instalment(fees, "Instalment 3").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Dear Parent, Request you to clear previous dues.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(fees).getNextStartedActivity());
    }

    @Test
    public void paidInstalmentShowsItsLinesAndReceiptWithoutPayment() {
        Activity fees = openFees(server).get();
        DetailsFeeActivity details = openInstalment(fees, "Instalment 1").get();
        RecyclerView lines = details.findViewById(R.id.rvFeeDetails);
        // Three fee lines with a total of 16000.00, Tuition fee at 12000.00; the instalment is
        // paid, so the receipt block shows while the payment block and pay button are gone.
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals("12000.00", text(row(lines, R.id.tvFeeType, "Tuition fee"), R.id.tvAmount));
        assertEquals("16000.00", TestApp.text(details, R.id.tvTotalAmount));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llReceipt).getVisibility());
        assertEquals("RCPT-4501", TestApp.text(details, R.id.tvReceiptNo));
        assertEquals("16000.00", TestApp.text(details, R.id.tvPaidFee));
        assertEquals("Cheque", TestApp.text(details, R.id.tvMop));
        assertEquals(View.GONE, details.findViewById(R.id.llPayment).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvPay).getVisibility());
    }

    @Test
    public void dueInstalmentOffersTheGatewaysWithTheFirstChosen() {
        Activity fees = openFees(server).get();
        DetailsFeeActivity details = openInstalment(fees, "Instalment 2").get();
        // The overdue instalment has two lines totalling 15000.00 and no receipt.
        assertEquals(2, details.<RecyclerView>findViewById(R.id.rvFeeDetails).getAdapter().getItemCount());
        assertEquals("15000.00", TestApp.text(details, R.id.tvTotalAmount));
        assertEquals(View.GONE, details.findViewById(R.id.llReceipt).getVisibility());

        // Two gateways load, with CCAvenue first and already checked, so pay works without a
        // choice.
        RecyclerView vendors = gateways(details);
        assertEquals(2, vendors.getAdapter().getItemCount());
        assertEquals("CCAvenue", text(TestApp.row(vendors, 0), R.id.tvFeeType));
        assertTrue(((RadioButton) TestApp.row(vendors, 0).findViewById(R.id.rbVendor)).isChecked());
        assertFalse(((RadioButton) TestApp.row(vendors, 1).findViewById(R.id.rbVendor)).isChecked());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvPay).getVisibility());
    }

    @Test
    public void chosenGatewayStaysTheOnlyOneCheckedWhenItsRowIsRecycled() {
        // A bare activity hosts a list of 40 gateways, far more than fit on screen, so scrolling
        // rebinds recycled rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PaymentGatewayResponse> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            list.add(new PaymentGatewayResponse());
            list.get(i).VENDOR_CODE = "PG" + i;
        }
        String[] chosen = new String[1];
        RecyclerView vendors = new RecyclerView(activity);
        vendors.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reports the chosen vendor code through this callback into chosen.
        vendors.setAdapter(new VendorListAdapter(activity, list, code -> chosen[0] = code));
        activity.setContentView(vendors);
        TestApp.row(vendors, 1).findViewById(R.id.rbVendor).performClick();
        for (int step = 0; step < 40; step++) {
            // Twenty steps of 60 pixels down, then twenty back up; after each step every attached
            // row must be checked exactly when its adapter position is 1.
            vendors.scrollBy(0, step < 20 ? 60 : -60);
            for (int i = 0; i < vendors.getChildCount(); i++) {
                View row = vendors.getChildAt(i);
                assertEquals(vendors.getChildAdapterPosition(row) == 1, ((RadioButton) row.findViewById(R.id.rbVendor)).isChecked());
            }
        }
        assertFalse(((RadioButton) TestApp.row(vendors, 0).findViewById(R.id.rbVendor)).isChecked());
        assertTrue(((RadioButton) TestApp.row(vendors, 1).findViewById(R.id.rbVendor)).isChecked());
        // Clicking row 1 passed its code, PG1, to the callback.
        assertEquals("PG1", chosen[0]);
    }

    @Test
    public void payWithTheFirstGatewayOpensTheCardPageWithTheOrder() {
        Activity fees = openFees(server).get();
        DetailsFeeActivity details = openInstalment(fees, "Instalment 2").get();
        gateways(details);
        TestApp.click(details, R.id.tvPay);
        // A one-slot array lets the lambda keep the intent it found, since getNextStartedActivity
        // hands out each started intent only once.
        Intent[] started = new Intent[1];
        TestApp.waitFor(() -> (started[0] = shadowOf(details).getNextStartedActivity()) != null);
        Intent pay = started[0];

        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        // TRANS_URL is a static field that must point at this test server's CCAvenue transaction
        // path; the URL itself serves as the failure message.
        assertTrue(Constants.TRANS_URL, Constants.TRANS_URL.startsWith("http://127.0.0.1:" + server.port() + "/gateway/ccavenue/transaction"));
        // Gateway and order extras for Instalment 2 paid through the first gateway.
        assertEquals("PG017", pay.getStringExtra("vendor_info"));
        assertEquals("ORD1001", pay.getStringExtra("order_id"));
        assertEquals("15000.00", pay.getStringExtra("amount"));
        assertEquals("AC-GREENFIELD-17", pay.getStringExtra("access_code"));
        // rsa_key_url must carry a query string, and redirect_url the /crh.aspx path.
        assertTrue(pay.getStringExtra("rsa_key_url").contains("?"));
        assertTrue(pay.getStringExtra("redirect_url").contains("/crh.aspx"));
        assertEquals("2001", pay.getStringExtra("student_id"));
        assertEquals("ADM2001", pay.getStringExtra("admission_number"));
        // receiptID is 0 for this unpaid instalment, and paymentSessionId is read as an int, 12.
        assertEquals("0", pay.getStringExtra("receiptID"));
        assertEquals("7", pay.getStringExtra("month"));
        assertEquals(12, pay.getIntExtra("paymentSessionId", 0));
    }

    @Test
    public void payRefusedByTheSchoolShowsItsMessageAndOpensNoGateway() {
        Activity fees = openFees(server).get();
        DetailsFeeActivity details = openInstalment(fees, "Instalment 2").get();
        gateways(details);
        // The status turns pending only after the details screen has loaded, so the refusal must
        // come from the pay request itself.
        synchronized (server) {
            feeRecord("F2001-2").addProperty("status", "pending");
        }
        TestApp.click(details, R.id.tvPay);
        // Polls until a toast appears, then checks that it carries the pending message and that no
        // gateway page started.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A payment of this instalment is pending with the bank.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void choosingTheSecondGatewayOpensTheWalletPageAndKeepsTheAmount() {
        Activity fees = openFees(server).get();
        DetailsFeeActivity details = openInstalment(fees, "Instalment 2").get();
        RecyclerView vendors = gateways(details);
        // Checking the second gateway and then idling the looper must uncheck the first before pay
        // is pressed.
        TestApp.row(vendors, 1).findViewById(R.id.rbVendor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RadioButton) TestApp.row(vendors, 0).findViewById(R.id.rbVendor)).isChecked());
        TestApp.click(details, R.id.tvPay);
        Intent[] started = new Intent[1];
        TestApp.waitFor(() -> (started[0] = shadowOf(details).getNextStartedActivity()) != null);
        Intent pay = started[0];

        // The second gateway opens EzeeWebViewActivity with its own transaction, key and cancel
        // URLs on the local server.
        assertEquals(EzeeWebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("PG025", pay.getStringExtra("vendor_info"));
        assertEquals("http://127.0.0.1:" + server.port() + "/gateway/ezeepay/transaction", pay.getStringExtra("transaction_url"));
        assertEquals("EZAUTH101", pay.getStringExtra("working_key_url"));
        assertTrue(pay.getStringExtra("cancel_url").toLowerCase().contains("/ezeepayresponsehandler.aspx"));
        assertEquals("7", pay.getStringExtra("month"));
        // The amount is also kept in the pay_amount preference.
        assertEquals("15000.00", CommonUtils.getPreferencesString(details, "pay_amount"));
        // school_id must equal the schoolID in the server's school record.
        assertEquals(server.data().getAsJsonObject("school").get("schoolID").getAsString(), pay.getStringExtra("school_id"));
    }
}
