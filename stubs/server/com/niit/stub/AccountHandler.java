// Stand-in for the school's web API, written for local runs and tests: school, sign-in, passwords, profile, home, notifications, content.
package com.niit.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.niit.stub.SchoolServer.*;

class AccountHandler {
    private final SchoolServer server;

    AccountHandler(SchoolServer server) {
        this.server = server;
        server.page("/store/apps/details", r -> Reply.html("<html><body><div>Current Version</div><span>"
                + server.storeVersion() + "</span></body></html>"));
        server.route("School/GetDetail", this::school);
        server.route("SignIn/Login", this::login);
        server.route("SignIn/ForgetPassword", this::forgetPassword);
        server.route("SignIn/Logout", this::logout);
        server.route("ChangePasswordFirstTime/CheckPasswordPolicy", r -> server.data().getAsJsonArray("passwordPolicy"));
        server.route("ChangePasswordFirstTime/UpdateUserNamePwd", this::firstPassword);
        server.route("ChangePassword/Update", this::changePassword);
        server.route("StudentProfile/GetDetail", this::studentProfile);
        server.route("Dashboard/GetList", this::dashboard);
        server.route("Menu/GetList", this::menu);
        server.route("Notification/Count", this::notificationCount);
        server.route("Notification/GetList", this::notifications);
        server.route("Notification/Set", this::setNotification);
        server.route("MyProfile/GetDetail", this::myProfile);
        server.route("MyProfile/UpdateDetail", this::updateProfile);
        server.route("User/GetSibling", this::siblings);
        server.route("User/GetSession", this::sessions);
        server.route("Content/GetData", this::content);
        server.route("ContactUs/GetContact", this::contact);
        server.route("Feedback/Send", this::feedback);
        server.route("Questionnaire/GetQuestionnaireList", this::questionnaire);
        server.route("Questionnaire/SaveQuestionnaireList", this::saveQuestionnaire);
    }

    /** Any address on this server is the school, unless its path names another school's code. */
    private Object school(Req r) throws Exception {
        JsonObject sc = server.school();
        String path = new URI(r.str("schoolURL").trim()).getPath();
        String code = path == null ? "" : path.replaceAll("^/+|/+$", "");
        if (!code.isEmpty() && !code.equalsIgnoreCase(s(sc, "code"))) {
            throw fail(500, "No school is registered at this address.");
        }
        return obj("responseCode", 200, "responseMessage", "School found.", "schoolID", i(sc, "schoolID"),
                "schoolPhoto", s(sc, "photo"), "schoolLogo", s(sc, "photo"), "address", s(sc, "address"));
    }

    private Object login(Req r) {
        JsonObject u = server.userByName(r.str("userName"));
        if (u == null) {
            throw fail(404, "User name does not exist.");
        }
        if (!s(u, "password").equals(r.str("password"))) {
            throw fail(401, "Invalid password. Please try again.");
        }
        u.addProperty("deviceToken", r.str("deviceToken"));
        JsonArray ids = new JsonArray();
        objects(u, "students").forEach(st -> ids.add(i(st, "studentID")));
        return obj("responseCode", 200, "responseMessage", "Login successful.", "userID", s(u, "userID"),
                "schoolID", i(server.school(), "schoolID"), "changePwdCount", i(u, "changePwdCount"),
                "RecentPassword", s(u, "password"), "studentIDs", ids,
                "studentProfile", profile(u, objects(u, "students").get(0)));
    }

    /** The studentProfile block of the login and sibling answers. */
    private JsonObject profile(JsonObject u, JsonObject st) {
        JsonObject t = server.teacher(s(st, "classTeacherID"));
        JsonObject sn = server.session(server.currentSessionId());
        return obj("studentID", s(st, "studentID"), "studentName", s(st, "studentName"),
                "className", s(st, "className"), "standard", s(st, "className"), "section", s(st, "section"),
                "admissionNumber", s(st, "admissionNumber"), "enrollmentNumber", s(st, "enrollmentNo"),
                "studentPicture", s(st, "photo"), "notificationStatus", s(st, "notificationStatus"),
                "classTeacherID", s(t, "teacherID"), "classTeacherId", s(t, "teacherID"),
                "classTeacherName", s(t, "name"), "classTeacherPhoto", s(t, "photo"),
                "sessionID", i(sn, "sessionID"), "sessionStartDate", serverDate(s(sn, "startDate")),
                "sessionEndDate", serverDate(s(sn, "endDate")), "emailID", s(u, "emailID"), "mobileNo", s(u, "mobileNo"));
    }

    private Object forgetPassword(Req r) {
        JsonObject u = server.userByName(r.str("userName"));
        if (u == null) {
            throw fail(404, "User name does not exist.");
        }
        return ok("Your password has been sent to your registered e-mail id " + s(u, "emailID") + ".");
    }

    private Object logout(Req r) {
        server.who(r).user.addProperty("deviceToken", "");
        return ok("You have been logged out successfully.");
    }

    /** Sets the new password if the old one is right and the new one is not a recent one. */
    private void setPassword(JsonObject u, String oldPassword, String newPassword) {
        if (!s(u, "password").equals(oldPassword)) {
            throw fail(401, "Old password is incorrect.");
        }
        if (newPassword.isEmpty()) {
            throw fail(400, "Please enter the new password.");
        }
        JsonArray earlier = list(u, "earlierPasswords");
        JsonObject history = find(server.data(), "passwordPolicy", "Key", "PASSWORD_HISTORY_CHECK");
        if (history != null && s(history, "Value").equals("1")) {
            List<String> used = new ArrayList<>();
            used.add(s(u, "password"));
            earlier.forEach(e -> used.add(e.getAsString()));
            if (used.contains(newPassword)) {
                throw fail(409, "The new password must differ from your last " + used.size() + " passwords.");
            }
        }
        JsonArray moved = new JsonArray();
        moved.add(s(u, "password"));
        moved.addAll(earlier);
        u.add("earlierPasswords", moved);
        u.addProperty("password", newPassword);
    }

    private Object firstPassword(Req r) {
        JsonObject u = server.user(r.str("userID"));
        if (u == null) {
            throw fail(404, "Unknown user.");
        }
        String name = r.str("userName").trim();
        JsonObject other = name.isEmpty() ? null : server.userByName(name);
        if (other != null && other != u) {
            throw fail(409, "This user name is already taken.");
        }
        setPassword(u, r.str("oldPassword"), r.str("newPassword"));
        if (!name.isEmpty()) {
            u.addProperty("userName", name);
        }
        u.addProperty("changePwdCount", 1);
        return ok("Your user name and password have been saved. Please log in with them.");
    }

    private Object changePassword(Req r) {
        JsonObject u = server.who(r).user;
        setPassword(u, r.str("oldPassword"), r.str("newPassword"));
        u.addProperty("changePwdCount", Math.max(i(u, "changePwdCount"), 0) + 1);
        return ok("Your password has been changed successfully.");
    }

    private Object studentProfile(Req r) {
        Who w = server.who(r);
        JsonObject st = w.student;
        return obj("responseCode", 200, "responseMessage", "Success", "studentName", s(st, "studentName"),
                "standard", s(st, "className"), "className", s(st, "className"), "section", s(st, "section"),
                "rollNumber", s(st, "rollNumber"), "dateOfBirth", showDate(s(st, "dateOfBirth")),
                "enrollmentNo", s(st, "enrollmentNo"), "admissionNumber", s(st, "admissionNumber"),
                "parentMobileNumber", s(w.user, "mobileNo"), "address", s(w.user, "address"),
                "studentPicture", s(st, "photo"), "RecentPassword", s(w.user, "password"));
    }

    private Object dashboard(Req r) {
        JsonObject st = server.who(r).student;
        JsonArray tiles = new JsonArray();
        list(server.school(), "dashboard").forEach(e -> tiles.add(obj("dashboardItem", e.getAsString(), "dashboardValue", "")));
        return obj("responseCode", 200, "responseMessage", "Success", "studentName", s(st, "studentName"),
                "admissionNumber", s(st, "admissionNumber"), "qualification", "Class " + s(st, "className"),
                "section", s(st, "section"), "dashboardList", tiles);
    }

    private Object menu(Req r) {
        server.who(r);
        JsonArray rows = new JsonArray();
        list(server.school(), "dashboard").forEach(e -> rows.add(obj("menuName", e.getAsString(), "menuLogo", "")));
        return obj("responseCode", 200, "responseMessage", "Success", "menuList", rows);
    }

    private Object notificationCount(Req r) {
        long unread = objects(server.who(r).student, "notifications").stream()
                .filter(n -> s(n, "isRead").equals("0")).count();
        return obj("responseCode", 200, "responseMessage", "Success", "notificationCount", String.valueOf(unread));
    }

    /** All of the student's, whatever the session; newest first, 1-based pages. */
    private Object notifications(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> all = objects(server.who(r).student, "notifications");
        all.sort(Comparator.comparing((JsonObject n) -> s(n, "createdOn")).reversed());
        for (JsonObject n : all) {
            rows.add(obj("notificationID", s(n, "notificationID"), "notificationHeader", s(n, "notificationHeader"),
                    "notificationDetail", s(n, "notificationDetail"), "isRead", s(n, "isRead"),
                    "createdOn", serverDate(s(n, "createdOn")), "notificationType", s(n, "notificationType")));
        }
        return page(ok("Success"), "notificationList", rows, r.intv("pageNumber"), r.intv("pageSize"), 10, false);
    }

    private Object setNotification(Req r) {
        String on = r.intv("isNotification") == 1 ? "1" : "0";
        server.who(r).student.addProperty("notificationStatus", on);
        JsonObject resp = ok(on.equals("1") ? "Notifications are turned on." : "Notifications are turned off.");
        resp.addProperty("isNotification", on);
        return resp;
    }

    private Object myProfile(Req r) {
        Who w = server.who(r);
        JsonObject st = w.student;
        JsonObject t = server.teacher(s(st, "classTeacherID"));
        JsonObject route = server.route(s(st, "routeid"));
        JsonObject transport = new JsonObject();
        if (route != null) {
            List<JsonObject> stops = objects(route, "stops");
            JsonObject up = stops.get(i(st, "pickupStop"));
            JsonObject down = stops.get(i(st, "dropStop"));
            transport = obj("pickupRoute", s(route, "routeNo") + " - " + s(up, "stopName"), "pickupTime", s(up, "pickupTime"),
                    "dropRoute", s(route, "routeNo") + " - " + s(down, "stopName"), "dropTime", s(down, "dropTime"),
                    "transportIncharge", s(route, "incharge"), "busNo", s(route, "busNo"));
        }
        return obj("responseCode", 200, "responseMessage", "Success",
                "personalInfo", obj("studentName", s(st, "studentName"), "className", s(st, "className"),
                        "fatherName", s(st, "fatherName"), "motherName", s(st, "motherName"),
                        "admissionNumber", s(st, "admissionNumber"), "section", s(st, "section"),
                        "bloodGroup", s(st, "bloodGroup"), "house", s(st, "house")),
                "correspondenceInfo", obj("emailID", s(w.user, "emailID"), "mobileNo", s(w.user, "mobileNo"),
                        "address", s(w.user, "address")),
                "classteacherInfo", obj("classTeacherName", s(t, "name"), "employeeCode", s(t, "employeeCode"),
                        "mobileNo", s(t, "mobileNo"), "emailID", s(t, "emailID")),
                "transportInfo", transport);
    }

    private Object updateProfile(Req r) {
        JsonObject u = server.who(r).user;
        String email = r.str("emailID").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail(400, "Please enter a valid e-mail id.");
        }
        for (String[] f : new String[][]{{"emailID", email}, {"mobileNo", r.str("mobileNo").trim()}, {"address", r.str("address").trim()}}) {
            if (!f[1].isEmpty()) {
                u.addProperty(f[0], f[1]);
            }
        }
        return obj("responseCode", 200, "responseMessage", "Your profile has been updated.", "emailId", s(u, "emailID"),
                "emailID", s(u, "emailID"), "mobileNo", s(u, "mobileNo"), "address", s(u, "address"));
    }

    /** The other students of the same user. */
    private Object siblings(Req r) {
        Who w = server.who(r);
        JsonArray rows = new JsonArray();
        for (JsonObject st : objects(w.user, "students")) {
            if (st != w.student) {
                JsonObject t = server.teacher(s(st, "classTeacherID"));
                rows.add(obj("studentID", s(st, "studentID"), "studentName", s(st, "studentName"),
                        "studentPicture", s(st, "photo"), "className", s(st, "className"), "section", s(st, "section"),
                        "classTeacherID", s(t, "teacherID"), "classTeacherName", s(t, "name"), "classTeacherPhoto", s(t, "photo")));
            }
        }
        return obj("responseCode", 200, "responseMessage", "Success", "siblingList", rows);
    }

    /** A bare array of {Key: sessionID, Value: "yyyy-yyyy"}. */
    private Object sessions(Req r) {
        JsonArray rows = new JsonArray();
        if (server.user(r.str("userID")) != null) {
            objects(server.data(), "sessions").forEach(sn -> rows.add(obj("Key", s(sn, "sessionID"), "Value", s(sn, "value"))));
        }
        return rows;
    }

    private Object content(Req r) {
        server.who(r);
        String[] keys = {"", "about", "privacy", "support"};
        int type = r.intv("contentType");
        if (type < 1 || type > 3) {
            throw fail(404, "No content of type " + type + ".");
        }
        JsonObject sc = server.school();
        JsonArray rows = new JsonArray();
        rows.add(obj("contentID", String.valueOf(type), "schoolID", s(sc, "schoolID"), "contentData", s(sc, keys[type]),
                "schoolPhoto", s(sc, "photo")));
        return obj("responseCode", 200, "responseMessage", "Success", "screenData", rows);
    }

    private Object contact(Req r) {
        server.who(r);
        JsonObject sc = server.school();
        return obj("responseCode", 200, "responseMessage", "Success", "address", s(sc, "address"),
                "phoneNo", s(sc, "phoneNo"), "landlineNumber", s(sc, "landlineNumber"), "emailId", s(sc, "emailId"),
                "schoolPhoto", s(sc, "photo"));
    }

    private Object feedback(Req r) {
        Who w = server.who(r);
        if (r.str("name").trim().isEmpty() || r.str("message").trim().isEmpty()) {
            throw fail(400, "Please enter your name and message.");
        }
        list(server.school(), "feedback").add(obj("userID", s(w.user, "userID"), "studentID", s(w.student, "studentID"),
                "name", r.str("name"), "emailID", r.str("emailID"), "message", r.str("message"), "date", now()));
        return ok("Thank you for your feedback.");
    }

    private Object questionnaire(Req r) {
        JsonObject st = server.who(r).student;
        JsonObject answers = st.has("questionnaireResponse") ? st.getAsJsonObject("questionnaireResponse") : new JsonObject();
        JsonArray rows = new JsonArray();
        for (JsonObject q : objects(server.school(), "questionnaire")) {
            rows.add(obj("srlNo", i(q, "srlNo"), "QuestionDesc", s(q, "QuestionDesc"),
                    "Response", answers.has(s(q, "srlNo")) ? answers.get(s(q, "srlNo")).getAsInt() : -1));
        }
        return obj("responseCode", 200, "responseMessage", "Success", "questionnaire", rows);
    }

    /** Every question needs a Response of 1 or 2. */
    private Object saveQuestionnaire(Req r) {
        JsonObject st = server.who(r).student;
        JsonObject given = new JsonObject();
        JsonElement sent = r.body.get("questionnaireResponse");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                given.addProperty(s(a, "srlNo"), i(a, "Response"));
            }
        }
        for (JsonObject q : objects(server.school(), "questionnaire")) {
            JsonElement a = given.get(s(q, "srlNo"));
            if (a == null || (a.getAsInt() != 1 && a.getAsInt() != 2)) {
                throw fail(400, "Please answer question " + s(q, "srlNo") + ".");
            }
        }
        st.add("questionnaireResponse", given);
        st.addProperty("questionnaireDate", now());
        return ok("Thank you. Your answers have been saved.");
    }
}
