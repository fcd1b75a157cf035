package org.belrenex.learnwise.android.client;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import e.aa;
import e.ac;
import e.t;
import e.u;
import e.x;

import java.io.IOException;
import java.text.SimpleDateFormat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one lazily created Retrofit service shared by both accessors. Responses are converted with
 * Gson.
 */
public class ApiClient {

    private static APIInterface service = null;
    private static x.a_2 clientBuilder = new x.a_2();


    public static APIInterface getService() {

        if (service == null) {

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            objectMapper.setDateFormat(new SimpleDateFormat());

            // The relative paths in APIInterface resolve against this base URL, which must end in
            // "/" for Retrofit.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.app-backend.example/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(APIInterface.class);
        }
        return service;
    }

    public static APIInterface getServiceWithClient() {
        // Runs before the null check so the interceptor is already on clientBuilder when the
        // client is built from it.
        addVersionInterceptor();
        if (service == null) {

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            objectMapper.setDateFormat(new SimpleDateFormat());

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.app-backend.example/api/")
                    .client(clientBuilder.a())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(APIInterface.class);
        }
        return service;
    }


    // Rebuilds each outgoing request with its URL and logs that URL
    private static void addVersionInterceptor(){
        // An UnsupportedOperationException is only logged, so service creation continues.
        try {
            clientBuilder.a(new u() {
                @Override
                public ac a(u.a_2 chain) throws IOException {
                    aa originalRequest = chain.a();
                    t url = originalRequest.a().o()
                            .c();
                    Log.d("version_url", String.valueOf(url));
                    aa.a_2 builder = originalRequest.e()
                            .a(url);
                    return chain.a(builder.b());
                }
            });
        } catch (UnsupportedOperationException e){
            Log.e("exception", String.valueOf(e));
        }
    }
}
