/*
 * Builds a Retrofit service with one POST method aimed at a full URL, and uses it to send login
 * and password-reset bodies to the addresses in ServerURLConfig.
 */
package com.telbeza.skillshub.network;

import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Calls the account server at ServerURLConfig's addresses; each call blocks until it is answered.
 */
public class ApiClient {

    interface AccountService {
        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);
    }

    private final AccountService mService;

    private ApiClient() {
        // Retrofit needs a base URL ending in '/', so the login address is cut back to its host
        // root; each call then passes a full URL through @Url, which replaces the base.
        mService = new Retrofit.Builder().baseUrl(HttpUrl.get(ServerURLConfig.LOGIN_API).resolve("/")).build()
                .create(AccountService.class);
    }

    /**
     * Builds a new client, and a new Retrofit instance, on every call.
     */
    public static ApiClient getService() {
        return new ApiClient();
    }

    public Response<ResponseBody> login(RequestBody body) throws IOException {
        // execute runs the request on the calling thread, so callers must stay off the main
        // thread. A non-2xx answer still returns a Response, while a network failure throws
        // IOException.
        return mService.post(ServerURLConfig.LOGIN_API, body).execute();
    }

    public Response<ResponseBody> requestPasswordReset(RequestBody body) throws IOException {
        return mService.post(ServerURLConfig.FORGOT_PASSWORD_API, body).execute();
    }
}
