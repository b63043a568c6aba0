// Stand-in for the school's web API, written for local runs and tests: message threads with the class teacher.
package com.niit.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.niit.stub.SchoolServer.*;

class MessagesHandler {
    private final SchoolServer server;

    MessagesHandler(SchoolServer server) {
        this.server = server;
        server.route("Communication/GetMessageHeader", this::threads);
        server.route("Communication/DeleteMessage", this::delete);
        server.route("Communication/GetMessageType", this::types);
        server.route("Communication/SaveMessageSubject", this::newThread);
        server.route("Communication/GetMessageDetail", this::chats);
        server.route("Communication/SaveMessageDetail", this::send);
    }

    /** The parent writes to the student's class teacher and back. */
    private static String otherParty(Who w, int by) {
        return String.valueOf(by == i(w.user, "userID") ? i(w.student, "classTeacherID") : i(w.user, "userID"));
    }

    private JsonObject thread(Who w, Req r) {
        JsonObject t = find(w.student, "messages", "appMessageID", String.valueOf(r.intv("appMessageID")));
        if (t == null) {
            throw fail(404, "Message " + r.intv("appMessageID") + " not found.");
        }
        return t;
    }

    /** Newest first, 1-based pages. */
    private Object threads(Req r) {
        Who w = server.who(r);
        List<JsonObject> all = server.records(w.student, "messages", r);
        all.sort(Comparator.comparing((JsonObject t) -> s(t, "entryDate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : all) {
            List<JsonObject> chats = objects(t, "chats");
            rows.add(obj("appMessageID", i(t, "appMessageID"), "createdByUserId", i(t, "createdByUserId"),
                    "createdForUserID", otherParty(w, i(t, "createdByUserId")), "subjectName", s(t, "subjectName"),
                    "entryDate", showTime(s(t, "entryDate")), "content", chats.isEmpty() ? "" : s(chats.get(0), "content")));
        }
        return page(ok("Success"), "listCommunicationHeaderDetail", rows, r.intv("pageNumber"), r.intv("pageSize"), 8, false);
    }

    private Object delete(Req r) {
        Who w = server.who(r);
        list(w.student, "messages").remove(thread(w, r));
        return ok("Message deleted.");
    }

    private Object types(Req r) {
        server.who(r);
        JsonObject resp = ok("Success");
        resp.add("listCommunicationMsgType", list(server.school(), "messageTypes"));
        return resp;
    }

    private Object newThread(Req r) {
        Who w = server.who(r);
        String text = r.str("subjectName").trim();
        if (text.isEmpty()) {
            throw fail(400, "Please enter the message.");
        }
        if (find(server.school(), "messageTypes", "messageTypeId", String.valueOf(r.intv("messageTypeId"))) == null) {
            throw fail(400, "Please select the message type.");
        }
        int id = 0;
        for (JsonObject u : objects(server.data(), "users")) {
            for (JsonObject st : objects(u, "students")) {
                for (JsonObject t : objects(st, "messages")) {
                    id = Math.max(id, i(t, "appMessageID"));
                }
            }
        }
        String now = now();
        JsonArray chats = new JsonArray();
        chats.add(obj("content", text, "createdByUserId", i(w.user, "userID"), "createdDate", now));
        list(w.student, "messages").add(obj("appMessageID", id + 1, "messageTypeId", r.intv("messageTypeId"),
                "subjectName", text, "entryDate", now, "createdByUserId", i(w.user, "userID"), "chats", chats));
        JsonObject resp = ok("Your message has been sent.");
        resp.addProperty("appMessageID", id + 1);
        return resp;
    }

    /** Page 1 is the newest messages; each page runs oldest to newest. */
    private Object chats(Req r) {
        Who w = server.who(r);
        List<JsonObject> all = objects(thread(w, r), "chats");
        int size = r.intv("pageSize") > 0 ? r.intv("pageSize") : 20;
        int pageNo = Math.max(1, r.intv("pageNumber"));
        int to = Math.max(0, all.size() - (pageNo - 1) * size);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : all.subList(Math.max(0, to - size), to)) {
            rows.add(obj("content", s(c, "content"), "createdByUserId", i(c, "createdByUserId"),
                    "createdForUserId", otherParty(w, i(c, "createdByUserId")), "createdDate", showTime(s(c, "createdDate"))));
        }
        JsonObject resp = ok("Success");
        resp.add("listcommunicationMsgDetail", array(rows));
        resp.add("pagination", obj("pageNumber", String.valueOf(pageNo), "maxPages", String.valueOf(Math.max(1, (all.size() + size - 1) / size)),
                "totalRecords", String.valueOf(all.size()), "visibleThreshold", String.valueOf(size)));
        return resp;
    }

    private Object send(Req r) {
        Who w = server.who(r);
        JsonObject t = thread(w, r);
        if (r.str("content").trim().isEmpty()) {
            throw fail(400, "Please enter the message.");
        }
        list(t, "chats").add(obj("content", r.str("content"), "createdByUserId", i(w.user, "userID"), "createdDate", now()));
        return ok("Message sent.");
    }
}
