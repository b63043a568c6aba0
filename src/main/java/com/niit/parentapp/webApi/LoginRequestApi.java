/*
 * Body for SignIn/Login and SignIn/ForgetPassword; the field names become the JSON keys sent.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class LoginRequestApi implements Serializable {

     public String userName;
     public String password;
     public String deviceToken;
     public String schoolUrl;
     public String deviceType;
}
