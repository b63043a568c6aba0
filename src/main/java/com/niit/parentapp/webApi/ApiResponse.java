/*
 * Single response shape that Retrofit fills from the JSON body of almost every ApiService call.
 * Each endpoint fills only the fields for its own data, and the rest keep Java defaults: null for
 * objects and lists, 0 for ints and false for the boolean. Callers therefore need to null-check a
 * list before iterating it. Being Serializable, an instance can travel in an Intent or Bundle, but
 * Java serialization writes every non-null field, so each nested object it holds must be
 * Serializable too.
 */
package com.niit.parentapp.webApi;

import com.niit.parentapp.model.ActivitiesModel;
import com.niit.parentapp.model.Assignment;
import com.niit.parentapp.model.AttendanceBarChart;
import com.niit.parentapp.model.CovidQuestion;
import com.niit.parentapp.model.DashBord;
import com.niit.parentapp.model.EzeepayResponse;
import com.niit.parentapp.model.FeeDetaiList;
import com.niit.parentapp.model.FeesModel;
import com.niit.parentapp.model.HistoryBookModel;
import com.niit.parentapp.model.InfirmaryModel;
import com.niit.parentapp.model.IssuedBookModel;
import com.niit.parentapp.model.LibraryDetailsModel;
import com.niit.parentapp.model.MessageChatModel;
import com.niit.parentapp.model.MessageModel;
import com.niit.parentapp.model.NotificationModel;
import com.niit.parentapp.model.PaginationsModel;
import com.niit.parentapp.model.RouteInfoList;
import com.niit.parentapp.model.SearchModel;
import com.niit.parentapp.model.SessionResponse;
import com.niit.parentapp.model.SpinnerListModal;
import com.niit.parentapp.model.StaticModel;
import com.niit.parentapp.model.StudentProfile;
import com.niit.parentapp.model.TimeTableModel;
import com.niit.parentapp.model.VaccinationModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApiResponse implements Serializable {

    /**
     * Five sections of one response reuse the StudentProfile type, so a caller picks the section
     * by field name rather than by type.
     */
    public StudentProfile studentProfile,correspondenceInfo, personalInfo,transportInfo,classteacherInfo;
    public ArrayList<StudentProfile> siblingList;
    public List<DashBord> dashboardList;
    public List<Circular> circularList;
    public List<TimeTableModel> listTimeTable;
    public List<Subjectdata> subjectList;
    public List<Assignment> assignmentList;
    public List<FeesModel> feeList;
    public ArrayList<FeeDetaiList> feeDetailList;
    public List<MessageModel> listCommunicationHeaderDetail;
    public List<MessageChatModel> listcommunicationMsgDetail;
    public List<IssuedBookModel> libraryIssued;
    public List<HistoryBookModel> libraryHistory;
    /**
     * Monthly attendance and calendar events share the AttandenceMonth type; the field name, not
     * the type, tells which endpoint filled it.
     */
    public List<AttandenceMonth> attendanceMonth;
    public List<AttandenceMonth> calendarEventList;
    public List<ActivitiesModel> activityList;
    public List<InfirmaryModel> IllnessList;
    public List<VaccinationModel> VaccinationList;
    public List<RouteInfoList> routeInfo;
    public List<Discipline> disciplineList;
    public List<Menue> menuList;
    public List<SearchModel> librarySearch;
    public List<LibraryDetailsModel> library;
    public List<NotificationModel> notificationList;
    public List<SessionResponse> sessionResponses;
    public List<StaticModel> screenData;
    public List<SpinnerListModal> listCommunicationMsgType;
    public List<PaymentGatewayListResponse> paymentGatewayList;
    public List<Long> studentIDs;
    public List<AttendanceBarChart> attendanceBarChart;
    public List<AssignmentMonth> assignmentMonthList;
    public List<ImageModel> photogalleryList;
    public List<Report> report;
    public List<CovidQuestion> questionnaire;

    /**
     * Payment gateway parameters returned at top level, mirroring PaymentGatewayListResponse;
     * amount stays a string and must be parsed before any arithmetic.
     */
    public String billingName;
    public String billingAddress;
    public String billingCity;
    public String billingState;
    public String billingZipCode;
    public String billingCountry;
    public String mobileNumber;
    public String emailID;
    public String merchantID;
    public String amount;
    public String currency;
    public String accessCode;
    public String orderID;
    public String transactionURL;
    public String rsaURL;
    public String rsaKeyURL;
    public String workingKey;
    public String workingKeyURL;

    public String fileType;
    public String fileName;
    public String receiptNo;
    public String paidFee;
    public String status;
    public String ID_M;
    public String parentMobileNumber;
    /**
     * These counts are ints, so a response without them reads as 0, which looks the same as a real
     * zero.
     */
    public int firsthalfCount;
    public int secondhalfCount;
    public int leaveCount;
    public int presentCount;
    public int absentCount;

    /**
     * Near-duplicate names such as email, emailID and emailId, or studentid and studentID, are
     * separate fields because the converter matches JSON keys exactly, including case. Merging
     * them would drop one of the keys.
     */
    public String email;
    public String cancelURL;
    public String jsonURL;
    public String schoolLogo;
    public String schoolPhoto;
    public String studentPicture;
    public String studentname;
    public String routeNo;
    public String driverName;
    public String admissionNumber;
    public String mobileNo;
    public String date;
    public String Split_data;
    public String RecentPassword;
    public String notificationCount;
    public String isNotification;
    /**
     * Locations and coordinates arrive as strings and need parsing before use as numbers on a map.
     */
    public String dropLocation;
    public String dropLong;
    public String pickupLocation;
    public String pickupLong;
    public String pickupLat;
    public String dropupLat;
    public String busLat;
    public String busLong;
    public String gpsDesk;
    public String gpsDeskUrl;

    public String studentName;
    public String standard;
    public String section;
    public String emailId;
    public String routeid;
    public String feeID;
    public String admissionno;
    public String issueReturnId;

    public String className;
    public String sectionName;
    public String classsectionid;

    public String dateOfBirth;
    public String fatherName;
    public String address;
    public String rollNumber;
    public String contactNo;


    public String phoneNo;
    public String landlineNumber;
    public String qualification;
    public String enrollmentNumber;
    public String enrollmentNo;
    public String month;


    public String studentid;
    public int totalRecords;
    public int schoolID;
    public PaginationsModel pagination;
    public String userID;
    /**
     * responseCode and responseMessage carry the server's status; as an int, responseCode is 0
     * when the key is absent.
     */
    public int responseCode;
    public String responseMessage;
    public int changePwdCount;
    public String mop;
    public String attachment;

    public EzeepayResponse data;
    public String studentID;

    /**
     * Capitalized to match the response key exactly; stays false when the key is missing.
     */
    public boolean IsPaymentGatewayConfigured;
}
