/*
 * Declares the Retrofit endpoints the app calls, each path resolved against the base URL that
 * ApiClient builds the service on. Most calls take the bearer token and the Accept version header
 * as arguments on every call rather than from a shared client, so callers must pass them each
 * time. Typed responses are converted from JSON by the Gson converter factory that ApiClient
 * registers, while the two download methods return the raw ResponseBody.
 */
package org.belrenex.learnwise.android.client;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import java.util.HashMap;

import org.belrenex.learnwise.android.models.AssignmentDeleteModel;
import org.belrenex.learnwise.android.models.InstituteCodeModel;
import org.belrenex.learnwise.android.models.UploadFileResponseModel;
import org.belrenex.learnwise.android.models.newmodels.AnswerRequestModel;
import org.belrenex.learnwise.android.models.newmodels.AnswerResponseModel;
import org.belrenex.learnwise.android.models.newmodels.AssignmentEvaluationModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIInterface {

    /**
     * Sends the answer model as the JSON body, with the caller's language as Accept-Language.
     */
    @POST("record/userAnswer")
    Call<AnswerResponseModel> postFormData(@Header("Authorization") String authToken, @Header("Accept") String version, @Header("Accept-Language") String language, @Body AnswerRequestModel answerRequestModel);

    /**
     * Takes no auth header; the code is placed in the URL path.
     */
    @GET("institute/verifycode/{instituteCode}")
    Call<InstituteCodeModel> getLanguageFromInstitute(@Path("instituteCode") String instituteCode);

    /**
     * The full URL given replaces the base URL, and streaming leaves the body unread so the caller
     * reads it from the open stream instead of getting it buffered in memory.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Uploads one multipart file part to the given activity.
     */
    @POST("ecell-activity/file-upload/{ecellActivityId}")
    @Multipart
    Call<UploadFileResponseModel> addDocumentsForECellActivity(@Header("Authorization") String authToken, @Header("Accept") String version, @Path("ecellActivityId") String ecellActivityId, @Part MultipartBody.Part file);

    /**
     * The map is serialized by Gson as a JSON object body.
     */
    @POST("ecell-activity/file-delete/{ecellActivityId}")
    Call<UploadFileResponseModel> deleteDocumentsForECellActivity(@Header("Authorization") String authToken, @Header("Accept") String version, @Path("ecellActivityId") String ecellActivityId, @Body HashMap<String, String> fileUrlMap);

    /**
     * Same as downloadFile, but also sends the Authorization header.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileStream(@Header("Authorization") String authToken, @Url String url);

    @POST("ecell-activity/assignment/marks")
    Call<AssignmentEvaluationModel> evaluateAssignment(@Header("Authorization") String authToken,
                                                       @Header("Accept") String version,
                                                       @Path("marks") String marks);

    @Multipart
    @POST("ecell-activity/upload-ecell-activity-assignment-files/{ecellActivityId}")
    Call<ActivityUploadResponseModel> uploadActivityFile(@Header("Authorization") String authToken,
                                                         @Header("Accept") String version,
                                                         @Part MultipartBody.Part file,
                                                         @Path("ecellActivityId") String ecellActivityId);

    @POST("ecell-activity/delete-activity-assignment-file/{assignmentId}")
    Call<AssignmentDeleteModel> deleteAssignment(@Header("Authorization") String authToken,
                                                 @Header("Accept") String version,
                                                 @Path("assignmentId") String assignmentId);

}
