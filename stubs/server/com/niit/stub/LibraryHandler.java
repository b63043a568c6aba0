// Stand-in for the school's web API, written for local runs and tests: library and infirmary.
package com.niit.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.niit.stub.SchoolServer.*;

class LibraryHandler {
    private final SchoolServer server;

    LibraryHandler(SchoolServer server) {
        this.server = server;
        server.route("Library/GetIssuedList", r -> loans(r, "libraryIssued", "1"));
        server.route("Library/GetHistoryList", r -> loans(r, "libraryHistory", "2"));
        server.route("Library/GetDetail", this::detail);
        server.route("Library/GetSearchList", this::search);
        server.route("Library/ReserveBook", this::reserve);
        server.route("Infirmary/GetIllnessList", r -> sorted(r, "illnesses", "illnessDate", "IllnessList"));
        server.route("Infirmary/GetVaccinationList", r -> sorted(r, "vaccinations", "vaccinationDate", "VaccinationList"));
    }

    private JsonObject library() {
        return server.school().getAsJsonObject("library");
    }

    private JsonObject book(String field, String value) {
        return find(library(), "books", field, value);
    }

    /** The open loan of a copy, by any student, or null. */
    private JsonObject loanOf(String accessionNo) {
        for (JsonObject u : objects(server.data(), "users")) {
            for (JsonObject st : objects(u, "students")) {
                JsonObject loan = find(st, "libraryIssued", "accessionNo", accessionNo);
                if (loan != null) {
                    return loan;
                }
            }
        }
        return null;
    }

    /** type "1": books now issued to the student; type "2": returned ones. Newest first. */
    private Object loans(Req r, String key, String type) {
        List<JsonObject> all = server.records(server.who(r).student, key, r);
        all.sort(Comparator.comparing((JsonObject l) -> s(l, "issueDate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : all) {
            JsonObject b = book("accessionNo", s(l, "accessionNo"));
            rows.add(obj("bookID", s(b, "bookID"), "bookName", s(b, "bookName"), "accessionNo", s(l, "accessionNo"),
                    "issueReturnId", s(l, "issueReturnId"), "type", type, "issueDate", showDate(s(l, "issueDate")),
                    "dueDate", showDate(s(l, "dueDate")), "returnDate", showDate(s(l, "returnDate")),
                    "totalRecords", String.valueOf(all.size())));
        }
        return page(ok("Success"), type.equals("1") ? "libraryIssued" : "libraryHistory", rows,
                r.intv("pageNumber"), r.intv("pageSize"), 10, false);
    }

    /** The loan named by issueReturnId and type (1 issued, 2 returned), else the book by bookId or accessionNo. */
    private Object detail(Req r) {
        JsonObject st = server.who(r).student;
        JsonObject loan = r.intv("type") == 1 || r.intv("type") == 2
                ? find(st, r.intv("type") == 1 ? "libraryIssued" : "libraryHistory", "issueReturnId", r.str("issueReturnId")) : null;
        JsonObject b = loan != null ? book("accessionNo", s(loan, "accessionNo"))
                : !r.str("accessionNo").isEmpty() ? book("accessionNo", r.str("accessionNo")) : book("bookID", r.str("bookId"));
        if (b == null) {
            throw fail(404, "Book not found.");
        }
        double fine = 0;
        if (loan != null) {
            LocalDate end = s(loan, "returnDate").isEmpty() ? LocalDate.now() : date(s(loan, "returnDate"));
            long late = ChronoUnit.DAYS.between(date(s(loan, "dueDate")), end);
            fine = Math.max(0, late) * library().get("finePerDay").getAsDouble();
        }
        JsonObject row = obj("libraryName", s(library(), "libraryName"), "bookID", s(b, "bookID"),
                "accessionNo", s(b, "accessionNo"), "bookName", s(b, "bookName"), "authorName", s(b, "authorName"),
                "publisher", s(b, "publisherName"), "fineAmount", fine,
                "issueDate", showDate(s(loan, "issueDate")), "dueDate", showDate(s(loan, "dueDate")),
                "returnDate", showDate(s(loan, "returnDate")), "issueReturneId", s(loan, "issueReturnId"),
                "issuedFor", loan == null ? "" : s(st, "studentName"));
        return AcademicHandler.listOf("library", List.of(row));
    }

    private static boolean matches(JsonObject b, String field, String wanted) {
        return wanted.trim().isEmpty() || s(b, field).toLowerCase(Locale.ROOT).contains(wanted.trim().toLowerCase(Locale.ROOT));
    }

    /** Books whose title, keywords and author contain what was typed (blank matches all). */
    private Object search(Req r) {
        server.who(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : objects(library(), "books")) {
            if (matches(b, "bookName", r.str("bookName")) && matches(b, "keywords", r.str("keyword"))
                    && matches(b, "authorName", r.str("authorName"))) {
                JsonObject loan = loanOf(s(b, "accessionNo"));
                rows.add(obj("bookID", s(b, "bookID"), "bookName", s(b, "bookName"), "authorName", s(b, "authorName"),
                        "publisherName", s(b, "publisherName"), "accessionNo", s(b, "accessionNo"), "keywords", s(b, "keywords"),
                        "status", loan == null ? "Available" : "Issued", "isBooked", s(b, "bookedBy").isEmpty() ? "0" : "1",
                        "issueDate", showDate(s(loan, "issueDate")), "returnDate", showDate(s(loan, "dueDate"))));
            }
        }
        rows.forEach(x -> x.addProperty("totalRecords", String.valueOf(rows.size())));
        return page(ok("Success"), "librarySearch", rows, r.intv("pageNumber"), r.intv("pageSize"), 10, false);
    }

    /** Refused when the copy is issued or already booked; otherwise booked for the student. */
    private Object reserve(Req r) {
        JsonObject st = server.who(r).student;
        JsonObject b = !r.str("accessionNo").isEmpty() ? book("accessionNo", r.str("accessionNo")) : book("bookID", r.str("bookId"));
        if (b == null) {
            throw fail(404, "Book not found.");
        }
        if (loanOf(s(b, "accessionNo")) != null) {
            throw fail(409, "This book is issued at present and cannot be reserved.");
        }
        if (!s(b, "bookedBy").isEmpty()) {
            throw fail(409, "This book is already booked.");
        }
        b.addProperty("bookedBy", s(st, "studentID"));
        b.addProperty("bookedOn", now());
        return ok("Book reserved successfully.");
    }

    private Object sorted(Req r, String key, String dateField, String outKey) {
        List<JsonObject> all = server.records(server.who(r).student, key, r);
        all.sort(Comparator.comparing((JsonObject x) -> s(x, dateField)).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : all) {
            JsonObject row = x.deepCopy();
            row.addProperty(dateField, showDate(s(x, dateField)));
            row.addProperty("totalRecords", String.valueOf(all.size()));
            rows.add(row);
        }
        return page(ok("Success"), outKey, rows, r.intv("pageNumber"), r.intv("pageSize"), 8, false);
    }
}
