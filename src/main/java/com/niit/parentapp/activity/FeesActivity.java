/*
 * Shows a student's fee items for one academic session, with up to two sessions offered as radio
 * buttons. onCreate starts two requests: one for the fee list of the profile's session and one for
 * the session list. The session reply labels the buttons and clicks the saved or first one. A
 * click fetches that session's fees unless its loaded flag shows it is already on screen, and the
 * fee callback sets those flags. A FeeModel event from EventBus sets count, and onResume with
 * count 1 clears the list and reloads the shown session.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.FeesDetailsAdapter;
import com.niit.parentapp.eventmodel.FeeModel;
import com.niit.parentapp.model.FeesModel;
import com.niit.parentapp.model.SessionResponse;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SharedPrefUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeesActivity extends AppCompatActivity implements View.OnClickListener {

    private FeesDetailsAdapter mAdapter;
    private Context context;
    private RecyclerView rvFeeDetails;
    /**
     * Backing list for the adapter; each non-empty fee reply replaces it, and
     * noInternetConnectionCase and onResume clear it.
     */
    private List<FeesModel> list;
    private ImageView ivLeft;
    private TextView tvNodata;
    private RadioGroup radioGroup;
    private RadioButton firstRadioBtn;
    private RadioButton secondRadioBtn;
    /**
     * Session entries from the server, null until the session reply arrives; index 0 belongs to
     * the first radio button and index 1 to the second, and each Key is parsed as an int session
     * id.
     */
    private List<SessionResponse> sessionList;
    private LinearLayoutManager mManager;
    /**
     * The two loaded flags record which button's session is on screen, so clicking it again does
     * not refetch; after any fee reply at most one of them is true.
     */
    private boolean secondRadioListLoaded = false;
    private boolean firtRadioListLoaded = false;
    private Parcelable state;
    /**
     * Set from FeeModel.isClick by onEventMainThread; onResume reloads only when it equals 1, and
     * it starts at 0.
     */
    private int count = 0;
    /**
     * Session id given to each new FeesDetailsAdapter, following the session of the latest fee
     * request.
     */
    private int paymentSessionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        // Locks the screen to portrait when the portrait_only resource is true for the current
        // device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        list = new ArrayList<>();

        context = this;
        setIds();
        setListener();
        // Registering here is what lets onEventMainThread receive the FeeModel events that trigger
        // a reload in onResume; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Both requests start together and their replies may arrive in either order; the empty key
        // from this first fee call normally matches no session key, so no loaded flag is set and
        // the later automatic click fetches again by key.
        if (CommonUtils.isNetworkAvailable(this)) {
            try {
                getFeesListApi("");
                getFeeSessionListApi();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.Toast(context, getString(R.string.check_your_internet));
        }

        if (state != null) {
            mManager.onRestoreInstanceState(state);
        }
    }

    /**
     * Method used for hit fees session list Api
     */
    private void getFeeSessionListApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(
                FeesActivity.this, "", getString(R.string.please_wait));
        Gson gson = new Gson();
        ApiResponse apiResponse = gson.fromJson(CommonUtils.getPreferences(
                context, "loginResponseData"), ApiResponse.class);
        RequestApi request = new RequestApi();
        if (apiResponse != null) {
            request.userID = apiResponse.userID;
            request.schoolID = apiResponse.schoolID;
            request.schoolUrl = CommonUtils.getPreferences(FeesActivity.this, "schoolUrl");
        }
        // call.request() only builds the HTTP request so its URL can be logged; enqueue is what
        // sends it.
        Call<List<SessionResponse>> call = APIExecutor.getApiService()
                .callFeesSessionList(request);
        System.out.println(getString(R.string.request) + gson.toJson(request));
        System.out.println(getString(R.string.url) + call.request().url());
        call.enqueue(new Callback<List<SessionResponse>>() {
            @Override
            public void onResponse(Call<List<SessionResponse>> call, Response<List<SessionResponse>> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    if (response.body() != null) {
                        // The button group stays hidden, as setIds leaves it, until a session list
                        // arrives.
                        radioGroup.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        System.out.println(getString(R.string.response) + gson.toJson(response.body()));
                        sessionList = response.body();

                        String sessionIdKey = "";
                        // One session shows only the first button, and two show both; sessionIdKey
                        // is the first session's key in either case and stays empty for any other
                        // size.
                        if (sessionList.size() == 1) {
                            firstRadioBtn.setText(sessionList.get(0).Value);
                            secondRadioBtn.setVisibility(View.GONE);
                            sessionIdKey = sessionList.get(0).Key;
                        }
                        if (sessionList.size() == 2) {
                            secondRadioBtn.setVisibility(View.VISIBLE);
                            firstRadioBtn.setText(sessionList.get(0).Value);
                            secondRadioBtn.setText(sessionList.get(1).Value);
                            sessionIdKey = sessionList.get(0).Key;
                        }

                        // An empty saved id, or one equal to the first key, picks the first
                        // button, and any other value picks the second; for example, keys "5" and
                        // "6" with "6" saved click the second button, which fetches session 6.
                        String sessionId = SharedPrefUtils.getStringData(context, "FEE_SELECTED_SESSION_ID");
                        if (TextUtils.isEmpty(sessionId)) {
                            firstRadioBtn.setSelected(true);
                            // performClick runs onClick, so this selection also fetches that
                            // session's fees unless its loaded flag is already set.
                            firstRadioBtn.performClick();
                        } else if (sessionId.equalsIgnoreCase(sessionIdKey)) {
                            firstRadioBtn.setSelected(true);
                            firstRadioBtn.performClick();
                        } else {
                            secondRadioBtn.setSelected(true);
                            secondRadioBtn.performClick();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<List<SessionResponse>> call, Throwable t) {
                // A failure only closes the progress dialog and prints the message; the buttons
                // stay hidden.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(FeesActivity.this.getString(R.string.failure) + t.getMessage());
            }
        });
    }

    /**
     * method will hit Fee Details Api
     */
    private void getFeesListApi(final String buttonValue) {
        // An empty buttonValue means the profile's own session; otherwise buttonValue is the
        // chosen session's key as a string.
        final ProgressDialog progressDialog = ProgressDialog.show(
                FeesActivity.this, "", getString(R.string.please_wait));
        Gson gson = new Gson();
        ApiResponse apiResponse = gson.fromJson(CommonUtils.getPreferences(
                context, "loginResponseData"), ApiResponse.class);
        RequestApi request = new RequestApi();
        if (apiResponse != null) {
            request.userID = apiResponse.userID;
            request.schoolID = apiResponse.schoolID;
            request.studentID = Long.valueOf(CommonUtils.getPreferences(FeesActivity.this, "student_id"));
            // The chosen session's key, or the profile's session for an empty key.
            request.sessionID = TextUtils.isEmpty(buttonValue) ? apiResponse.studentProfile.sessionID : Integer.parseInt(buttonValue);
            // paymentSessionId starts from the requested session, and onClick sets it to the same
            // chosen session key right after calling this method, so the adapter built in the
            // callback sees that key.
            paymentSessionId = request.sessionID;
            request.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
        }
        Call<ApiResponse> call = APIExecutor.getApiService()
                .callFeesList(request);
        System.out.println(getString(R.string.request) + gson.toJson(request));
        System.out.println(getString(R.string.url) + call.request().url());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A null body, a null feeList and an empty feeList all take the no-data branch
                    // below.
                    if ((response.body() != null) && (response.body().feeList != null) && response.body().feeList.size() > 0) {
                        tvNodata.setVisibility(View.GONE);
                        rvFeeDetails.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        System.out.println(getString(R.string.response) + gson.toJson(response.body()));
                        list = response.body().feeList;
                        // A fresh adapter is built for every non-empty reply rather than updating
                        // the previous one.
                        mAdapter = new FeesDetailsAdapter(context, list, paymentSessionId);
                        rvFeeDetails.setAdapter(mAdapter);
                        // The adapter is already set before this check, so if sessionList has not
                        // arrived yet the exception thrown here is caught below and the fees stay
                        // visible; a matching key marks that button's list as loaded and clears
                        // the other flag.
                        if (sessionList.size() > 0 && buttonValue.equalsIgnoreCase(sessionList.get(0).Key)) {
                            firtRadioListLoaded = true;
                            secondRadioListLoaded = false;
                        } else if (sessionList.size() > 1 && buttonValue.equalsIgnoreCase(sessionList.get(1).Key)) {
                            firtRadioListLoaded = false;
                            secondRadioListLoaded = true;
                        }
                    } else {

                        // The flags are updated even for an empty result, so tapping the same
                        // button again does not refetch; unlike the branch above, these checks
                        // guard against a null sessionList.
                        if (sessionList != null && sessionList.size() > 0 && buttonValue.equalsIgnoreCase(sessionList.get(0).Key)) {
                            firtRadioListLoaded = true;
                            secondRadioListLoaded = false;
                        } else if (sessionList != null && sessionList.size() > 1 && buttonValue.equalsIgnoreCase(sessionList.get(1).Key)) {
                            firtRadioListLoaded = false;
                            secondRadioListLoaded = true;
                        }
                        // tvNodata takes the list's place when there are no fees to show.
                        tvNodata.setVisibility(View.VISIBLE);
                        rvFeeDetails.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // The loaded flags are left unchanged, so tapping the same button again retries
                // the request.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (t.getMessage() != null)
                    System.out.println(FeesActivity.this.getString(R.string.failure) + t.getMessage());
            }
        });
    }

    /**
     * This method is used for click listener
     */
    private void setListener() {
        ivLeft.setOnClickListener(this);
        firstRadioBtn.setOnClickListener(this);
        secondRadioBtn.setOnClickListener(this);

    }

    /**
     * This method is used for initialization
     */
    private void setIds() {
        rvFeeDetails = (RecyclerView) findViewById(R.id.rv_freeDetails);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        rvFeeDetails = (RecyclerView) findViewById(R.id.rv_freeDetails);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        firstRadioBtn = (RadioButton) findViewById(R.id.radioBtn1);
        secondRadioBtn = (RadioButton) findViewById(R.id.radioBtn2);
        tvHeader.setText(R.string.fee_header);
        mManager = new LinearLayoutManager(this);
        rvFeeDetails.setLayoutManager(mManager);
        // The radio group stays hidden until a session reply makes it visible.
        radioGroup.setVisibility(View.GONE);
    }


    /**
     * This method  is used for Click Event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                onBackPressed();
                break;
            case R.id.radioBtn1:
                if (CommonUtils.isNetworkAvailable(context)) {
                    // The loaded flags are set only in the fee callback, so a second tap before
                    // that reply returns sends another request.
                    if (!firtRadioListLoaded) {
                        getFeesListApi(sessionList.get(0).Key);
                        paymentSessionId = Integer.parseInt(sessionList.get(0).Key);
                    }
                } else {
                    noInternetConnectionCase();
                }
                break;
            case R.id.radioBtn2:
                if (CommonUtils.isNetworkAvailable(context)) {
                    if (!secondRadioListLoaded) {
                        getFeesListApi(sessionList.get(1).Key);
                        // For example, a second key of "12" sends sessionID 12 and sets
                        // paymentSessionId to 12.
                        paymentSessionId = Integer.parseInt(sessionList.get(1).Key);
                    }
                } else {
                    noInternetConnectionCase();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the shown fees and resets both loaded flags, so either button fetches again once the
     * network is back.
     */
    private void noInternetConnectionCase() {
        if (list != null && list.size() > 0) {
            list.clear();
        }
        // mAdapter is null until a fee list has first loaded; there is then nothing to refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        secondRadioListLoaded = false;
        firtRadioListLoaded = false;
        CommonUtils.showToast(context, getString(R.string.check_your_internet));
    }

    /**
     * EventBus delivers each posted FeeModel to this method on the main thread while the activity
     * is registered; the value is only stored, and the next onResume acts on it.
     */
    public void onEventMainThread(FeeModel feeModel) {
        count = feeModel.isClick;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // count is not reset here, so each later resume reloads again until another event sets it
        // to something other than 1.
        if (count == 1) {
            try {
                list.clear();
                // A new adapter over the cleared list empties the screen while the reload runs.
                mAdapter = new FeesDetailsAdapter(context, list, paymentSessionId);
                rvFeeDetails.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                tvNodata.setVisibility(View.GONE);
                if (CommonUtils.isNetworkAvailable(this)) {
                    // The shown session's key, so the reload keeps the session the radio buttons
                    // show and its loaded flag.
                    getFeesListApi(String.valueOf(paymentSessionId));
                } else {
                    CommonUtils.showToast(context, getString(R.string.check_your_internet));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
    Sorts the fee list by priority
     */
    private void sortList() {
        // This comparator orders only by ascending priority; its date format is never used.
        class PriorityComparator implements Comparator<FeesModel> {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            @Override
            public int compare(FeesModel lhs, FeesModel rhs) {
                try {
                    // Ascending priority: a lower value sorts first, so 1 comes before 3 because 1
                    // - 3 is negative.
                    return lhs.priority - rhs.priority;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only if the subtraction throws; the pair is then treated as equal.
                return 0;
            }
        }
        // Sorts list in place; Collections.sort is stable, so items with equal priority keep their
        // order.
        Collections.sort(list, new PriorityComparator());
    }
}
