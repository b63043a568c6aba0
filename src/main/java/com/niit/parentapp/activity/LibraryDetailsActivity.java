/*
 * Shows the details of one library book. The book ID, accession number, issue/return ID and type
 * are read from the launching intent, and a blue or red cover image is chosen. A details request
 * is then sent to the library API. When a response arrives, the hidden detail section is revealed
 * and its text views are filled from the returned library entries.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.model.LibraryDetailsModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft, ivBookImage;
    private Context context;
    private TextView tvBookIdNumber, tvStudentName, tvAutherName, tvPublisher, tvIssueDate, tvReturnDate, tvDetails, tvBookType;
    /**
     * Only type has an initial value ("0"). The three IDs stay null unless the intent supplies all
     * four extras.
     */
    private String bookId,accessionNo,issueReturnId,type = "0";
    private TextView tvDueDate, tvDateIssue, tvDateReturn;
    private LinearLayout llBookDetail;
    /**
     * Created once in onCreate; each response's entries are appended to it.
     */
    private ArrayList<LibraryDetailsModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librarydetails);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        list = new ArrayList<>();
        setIds();
        setListener();



        // All four extras must be present, or none of them is read. getBookDetailsApi is still
        // called either way, with null IDs and type "0".
        if (getIntent() != null && getIntent().getStringExtra("book_iD") != null && getIntent().getStringExtra("accessionNo") != null
                && getIntent().getStringExtra("issue_returened_id") != null && getIntent().getStringExtra("type") != null) {

            type = getIntent().getStringExtra("type");
            bookId = getIntent().getStringExtra("book_iD");
            accessionNo = getIntent().getStringExtra("accessionNo");
            issueReturnId = getIntent().getStringExtra("issue_returened_id");


            // Only the presence of set_image matters, not its value: present gives the blue image,
            // absent gives the red one. Without the four required extras, no image is set here.
            if (getIntent() != null && getIntent().getStringExtra("set_image") != null) {
                ivBookImage.setImageResource(R.mipmap.blue);

            } else {

                ivBookImage.setImageResource(R.mipmap.red);
            }
        }

        getBookDetailsApi(bookId);

    }








    private void setListener() {
        ivLeft.setOnClickListener(this);

    }

    private void setIds() {
        tvBookIdNumber = (TextView) findViewById(R.id.tvBookIdNumber);
        tvStudentName = (TextView) findViewById(R.id.tvStudentName);
        tvAutherName = (TextView) findViewById(R.id.tvAutherName);
        tvPublisher = (TextView) findViewById(R.id.tvPublisher);
        tvIssueDate = (TextView) findViewById(R.id.tvIssueDate);
        tvReturnDate = (TextView) findViewById(R.id.tvReturnDate);
        tvDetails = (TextView) findViewById(R.id.tvDetails);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvDueDate = (TextView) findViewById(R.id.due_date);
        tvBookType = (TextView) findViewById(R.id.tvBookType);
        tvDateReturn = (TextView) findViewById(R.id.return_date);
        tvDateIssue = (TextView) findViewById(R.id.issued_for);
        ivBookImage = (ImageView) findViewById(R.id.ivBookImage);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        llBookDetail = (LinearLayout) findViewById(R.id.llBookDetail);
        tvHeader.setText(R.string.detailslibrary);
        // The detail section stays hidden until a response with a body arrives.
        llBookDetail.setVisibility(View.GONE);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivLeft:
                // The left arrow goes through onBackPressed, which this activity does not
                // override, so it behaves the same as the system Back.
                onBackPressed();
                break;

        }
    }

    private void getBookDetailsApi(String bookId) {
        // The dialog is shown before the request is built and is dismissed in both callbacks.
        final ProgressDialog pDailog = ProgressDialog.show(context, "", getString(R.string.please_wait));

        ApiResponse response = new Gson().fromJson(CommonUtils.getPreferences(context, "loginResponseData"), ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        // Gson returns null when no login JSON is stored. In that case none of these fields is set
        // and the request goes out with RequestApi's default values.
        if (response != null) {
            requestApi.userID = response.userID;
            requestApi.schoolID = response.schoolID;
            // Long.valueOf throws NumberFormatException if the stored student_id is not numeric.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(context, "student_id"));
            requestApi.sessionID = response.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.bookId = bookId;
            requestApi.accessionNo = accessionNo;
            requestApi.issueReturnId = issueReturnId;
            // Integer.parseInt throws NumberFormatException if the type extra is not numeric.
            requestApi.type=Integer.parseInt(type);
        }
        Call<ApiResponse> call = APIExecutor.getApiService().callGetLibraryDetails(requestApi);
        call.enqueue(new Callback<ApiResponse>() {


            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {

                    if (pDailog != null) {
                        pDailog.dismiss();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (response.body() != null) {

                    // The section is revealed for any response with a body; responseCode is not
                    // checked.
                    llBookDetail.setVisibility(View.VISIBLE);

                    if (response.body().library != null && response.body().library.size() > 0) {

                        list.addAll(response.body().library);
                    }

                    // Every pass overwrites the same views, so the last entry in the list is the
                    // one left on screen. For example, with two entries the second one's values
                    // are shown.
                    for (int i = 0; i < list.size(); i++) {

                        // The view names differ from the fields they receive, so check the field
                        // on each line before moving one. Null or empty text becomes "".
                        tvBookIdNumber.setText(TextUtils.isEmpty(list.get(i).libraryName) ? "" : list.get(i).libraryName);
                        tvStudentName.setText(TextUtils.isEmpty(list.get(i).accessionNo) ? "" : list.get(i).accessionNo);
                        tvAutherName.setText(TextUtils.isEmpty(list.get(i).bookName) ? "" : list.get(i).bookName);
                        tvPublisher.setText(TextUtils.isEmpty(list.get(i).authorName) ? "" : list.get(i).authorName);
                        tvIssueDate.setText(TextUtils.isEmpty(list.get(i).publisher) ? "" : list.get(i).publisher);
                        // Double.toString never returns an empty string, so a fine is always shown
                        // as a number; for example, zero shows as "0.0".
                        String fineamount=Double.toString(list.get(i).fineAmount);
                        tvReturnDate.setText(TextUtils.isEmpty(fineamount) ? "" : fineamount);
                        tvDetails.setText(TextUtils.isEmpty(list.get(i).issueDate) ? "" : list.get(i).issueDate);
                        tvDueDate.setText(TextUtils.isEmpty(list.get(i).dueDate) ? "" : list.get(i).dueDate);
                        tvDateReturn.setText(TextUtils.isEmpty(list.get(i).returnDate) ? "" : list.get(i).returnDate);
                        tvDateIssue.setText(TextUtils.isEmpty(list.get(i).issuedFor) ? "" : list.get(i).issuedFor);
                        // tvBookType receives the same issuedFor value as tvDateIssue.
                        tvBookType.setText(TextUtils.isEmpty(list.get(i).issuedFor) ? "" : list.get(i).issuedFor);
                    }

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On failure only the dialog closes and the message goes to standard output. The
                // detail section stays hidden and the list unchanged.
                if (pDailog != null) {
                    pDailog.dismiss();

                }
                if (t.getMessage() != null) {
                    System.out.println(getString(R.string.failure) + t.getMessage());
                }

            }
        });
    }


}
