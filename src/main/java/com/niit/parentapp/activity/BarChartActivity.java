/*
 * Shows a student's monthly attendance percentages as a bar chart and opens a calendar for the
 * month whose bar is tapped. onCreate looks up the views, sends the attendance request
 * asynchronously, and styles the chart and axes before any data arrives. The Retrofit callback
 * fills the shared attendanceList and model, shows the student details and picture, hands the
 * month list to setBarChartData, and then restyles the chart so the load animation runs over the
 * new bars. onValueSelected maps a bar's x index back into attendanceList, so both must be built
 * from the same response list in the same order.
 */
package com.niit.parentapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.niit.parentapp.R;
import com.niit.parentapp.model.AttendanceBarChart;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BarChartActivity extends DemoBase implements OnChartValueSelectedListener,View.OnClickListener {

    protected BarChart mChart;
    private Context context;
    private ImageView ivLeft,ivProfile,ivRight;
    private TextView tvHeader, tvName, tvQualification,tvSection;
    private CardView cardView;
    /**
     * Chart data objects rebuilt on each setBarChartData call; kept as fields so the chart's
     * current data set stays reachable.
     */
    private ArrayList<IBarDataSet> dataSetsBar;
    private ArrayList<BarEntry> yVals1Bar;
    private BarDataSet set1Bar;
    private AttendanceBarChart model;
    /**
     * Filled once per successful response and read by onValueSelected, where a bar's x index is
     * used directly as a position in this list.
     */
    private List<AttendanceBarChart> attendanceList = new ArrayList<>();

    public static final int DEFAULT_COLOR = Color.parseColor("#DFDFDF");
    public static final int DEFAULT_DARKEN_COLOR = Color.parseColor("#DDDDDD");
    public static final int COLOR_BLUE = Color.parseColor("#33B5E5");
    public static final int COLOR_VIOLET = Color.parseColor("#AA66CC");
    public static final int COLOR_GREEN = Color.parseColor("#99CC00");
    public static final int COLOR_ORANGE = Color.parseColor("#FFBB33");
    public static final int COLOR_RED = Color.parseColor("#FF4444");
    /**
     * Twelve bar colors, one per month; the chart reuses them from the start when a data set has
     * more entries than colors.
     */
    public static final int[] COLORS = {
            COLOR_BLUE, COLOR_VIOLET, COLOR_GREEN, COLOR_ORANGE, COLOR_RED, COLOR_BLUE,
            COLOR_VIOLET, COLOR_GREEN, COLOR_ORANGE, COLOR_RED, COLOR_VIOLET, COLOR_GREEN
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barchart);
        if (getResources().getBoolean(R.bool.portrait_only)) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        model = new AttendanceBarChart();
        context = this;

        getID();
        setListener();
        // The request is only enqueued here, so the two styling calls below run before any
        // response and the chart is still empty and invisible at that point.
        callAttandenceChart();
        setBarCharts();
        setUIs();
    }

    private void setBarCharts() {
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setDescription("");
        mChart.setGridBackgroundColor(Color.TRANSPARENT);
        mChart.setDrawGridBackground(false);          // Switch of the outline grid
        mChart.setDrawValueAboveBar(false);
        // Together with setDrawValues(false) in setBarChartData, bar values are never drawn as
        // text.
        mChart.setMaxVisibleValueCount(12);
        // Keeps the x axis zoomed to at least twice its full width, so only part of the months fit
        // on screen and the user scrolls sideways.
        mChart.setScaleMinima(2f, 1f);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        // Because onResponse calls this method again after the data is set, this animation also
        // replays over the loaded bars.
        mChart.animateY(3000);                  // Loading animation
    }

    private void setUIs() {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.black));
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(Color.parseColor("#C4B9B8"));
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.parseColor("#C4B9B8"));
        xAxis.setSpaceBetweenLabels(3);
        xAxis.setLabelsToSkip(0);
        xAxis.setLabelRotationAngle(30.0f);
        mChart.setExtraBottomOffset(10);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineColor(Color.parseColor("#C4B9B8"));
        YAxis leftAxis = mChart.getAxisLeft();
        // The left axis is fixed to 0 to 100 with exactly 11 forced labels, giving steps of 10
        // that match a percentage.
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGridColor(Color.parseColor("#C4B9B8"));
        leftAxis.setAxisLineColor(Color.parseColor("#C4B9B8"));
        // A percent above 100 from the server would draw past the top of this axis.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setLabelCount(11, true);
        Legend legend = mChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);
        legend.setEnabled(false);
    }

    private void getID() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvName = (TextView) findViewById(R.id.tvName);
        tvQualification = (TextView) findViewById(R.id.tvQualification);
        tvSection = (TextView) findViewById(R.id.tvSection);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        mChart = (BarChart) findViewById(R.id.chart1);
        cardView = findViewById(R.id.card_view);

        tvHeader.setText(getString(R.string.attendance));

        ivRight.setVisibility(View.INVISIBLE);
        // The card and chart stay hidden until a response arrives; a failed call leaves both
        // hidden.
        cardView.setVisibility(View.INVISIBLE);
        mChart.setVisibility(View.INVISIBLE);
    }

    private void callAttandenceChart() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        // The login response is stored as JSON in preferences; if nothing is stored the request is
        // sent with its default field values.
        String json = CommonUtils.getPreferences(this, "loginResponseData");
        ApiResponse loginapiResponse = new Gson().fromJson(json, ApiResponse.class);
        RequestApi requestApi = new RequestApi();
        if (loginapiResponse != null) {
            requestApi.userID = loginapiResponse.userID;
            requestApi.schoolID = loginapiResponse.schoolID;
            // The stored student_id must parse as a long, and a non-null login response must carry
            // a studentProfile, or this throws before the request is sent.
            requestApi.studentID = Long.valueOf(CommonUtils.getPreferences(this, "student_id"));
            requestApi.sessionID = loginapiResponse.studentProfile.sessionID;
            requestApi.schoolUrl = CommonUtils.getPreferences(this, "schoolUrl");
        }
        // loginapiResponse is read again inside the callback below, so it must not be reassigned
        // in this method.
        Call<ApiResponse> getAttandenceChartData = APIExecutor.getApiService().callAttandenceChartData(requestApi);
        System.out.println(getString(R.string.request)+ new Gson().toJson(requestApi));
        getAttandenceChartData.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The dialog is dismissed first so it closes whichever branch follows; an
                // exception here is printed and does not stop the chart update.
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.body() != null) {
                    System.out.println(getString(R.string.api_data)+ new Gson().toJson(response.body()));
                    cardView.setVisibility(View.VISIBLE);
                    if (response.body().attendanceBarChart != null && response.body().attendanceBarChart.size() > 0) {
                        // Appended, not replaced, so the indices match the chart only while this
                        // is the first fill of the list.
                        attendanceList.addAll(response.body().attendanceBarChart);
                    }
                    model.studentName = response.body().studentName;
                    model.studentID = response.body().enrollmentNo;
                    // The chart is built from this same list as attendanceList, which keeps bar
                    // index i and attendanceList.get(i) pointing at the same month.
                    model.attendanceBarChart = response.body().attendanceBarChart;
                    tvQualification.setText(model.studentID);
                    tvSection.setText(model.studentName);
                    if (response.body().studentPicture != null) {
                        // The chart is shown only when the response has a picture field and a 200
                        // code; otherwise it stays invisible.
                        if (response.body().responseCode == 200) {
                            mChart.setVisibility(View.VISIBLE);

                            // The displayed picture comes from the stored login profile, not from
                            // this response, and is skipped when it is empty or the literal text
                            // null.
                            if (loginapiResponse != null && loginapiResponse.studentProfile.studentPicture != null && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("") && !loginapiResponse.studentProfile.studentPicture.equalsIgnoreCase("null")) {
                                try {
                                    // Base64.DEFAULT decoding throws IllegalArgumentException on
                                    // bad input; the catch below leaves the default image in
                                    // place.
                                    byte[] decodedString = Base64.decode(loginapiResponse.studentProfile.studentPicture, Base64.DEFAULT);

                                    Glide.with(context).load(decodedString).asBitmap().into(new BitmapImageViewTarget(ivProfile) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            // Glide delivers the decoded bitmap here; it is
                                            // wrapped in a circular drawable before being placed
                                            // on the profile view.
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            ivProfile.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // This is reached whenever studentPicture is non-null, even if the
                        // response code is not 200. In that case the chart stays invisible; with
                        // no attendance list the chart is left without data.
                        if (model.attendanceBarChart != null)
                            setBarChartData(model.attendanceBarChart); //Bar Chart
                    } else {
                        // A response without a picture field is treated as an error and only its
                        // message is shown.
                        Snackbar.make(tvHeader, response.body().responseMessage, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(tvHeader, R.string.server_not_responding, Snackbar.LENGTH_SHORT).show();
                }
                // Restyling after the data is set reruns the Y animation so the bars grow in when
                // shown.
                setBarCharts();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On a network failure the card and chart stay hidden, and attendanceList stays
                // empty.
                Snackbar.make(tvHeader, R.string.somthing_went_wrong, Snackbar.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
    }

    private void setBarChartData(List<AttendanceBarChart> attendanceBarChart) {

        /* Set x Axis Values Month Name's */
        ArrayList<String> xMonthsName = new ArrayList<String>();
        // Labels are inserted by position, so label i names the month of bar i.
        for (int i = 0; i < attendanceBarChart.size(); i++) {
            xMonthsName.add(i, attendanceBarChart.get(i).monthName);
        }

        /* Set Color */
        List<Integer> colors = new ArrayList<Integer>();
        for (int c : COLORS) colors.add(c);

        /* Set y Axis Values */
        yVals1Bar = new ArrayList<BarEntry>();
        for (int i = 0; i < attendanceBarChart.size(); i++) {
            // Each percent arrives as a string and sets the bar height; for example "87.5" at
            // position 3 gives a bar of 87.5 at x index 3. A non-numeric string throws
            // NumberFormatException here, before any data reaches the chart.
            yVals1Bar.add(new BarEntry(Float.parseFloat(attendanceBarChart.get(i).attendancePercent), i));
        }
        set1Bar = new BarDataSet(yVals1Bar, "");
        // Bound to the left axis, whose fixed 0 to 100 range was set in setUIs.
        set1Bar.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1Bar.setColors(colors);
        set1Bar.setHighLightAlpha(20);
        set1Bar.setValueTextColor(getResources().getColor(R.color.black));
        set1Bar.setValueTextSize(14f);
        dataSetsBar = new ArrayList<IBarDataSet>();
        dataSetsBar.add(set1Bar);


        try {
            // Only the construction and assignment of the chart data are guarded; a failure here
            // prints the trace and leaves the chart without data.
            BarData data = new BarData(xMonthsName, dataSetsBar);
            data.setDrawValues(false);
            mChart.setData(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        Intent intent = new Intent(BarChartActivity.this, AttendanceCalanderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The x index of the tapped bar indexes attendanceList; this assumes the list still holds
        // exactly the entries the chart was built from.
        int index = h.getXIndex();
        // The receiving activity gets the month value under the key CalendarIndex.
        intent.putExtra("CalendarIndex", attendanceList.get(index).month);
        if (attendanceList.get(index).date != null) {
            // The first four characters of the date are read as the year, so a non-null date must
            // begin with a four-digit number or parseInt throws.
            intent.putExtra("select_year", Integer.parseInt(attendanceList.get(index).date.substring(0, 4)));
        }
        startActivity(intent);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onClick(View v) {
        // ivLeft is the only view given this listener, and it closes the screen.
        if (v.getId() == R.id.ivLeft) {
            finish();
        }
    }
}
