// Builds the Retrofit ApiService on the current WebRequest.BASE_URL, which changes at run time.
package com.niit.parentapp.webApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIExecutor {

    public static ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(WebRequest.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
