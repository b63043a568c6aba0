// Paying an instalment through the two gateway stand-ins (WebViewActivity, EzeeWebViewActivity, StatusActivity) and reading a third gateway's transaction answer.
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.niit.parentapp.CCAvenue_utility.EzeeWebViewActivity;
import com.niit.parentapp.CCAvenue_utility.ServiceHandler;
import com.niit.parentapp.CCAvenue_utility.WebViewActivity;
import com.niit.parentapp.activity.DetailsFeeActivity;
import com.niit.parentapp.activity.FeesActivity;
import com.niit.stub.SchoolServer;
import com.renreren.airpaysdk_simplifiedotp.ParseTransAction;
import com.renreren.airpaysdk_simplifiedotp.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The shadow is registered for the whole class, so every WebView in these tests records what
 * postUrl receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.PostingWebView.class)
public class PaymentTest {
    private SchoolServer server;

    /** Robolectric's WebView keeps nothing of postUrl; this one keeps the address and form it was given. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until the screen posts. payByCard polls it to learn that the card screen has
         * submitted its form.
         */
        String postedUrl;
        byte[] postedForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedForm = postData;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The WebView's loading: fetches the page (posting the form if any), following redirects; returns {final address, page}. */
    private static String[] load(String url, byte[] form) throws IOException {
        // The request runs over HttpURLConnection. A non-null form turns it into a POST with the
        // bytes as a url-encoded body, and a null form keeps a plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body stream is closed before the response is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
        }
        // getInputStream throws IOException on an error status, which fails the test. getURL, read
        // afterwards, gives the address reached after any redirects the connection followed.
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{c.getURL().toString(), page};
    }

    /** Tells the activity's WebViewClient the page has finished and answers its script with the page's body, JSON-quoted as a WebView does. */
    private static void pageFinished(WebView webView, String[] page) {
        ShadowWebView shadow = shadowOf(webView);
        // Reporting the finished page with its final address makes the activity evaluate
        // JavaScript. The callback of that evaluation is then answered below.
        shadow.getWebViewClient().onPageFinished(webView, page[0]);
        String html = page[1];
        // Only the part from "<body" through "</body>" is handed back. A page without either tag
        // makes indexOf return -1 and substring throw.
        String body = html.substring(html.indexOf("<body"), html.indexOf("</body>") + "</body>".length());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(new GsonBuilder().disableHtmlEscaping().create().toJson(body));
        // Runs the work the callback posted to the main thread, such as starting the status
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status dialog StatusActivity shows with the server's message. */
    private static Dialog statusDialog() {
        // Waits for a dialog that contains tvStatus, so an earlier latest dialog without that view
        // is not taken as the status dialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The last payment record the app sent to api (SaveData, SaveResponse, UpdateTxnId). */
    private JsonObject paymentLog(String api) {
        // Each match overwrites found, so the last matching entry wins. The result is null when
        // paymentLogs is absent or nothing matches, and waitForLog polls on that.
        JsonObject found = null;
        synchronized (server) {
            if (server.data().has("paymentLogs")) {
                for (JsonElement e : server.data().getAsJsonArray("paymentLogs")) {
                    if (e.getAsJsonObject().get("api").getAsString().equals(api)) {
                        found = e.getAsJsonObject();
                    }
                }
            }
        }
        return found;
    }

    private JsonObject waitForLog(String api) {
        TestApp.waitFor(() -> paymentLog(api) != null);
        // The entry is read again after the wait, because the polled value is not kept. It is the
        // same entry or a later one.
        return paymentLog(api);
    }

    /** Opens the overdue instalment 2 from the fee tile, picks the gateway at row vendorRow and taps Pay. */
    private static DetailsFeeActivity pay(Activity fees, int vendorRow) {
        // In these tests, vendor row 0 leads to WebViewActivity (PG017) and row 1 to
        // EzeeWebViewActivity.
        DetailsFeeActivity details = FeesTest.openInstalment(fees, "Instalment 2").get();
        RecyclerView vendors = FeesTest.gateways(details);
        TestApp.row(vendors, vendorRow).findViewById(R.id.rbVendor).performClick();
        TestApp.click(details, R.id.tvPay);
        return details;
    }

    /** Pays instalment 2 through the card gateway (PG017) and returns the status dialog. */
    private Dialog payByCard(ActivityController<FeesActivity> fees) throws IOException {
        DetailsFeeActivity details = pay(fees.get(), 0);
        // FeesTest.nextController gives the card screen's controller, so it can be destroyed after
        // the dialog closes.
        ActivityController<WebViewActivity> card = FeesTest.nextController(details);
        WebView webView = card.get().findViewById(R.id.webview);
        PostingWebView shadow = Shadow.extract(webView);
        // pageFinished needs both the posted address and form and a WebViewClient, so the wait
        // covers all of them.
        TestApp.waitFor(() -> shadow.postedUrl != null && shadow.getWebViewClient() != null);
        pageFinished(webView, load(shadow.postedUrl, shadow.postedForm));
        TestApp.next(card.get());
        Dialog dialog = statusDialog();

        // tvYes must finish both the card screen and the details screen. The card controller is
        // then taken down to destroy.
        dialog.findViewById(R.id.tvYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.get().isFinishing());
        assertTrue(details.isFinishing());
        card.pause().stop().destroy();
        return dialog;
    }

    /** Back on the instalments screen after the status screen closes: it reloads the list; returns instalment 2's row. */
    private static View reloadedInstalment2(ActivityController<FeesActivity> fees) {
        // Pause then resume makes the fee list reload. The wait needs a non-empty adapter before
        // instalment 2's row is looked up.
        fees.pause().resume();
        TestApp.waitFor(() -> {
            RecyclerView list = fees.get().findViewById(R.id.rv_freeDetails);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return FeesTest.instalment(fees.get(), "Instalment 2");
    }

    @Test
    public void cardGatewayDeclinesAndTheInstalmentStaysUnpaid() throws IOException {
        ActivityController<FeesActivity> fees = FeesTest.openFees(server);
        Dialog dialog = payByCard(fees);

        assertEquals("Payment not completed (Transaction Declined!). The instalment is still unpaid.", text(dialog, R.id.tvStatus));
        JsonObject saved = paymentLog("SaveData");
        assertEquals("Transaction Declined!", saved.get("status").getAsString());
        assertEquals("ORD1001", saved.get("orderID").getAsString());
        // The SaveData record must carry month 7 and sessionID 12 along with the order and status.
        assertEquals(7, saved.get("month").getAsInt());
        assertEquals(12, saved.get("sessionID").getAsInt());
        JsonObject log = waitForLog("SaveResponse");
        assertEquals("ORD1001", log.get("orderID").getAsString());
        assertEquals("PG017", log.get("vendor_code").getAsString());

        View row = reloadedInstalment2(fees);
        // Red, with the receipt row gone, marks the instalment as still unpaid after the decline.
        assertEquals(ContextCompat.getColor(fees.get(), R.color.red), FeesTest.colour(row));
        assertEquals(View.GONE, row.findViewById(R.id.llReceiptNo).getVisibility());
    }

    @Test
    public void cardGatewayAnsweringPaidMakesTheInstalmentPaid() throws IOException {
        // Set before the fee screen opens, so the whole payment sees the paid answer.
        server.setGatewayPaid(true);
        ActivityController<FeesActivity> fees = FeesTest.openFees(server);
        Dialog dialog = payByCard(fees);

        assertEquals("Payment received. Receipt No: RCPT-51001.", text(dialog, R.id.tvStatus));
        assertEquals("Transaction Successful!", paymentLog("SaveData").get("status").getAsString());
        View row = reloadedInstalment2(fees);
        assertEquals(ContextCompat.getColor(fees.get(), R.color.green), FeesTest.colour(row));
        assertEquals("RCPT-51001", ((TextView) row.findViewById(R.id.tvReceiptNumber)).getText().toString());
    }

    @Test
    public void walletGatewayDeclinesAndTheInstalmentStaysUnpaid() throws IOException {
        ActivityController<FeesActivity> fees = FeesTest.openFees(server);
        DetailsFeeActivity details = pay(fees.get(), 1);
        ActivityController<EzeeWebViewActivity> wallet = FeesTest.nextController(details);
        WebView webView = wallet.get().findViewById(R.id.webview);
        // Robolectric's own shadow is enough here, because the wallet page comes through a plain
        // load read back with getLastLoadedUrl and fetched as a GET.
        ShadowWebView shadow = shadowOf(webView);
        TestApp.waitFor(() -> shadow.getWebViewClient() != null);
        pageFinished(webView, load(shadow.getLastLoadedUrl(), null));
        TestApp.next(wallet.get());
        Dialog dialog = statusDialog();

        assertEquals("Payment not completed (Transaction Declined!). The instalment is still unpaid.", text(dialog, R.id.tvStatus));
        // UpdateTxnId must carry the wallet's transaction id and the amount as the string
        // "15000.00".
        JsonObject txn = paymentLog("UpdateTxnId");
        assertEquals("EZ1001", txn.get("txn_id").getAsString());
        assertEquals("15000.00", txn.get("amount").getAsString());
        JsonObject saved = paymentLog("SaveData");
        assertEquals("Transaction Declined!", saved.get("status").getAsString());
        assertEquals("ORD1001", saved.get("orderID").getAsString());
        assertEquals(7, saved.get("month").getAsInt());

        dialog.findViewById(R.id.tvYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wallet.get().isFinishing());
        assertTrue(details.isFinishing());
        assertEquals(ContextCompat.getColor(fees.get(), R.color.red), FeesTest.colour(reloadedInstalment2(fees)));
        wallet.pause().stop().destroy();
        // waitForLog allows SaveResponse to arrive after the screens close. The string EZAUTH101
        // must appear neither in its level field nor in any log message ShadowLog captured.
        assertFalse(waitForLog("SaveResponse").get("level").getAsString().contains("EZAUTH101"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("EZAUTH101")));
    }

    @Test
    public void transactionAnswerWithTwoTransactionsGivesTwo() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>"
                + "<TRANSACTION><STATUS>200</STATUS><STATUSMSG>Success</STATUSMSG><TRANSACTIONID>AP1001</TRANSACTIONID>"
                + "<TRANSACTIONAMT>15000.00</TRANSACTIONAMT><MERCHANTTRANSACTIONID>ORD1001</MERCHANTTRANSACTIONID>"
                + "<BANKNAME>State Bank</BANKNAME><AP_SECUREHASH>12ab</AP_SECUREHASH><TXN_DATE_TIME>2026-07-01 10:15:00</TXN_DATE_TIME>"
                + "<FULLNAME>Asha &amp; Ravi Sharma</FULLNAME></TRANSACTION>"
                + "<TRANSACTION><STATUS>400</STATUS><STATUSMSG>Failed</STATUSMSG><TRANSACTIONID>AP1002</TRANSACTIONID>"
                + "<TRANSACTIONAMT>1500.00</TRANSACTIONAMT><MERCHANTTRANSACTIONID>ORD1002</MERCHANTTRANSACTIONID>"
                + "<BANKNAME>City Bank</BANKNAME><AP_SECUREHASH>34cd</AP_SECUREHASH><TXN_DATE_TIME>2026-07-02 11:30:00</TXN_DATE_TIME></TRANSACTION>"
                + "</RESPONSE>";
        ParseTransAction parser = new ParseTransAction(xml);
        // parse returns 1 here with two transactions, and 0 in the test without any.
        assertEquals(1, parser.parse());
        List<Transaction> transactions = parser.getParseTransactionList();
        assertEquals(2, transactions.size());
        Transaction first = transactions.get(0);
        assertEquals("200", first.getSTATUS());
        assertEquals("Success", first.getSTATUSMSG());
        assertEquals("AP1001", first.getTRANSACTIONID());
        assertEquals("15000.00", first.getTRANSACTIONAMT());
        assertEquals("ORD1001", first.getMERCHANTTRANSACTIONID());
        assertEquals("State Bank", first.getBANKNAME());
        assertEquals("12ab", first.getSECUREHASH());
        assertEquals("2026-07-01 10:15:00", first.getTXN_DATE_TIME());
        // The XML parser turns &amp; into a single &.
        assertEquals("Asha & Ravi Sharma", first.getFULLNAME());
        Transaction second = transactions.get(1);
        assertEquals("400", second.getSTATUS());
        assertEquals("Failed", second.getSTATUSMSG());
        assertEquals("AP1002", second.getTRANSACTIONID());
        assertEquals("1500.00", second.getTRANSACTIONAMT());
        assertEquals("ORD1002", second.getMERCHANTTRANSACTIONID());
        assertEquals("City Bank", second.getBANKNAME());
    }

    @Test
    public void serviceCallWithoutParametersGetsThePage() {
        // A GET with null parameters to GetRSA.aspx. The page is passed as the assertion message,
        // so a failure shows what came back.
        String page = new ServiceHandler().makeServiceCall("http://127.0.0.1:" + server.port() + "/mobileappservice/GetRSA.aspx",
                ServiceHandler.GET, null, org.robolectric.RuntimeEnvironment.getApplication(), 0);
        assertTrue(page, page.contains("ERROR"));
    }

    @Test
    public void transactionAnswerWithoutTransactionsGivesNone() {
        ParseTransAction parser = new ParseTransAction("<RESPONSE><ERROR>Invalid merchant</ERROR></RESPONSE>");
        // A RESPONSE holding only ERROR gives 0 and an empty list rather than null.
        assertEquals(0, parser.parse());
        assertTrue(parser.getParseTransactionList().isEmpty());
    }
}
