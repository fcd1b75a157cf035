/*
 * Sends ApiRequest descriptors through Volley and turns the JSON reply into a model with Gson.
 * execute checks connectivity first, then either parses a cached string or queues a StringRequest
 * whose headers, body and content type are derived from the request. Success and error bodies
 * alike go to ParseResponseTask, which parses off the main thread and hands the same request back
 * to its callback in onPostExecute. The language read while building headers is kept in a static
 * field, and getNetworkErrorMessage picks its text from that last value.
 */
package org.belrenex.learnwise.android.client;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.models.NetworkModel;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.LanguageUtils;

import timber.log.Timber;

public class NetworkManager {

    /**
     * Set by buildHeaders on every sent request; null until the first one, which leaves error
     * messages in English.
     */
    private static String language;

    /**
     * Receives the request back, with its result or error filled in.
     *
     * @param <T> the request's result type
     */
    public interface ResponseCallback<T extends NetworkModel> {
        void onResponse(ApiRequest<T> request);
    }

    // Sends the request over the network, or parses the cached response when caching is enabled
    public void execute(final ApiRequest request) {

        if (!AppUtils2.isNetworkAvailable(LearnWiseApplication.getAppContext())) {
            // Status 3 marks the offline case; the callback runs at once on the caller's thread
            // without queuing anything.
            request.setTimeout(3);
            request.setErrorMessage(getNetworkErrorMessage());
            request.getCallback().onResponse(request);
            return;
        }

        // The connectivity check above runs first, so a cached response is parsed only while a
        // network is available.
        if (request.isUseCache()) {
            new ParseResponseTask(request).execute(request.getCachedResponse());
        } else {
            sendVolleyRequest(request);
        }
    }

    public String getNetworkErrorMessage() {

        String errorMessage;

        // Matches the value after buildHeaders maps "in" to "id", so an Indonesian device gets the
        // Indonesian text once a request has been built.
        if (language != null && language.equals("es"))
            errorMessage = "Por favor revise su conexion a internet";
        else if (language != null && language.equals("id"))
            errorMessage = "Silakan periksa koneksi internet Anda";
        else
            errorMessage = "Please check your internet connection";

        return errorMessage;
    }

    private static byte[] toJsonBytes(Map<String, String> params) {
        // Every value is a string, so a map with key a and value 1 becomes {"a":"1"}, encoded as
        // UTF-8.
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
    }

    private void sendVolleyRequest(final ApiRequest request){

        AppUtils2.log("LEARNWISEURL", request.getUrl());

        StringRequest stringRequest = new StringRequest(request.getMethod(),
                request.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs on an AsyncTask; the log line after it may print before parsing
                // finishes.
                new ParseResponseTask(request).execute(response.toString());

                AppUtils2.log("LEARNWISE", "ReSponce --: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils2.log("LEARNWISE", "Error in Request --: ");

                NetworkResponse networkResponse = error.networkResponse;
                // A reply with a body, such as a 4xx or 5xx carrying a JSON error, is parsed like
                // a success after its HTTP status is recorded; without one (timeout, no
                // connection, unreachable host) the request ends with status 1.
                if (networkResponse != null && networkResponse.data != null) {
                    String body = new String(networkResponse.data, Charset.forName("UTF-8"));
                    AppUtils2.log("LEARNWISE", "Error in Request --: network responce "+ body);

                    Timber.tag("errorResponse");
                    Timber.e("Error in Request --: network responce "+ body);

                    new NetworkModel();
                    request.setTimeout(error.networkResponse.statusCode);
                    new ParseResponseTask(request).execute(body);
                } else {
                    Timber.tag("errorResponse");
                    Timber.e("Url not found ");
                    request.setErrorMessage(getNetworkErrorMessage());
                    request.setTimeout(1);
                    request.getCallback().onResponse(request);
                }

            }
        }) {


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread before delivery, storing the response headers
                // into the request's fields.
                request.setFields(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {

                // Called by Volley when the request is performed, so the language is read fresh
                // for each send.
                Map<String, String> header = buildHeaders(request);

                AppUtils2.log("LEARNWISE", "hEADERS---" + header.toString());

                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Body type 1 sends the params as JSON bytes. With body type 2 the params go out
                // through getParams() instead and the default body is used.
                if (request.getParams() != null && request.getBodyType()==1) {
                    AppUtils2.log("LEARNWISE", "pARAMSIngetBody---"+request.getParams().toString());
                    return toJsonBytes(request.getParams());
                } else {
                    return super.getBody();
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Body type 2 returns the params here; Volley's default getBody then URL-encodes
                // them as the form body.
                if (request.getParams() != null && request.getBodyType()==2) {

                    AppUtils2.log("LEARNWISE","pARAMSInGetParms---"+request.getParams().toString());

                    return request.getParams();

                } else {

                    return super.getParams();
                }
            }

            @Override
            public String getBodyContentType() {

                // Any body type other than 2 is declared as JSON.
                return request.getBodyType() == 2 ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/json; charset=UTF-8";

            }


        };

        // 25000 ms initial timeout, one retry, backoff multiplier 1.0: the retry's timeout becomes
        // 25000 + 25000 × 1.0 = 50000 ms, so a silent server can hold the request about 75 seconds
        // before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                1,
                1.0f));
        // Queued on the shared RequestQueue from RequestManager; Volley delivers both listeners on
        // the main thread.
        RequestManager.getInstance(LearnWiseApplication.getAppContext()).addToRequestQueue(stringRequest);
    }

    private static Map<String, String> buildHeaders(ApiRequest request)
    {
        Map<String, String> headers;

        NetworkManager.language = LanguageUtils.getLanguage(LearnWiseApplication.getAppContext());

        // Caller-supplied headers are used as given, without Content-Type, Accept or token; only
        // the defaults get them.
        if (request.getHeaders() != null)
            headers = request.getHeaders();
        else {
            headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            headers.put("Accept", "application/vnd.learnwise.v2+json");

            String token = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_token");
            // The token is read from preferences on every request; an empty value sends no
            // Authorization header.
            if (!token.isEmpty())
                headers.put("Authorization", "Bearer " + token);

        }
        // the server expects "id" for Indonesian, while the device locale reports "in"
        if(NetworkManager.language.equals("in")){
            NetworkManager.language = "id";
        }
        // Added to the caller's own map too, since that map is used directly.
        headers.put("Accept-Language", NetworkManager.language);
        return headers;
    }

    class ParseResponseTask extends AsyncTask<String, Void, NetworkModel> {
        private ApiRequest request;

        ParseResponseTask(ApiRequest request) {
            this.request = request;
        }

        /**
         * The Gson target is the runtime class of the result already on the request, so a request
         * without a preset result cannot be parsed.
         */
        protected NetworkModel parseResponse(String... url) {
            AppUtils2.log("LEARNWISE", url[0].toString());

            try {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new StringReader(url[0].toString()));

                // Lenient reading accepts slightly malformed JSON such as unquoted names or single
                // quotes.
                reader.setLenient(true);
                if (request.getModels() == null) {
                    request.setResponseText(url[0].toString());
                    return gson.fromJson(reader, request.getResult().getClass());
                } else {
                    List<? extends NetworkModel> itemList = null;
                    if (itemList != null && !itemList.isEmpty())
                        return new NetworkModel();
                }
            } catch (JsonSyntaxException e) {
                AppUtils2.log("LEARNWISE", "Parser Exception\n\n" + e.toString());
                Log.e("doInBackground: ", String.valueOf(e));
                request.setResponseText(null);

                // Status 2 and a fixed message mark a parse failure; null is returned and
                // delivered as is.
                request.setTimeout(2);
                request.setErrorMessage("Something went wrong");
            }
            return null;

        }

        @Override
        protected NetworkModel doInBackground(String... url) {
            return parseResponse(url);
        }

        @Override
        protected void onPostExecute(NetworkModel data) {
            // onPostExecute runs on the main thread, so callbacks for parsed replies always arrive
            // there.
            deliverResult(data);
        }

        protected void deliverResult(NetworkModel data) {
            // A null model leaves the status set earlier, such as 2 after a parse failure, and the
            // previous result untouched.
            if (data != null) {
                request.setTimeout(0);
                request.setResult(data);
                request.getCallback().onResponse(request);
            } else
                request.getCallback().onResponse(request);
        }
    }
}
