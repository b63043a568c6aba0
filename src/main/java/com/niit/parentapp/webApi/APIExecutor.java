// Builds the Retrofit ApiService on the current WebRequest.BASE_URL, which changes at run time, and on the maps host (MAPS_URL).
package com.niit.parentapp.webApi;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIExecutor {

    /** Base address of the Directions service (getRouteMap). */
    public static String MAPS_URL = "https://maps.googleapis.com/";

    public static ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(WebRequest.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // Answers come on the main thread, as Retrofit does by itself on a phone.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);
    }

    public static ApiService getMapService() {
        return new Retrofit.Builder()
                .baseUrl(MAPS_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);
    }
}
