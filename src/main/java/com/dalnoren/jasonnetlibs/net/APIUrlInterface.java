/*
 * Declares the server's endpoints for Retrofit. Every method returns a Call<String>, so response
 * bodies come back as raw text and parsing is left to the caller; the Retrofit instance that
 * builds this interface therefore needs a converter that yields String. Paths have no leading
 * slash, so Retrofit resolves them under the base URL's path. Most endpoints are form POSTs that
 * take one map of fields; the rest are GETs with no parameters or one query parameter, plus one
 * multipart upload.
 */
package com.dalnoren.jasonnetlibs.net;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface APIUrlInterface {
    /**
     * Each form POST sends every entry of the map as one url-encoded field. Retrofit rejects a map
     * holding a null key or value with an IllegalArgumentException, so callers must drop or
     * replace nulls before the call. The field names each endpoint expects are chosen by the
     * callers, not here.
     */
    @FormUrlEncoded @POST("oauth2")
    Call<String> oauth2(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("register")
    Call<String> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("registerByPhonePwd")
    Call<String> registerByPhonePwd(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("login")
    Call<String> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("getRongToken")
    Call<String> getRongToken(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("wxLogin")
    Call<String> wxLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("qqLogin")
    Call<String> qqLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("getVeriCode")
    Call<String> getVeriCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("getVeriCodeByAccount")
    Call<String> getVeriCodeByAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("veriCodeByAccount")
    Call<String> veriCodeByAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("changeBindPhone")
    Call<String> changeBindPhone(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("checkoutVeriCode")
    Call<String> checkoutVeriCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("forgetPassWord")
    Call<String> forgetPassWord(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("modifyPassWord")
    Call<String> modifyPassWord(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("fetchHomeRecommandList")
    Call<String> fetchHomeRecommandList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("fetchCourseList")
    Call<String> fetchCourseList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("fetchFindList")
    Call<String> fetchFindList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("like")
    Call<String> like(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("attention")
    Call<String> attention(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("teacherList")
    Call<String> teacherList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("schoolList")
    Call<String> schoolList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("goodCourseList")
    Call<String> goodCourseList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("sendComment")
    Call<String> sendComment(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("fabuDemand")
    Call<String> fabuDemand(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("getOrderInfo")
    Call<String> getOrderInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("setUsetInfo")
    Call<String> setUsetInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("getGroupMemberList")
    Call<String> getGroupMemberList(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("modifGroupName")
    Call<String> modifGroupName(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("quitGroup")
    Call<String> quitGroup(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("fetchWeiXinPrepayID")
    Call<String> fetchWeiXinPrepayID(@FieldMap Map<String, String> map);

    @FormUrlEncoded @POST("logout")
    Call<String> logout(@FieldMap Map<String, String> map);

    /**
     * These GETs declare no parameters, so nothing from the caller reaches the request through
     * these methods.
     */
    @GET("autoLogin")
    Call<String> autoLogin();

    @GET("fetchHomeBanner")
    Call<String> fetchHomeBanner();

    @GET("fetchCategoryList")
    Call<String> fetchCategoryList();

    @GET("fetchRecommendList")
    Call<String> fetchRecommendList();

    @GET("historyList")
    Call<String> historyList();

    @GET("getH5List")
    Call<String> getH5List();

    @GET("myCourse")
    Call<String> myCourse();

    @GET("attentionSchoolList")
    Call<String> attentionSchoolList();

    @GET("attentionTeacherList")
    Call<String> attentionTeacherList();

    @GET("getGroupChatList")
    Call<String> getGroupChatList();

    @GET("startPic")
    Call<String> startPic();

    @GET("version")
    Call<String> version();

    @GET("rongTest")
    Call<String> rongTest();

    /**
     * Retrofit URL-encodes the id and appends it as ?id=value; a null id omits the query parameter
     * entirely.
     */
    @GET("teacherDetail")
    Call<String> teacherDetail(@Query("id") String id);

    @GET("getUsetInfo")
    Call<String> getUsetInfo(@Query("id") String id);

    /**
     * Each PartMap entry becomes its own form-data part, named by its key. The file Part carries
     * its own name and filename, which is why the annotation gives none: Retrofit requires the
     * name to be omitted for a MultipartBody.Part.
     */
    @Multipart @POST("uploadFiles")
    Call<String> uploadFiles(@PartMap Map<String, String> map, @Part MultipartBody.Part imageFile);
}
