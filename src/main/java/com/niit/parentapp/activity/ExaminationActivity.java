/*
 * Lists a student's examination reports eight per page and downloads each report's PDF into
 * Downloads/NIIT/Results through the system DownloadManager. apiExaminationList appends each page
 * to list and updates the See more link from the server's pagination. Once storage permission is
 * held on Android 6.0 and later, it enqueues one download per report, keyed in listPDFResults by
 * the report's position in list. The receiver registered in onCreate and removed in onDestroy
 * rebuilds the adapter from list and that map on each completion broadcast, so rows appear once a
 * download finishes. A permission grant either resumes the adapter's pending save or refetches
 * page 1.
 */
package com.niit.parentapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.adapter.ExaminationAdapter;
import com.niit.parentapp.menudrawer.MenuActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SharedPrefUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.Report;
import com.niit.parentapp.webApi.RequestApi;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExaminationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLeft;
    private ExaminationAdapter mAdapter;
    private RecyclerView rvExamination;
    private TextView tvNodata, tvSeeMore;
    private Context context;
    private List<Report> list = new ArrayList<>();
    /**
     * Last page number the server reported; See more asks for the one after it.
     */
    private int currentPageNumber = 1;
    /**
     * Page count from the last pagination block, compared with currentPageNumber to show or hide
     * See more.
     */
    private int previousMaxPageNumber = 0;
    private TextView tvfiledownload;
    /**
     * Overwritten by getCurrentDate each time it runs.
     */
    long todayInMillis;
    Geocoder geocoder;
    Location location;

    private long downloadID;
    private Uri Download_Uri;
    private DownloadManager downloadManager;


    /**
     * Id of the most recently enqueued download; each DownloadPDF call overwrites it.
     */
    private long refid;
    /**
     * Maps a report's position in list to its DownloadManager id, and is handed to each adapter
     * the receiver builds.
     */
    Map<Integer, Long> listPDFResults = new HashMap<Integer, Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_examination);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered before the first request, so completion broadcasts for downloads enqueued
        // later are received; onDestroy removes it.
        registerReceiver(onDownloadComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        setId();
        setListener();
        // Starts at page 1, the initial value of currentPageNumber.
        apiExaminationList(currentPageNumber);

    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
    }

    private void setId() {
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvSeeMore = (TextView) findViewById(R.id.tv_seeMore);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        tvfiledownload = (TextView) findViewById(R.id.tvfiledownload);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        tvHeader.setText(getString(R.string.examination));
        rvExamination = (RecyclerView) findViewById(R.id.rvExamination);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        rvExamination.setLayoutManager(lm);
        // See more stays hidden until a response's pagination shows that more pages remain.
        tvSeeMore.setVisibility(View.INVISIBLE);
    }

    public long getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatyearMonthDay = new SimpleDateFormat("dd-MM-yyyy");
        String date = dateFormatyearMonthDay.format(calendar.getTime());
        todayInMillis = System.currentTimeMillis();
        return todayInMillis;
    }

    /**
     * Ignores both arguments and reads the current time and the Date_Save preference itself. Each
     * side is rebuilt from day, month and year and parsed back at midnight, so only the calendar
     * date counts. It returns true when today is later than the saved day. For example, a save at
     * 23:00 yesterday with now at 08:00 gives true, while a save earlier today gives false.
     */
    public boolean dateChecker(long todayInMillis, long prevoiusDateInMillis) {
        todayInMillis = getCurrentDate();
        prevoiusDateInMillis = SharedPrefUtils.getDate(this, "Date_Save");
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(todayInMillis);
        int dayToday = now.get(Calendar.DATE);
        int monthToday = now.get(Calendar.MONTH);
        int yearToday = now.get(Calendar.YEAR);
        String strDateToday = dayToday + "/" + monthToday + "/" + yearToday;
        Date d1 = null;
        Date d2 = null;
        SimpleDateFormat simpleDateFormatToday = new SimpleDateFormat("dd/MM/yyyy");
        try {
            d1 = simpleDateFormatToday.parse(strDateToday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar prevDate = Calendar.getInstance();
        prevDate.setTimeInMillis(prevoiusDateInMillis);
        int dayPrevious = prevDate.get(Calendar.DATE);
        int monthPrevious = prevDate.get(Calendar.MONTH);
        int yearPrevious = prevDate.get(Calendar.YEAR);
        String strDatePrevious = dayPrevious + "/" + monthPrevious + "/" + yearPrevious;
        SimpleDateFormat simpleDateFormatPrevious = new SimpleDateFormat("dd/MM/yyyy");
        try {
            d2 = simpleDateFormatPrevious.parse(strDatePrevious);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A result of 0 or less covers today being the saved day or before it, for example after
        // the device clock moves back.
        if ((d1.compareTo(d2) <= 0)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tv_seeMore:
                // Asks for the page after the last one received; the response then updates
                // currentPageNumber.
                apiExaminationList(currentPageNumber + 1);
                break;
        }
    }

    /**
     * Page size is fixed at 8 and type at 0. The request fields keep their defaults when no login
     * response is stored, and the student_id preference must parse as a long.
     */
    private void apiExaminationList(int pageNumber) {
        final ProgressDialog progressDialog = ProgressDialog.show(ExaminationActivity.this, "",
                getString(R.string.please_wait));
        final String loginResponseData = CommonUtils.getPreferences(this, "loginResponseData");
        Gson gson = new Gson();
        ApiResponse apiResponse = gson.fromJson(loginResponseData, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (apiResponse != null) {
            requestApi.userID = apiResponse.userID;
            requestApi.schoolID = apiResponse.schoolID;
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
            requestApi.sessionID = apiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(context, "schoolUrl");
            requestApi.type = 0;
            requestApi.pageNumber = pageNumber;
            requestApi.pageSize = 8;
        }

        Call<ApiResponse> call = APIExecutor.getApiService().callGetExaminationlist(requestApi);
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

                // A null body leaves the screen as it was, with only the dialog dismissed.
                if (response.body() == null) {
                } else {
                    if (response.body().pagination != null) {
                        // Both pagination values arrive as strings and must parse as integers, or
                        // parseInt throws. Example: maxPages "3" with pageNumber "1" shows See
                        // more, and pageNumber "3" hides it. A page number above the maximum
                        // leaves the link's visibility unchanged.
                        previousMaxPageNumber = Integer.parseInt(response.body().pagination.maxPages);
                        currentPageNumber = Integer.parseInt(response.body().pagination.pageNumber);
                        if (currentPageNumber == previousMaxPageNumber) {
                            tvSeeMore.setVisibility(View.GONE);
                        } else if (previousMaxPageNumber > currentPageNumber) {
                            tvSeeMore.setVisibility(View.VISIBLE);
                        }
                    }

                    // Reports are appended, never replaced, so paging builds one growing list. A
                    // page without reports hides the download label and shows the no-data label.
                    if (response.body().report != null && response.body().report.size() > 0) {
                        list.addAll(response.body().report);


                        // This block runs only on Android 6.0 and later, where storage access is
                        // checked at run time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                                long currentDateINMilli = getCurrentDate();
                                long previousDateINMilliSAVED = SharedPrefUtils.getDate(ExaminationActivity.this, "Date_Save");
                                boolean isNewDay = dateChecker(currentDateINMilli, previousDateINMilliSAVED);
                                SharedPrefUtils.getDownloadData(ExaminationActivity.this, "Download_Complete");
                                // The first page deletes every file in the results folder and
                                // clears the id map before its downloads start; later pages add
                                // theirs to the earlier pages' PDFs.
                                if (pageNumber == 1) {
                                    deleteRecursive();
                                    listPDFResults.clear();
                                }
                                for (int i = 0; i < response.body().report.size(); i++) {
                                    // code to download PDF from sever  to Liest Item
                                    String reportURL = response.body().report.get(i).reportURL;
                                    // A blank, null or literal "null" URL opens a non-cancelable
                                    // alert for that report. Its OK button closes this screen and
                                    // opens MenuActivity, and one alert is built for each such
                                    // report.
                                    if (reportURL == null || "".equals(reportURL) || "null".equals(reportURL)) {
                                        tvfiledownload.setVisibility(View.GONE);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ExaminationActivity.this);
                                        builder.setMessage("Something went wrong.Please contact the school authority.");
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(ExaminationActivity.this, MenuActivity.class);
                                                        finish();
                                                        startActivity(intent);
                                                    }
                                                });
                                        builder.show();

                                    } else {
                                        // The label stays until a completion broadcast hides it.
                                        tvfiledownload.setVisibility(View.VISIBLE);
                                        tvfiledownload.setText("Wait the file is being downloaded...");
                                        // The item's place in the accumulated list is the key,
                                        // as the adapter opens files by list position.
                                        DownloadPDF(list.size() - response.body().report.size() + i, reportURL);
                                    }
                                }

                            } else {
                                // After a denial the page is not fetched again; a grant
                                // fetches the first page anew (onRequestPermissionsResult).
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }

                        }
                    } else {
                        tvfiledownload.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A failed call only dismisses the dialog; list, labels and See more keep their
                // state.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the last-modified time of count.pdf in the results folder. File.lastModified returns 0
     * for a missing file, so in that case the toast shows the epoch.
     */
    public void FileCreationTime() {
        File directoryNIIT = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) +
                "/NIIT/Results", "count" + ".pdf");
        Date lastModDate = new Date(directoryNIIT.lastModified());
        CommonUtils.showToast(ExaminationActivity.this, lastModDate.toString());
    }

    /**
     * Files are named by list position, e.g. index 2 becomes "2count.pdf". Returns the id
     * previously stored for that index, or null.
     */
    private Long DownloadPDF(int i, String resultreportURL) {
        // The destination is the Results folder under the public Downloads directory, and the file
        // name comes from the index, not from the URL.
        File directoryNIITResult = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) +
                "/NIIT/Results", i + "count" + ".pdf");
        Uri uri = Uri.parse(resultreportURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // The system shows a notification during the download and after it completes, over Wi-Fi
        // or mobile data.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("PDF Downloading YourResult");
        request.setDescription("Downloading YourResult");
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/pdf");
        request.setDestinationUri(Uri.fromFile(directoryNIITResult));
        // enqueue returns at once with the new id. The file is written later, and completion
        // arrives through onDownloadComplete.
        refid = downloadManager.enqueue(request);
        Log.e("OUTNM", "" + refid);
        return listPDFResults.put(i, refid);
    }

    /**
     * The id extra is read but not kept, so each completion broadcast rebuilds the adapter with
     * the whole list and map; a page of eight PDFs rebuilds it once per finished download.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Toast.makeText(ExaminationActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
            // With an empty list the broadcast only shows the toast.
            if (list.size() > 0) {
                tvfiledownload.setVisibility(View.GONE);

                mAdapter = new ExaminationAdapter(ExaminationActivity.this, list, listPDFResults);
                rvExamination.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving the receiver registered would leak it
        // past this activity.
        unregisterReceiver(onDownloadComplete);
    }

    /**
     * Deletes each direct entry of the Results folder, and File.delete fails on non-empty
     * subfolders, so those remain. If the folder is absent nothing happens, and exceptions such as
     * list() returning null are caught and printed.
     */
    public void deleteRecursive() {
        {
            File fileOrDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) +
                    "/NIIT/Results", "");
            try {
                if (fileOrDirectory.isDirectory()) {
                    String[] children = fileOrDirectory.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(fileOrDirectory, children[i]).delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the path part of the parsed URI, so both a file URI and a plain path reach the same
     * file. A missing file returns quietly, and the delete result is printed.
     */
    public void clearLocal(String filePath) {
        Uri uriPath = Uri.parse(filePath);
        File fileDelete = new File(uriPath.getPath());
        if (!fileDelete.exists()) {
            return;
        }

        if (fileDelete.exists()) {
            if (fileDelete.delete()) {
                System.out.println("file Deleted :" + uriPath.getPath());
            } else {
                System.out.println("file not Deleted :" + uriPath.getPath());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in apiExaminationList.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permission granted
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show();
                // Asked by a row's Save, that save goes on; asked by the page, the page is fetched anew.
                if (mAdapter != null) {
                    mAdapter.savePending();
                } else {
                    // Cleared first so the refetched page 1 is not appended to rows already kept.
                    list.clear();
                    apiExaminationList(1);
                }
            } else {
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when SAVE_SESSION_FOR_PDF is non-empty and differs, ignoring case, from
     * "Downl". Example: "" gives false, "DOWNL" gives false and "abc" gives true.
     */
    public boolean isSessionChanged() {
        String haveSession = CommonUtils.getPreferences(this, "SAVE_SESSION_FOR_PDF");
//check if old and new seesion is not same
        String isSessionNotSame = (!haveSession.equalsIgnoreCase("Downl") || haveSession.isEmpty()) && (!haveSession.isEmpty()) ? "true" : "false";
        if (isSessionNotSame.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }
}
