/*
 * Gateway parameters for one payment, listed in ApiResponse.paymentGatewayList; the same keys also
 * appear as top-level ApiResponse fields. Every value arrives as a string, amount included, so any
 * arithmetic needs parsing first.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class PaymentGatewayListResponse implements Serializable {
    public String jsonURL;
    public String accessCode;
    public String rsaURL;
    public String orderID;
    public String billingName;
    public String billingAddress;
    public String billingCity;
    public String billingState;
    public String merchantID;
    public String amount;
    public String currency;
    public String transactionURL;
    public String mobileNumber;
    public String emailID;
    public String billingZipCode;
    public String billingCountry;


}
