// Transport screen: the GPS-desk tracking page, or the route's details and stops with a map of the road and the moving bus.
package com.niit.parentapp.activity;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.niit.parentapp.MarkerAnimation.LatLngInterpolator;
import com.niit.parentapp.R;
import com.niit.parentapp.constants.AppConstants;
import com.niit.parentapp.model.RouteInfoList;
import com.niit.parentapp.model.RouteListModel;
import com.niit.parentapp.model.RouteMapModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.APIExecutor;
import com.niit.parentapp.webApi.ApiResponse;
import com.niit.parentapp.webApi.RequestApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened with ROUTE_NO and GPS_DESK_URL it shows the tracking page; with no extras it asks
 * Transport/GetDetail itself and, while in front, asks Transport/GetBusLocation every few seconds.
 */
public class RouteDetailsActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Five seconds pass between the end of one location call and the start of the next, because
     * each reschedule happens inside that call's callback.
     */
    private static final long BUS_REFRESH_MILLIS = 5000;

    private TextView tvHeader, tvRouteNo, tvPickup, tvDrop, tvDriverName, tvDriverMobile, tvBusTime;
    private ImageView ivLeft;
    private LinearLayout llStops;
    private WebView webView;
    /**
     * map stays null until onMapReady. route stays null until a successful detail reply reaches
     * showRoute. drawMap needs both.
     */
    private GoogleMap map;
    /**
     * drawMap replaces this marker on every run, and moveBus animates whichever marker is current.
     */
    private Marker busMarker;
    private ApiResponse route;
    private LatLng busLatLng;
    /**
     * This is the decoded road through the stops. It stays null until the Directions reply arrives
     * or when there are fewer than two usable stops.
     */
    private List<LatLng> road;
    /**
     * The flag is true between onResume and onPause. It stops callbacks that arrive while the
     * screen is in the background from scheduling another refresh.
     */
    private boolean inFront;
    /**
     * The handler is bound to the main looper, so busRefresh and the view updates it leads to run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable busRefresh = new Runnable() {
        @Override
        public void run() {
            callBusLocation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_details);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getIds();
        ivLeft.setOnClickListener(this);

        String gpsDeskUrl = getIntent().getStringExtra(AppConstants.PUT_EXTRA.GPS_DESK_URL);
        // In tracking mode no map fragment is added and no route is loaded. route stays null, so
        // no bus polling is ever scheduled.
        if (!TextUtils.isEmpty(gpsDeskUrl)) {
            showTracking(getIntent().getStringExtra(AppConstants.PUT_EXTRA.ROUTE_NO), gpsDeskUrl);
        } else {
            tvHeader.setText(getString(R.string.transport_menu));
            // The map fragment is added in code, and onMapReady may arrive before or after the
            // route. drawMap waits for both to be present, so either order ends in one full
            // drawing.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
            mapFragment.getMapAsync(this);
            callRouteDetail();
        }
    }

    private void getIds() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        tvRouteNo = (TextView) findViewById(R.id.tvRouteNo);
        tvPickup = (TextView) findViewById(R.id.tvPickup);
        tvDrop = (TextView) findViewById(R.id.tvDrop);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        tvDriverMobile = (TextView) findViewById(R.id.tvDriverMobile);
        tvBusTime = (TextView) findViewById(R.id.tvBusTime);
        llStops = (LinearLayout) findViewById(R.id.llStops);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivLeft) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
        // Before a route is loaded this schedules nothing. showRoute starts the polling once the
        // route exists.
        refreshBusLater();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
        // Removing the pending run stops polling while the screen is hidden. A call already in
        // flight still returns, but it does not reschedule because inFront is false.
        handler.removeCallbacks(busRefresh);
    }

    private void showTracking(String routeNo, String url) {
        tvHeader.setText(getString(R.string.transport_route_header, routeNo));
        webView.setVisibility(View.VISIBLE);
        // JavaScript is enabled for the tracking page. A plain WebViewClient keeps link navigation
        // inside this view instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void callRouteDetail() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        APIExecutor.getApiService().callRouteList(CommonUtils.studentRequest(this)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Any exception from dismissing the dialog is printed and ignored, so the reply is
                // still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiResponse body = response.body();
                if (body == null) {
                    CommonUtils.showToast(RouteDetailsActivity.this, getString(R.string.server_not_responding));
                } else if (body.responseCode != 200) {
                    CommonUtils.showToast(RouteDetailsActivity.this, body.responseMessage);
                } else if (AppConstants.TransPortRouteGPSDesk.GPSDESK_FOR_WEB_VIEW.equalsIgnoreCase(body.gpsDesk)
                        && !TextUtils.isEmpty(body.routeid) && !TextUtils.isEmpty(body.gpsDeskUrl)) {
                    showTracking(body.routeNo, body.gpsDeskUrl);
                } else {
                    showRoute(body);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtils.showToast(RouteDetailsActivity.this, getString(R.string.server_not_responding));
            }
        });
    }

    private void showRoute(ApiResponse body) {
        // Setting route here is what enables drawMap and refreshBusLater.
        route = body;
        tvRouteNo.setText(body.routeNo);
        tvPickup.setText(body.pickupLocation);
        tvDrop.setText(body.dropLocation);
        tvDriverName.setText(body.driverName);
        tvDriverMobile.setText(body.mobileNo);
        // Old rows are removed first, so a repeated call does not duplicate the stop list.
        llStops.removeAllViews();
        if (body.routeInfo != null) {
            for (RouteInfoList stop : body.routeInfo) {
                // The row is inflated against llStops so it gets that parent's layout params, but
                // it is not attached until addView.
                View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, llStops, false);
                ((TextView) row.findViewById(android.R.id.text1)).setText(stop.stopName);
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        getString(R.string.transport_stop_times, stop.pickupTime, stop.dropTime));
                llStops.addView(row);
            }
        }
        // The starting bus position is null when the text does not parse. In that case no bus
        // marker appears until a poll returns a usable position.
        busLatLng = latLng(body.busLat, body.busLong);
        // The stops appear at once. The road arrives later and triggers its own redraw, and
        // polling starts after both steps are under way.
        drawMap();
        callRoad();
        refreshBusLater();
    }

    /** Asks the Directions service for the road through the stops, in their order. */
    private void callRoad() {
        // Only stops whose coordinates parse are used, in list order. The first becomes the
        // origin, the last the destination, and the ones between become "|"-joined waypoints. For
        // example, with four usable stops A, B, C, D the waypoints are "B|C", and with two stops
        // they are "".
        List<String> points = new ArrayList<>();
        if (route.routeInfo != null) {
            for (RouteInfoList stop : route.routeInfo) {
                if (latLng(stop.latitude, stop.longitude) != null) {
                    points.add(stop.latitude + "," + stop.longitude);
                }
            }
        }
        // With fewer than two usable points there is no road to ask for.
        if (points.size() < 2) {
            return;
        }
        String wayPoints = TextUtils.join("|", points.subList(1, points.size() - 1));
        APIExecutor.getMapService().getRouteMap(points.get(0), points.get(points.size() - 1), wayPoints,
                getString(R.string.google_api_key)).enqueue(new Callback<RouteMapModel>() {
            @Override
            public void onResponse(Call<RouteMapModel> call, Response<RouteMapModel> response) {
                RouteMapModel body = response.body();
                if (body == null || body.getRoutes() == null || body.getRoutes().isEmpty()) {
                    return;
                }
                List<LatLng> line = new ArrayList<>();
                // Only the first route is used. The decoded polylines of every step in every leg
                // are joined in order into one line.
                for (RouteListModel.LegsList leg : body.getRoutes().get(0).getLegList()) {
                    for (RouteListModel.StepList step : leg.getSteps()) {
                        line.addAll(decodePolyline(step.getPolyline().getPolylinePoints()));
                    }
                }
                // The road is stored first and then the whole map is redrawn, so it appears
                // together with the stops and the bus.
                road = line;
                drawMap();
            }

            @Override
            public void onFailure(Call<RouteMapModel> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void refreshBusLater() {
        // Any pending run is removed before posting, so at most one refresh waits in the queue.
        handler.removeCallbacks(busRefresh);
        if (inFront && route != null) {
            handler.postDelayed(busRefresh, BUS_REFRESH_MILLIS);
        }
    }

    private void callBusLocation() {
        APIExecutor.getApiService().callRouteLocation(CommonUtils.studentRequest(this)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse body = response.body();
                // A null or non-200 reply changes nothing on screen, but polling goes on. The
                // failure callback also reschedules, so calls are retried every five seconds while
                // the screen is in front.
                if (body != null && body.responseCode == 200) {
                    LatLng position = latLng(body.busLat, body.busLong);
                    // A position that does not parse leaves the marker where it is.
                    if (position != null) {
                        moveBus(position);
                    }
                    if (!TextUtils.isEmpty(body.date)) {
                        // The label appears only once a reply carries a time, shown as hh:mm:ss a.
                        tvBusTime.setText(getString(R.string.transport_bus_time,
                                CommonUtils.changedFormat(body.date, "hh:mm:ss a")));
                        tvBusTime.setVisibility(View.VISIBLE);
                    }
                }
                refreshBusLater();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                refreshBusLater();
            }
        });
    }

    private void moveBus(final LatLng to) {
        busLatLng = to;
        // With no marker yet, because the map is not ready or no earlier position existed, drawMap
        // places one without animation. This only happens if the map and the route are both
        // present.
        if (busMarker == null) {
            drawMap();
            return;
        }
        final LatLng from = busMarker.getPosition();
        final LatLngInterpolator interpolator = new LatLngInterpolator.LinearFixed();
        // The marker moves over one second from its current position to the new one. The
        // interpolator gives the point for each animated fraction between 0 and 1.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                busMarker.setPosition(interpolator.interpolate(animation.getAnimatedFraction(), from, to));
            }
        });
        animator.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // drawMap does nothing until the route is loaded. The camera moves only if a bus position
        // is already known at this moment, at zoom 13.
        drawMap();
        if (busLatLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(busLatLng, 13));
        }
    }

    /** Redraws the stops, the road and the bus once both the map and the route are there. */
    private void drawMap() {
        if (map == null || route == null) {
            return;
        }
        // clear removes every marker and the polyline, so the old bus marker no longer exists and
        // the field is reset before it is redrawn.
        map.clear();
        busMarker = null;
        if (route.routeInfo != null) {
            for (RouteInfoList stop : route.routeInfo) {
                LatLng position = latLng(stop.latitude, stop.longitude);
                if (position != null) {
                    map.addMarker(new MarkerOptions().position(position).title(stop.stopName)
                            .snippet(getString(R.string.transport_stop_times, stop.pickupTime, stop.dropTime)));
                }
            }
        }
        if (road != null) {
            // The road is drawn 8 pixels wide in the app's primary colour.
            map.addPolyline(new PolylineOptions().addAll(road).width(8)
                    .color(ContextCompat.getColor(this, R.color.colorPrimary)));
        }
        if (busLatLng != null) {
            busMarker = map.addMarker(new MarkerOptions().position(busLatLng).title(getString(R.string.transport_bus))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
    }

    /**
     * The method returns null for null or non-numeric text. Double.parseDouble throws
     * NullPointerException on null, which is caught here. The range is not checked, so ("28.6",
     * "77.2") gives a point and ("", "77.2") gives null.
     */
    private static LatLng latLng(String lat, String lng) {
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Google's encoded polyline form: per point, the lat and lng deltas in 1e-5 degrees. */
    private static List<LatLng> decodePolyline(String encoded) {
        // lat and lng are running sums: each decoded pair is added to the previous point, and the
        // result is divided by 1e5 to give degrees.
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 gives a 6-bit chunk. The low 5 bits are data, placed
                    // lowest first, and bit 0x20 means another chunk follows. Input that ends in
                    // the middle of a value makes charAt throw.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit carries the sign. An odd result gives ~(result >> 1), so 3 gives
                // -2, and an even result gives result >> 1, so 4 gives 2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
