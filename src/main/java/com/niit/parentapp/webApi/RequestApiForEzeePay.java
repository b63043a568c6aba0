/*
 * Plain serializable holder for one payment request's values, all public strings, so amount is
 * text and nothing validates any field.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class RequestApiForEzeePay implements Serializable
{
    public String phone;
    public String email;
    public String firstname;
    public String amount;
    public String postback_url;
    public String pay_category;
    public String order_id;
    public String platform_type;
    public String owner_id;
    public String auth_key;
    public String school_id;
}
