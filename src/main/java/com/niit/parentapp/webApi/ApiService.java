/*
 * Retrofit interface declaring the app's HTTP calls. Retrofit turns each method into a Call whose
 * request body is the annotated object serialized to JSON and whose response body is converted to
 * the declared type. Almost all calls post a RequestApi and read an ApiResponse, so a caller picks
 * the endpoint by method and then reads the matching ApiResponse fields. Paths are relative and
 * resolve against the base URL of the Retrofit instance the interface is created from, except
 * where @Url supplies the address. Each returned Call can be executed or enqueued only once; clone
 * it to retry.
 */
package com.niit.parentapp.webApi;

import com.google.gson.JsonObject;
import com.niit.parentapp.model.RouteMapModel;
import com.niit.parentapp.model.SessionResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Login posts a LoginRequestApi instead of RequestApi; callForgetPasswordApi reuses the same
     * body type.
     */
    @POST("SignIn/Login/")
    Call<ApiResponse> callLoginApi(@Body LoginRequestApi mLoginRequestModel);

    @POST("Menu/GetList/")
    Call<ApiResponse> callMenueList(@Body RequestApi mRequestApi);

    @POST("StudentProfile/GetDetail/")
    Call<ApiResponse> callStudentProfile(@Body RequestApi mRequestApi);

    @POST("Dashboard/GetList/")
    Call<ApiResponse> callDashBordtData(@Body RequestApi mRequestApi);

    @POST("Circular/GetDetailList/")
    Call<ApiResponse> callCircularList(@Body RequestApi mCircularListRequest);

    @POST("TimeTable/TimeTableList/")
    Call<ApiResponse> callTimeTable(@Body RequestApi mTimeTableRequestApi);

    @POST("Assignment/GetSubjectList/")
    Call<ApiResponse> callSubjectList(@Body RequestApi mSubjectListRequestApi);

    @POST("Assignment/GetList/")
    Call<ApiResponse> callGetAssginMentList(@Body RequestApi mAssignmentRequestApi);

    @POST("Fee/GetList/")
    Call<ApiResponse> callFeesList(@Body RequestApi mRequestApi);

    @POST("Fee/GetDetail/")
    Call<ApiResponse> callFeesDetails(@Body RequestApi mRequestApi);

    @POST("Communication/GetMessageHeader/")
    Call<ApiResponse> callGetMessageHeader(@Body RequestApi mRequestApi);

    @POST("Communication/GetMessageDetail/")
    Call<ApiResponse> callGetChatMessage(@Body RequestApi mRequestApi);

    @POST("Communication/SaveMessageDetail/")
    Call<ApiResponse> callGetSendChateMressage(@Body RequestApi mRequestApi);

    @POST("Library/GetIssuedList/")
    Call<ApiResponse> callGetIssuuedList(@Body RequestApi mRequestApi);

    @POST("Library/GetHistoryList/")
    Call<ApiResponse> callGetBookHistory(@Body RequestApi mRequestApi);

    @POST("Attendance/GetMonthwise/")
    Call<ApiResponse> callAttandenceMonthwise(@Body RequestApi mRequestApi);

    @POST("Feedback/Send/")
    Call<ApiResponse> callGetFeedbackSend(@Body RequestApi mRequestApi);

    @POST("CalendarEvent/GetList/")
    Call<ApiResponse> callGetCalendarEvent(@Body RequestApi mRequestApi);

    @POST("Activity/GetList/")
    Call<ApiResponse> callGetActivity(@Body RequestApi mRequestApi);

    @POST("Infirmary/GetIllnessList/")
    Call<ApiResponse> callGetInfirmary(@Body RequestApi mRequestApi);

    @POST("Infirmary/GetVaccinationList/")
    Call<ApiResponse> callGetvaccination(@Body RequestApi mRequestApi);

    @POST("Transport/GetDetail/")
    Call<ApiResponse> callRouteList(@Body RequestApi mRequestApi);

    @POST("Transport/GetBusLocation/")
    Call<ApiResponse> callRouteLocation(@Body RequestApi mRequestApi);

    @POST("Content/GetData/")
    Call<ApiResponse> callGetStaticContent(@Body RequestApi mRequestApi);

    /**
     * Returns a raw Gson JsonObject rather than ApiResponse, so the caller must pull the fields
     * out by key itself.
     */
    @POST("User/GetSibling/")
    Call<JsonObject> callSiblings(@Body RequestApi mRequestApi);

    @POST("Library/GetSearchList/")
    Call<ApiResponse> callGetLibrarySearch(@Body RequestApi mRequestApi);

    @POST("Library/GetDetail/")
    Call<ApiResponse> callGetLibraryDetails(@Body RequestApi mRequestApi);

    @POST("Library/ReserveBook/")
    Call<ApiResponse> callGetReserveBook(@Body RequestApi mRequestApi);

    @POST("ContactUs/GetContact/")
    Call<ApiResponse> callContactUsApi(@Body RequestApi mRequestApi);

    @POST("MyProfile/GetDetail/")
    Call<ApiResponse> callMyProfile(@Body RequestApi mRequestApi);

    /**
     * This path has no trailing slash, unlike most here; Retrofit sends the path exactly as
     * written, so the slash matters to the server route.
     */
    @POST("ChangePassword/Update")
    Call<ApiResponse> callChangePassword(@Body RequestApi mRequestApi);

    @POST("Notification/GetList/")
    Call<ApiResponse> callNotificationList(@Body RequestApi mRequestApi);

    @POST("MyProfile/UpdateDetail/")
    Call<ApiResponse> callUpdateMyProfile(@Body RequestApi mRequestApi);

    @POST("Examination/GetExaminationList/")
    Call<ApiResponse> callExamination(@Body RequestApi mRequestApi);

    /**
     * Posts to the same CalendarEvent/GetList path as callGetCalendarEvent, so both return the
     * same data for the same request.
     */
    @POST("CalendarEvent/GetList/")
    Call<ApiResponse> callGetEventList(@Body RequestApi mRequestApi);

    @POST("Discipline/GetList/")
    Call<ApiResponse> callDisciplineList(@Body RequestApi mRequestApi);

    @POST("Attendance/GetBarChart/")
    Call<ApiResponse> callAttandenceChartData(@Body RequestApi mRequestApi);

    @POST("Assignment/GetCalenderList/")
    Call<ApiResponse> callGetAssignmentCalendar(@Body RequestApi mRequestApi);

    @POST("Assignment/GetAssignmentList/")
    Call<ApiResponse>   callGetAssignmentList(@Body RequestApi mRequestApi);

    @POST("School/GetDetail/")
    Call<ApiResponse>   callAddSchool(@Body RequestApi mRequestApi);

    @POST("Notification/Count/")
    Call<ApiResponse>   callNotification(@Body RequestApi mRequestApi);

    @POST("Notification/Set/")
    Call<ApiResponse>   callSetNotiApi(@Body RequestApi mRequestApi);

    /**
     * Expects the response body to be a bare JSON array of sessions rather than an ApiResponse
     * object; callPasswordPolicyApi and callUserGetSession do the same.
     */
    @POST("Fee/GetSessionList")
    Call<List<SessionResponse>>   callFeesSessionList(@Body RequestApi mRequestApi);

    @POST("Communication/GetMessageType/")
    Call<ApiResponse>   callSpinnerListApi(@Body RequestApi mRequestApi);

    @POST("Communication/SaveMessageSubject/")
    Call<ApiResponse>   callSaveSubjectApi(@Body RequestApi mRequestApi);

    /**
     * GET against the Directions path with sensor=false fixed in the query string; Retrofit
     * appends origin, destination, waypoints and key after it and leaves out any that are null.
     * The path is still relative, so it reaches the maps service only through a Retrofit instance
     * whose base URL points there.
     */
    @GET("maps/api/directions/json?sensor=false")
    Call<RouteMapModel> getRouteMap(@Query("origin") String startPoint, @Query("destination") String endPoint,
                                    @Query("waypoints") String wayPoints, @Query("key") String maps_api_key);

    @POST("PaymentGateWay/SaveData/")
    Call<ApiResponse> callSavePaymentApi(@Body RequestApi mRequestApi);


    /**
     * The body must be a JSON array of vendor entries, each mapped to a PaymentGatewayResponse.
     */
    @POST("PaymentGateway/GetGatewayList/")
    Call<List<PaymentGatewayResponse>> callPaymentGatwayListApi(@Body RequestApi mRequestApi);

    @POST("PaymentGateway/GetData/")
    Call<ApiResponse> callPaymentGatwayGetDataApi(@Body RequestApi mRequestApi);

    /**
     * The response is read as a plain String, not an ApiResponse.
     */
    @POST("PaymentGateway/GetRSAKEYURL/")
    Call<String> callPaymentGatwayRsaKeyURLApi(@Body RequestApi mRequestApi);

    @POST("PaymentGateway/SaveResponse")
    Call<ApiResponse> callSaveResponseLog(@Body RequestApi mRequestApi);


    @POST("")
    Call<ApiResponse> callEzeePayApi(@Url String baseUrl, @Body RequestApiForEzeePay mRequestApi);

    @POST("PaymentGateway/UpdateTxnId/")
    Call<ApiResponse> callUpdateTxnId(@Body RequestApi mRequestApi);

    @POST("Questionnaire/GetQuestionnaireList")
    Call<ApiResponse> getQuestionnaireList(@Body RequestApi mRequestApi);

    @POST("Questionnaire/SaveQuestionnaireList")
    Call<ApiResponse> saveQuestionnaireList(@Body RequestApi mRequestApi);

    @POST("ChangePasswordFirstTime/CheckPasswordPolicy")
    Call<List<SessionResponse>> callPasswordPolicyApi(@Body RequestApi mRequestApi);

    /**
     * Uses ChangePasswordReq, whose userID is a long, unlike the String userID in RequestApi.
     */
    @POST("ChangePasswordFirstTime/UpdateUserNamePwd/")
    Call<ApiResponse> callChangePasswordForNewUser(@Body ChangePasswordReq mRequestApi);

    @POST("user/GetSession")
    Call<List<SessionResponse>> callUserGetSession(@Body RequestApi mRequestModel);

    @POST("Circular/GetMainList/")
    Call<ApiResponse> callMainCircularList(@Body RequestApi mCircularListRequest);

    @POST("SignIn/Logout/")
    Call<ApiResponse> callLogout(@Body RequestApi mRequestApi);

    /**
     * Same path as callExamination, so the two methods are interchangeable.
     */
    @POST("Examination/GetExaminationList/")
    Call<ApiResponse> callGetExaminationlist(@Body RequestApi mRequestApi);

    @POST("Communication/DeleteMessage/")
    Call<ApiResponse> callGetDeleteMessage(@Body RequestApi mRequestApi);

    @POST("PhotoGallery/GetList/")
    Call<ApiResponse> callGalleryList(@Body RequestApi mRequestApi);

    @POST("SignIn/ForgetPassword")
    Call<ApiResponse> callForgetPasswordApi(@Body LoginRequestApi request);

}
