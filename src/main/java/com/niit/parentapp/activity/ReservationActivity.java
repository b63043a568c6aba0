/*
 * Shows one library book passed in through the launching intent and lets the user reserve it.
 * onCreate copies nine required string extras into fields and fills the text views. It then
 * chooses between the reserve button and the due-date row from the booked flag and the book
 * status. Tapping the reserve button sends a reserve request built from the saved login data and
 * student preferences. A response code of 200 posts ReserveModel(0) on the default EventBus and
 * closes the screen, while leaving with the back arrow or back key posts ReserveModel(1), so
 * subscribers learn which way the screen ended.
 */
package com.niit.parentapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.eventmodel.ReserveModel;
import com.niit.parentapp.model.LibraryDetailsModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvDetails;
    private Context context;
    private ImageView ivLeft, ivBookImage;
    private TextView tvHeader,tvAutherName, tvStudentName, tvPublisher, tvIssueDate, tvDueDate, tvBook;

    private Calendar updatedDateStart;
    private LinearLayout llBookDetail, llDueDate;
    private View viewDueDate;
    private String issuedate;
    private String dueDate;
    private String bookName;
    private String authorName;
    private String publisherName;
    private String accessionNo;
    /**
     * Defaults to an empty string so the check in onCreate falls into the due-date branch instead
     * of throwing when the extras were not all supplied.
     */
    private String isBooked = "";
    private String issueReturnId;
    private String bookStatus;
    private String bookID;

    private ArrayList<LibraryDetailsModel> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_book);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        context = this;
        list = new ArrayList<LibraryDetailsModel>();
        // Views must be looked up before listeners are attached and before the extras block below
        // writes to ivBookImage.
        setIds();
        setListener();

        // All nine extras must be non-null together; if any one is missing, none are copied, the
        // fields keep their defaults and setTextData passes null strings, which the text views
        // show as empty.
        if (getIntent() != null && getIntent().getStringExtra("book_iD") != null && getIntent().getStringExtra("book_name") != null && getIntent().getStringExtra("author_name") != null &&
                getIntent().getStringExtra("publisher_name") != null && getIntent().getStringExtra("issue_date") != null && getIntent().getStringExtra("returened_date") != null &&
                getIntent().getStringExtra("accessionNo") != null && getIntent().getStringExtra("is_booked") != null && getIntent().getStringExtra("book_status") != null
        ) {
            bookID = getIntent().getStringExtra("book_iD");
            bookName = getIntent().getStringExtra("book_name");
            authorName = getIntent().getStringExtra("author_name");
            publisherName = getIntent().getStringExtra("publisher_name");
            issuedate = getIntent().getStringExtra("issue_date");
            dueDate = getIntent().getStringExtra("returened_date");
            accessionNo = getIntent().getStringExtra("accessionNo");
            isBooked = getIntent().getStringExtra("is_booked");
            bookStatus = getIntent().getStringExtra("book_status");
            // The optional set_image extra only chooses the picture: present gives the blue
            // mipmap, absent gives the red one.
            if(getIntent() != null && getIntent().getStringExtra("set_image") != null) {
                ivBookImage.setImageResource(R.mipmap.blue);
            } else {
                ivBookImage.setImageResource(R.mipmap.red);
            }
        }
        setTextData();

        // Trace: isBooked "0" with status "Available" shows the reserve button and hides the due
        // date; "0" with "Issued" (any case) hides the button and shows the due date; any other
        // isBooked value, including the empty default, also shows the due date.
        if (isBooked.equalsIgnoreCase("0")) {

            tvBook.setVisibility(View.VISIBLE);
            llDueDate.setVisibility(View.GONE);
            viewDueDate.setVisibility(View.GONE);

            // bookStatus cannot be null here, because isBooked only becomes "0" when every extra,
            // book_status included, was present and copied.
            if (bookStatus.equalsIgnoreCase("Issued")) {

                tvBook.setVisibility(View.GONE);
                llDueDate.setVisibility(View.VISIBLE);
                viewDueDate.setVisibility(View.VISIBLE);
            }
        } else {
            tvBook.setVisibility(View.GONE);
            llDueDate.setVisibility(View.VISIBLE);
            viewDueDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the intent values into views in this order: accession number into tvStudentName, book
     * name into tvAutherName, author into tvPublisher, publisher into tvIssueDate, issue date into
     * tvDetails and due date into tvDueDate.
     */
    private void setTextData () {

        tvStudentName.setText(accessionNo);
        tvAutherName.setText(bookName);
        tvPublisher.setText(authorName);
        tvIssueDate.setText((publisherName));
        tvDetails.setText(issuedate);
        tvDueDate.setText((dueDate));
        // issueReturnId starts out as the accession number and is read again when getBookApi
        // builds the request.
        issueReturnId = accessionNo;
    }

    private void setListener() {
        tvBook.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    private void setIds() {

        ivLeft            = (ImageView) findViewById(R.id.ivLeft);
        viewDueDate       = (View)findViewById(R.id.viewDueDate);
        ivBookImage       = (ImageView) findViewById(R.id.ivBookImage);
        tvHeader          = (TextView) findViewById(R.id.tvHeader);
        tvStudentName     = (TextView) findViewById(R.id.tvStudentName);
        tvAutherName      = (TextView) findViewById(R.id.tvAutherName);
        tvPublisher       = (TextView) findViewById(R.id.tvPublisher);
        tvIssueDate       = (TextView) findViewById(R.id.tvIssueDate);
        tvDetails         = (TextView) findViewById(R.id.tvDetails);
        tvDueDate         = (TextView) findViewById(R.id.tvdue_date);
        tvBook            = (TextView) findViewById(R.id.tvBook);
        llBookDetail      = (LinearLayout) findViewById(R.id.llBookDetail);
        llDueDate         = (LinearLayout) findViewById(R.id.llDueDate);
        tvHeader.setText(R.string.reser);
    }


    @Override
    public void onClick(View v) {
        // The reserve button sends the request for the book id taken from the intent; the header
        // arrow goes through onBackPressed so the back event is posted.
        switch (v.getId()) {
            case R.id.tvBook:
                getBookApi(bookID);
                break;
            case R.id.ivLeft:
                onBackPressed();
                break;
        }
    }


    private void getBookDetailsApi(String bookID) {

        final ProgressDialog progressDialog = ProgressDialog.show(context,"", getString(R.string.please_wait));
        ApiResponse apiresponse = new Gson().fromJson(CommonUtils.getPreferences(context,"loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (apiresponse != null) {
            requestApi.userID = apiresponse.userID;
            requestApi.schoolID = apiresponse.schoolID;
            requestApi.studentID = Long.valueOf((CommonUtils.getPreferences(context,"student_id")));
            requestApi.sessionID = apiresponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context,"schoolUrl");
            requestApi.bookId=bookID;
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callGetLibraryDetails(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    llBookDetail.setVisibility(View.VISIBLE);
                    if (response.body().library != null && response.body().library.size() > 0) {
                        list.addAll(response.body().library);
                    }

                    for (int i = 0 ; i < list.size() ; i++) {
                        tvStudentName.setText(TextUtils.isEmpty(list.get(i).accessionNo) ? "" : list.get(i).accessionNo);
                        tvAutherName.setText(TextUtils.isEmpty(list.get(i).bookName) ? "" : list.get(i).bookName);
                        tvPublisher.setText(TextUtils.isEmpty(list.get(i).authorName) ? "" : list.get(i).authorName);
                        tvIssueDate.setText((TextUtils.isEmpty(list.get(i).publisher) ? "" : list.get(i).publisher));
                        tvDetails.setText(TextUtils.isEmpty(list.get(i).issueDate) ? "" : list.get(i).issueDate);
                        tvDueDate.setText((TextUtils.isEmpty(list.get(i).dueDate) ? "" : list.get(i).dueDate));
                        issueReturnId = list.get(i).issueReturneId;
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String error = t.getMessage();
                if (error != null)
                    System.out.println(getString(R.string.failure) + error);
            }
        });
    }

    /**
     * Sends the reserve request for bookID, with a progress dialog that blocks the screen until
     * one of the two callbacks dismisses it.
     */
    private void getBookApi(String bookID) {

        final ProgressDialog progressDialog = ProgressDialog.show(context,"", getString(R.string.please_wait));
        // The login response is stored in preferences as JSON; if it is absent or parses to null,
        // no field is filled and the request is still sent with an empty RequestApi.
        ApiResponse apiresponse = new Gson().fromJson(CommonUtils.getPreferences(context,"loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (apiresponse != null) {
            requestApi.userID = apiresponse.userID;
            requestApi.schoolID = apiresponse.schoolID;
            // The student_id preference must hold a decimal number or Long.valueOf throws
            // NumberFormatException, and the stored login must carry a studentProfile for
            // sessionID to be read.
            requestApi.studentID = Long.valueOf((CommonUtils.getPreferences(context,"student_id")));
            requestApi.sessionID = apiresponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context,"schoolUrl");
            requestApi.accessionNo = accessionNo;
            if (issueReturnId != null) {
                requestApi.issueReturnId = issueReturnId;
            }
            requestApi.issueReturnId = "0";
            requestApi.bookId = bookID;
        }
        // enqueue runs the call in the background and Retrofit delivers the callbacks on the main
        // thread, so views and dialogs can be touched directly inside them.
        Call<ApiResponse> call = APIExecutor.getApiService().callGetReserveBook(requestApi);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissal is wrapped so that an exception from it is only printed and the
                // response is still handled below.
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null body, as on an HTTP error, shows that the server did not answer; only
                // responseCode 200 counts as success.
                if (response.body() == null) {
                    Snackbar.make(tvHeader, R.string.server_not_responding, Snackbar.LENGTH_SHORT).show();
                } else if (response.body().responseCode == 200) {
                    CommonUtils.showToast(context, "Book reserved successfully.");
                    // 0 marks a completed reservation for EventBus subscribers, as opposed to the
                    // 1 posted from onBackPressed; it is posted before finish so listeners hear of
                    // it as this screen closes.
                    EventBus.getDefault().post(new ReserveModel(0));
                    finish();
                } else {
                    Snackbar.make(tvHeader,response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                // On a network failure only the dialog goes away; the screen stays open so the
                // user can tap reserve again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                t.getMessage();
            }
        });
    }

    public void successDialog(String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.getWindow().setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_success, null);
        mDialog.setContentView(view);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        TextView tvOK = (TextView) view.findViewById(R.id.tvOK);

        tvMessage.setText(msg);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Posted after the default back handling, and the header arrow also routes here, so every
        // back exit reports 1.
        EventBus.getDefault().post(new ReserveModel(1));
        finish();
    }
}
