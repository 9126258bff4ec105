package com.ellebex.ellebex.retrofit;

import com.ellebex.ellebex.util.Constant;

import retrofit.RestAdapter;

/**
 * Builds the Retrofit service on Constant.BASE_URL. The JVM system property "ellebex.base_url",
 * when set, replaces it (runs and tests point it at the backend stand-in on this machine).
 */
public class ApiClient {

    public ApiService getApiService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("ellebex.base_url", Constant.BASE_URL))
                .build();
        return restAdapter.create(ApiService.class);
    }
}
