// Stand-in for the school's web API, written for local runs and tests: assignments, time table, discipline, circulars, exams, attendance, calendar, gallery, activities.
package com.niit.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.niit.stub.SchoolServer.*;

class AcademicHandler {
    private final SchoolServer server;

    AcademicHandler(SchoolServer server) {
        this.server = server;
        server.route("Assignment/GetCalenderList", this::assignmentCalendar);
        server.route("Assignment/GetAssignmentList", this::assignmentsOfDay);
        server.route("Assignment/GetSubjectList", this::assignmentSubjects);
        server.route("Assignment/GetList", this::assignmentList);
        server.route("TimeTable/TimeTableList", r -> listOf("listTimeTable", objects(server.who(r).student, "timetable")));
        server.route("Discipline/GetList", this::discipline);
        server.route("Circular/GetMainList", this::circulars);
        server.route("Circular/GetDetailList", this::circularItems);
        server.route("Examination/GetExaminationList", this::reports);
        server.prefix("/files/", this::file);
        server.route("Attendance/GetBarChart", this::attendanceChart);
        server.route("Attendance/GetMonthwise", this::attendanceMonth);
        server.route("CalendarEvent/GetList", this::calendar);
        server.route("PhotoGallery/GetList", this::gallery);
        server.route("Activity/GetList", this::activities);
    }

    static JsonObject listOf(String key, List<JsonObject> rows) {
        JsonObject resp = ok("Success");
        resp.add(key, array(rows));
        return resp;
    }

    /** The month asked for: month 13 to 15 are January to March; year 0 takes the session's year for that month. */
    private YearMonth month(Req r) {
        int month = r.intv("month");
        int year = r.intv("year");
        if (month == 0) {
            return YearMonth.now();
        }
        if (month > 12) {
            month -= 12;
            year = year == 0 ? 0 : year + 1;
        }
        if (year == 0) {
            int start = date(s(server.session(r.intv("sessionID")), "startDate")).getYear();
            year = month >= 4 ? start : start + 1;
        }
        return YearMonth.of(year, month);
    }

    // ---- assignments ----

    private JsonObject assignment(JsonObject a) {
        String file = s(a, "fileName");
        return obj("assignmentID", s(a, "assignmentID"), "assignmentName", s(a, "assignmentName"),
                "assignmentTitle", s(a, "assignmentName"), "subjectName", s(a, "subjectName"),
                "assignmentDetail", s(a, "assignmentDetail"), "description", s(a, "assignmentDetail").replaceAll("<[^>]*>", ""),
                "assignmentDate", showDate(s(a, "assignmentDate")), "startDate", serverDate(s(a, "assignmentDate")),
                "endDate", serverDate(s(a, "endDate")), "fileName", file,
                "fileType", file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "", "fileContent", s(a, "fileContent"));
    }

    /** One entry per day of the month; assignmentStatus 1 on the days an assignment was given. */
    private Object assignmentCalendar(Req r) {
        List<JsonObject> all = objects(server.who(r).student, "assignments");
        YearMonth ym = month(r);
        List<JsonObject> days = new ArrayList<>();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            boolean marked = all.stream().anyMatch(a -> date(s(a, "assignmentDate")).equals(day));
            days.add(obj("dayKey", d, "calendarDate", day.format(SHOW), "assignmentStatus", marked ? 1 : 0));
        }
        return listOf("assignmentMonthList", days);
    }

    private LocalDate requestDay(Req r, String key) {
        LocalDate day = requestDate(r.str(key));
        if (day == null) {
            throw fail(400, "Please send " + key + " as dd-MMM-yyyy.");
        }
        return day;
    }

    private Object assignmentsOfDay(Req r) {
        LocalDate day = requestDay(r, "assignmentDate");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : objects(server.who(r).student, "assignments")) {
            if (date(s(a, "assignmentDate")).equals(day)) {
                rows.add(assignment(a));
            }
        }
        return page(ok("Success"), "assignmentList", rows, r.intv("pageNumber"), r.intv("pageSize"), 100, false);
    }

    /** type 0: not yet due on date; type 1: given on date. */
    private List<JsonObject> assignmentsFor(Req r) {
        LocalDate day = r.str("date").isEmpty() ? LocalDate.now() : requestDay(r, "date");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : server.records(server.who(r).student, "assignments", r)) {
            boolean keep = r.intv("type") == 1 ? date(s(a, "assignmentDate")).equals(day) : !date(s(a, "endDate")).isBefore(day);
            if (keep) {
                out.add(a);
            }
        }
        return out;
    }

    private Object assignmentSubjects(Req r) {
        Map<String, JsonObject> subjects = new LinkedHashMap<>();
        for (JsonObject a : assignmentsFor(r)) {
            subjects.put(s(a, "subjectID"), obj("subjectID", i(a, "subjectID"), "subjectName", s(a, "subjectName")));
        }
        return listOf("subjectList", new ArrayList<>(subjects.values()));
    }

    private Object assignmentList(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : assignmentsFor(r)) {
            if (r.intv("subjectID") == 0 || r.intv("subjectID") == i(a, "subjectID")) {
                rows.add(assignment(a));
            }
        }
        return page(ok("Success"), "assignmentList", rows, r.intv("pageNumber"), r.intv("pageSize"), 10, false);
    }

    // ---- discipline and circulars ----

    /** type 0: the last 30 days; type 1: older. Newest first. */
    private Object discipline(Req r) {
        LocalDate since = LocalDate.now().minusDays(30);
        List<JsonObject> all = server.records(server.who(r).student, "discipline", r);
        all.sort(Comparator.comparing((JsonObject d) -> s(d, "actionDate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : all) {
            if ((r.intv("type") == 1) == date(s(d, "actionDate")).isBefore(since)) {
                rows.add(obj("actionDate", showDate(s(d, "actionDate")), "teacherName", s(d, "teacherName"),
                        "reason", s(d, "reason"), "points", s(d, "points"), "cardtype", s(d, "cardtype")));
            }
        }
        return listOf("disciplineList", rows);
    }

    /** type 0: circulars of the last 30 days up to today; type 1: those of the month asked for. Newest first. */
    private Object circulars(Req r) {
        server.who(r);
        int month = r.intv("month");
        LocalDate since = LocalDate.now().minusDays(30);
        List<JsonObject> all = server.records(server.school(), "circulars", r);
        all.sort(Comparator.comparing((JsonObject c) -> s(c, "date")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : all) {
            LocalDate d = date(s(c, "date"));
            if (r.intv("type") == 1 ? d.getMonthValue() == month : !d.isBefore(since) && !d.isAfter(LocalDate.now())) {
                rows.add(obj("circularID", i(c, "circularID"), "circularNo", s(c, "circularNo"),
                        "circularDate", showDate(s(c, "date")), "noOfcirculars", String.valueOf(list(c, "items").size()),
                        "circularPhoto", s(c, "photo")));
            }
        }
        return page(ok("Success"), "circularList", rows, r.intv("pageNumber"), r.intv("pageSize"), 10, false);
    }

    private Object circularItems(Req r) {
        server.who(r);
        JsonObject c = find(server.school(), "circulars", "circularID", String.valueOf(r.intv("circularID")));
        if (c == null) {
            throw fail(404, "No circular " + r.intv("circularID") + ".");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject it : objects(c, "items")) {
            rows.add(obj("circularID", i(c, "circularID"), "circularNo", s(c, "circularNo"), "subject", s(it, "subject"),
                    "description", s(it, "description"), "circularDate", showDate(s(c, "date")),
                    "fileName", s(it, "fileName"), "contentData", s(it, "fileContent"),
                    "circularPhoto", it.has("photo") ? s(it, "photo") : s(c, "photo")));
        }
        return page(ok("Success"), "circularList", rows, r.intv("pageNumber"), r.intv("pageSize"), 5, false);
    }

    // ---- examination reports ----

    private Object reports(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rep : server.records(server.who(r).student, "reports", r)) {
            if (i(rep, "type") == r.intv("type")) {
                rows.add(obj("reportName", s(rep, "reportName"), "reportCaption", s(rep, "reportCaption"),
                        "fileName", s(rep, "fileName"), "isPublished", "1",
                        "reportURL", server.base() + "/files/" + s(rep, "fileName")));
            }
        }
        return page(ok("Success"), "report", rows, r.intv("pageNumber"), r.intv("pageSize"), 8, false);
    }

    /** GET /files/<fileName>: the report's PDF, made here. */
    private Object file(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (JsonObject u : objects(server.data(), "users")) {
            for (JsonObject st : objects(u, "students")) {
                JsonObject rep = find(st, "reports", "fileName", name);
                if (rep != null) {
                    return new Reply(200, "application/pdf", pdf(s(rep, "reportCaption") + " - " + s(st, "studentName")));
                }
            }
        }
        return new Reply(404, "text/plain", "No file " + name);
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String line = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 14 Tf 20 70 Td (" + line + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 144] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int k = 0; k < objs.length; k++) {
            offsets[k] = sb.length();
            sb.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- attendance ----

    /**
     * A day's status: 0 present, 1 first half, 2 second half, 3 absent, 4 leave, 5 not yet or no
     * record, 7 Sunday, 8 holiday (a school event marked holiday). Other days of a recorded month are present.
     */
    private int status(JsonObject rec, LocalDate day) {
        if (day.isAfter(LocalDate.now()) || rec == null) {
            return 5;
        }
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return 7;
        }
        for (JsonObject e : objects(server.school(), "events")) {
            if (e.has("holiday") && !day.isBefore(date(s(e, "fromDate")))
                    && !day.isAfter(date(s(e, e.has("toDate") ? "toDate" : "fromDate")))) {
                return 8;
            }
        }
        String[] lists = {"absent", "leave", "firstHalf", "secondHalf"};
        int[] codes = {3, 4, 1, 2};
        for (int k = 0; k < lists.length; k++) {
            for (JsonElement e : list(rec, lists[k])) {
                if (e.getAsInt() == day.getDayOfMonth()) {
                    return codes[k];
                }
            }
        }
        return 0;
    }

    private List<JsonObject> attendance(Req r) {
        List<JsonObject> recs = server.records(server.who(r).student, "attendance", r);
        recs.sort(Comparator.comparing(a -> s(a, "month")));
        return recs;
    }

    private Object attendanceChart(Req r) {
        JsonObject st = server.who(r).student;
        List<JsonObject> bars = new ArrayList<>();
        for (JsonObject rec : attendance(r)) {
            YearMonth ym = YearMonth.parse(s(rec, "month"));
            if (ym.atDay(1).isAfter(LocalDate.now())) {
                continue;
            }
            double present = 0;
            int counted = 0;
            for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                int dayStatus = status(rec, ym.atDay(d));
                if (dayStatus <= 4) {
                    counted++;
                    present += dayStatus == 0 ? 1 : dayStatus <= 2 ? 0.5 : 0;
                }
            }
            bars.add(obj("monthName", ym.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    "attendancePercent", String.format(Locale.ROOT, "%.1f", counted == 0 ? 0 : present * 100 / counted),
                    "month", ym.getMonthValue(), "date", serverDate(ym.atDay(1).toString()), "studentName", s(st, "studentName")));
        }
        JsonObject resp = listOf("attendanceBarChart", bars);
        resp.addProperty("studentName", s(st, "studentName"));
        resp.addProperty("enrollmentNo", s(st, "enrollmentNo"));
        resp.addProperty("studentPicture", s(st, "photo"));
        return resp;
    }

    private Object attendanceMonth(Req r) {
        YearMonth ym = month(r);
        JsonObject rec = null;
        for (JsonObject a : attendance(r)) {
            if (s(a, "month").equals(ym.toString())) {
                rec = a;
            }
        }
        int[] counts = new int[5];
        List<JsonObject> days = new ArrayList<>();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            int st = status(rec, ym.atDay(d));
            if (st <= 4) {
                counts[st]++;
            }
            days.add(obj("dayKey", d, "status", st, "calendarDate", ym.atDay(d).format(SHOW)));
        }
        JsonObject resp = listOf("attendanceMonth", days);
        resp.addProperty("presentCount", counts[0]);
        resp.addProperty("firsthalfCount", counts[1]);
        resp.addProperty("secondhalfCount", counts[2]);
        resp.addProperty("absentCount", counts[3]);
        resp.addProperty("leaveCount", counts[4]);
        return resp;
    }

    // ---- calendar, gallery, activities ----

    /** One entry per day: status 0 none, 1 holiday, 2 event; the day's events also nested under attendanceMonth. */
    private Object calendar(Req r) {
        server.who(r);
        YearMonth ym = month(r);
        List<JsonObject> events = objects(server.school(), "events");
        List<JsonObject> days = new ArrayList<>();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            JsonArray today = new JsonArray();
            int status = 0;
            for (JsonObject e : events) {
                LocalDate from = date(s(e, "fromDate"));
                LocalDate to = e.has("toDate") ? date(s(e, "toDate")) : from;
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    today.add(obj("dayKey", d, "status", e.has("holiday") ? 1 : 2, "eventName", s(e, "eventName"),
                            "details", s(e, "details"), "fromDate", showDate(from.toString()), "toDate", showDate(to.toString()),
                            "calendarDate", day.format(SHOW)));
                    status = e.has("holiday") ? 1 : status == 0 ? 2 : status;
                }
            }
            JsonObject entry = today.size() > 0 ? today.get(0).getAsJsonObject().deepCopy()
                    : obj("dayKey", d, "calendarDate", day.format(SHOW));
            entry.addProperty("status", status);
            entry.add("attendanceMonth", today);
            days.add(entry);
        }
        return listOf("calendarEventList", days);
    }

    /** Albums, newest first, pages from 0. */
    private Object gallery(Req r) {
        server.who(r);
        List<JsonObject> albums = server.records(server.school(), "gallery", r);
        albums.sort(Comparator.comparing((JsonObject a) -> s(a, "date")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : albums) {
            JsonArray photos = new JsonArray();
            int n = 0;
            for (JsonElement p : list(a, "photos")) {
                photos.add(obj("photoID", s(a, "galleryID") + "-" + (++n), "photo", p.getAsString()));
            }
            rows.add(obj("galleryID", s(a, "galleryID"), "description", s(a, "description"), "photoList", photos));
        }
        return page(ok("Success"), "photogalleryList", rows, r.intv("pageNumber"), r.intv("pageSize"), 2, true);
    }

    private Object activities(Req r) {
        JsonObject st = server.who(r).student;
        List<JsonObject> all = server.records(st, "activities", r);
        all.sort(Comparator.comparing((JsonObject a) -> s(a, "eventDate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : all) {
            JsonObject row = a.deepCopy();
            row.addProperty("eventDate", showDate(s(a, "eventDate")));
            row.addProperty("studentName", s(st, "studentName"));
            rows.add(row);
        }
        return page(ok("Success"), "activityList", rows, r.intv("pageNumber"), r.intv("pageSize"), 8, false);
    }
}
