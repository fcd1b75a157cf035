/*
 * Bundles what NetworkManager needs to send one Volley request: method, URL, headers, params and
 * the body encoding, plus the callback to invoke. The caller fills these before
 * NetworkManager.execute. The result instance must also be set beforehand, because the parser
 * reads its runtime class as the Gson target type.
 */
package org.belrenex.learnwise.android.client;

import java.util.List;
import java.util.Map;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * Mutable descriptor that also carries the outcome. NetworkManager writes the result, the error
 * message and the status onto this same object and hands it back through the callback.
 *
 * @param <T> the type of the parsed result
 */
public class ApiRequest<T extends NetworkModel> {

    /**
     * A Volley request method constant, passed straight to StringRequest.
     */
    private int method;
    private String url;
    private String path;
    /**
     * Sent as a JSON body or as form fields depending on bodyType; left null, no params are sent.
     */
    private Map<String, String> params;
    /**
     * Filled by NetworkManager with the response headers when a response is parsed.
     */
    private Map<String, String> fields;
    /**
     * When set, these replace the default headers entirely, and NetworkManager still adds
     * Accept-Language to this map.
     */
    private Map<String,String> headers;
    /**
     * When non-null, parsing skips Gson and yields no result.
     */
    private List<? extends NetworkModel> models;
    private NetworkManager.ResponseCallback<T> callback;
    /**
     * Replaced by the parsed object on success.
     */
    private T result;
    /**
     * A status code rather than a duration: 0 parsed, 1 no response, 2 parse error, 3 no network,
     * or the HTTP status when an error response has a body.
     */
    private int timeout;
    private String errorMessage;
    /**
     * Raw body text kept when parsing a single model; cleared when the JSON is malformed.
     */
    private String responseText;
    private int formBodyType = 2;
    // 1: params are sent as a JSON body, 2: params are sent as form fields
    private int bodyType=1;

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public List<? extends NetworkModel> getModels() {
        return models;
    }

    public void setFields(Map<String, String> fields) { this.fields = fields; }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public NetworkManager.ResponseCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(NetworkManager.ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public String getCachedResponse() {
        return cachedResponse;
    }

    public void setCachedResponse(String cachedResponse) {
        this.cachedResponse = cachedResponse;
    }

    /**
     * When true, execute parses cachedResponse instead of sending a request.
     */
    private boolean useCache = false;
    private String cachedResponse;

}
