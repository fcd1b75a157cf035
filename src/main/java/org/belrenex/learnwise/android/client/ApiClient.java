/*
 * Caches one Retrofit service and rebuilds it whenever the base URL reported by ApiEndpoints
 * differs from the one it was built on. getService builds with Retrofit's default HTTP client.
 * getServiceWithClient first attaches a request-logging interceptor to a static OkHttp builder and
 * builds with that client. The cached service carries the client of whichever accessor built it,
 * until the base URL changes.
 */
package org.belrenex.learnwise.android.client;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


/**
 * Holds one lazily created Retrofit service shared by both accessors, on the base URL of
 * ApiEndpoints. Responses are converted with Gson.
 */
public class ApiClient {

    private static APIInterface service = null;
    /** The base URL service was built on; a changed base (see ApiEndpoints) builds it again. */
    private static String serviceBaseUrl;
    /**
     * Kept across calls so the interceptor added to it survives; each rebuild of the service
     * creates a fresh client from it.
     */
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();


    public static APIInterface getService() {

        // Rebuilds when nothing is cached or the base has moved; for example, if the base URL
        // changes after the first call, the next call builds a new service on the new base.
        if (service == null || !ApiEndpoints.baseUrl().equals(serviceBaseUrl)) {

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            objectMapper.setDateFormat(new SimpleDateFormat());

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ApiEndpoints.baseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(APIInterface.class);
            // Recorded after create so the comparison above matches on the next call.
            serviceBaseUrl = ApiEndpoints.baseUrl();
        }
        return service;
    }

    public static APIInterface getServiceWithClient() {
        // An empty interceptor list means the logging interceptor was never added, so it is
        // attached at most once per process.
        if (clientBuilder.interceptors().isEmpty()) {
            addVersionInterceptor();
        }
        if (service == null || !ApiEndpoints.baseUrl().equals(serviceBaseUrl)) {

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            objectMapper.setDateFormat(new SimpleDateFormat());

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ApiEndpoints.baseUrl())
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(APIInterface.class);
            serviceBaseUrl = ApiEndpoints.baseUrl();
        }
        return service;
    }


    // Rebuilds each outgoing request with its URL and logs that URL
    private static void addVersionInterceptor(){
        try {
            // The URL is rebuilt from itself unchanged, so the request is forwarded as is apart
            // from the debug log.
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    HttpUrl url = originalRequest.url().newBuilder()
                            .build();
                    Log.d("version_url", String.valueOf(url));
                    Request.Builder builder = originalRequest.newBuilder()
                            .url(url);
                    return chain.proceed(builder.build());
                }
            });
        } catch (UnsupportedOperationException e){
            Log.e("exception", String.valueOf(e));
        }
    }
}
