/*
 * Keeps the device's Firebase Instance ID token stored locally: whenever Firebase reports a new or
 * rotated token, onTokenRefresh fetches the current token and saves it under the key deviceToken
 * through CommonUtils.
 */
package com.niit.parentapp.fcmservice;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.niit.parentapp.utils.CommonUtils;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CommonUtils.savePreferencesString(FirebaseInstanceIDService.this, "deviceToken", refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
