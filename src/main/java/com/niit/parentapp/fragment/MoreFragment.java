// Settings: the notification switch (Notification/Set) and the Privacy and Support rows (PrivacyActivity).
package com.niit.parentapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.PrivacyActivity;
import com.niit.parentapp.constants.AppConstants;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click and checked-change listener; a user toggle triggers a server request, and
 * setSwitch detaches the listener while the code moves the switch itself, so results never loop
 * back into another request.
 */
public class MoreFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View rowView;
    private Context mContext;
    private SwitchCompat switchNotification;
    private TextView tvPrivacy, tvSupport;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowView = inflater.inflate(R.layout.fragment_more, container, false);
        setId();
        setListener();
        return rowView;
    }

    private void setId() {
        switchNotification = rowView.findViewById(R.id.switchNotification);
        tvPrivacy = rowView.findViewById(R.id.tvPrivacy);
        tvSupport = rowView.findViewById(R.id.tvSupport);
        // Runs before setListener attaches the checked-change listener, so setting the stored
        // state here sends no request.
        switchNotification.setChecked(isOn(CommonUtils.getPreferences(mContext, AppConstants.NOTIFICATION_STATUS)));
    }

    private void setListener() {
        switchNotification.setOnCheckedChangeListener(this);
        tvPrivacy.setOnClickListener(this);
        tvSupport.setOnClickListener(this);
    }

    // The status is stored as the server's text: "1" or "true" means on.
    private boolean isOn(String status) {
        // A key that was never stored reads as an empty string and so shows as off, as does any
        // other text such as "0" or "false".
        return "1".equals(status) || "true".equalsIgnoreCase(status);
    }

    @Override
    public void onClick(View view) {
        // Any click that is not tvPrivacy is treated as Support; PrivacyActivity is told which
        // page to show by which extra key is present.
        Intent intent = new Intent(mContext, PrivacyActivity.class);
        if (view.getId() == R.id.tvPrivacy) {
            intent.putExtra(AppConstants.PRIVACY, AppConstants.PRIVACY);
        } else {
            intent.putExtra(AppConstants.SUPPORT, AppConstants.SUPPORT);
        }
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each user toggle sends a request at once; the switch shows the new state while the
        // request is pending.
        callSetNotification(isChecked);
    }

    // Puts the switch back without sending another request.
    private void setSwitch(boolean isChecked) {
        // Without detaching, this setChecked would call onCheckedChanged and send a second
        // request.
        switchNotification.setOnCheckedChangeListener(null);
        switchNotification.setChecked(isChecked);
        switchNotification.setOnCheckedChangeListener(this);
    }

    private void callSetNotification(final boolean isChecked) {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait));
        RequestApi requestApi = CommonUtils.studentRequest(mContext);
        // The boolean is sent as 1 or 0.
        requestApi.isNotification = isChecked ? 1 : 0;

        Call<ApiResponse> call = APIExecutor.getApiService().callSetNotiApi(requestApi);
        System.out.println(getString(R.string.request) + new Gson().toJson(requestApi));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Any exception from dismiss is caught and printed so the rest of the callback
                // still runs.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops once the fragment is detached, since setSwitch and the Snackbar need its
                // views.
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && response.body().responseCode == 200) {
                    // On code 200 the server's isNotification text is stored; if it is empty the
                    // requested value is stored instead. Example: toggled on with an empty reply
                    // stores "1", isOn("1") is true and the switch stays on.
                    String status = TextUtils.isEmpty(response.body().isNotification)
                            ? String.valueOf(requestApi.isNotification) : response.body().isNotification;
                    CommonUtils.savePreferencesString(mContext, AppConstants.NOTIFICATION_STATUS, status);
                    setSwitch(isOn(status));
                } else {
                    // Any other reply puts the switch back to its state before the toggle and
                    // leaves the stored preference unchanged.
                    setSwitch(!isChecked);
                }
                // The server's message is shown whether or not the change succeeded.
                if (response.body() != null && response.body().responseMessage != null) {
                    Snackbar.make(rowView, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isAdded()) {
                    // A network failure also reverts the switch, and shows the
                    // server-not-responding message instead.
                    setSwitch(!isChecked);
                    Snackbar.make(rowView, R.string.serverNotResponding, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
}
