/*
 * Builds and hands out Retrofit calls for the app-info, push-registration and good-word endpoints
 * through one lazily created instance. Each public method asks getService for the current service
 * interface and returns the Call for the caller to run. getService reads the server_url preference
 * on every call. It builds a new Retrofit with a Gson converter only when there is no service yet
 * or the URL differs from baseUrl. baseUrl and service are assigned together, so they always
 * describe the same build.
 */
package com.h2m.goal.network.RManager;

import com.h2m.goal.MApp;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.model.Request.AppInfo;
import com.h2m.goal.model.Request.FCMRegister;
import com.h2m.goal.model.Response.RAppInfo;
import com.h2m.goal.model.Response.RFCMRegister;
import com.h2m.goal.model.Response.RGoodWord;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Server calls of the app. The base URL is Definition.COMMON_URL unless the preference
 * "server_url" names another (it must end with "/"); the Retrofit service is rebuilt whenever
 * that preference changes.
 */
public class RetrofitManager {

    private static RetrofitManager m_instance;
    /**
     * The URL the current service was built with; getService compares the preference against it to
     * notice a change.
     */
    private String baseUrl;
    private Service service;

    interface Service {
        @POST("app/info")
        Call<RAppInfo> getAppInfo(@Body AppInfo appInfo);

        @POST("fcm/register")
        Call<RFCMRegister> registerFCM(@Body FCMRegister fcmRegister);

        @GET("goodword")
        Call<RGoodWord> getGoodWord();
    }

    private RetrofitManager() {}

    public static RetrofitManager getInstance() {
        if(m_instance == null) {
            m_instance = new RetrofitManager();
        }

        return m_instance;
    }

    private Service getService() {
        String url = MApp.getMAppContext().getDataManager().getPrefString("server_url", Definition.COMMON_URL);
        // Example: with server_url unset, the default URL is used and cached. After the preference
        // is set to another URL, the next call sees the mismatch and builds a new service. Calls
        // created earlier keep the base they were made with.
        if(service == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(Service.class);
            baseUrl = url;
        }
        return service;
    }

    public Call<RAppInfo> getAppInfo(AppInfo appInfo) {
        return getService().getAppInfo(appInfo);
    }

    public Call<RFCMRegister> registerFCM(FCMRegister fcmRegister) {
        return getService().registerFCM(fcmRegister);
    }

    public Call<RGoodWord> getGoodWord() {
        return getService().getGoodWord();
    }
}
