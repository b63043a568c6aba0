/*
 * Body for callChangePasswordForNewUser, carrying the old and new passwords with the user's
 * identifiers.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class ChangePasswordReq implements Serializable {
    public String oldPassword;
    public String newPassword;
    public String schoolUrl;
    public String userName;
    public long userID;
}
