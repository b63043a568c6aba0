// Stand-in for the school's web API, written for local runs and tests: fees, payment records, and stand-ins of the two payment gateways (they answer unpaid unless setGatewayPaid(true)).
package com.niit.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.niit.stub.SchoolServer.*;

class FeesHandler {
    static final String CCAVENUE = "PG017", EZEEPAY = "PG025";
    private final SchoolServer server;
    private KeyPair keys;

    FeesHandler(SchoolServer server) {
        this.server = server;
        server.route("Fee/GetList", this::fees);
        server.route("Fee/GetSessionList", this::sessions);
        server.route("Fee/GetDetail", this::detail);
        server.route("PaymentGateway/GetGatewayList", this::gateways);
        server.route("PaymentGateway/GetData", this::order);
        server.route("PaymentGateway/GetRSAKEYURL", r -> rsaKeyUrl());
        server.route("PaymentGateWay/SaveData", this::savePayment);
        server.route("PaymentGateway/SaveResponse", r -> log(r, "SaveResponse"));
        server.route("PaymentGateway/UpdateTxnId", this::updateTxnId);
        server.page("/mobileappservice/GetRSA.aspx", this::rsaKey);
        server.page("/mobileappservice/crh.aspx", this::ccavenueAnswer);
        server.page("/mobileappservice/EzeePayResponseHandler.aspx", this::ezeepayAnswer);
        server.page("/gateway/ccavenue/transaction", this::ccavenuePay);
        server.page("/gateway/ezeepay/transaction", this::ezeepayTransaction);
        server.page("/gateway/ezeepay/pay", this::ezeepayPay);
    }

    /** The school's RSA key pair, made on first use. */
    private KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            keys = gen.generateKeyPair();
        }
        return keys;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    static double total(JsonObject fee) {
        double sum = 0;
        for (JsonObject line : objects(fee, "feeDetails")) {
            sum += line.get("amount").getAsDouble();
        }
        return sum;
    }

    /** status paid gives type "1", pending (with the bank) "0", due "2". */
    static String type(JsonObject fee) {
        String st = s(fee, "status");
        return st.equals("paid") ? "1" : st.equals("pending") ? "0" : "2";
    }

    private Object fees(Req r) {
        List<JsonObject> all = server.records(server.who(r).student, "fees", r);
        all.sort(Comparator.comparingInt(f -> i(f, "priority")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : all) {
            boolean paid = s(f, "status").equals("paid");
            rows.add(obj("installment", s(f, "installment"), "type", type(f), "amount", money(total(f)),
                    "receiptID", paid ? s(f, "receiptID") : "0", "receiptNo", paid ? s(f, "receiptNo") : "",
                    "paidAmount", paid ? money(total(f)) : "0.00", "balance", paid ? "0.00" : money(total(f)),
                    "date", serverDate(paid ? s(f, "paidDate") : s(f, "date")), "priority", i(f, "priority"),
                    "month", i(f, "month"), "feeType", s(f, "feeType")));
        }
        JsonObject resp = ok("Success");
        resp.add("feeList", array(rows));
        return resp;
    }

    /** The sessions, the current one first: the app selects the first when none is chosen yet. */
    private Object sessions(Req r) {
        JsonArray rows = new JsonArray();
        if (server.user(r.str("userID")) != null) {
            List<JsonObject> all = new ArrayList<>(objects(server.data(), "sessions"));
            all.sort(Comparator.comparing(sn -> i(sn, "sessionID") != server.currentSessionId()));
            all.forEach(sn -> rows.add(obj("Key", s(sn, "sessionID"), "Value", s(sn, "value"))));
        }
        return rows;
    }

    /** The instalment named by installmentID, else by a receiptID above 0, else by month. */
    private JsonObject instalment(Req r, JsonObject student) {
        List<JsonObject> all = server.records(student, "fees", r);
        for (JsonObject f : all) {
            if ((!r.str("installmentID").isEmpty() && s(f, "installmentID").equals(r.str("installmentID")))
                    || (r.num("receiptID") > 0 && s(f, "status").equals("paid") && s(f, "receiptID").equals(r.str("receiptID")))) {
                return f;
            }
        }
        for (JsonObject f : all) {
            if (r.intv("month") != 0 && i(f, "month") == r.intv("month")) {
                return f;
            }
        }
        throw fail(404, "Instalment not found.");
    }

    private Object detail(Req r) {
        JsonObject st = server.who(r).student;
        JsonObject f = instalment(r, st);
        boolean paid = s(f, "status").equals("paid");
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject line : objects(f, "feeDetails")) {
            lines.add(obj("feeType", s(line, "feeType"), "amount", money(line.get("amount").getAsDouble()),
                    "receiptID", paid ? s(f, "receiptID") : "0"));
        }
        return obj("responseCode", 200, "responseMessage", "Success", "feeDetailList", array(lines),
                "amount", money(total(f)), "month", s(f, "month"), "feeID", s(f, "installmentID"),
                "status", paid ? "Paid" : type(f).equals("0") ? "Pending with bank" : "Due",
                "receiptNo", paid ? s(f, "receiptNo") : "", "paidFee", paid ? money(total(f)) : "",
                "date", serverDate(paid ? s(f, "paidDate") : s(f, "date")), "mop", paid ? s(f, "mop") : "",
                "IsPaymentGatewayConfigured", !paid && list(server.school(), "gateways").size() > 0);
    }

    private Object gateways(Req r) {
        JsonArray rows = new JsonArray();
        if (server.user(r.str("userID")) != null) {
            objects(server.school(), "gateways").forEach(g -> rows.add(obj("VENDOR_CODE", s(g, "VENDOR_CODE"),
                    "VENDOR_NAME", s(g, "VENDOR_NAME"))));
        }
        return rows;
    }

    private JsonObject gateway(String code) {
        JsonObject g = find(server.school(), "gateways", "VENDOR_CODE", code);
        return g != null ? g : objects(server.school(), "gateways").get(0);
    }

    private String rsaKeyUrl() {
        return server.base() + "/mobileappservice/GetRSA.aspx?school=" + s(server.school(), "code");
    }

    private String answerUrl(String vendor) {
        return server.base() + (vendor.equals(EZEEPAY) ? "/mobileappservice/EzeePayResponseHandler.aspx" : "/mobileappservice/crh.aspx");
    }

    /** PaymentGateway/GetData: opens an order for an unpaid instalment and gives what the gateway screens need. */
    private Object order(Req r) {
        Who w = server.who(r);
        JsonObject f = instalment(r, w.student);
        if (!type(f).equals("2")) {
            throw fail(409, type(f).equals("1") ? "This instalment is already paid." : "A payment of this instalment is pending with the bank.");
        }
        JsonObject g = gateway(r.str("vendor_code"));
        String vendor = s(g, "VENDOR_CODE");
        JsonArray orders = list(server.data(), "orders");
        String orderID = "ORD" + (1001 + orders.size());
        JsonObject st = w.student;
        String classSection = s(st, "className") + "-" + s(st, "section");
        JsonObject order = obj("orderID", orderID, "vendor_code", vendor, "userID", s(w.user, "userID"),
                "studentID", s(st, "studentID"), "installmentID", s(f, "installmentID"), "amount", money(total(f)),
                "admissionno", s(st, "admissionNumber"), "classsectionid", classSection,
                "postback_url", answerUrl(vendor), "created", now());
        orders.add(order);
        String transaction = server.base() + (vendor.equals(EZEEPAY) ? "/gateway/ezeepay/transaction" : "/gateway/ccavenue/transaction");
        JsonObject pg = obj("orderID", orderID, "amount", money(total(f)), "currency", "INR",
                "merchantID", s(g, "merchantID"), "accessCode", s(g, "accessCode"), "transactionURL", transaction,
                "rsaURL", rsaKeyUrl(), "billingName", s(w.user, "name"), "billingAddress", s(w.user, "address"),
                "billingCity", s(w.user, "city"), "billingState", s(w.user, "state"), "billingZipCode", s(w.user, "zipCode"),
                "billingCountry", "India", "mobileNumber", s(w.user, "mobileNo"), "emailID", s(w.user, "emailID"),
                "jsonURL", "");
        JsonObject resp = pg.deepCopy();
        resp.addProperty("responseCode", 200);
        resp.addProperty("responseMessage", "Success");
        resp.addProperty("rsaKeyURL", rsaKeyUrl());
        resp.addProperty("workingKey", s(g, "workingKey"));
        resp.addProperty("workingKeyURL", s(g, "authKey"));
        resp.addProperty("cancelURL", answerUrl(vendor));
        resp.addProperty("Split_data", "");
        resp.addProperty("studentname", s(st, "studentName"));
        resp.addProperty("admissionno", s(st, "admissionNumber"));
        resp.addProperty("classsectionid", classSection);
        resp.addProperty("studentid", s(st, "studentID"));
        resp.addProperty("feeID", s(f, "installmentID"));
        JsonArray pgs = new JsonArray();
        pgs.add(pg);
        resp.add("paymentGatewayList", pgs);
        return resp;
    }

    private JsonObject orderById(String orderID) {
        return find(server.data(), "orders", "orderID", orderID);
    }

    /** Every payment record the app sends is kept under data.paymentLogs. */
    private JsonObject log(Req r, String api) {
        JsonObject entry = r.body.deepCopy();
        entry.addProperty("api", api);
        entry.addProperty("logged", now());
        list(server.data(), "paymentLogs").add(entry);
        return ok("Saved.");
    }

    private Object updateTxnId(Req r) {
        JsonObject order = orderById(r.str("orderID"));
        if (order != null) {
            order.addProperty("txn_id", r.str("txn_id"));
        }
        return log(r, "UpdateTxnId");
    }

    /**
     * PaymentGateWay/SaveData: the app's account of the payment. The instalment becomes paid only when
     * the app says success and the gateway really answered paid for that order.
     */
    private Object savePayment(Req r) {
        log(r, "SaveData");
        JsonObject order = orderById(r.str("orderID"));
        if (order == null) {
            throw fail(404, "Order " + r.str("orderID") + " not found.");
        }
        String status = r.str("status");
        order.addProperty("appStatus", status);
        boolean paid = status.toLowerCase(Locale.ROOT).contains("success")
                && s(order, "gatewayStatus").equalsIgnoreCase("success");
        if (!paid) {
            return ok("Payment not completed (" + status + "). The instalment is still unpaid.");
        }
        JsonObject u = server.user(s(order, "userID"));
        JsonObject st = find(u, "students", "studentID", s(order, "studentID"));
        JsonObject f = find(st, "fees", "installmentID", s(order, "installmentID"));
        String receipt = "5" + s(order, "orderID").substring(3);
        f.addProperty("status", "paid");
        f.addProperty("receiptID", receipt);
        f.addProperty("receiptNo", "RCPT-" + receipt);
        f.addProperty("paidDate", LocalDate.now().toString());
        f.addProperty("mop", gateway(s(order, "vendor_code")).get("VENDOR_NAME").getAsString());
        return ok("Payment received. Receipt No: RCPT-" + receipt + ".");
    }

    // ---- the school's pages around the gateways ----

    /** The RSA public key (Base64 X.509) the app encrypts the order with; ERROR for a wrong access code. */
    private Object rsaKey(Req r) throws Exception {
        JsonObject order = orderById(r.str("order_id"));
        if (order == null || !s(gateway(s(order, "vendor_code")), "accessCode").equals(r.str("access_code"))) {
            return "ERROR: unknown order or access code";
        }
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    private Object ccavenueAnswer(Req r) {
        JsonObject order = orderById(r.str("order_id"));
        if (order == null) {
            return Reply.html("<html><body><p>order_status = Invalid</p></body></html>");
        }
        String status = s(order, "gatewayStatus").isEmpty() ? "Aborted" : s(order, "gatewayStatus");
        return Reply.html("<html><body><h3>Payment response</h3>"
                + "<p>order_id = " + s(order, "orderID") + "</p>"
                + "<p>order_status = " + status + "</p>"
                + "<p>mer_amount = " + s(order, "echoAmount") + "</p>"
                + "<p>merchant_param2 = " + s(order, "echoParam2") + "</p>"
                + "<p>merchant_param3 = " + s(order, "echoParam3") + "</p>"
                + "<p>merchant_param4 = " + s(order, "echoParam4") + "</p></body></html>");
    }

    private Object ezeepayAnswer(Req r) {
        JsonObject order = find(server.data(), "orders", "txn_id", r.str("txn_id"));
        if (order == null) {
            return Reply.html("<html><body><p>txn_status = INVALID</p></body></html>");
        }
        String status = s(order, "gatewayStatus").isEmpty() ? "ABORTED" : s(order, "gatewayStatus").equals("Success") ? "SUCCESS" : "FAILED";
        return Reply.html("<html><body><h3>Payment response</h3><p>txn_id = " + s(order, "txn_id") + "</p>"
                + "<p>order_id = " + s(order, "orderID") + "</p><p>amount = " + s(order, "amount") + "</p>"
                + "<p>txn_status = " + status + "</p></body></html>");
    }

    // ---- gateway stand-ins ----

    private String gatewayStatus() {
        return server.gatewayPaid() ? "Success" : "Failure";
    }

    private static String then(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The card gateway's transaction page: takes the posted form, reads the encrypted part with the
     * key pair, and sends the browser to redirect_url with the order id.
     */
    private Object ccavenuePay(Req r) {
        JsonObject order = orderById(r.str("order_id"));
        if (order == null) {
            return Reply.html("<html><body>Invalid order.</body></html>");
        }
        JsonObject enc = new JsonObject();
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            String plain = new String(c.doFinal(Base64.getMimeDecoder().decode(r.str("enc_val").replace(' ', '+'))), StandardCharsets.UTF_8);
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    enc.addProperty(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            // no readable enc_val: the answer echoes nothing of it
        }
        order.addProperty("gatewayStatus", gatewayStatus());
        order.addProperty("echoAmount", s(enc, "amount"));
        order.addProperty("echoParam2", s(enc, "merchant_param2"));
        order.addProperty("echoParam3", s(enc, "merchant_param3"));
        order.addProperty("echoParam4", s(enc, "merchant_param4"));
        String back = r.str("redirect_url").isEmpty() ? s(order, "postback_url") : r.str("redirect_url");
        return Reply.redirect(then(back, "order_id=" + s(order, "orderID")));
    }

    /** The wallet gateway's transaction API: {"status":"Success","data":{txn_id, status_code, pay_url}}. */
    private Object ezeepayTransaction(Req r) {
        JsonObject order = orderById(r.str("order_id"));
        if (order == null) {
            return obj("status", "Failure", "message", "Unknown order " + r.str("order_id"));
        }
        String txn = "EZ" + s(order, "orderID").substring(3);
        order.addProperty("txn_id", txn);
        if (!r.str("postback_url").isEmpty()) {
            order.addProperty("postback_url", r.str("postback_url"));
        }
        return obj("status", "Success", "data", obj("txn_id", txn, "status_code", "0",
                "pay_url", server.base() + "/gateway/ezeepay/pay?txn_id=" + txn));
    }

    /** The wallet gateway's pay page: decides the outcome and sends the browser to postback_url. */
    private Object ezeepayPay(Req r) {
        JsonObject order = find(server.data(), "orders", "txn_id", r.str("txn_id"));
        if (order == null) {
            return Reply.html("<html><body>Invalid transaction.</body></html>");
        }
        order.addProperty("gatewayStatus", gatewayStatus());
        return Reply.redirect(then(s(order, "postback_url"), "txn_id=" + s(order, "txn_id") + "&order_id=" + s(order, "orderID")));
    }
}
