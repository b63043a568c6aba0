/*
 * One gateway vendor from callPaymentGatwayListApi; its upper-case field names match the response
 * keys exactly.
 */
package com.niit.parentapp.webApi;

public class PaymentGatewayResponse {
    public String VENDOR_CODE;
    public String VENDOR_NAME;

    public PaymentGatewayResponse() {
    }


}
