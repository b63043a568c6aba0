/*
 * Gson target for a payment request reply, mapping the JSON keys txn_id, status_code and pay_url
 * onto private fields that are read and written through getters and setters.
 */
package com.niit.parentapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EzeepayResponse {

    @SerializedName("txn_id")
    @Expose
    private String txn_id;
    @SerializedName("status_code")
    @Expose
    private String status_code;
    @SerializedName("pay_url")
    @Expose
    private String pay_url;

    public String getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(String txn_id) {
        this.txn_id = txn_id;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }
}
