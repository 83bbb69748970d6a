// Part of the attendance server stand-in (see AttendanceServer): notifications, their unread counts and read state.
// A notification of data "notifications" reaches every user of its "company", or the user ids of "recipients";
// "viewed" (kept in memory) maps a user id to the time that user viewed it.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationMethods implements AttendanceServer.Methods {
    private static final int PAGE = 30;

    @Override
    public Object answer(AttendanceServer server, String method, String[] fields) throws JSONException {
        switch (method) {
        case "getNotificationCount":
            return count(server, fields);
        case "getOldNotificationInfo":
            return page(server, fields);
        case "setNotificationViewDate":
            return markViewed(server, fields);
        default:
            return null;
        }
    }

    /** username|password: [{"message_group","total"}, ...] of the user's unread notifications; "" if not signed in. */
    private static String count(AttendanceServer server, String[] fields) throws JSONException {
        JSONObject user = server.signedIn(fields);
        if (user == null) {
            return "";
        }
        Map<String, Integer> unread = new TreeMap<>();
        for (JSONObject n : of(server, user, "0", "")) {
            if (viewed(n, user).isEmpty()) {
                unread.merge(n.getString("type"), 1, Integer::sum);
            }
        }
        JSONArray counts = new JSONArray();
        for (Map.Entry<String, Integer> group : unread.entrySet()) {
            counts.put(new JSONObject().put("message_group", group.getKey()).put("total", String.valueOf(group.getValue())));
        }
        return counts.toString();
    }

    /** username|password|type|anchor|offset: the user's notifications of that type (0 all) up to the anchor, newest first, 30 from offset. */
    private static String page(AttendanceServer server, String[] fields) throws JSONException {
        JSONObject user = fields.length == 5 ? server.signedIn(fields) : null;
        if (user == null) {
            return "";
        }
        List<JSONObject> list = of(server, user, fields[2], fields[3]);
        JSONArray rows = new JSONArray();
        for (int i = Integer.parseInt(fields[4]); i < list.size() && rows.length() < PAGE; i++) {
            JSONObject n = list.get(i);
            String viewed = viewed(n, user);
            rows.put(new JSONObject().put("message_id", n.getString("id"))
                    .put("message_group", n.getString("type"))
                    .put("subject", n.getString("subject"))
                    .put("message", n.getString("message"))
                    .put("create_datetime", n.getString("date"))
                    .put("view_datetime", viewed.isEmpty() ? JSONObject.NULL : viewed));
        }
        return rows.toString();
    }

    /** username|password|type|messageid: marks that message viewed, or with id -1 all of that type (0 all); answers how many. */
    private static String markViewed(AttendanceServer server, String[] fields) throws JSONException {
        JSONObject user = fields.length == 4 ? server.signedIn(fields) : null;
        if (user == null) {
            return "";
        }
        Calendar clock = server.now();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(clock.getTimeZone());
        String now = format.format(clock.getTime());
        int marked = 0;
        for (JSONObject n : of(server, user, fields[3].equals("-1") ? fields[2] : "0", "")) {
            if ((fields[3].equals("-1") || n.getString("id").equals(fields[3])) && viewed(n, user).isEmpty()) {
                if (!n.has("viewed")) {
                    n.put("viewed", new JSONObject());
                }
                n.getJSONObject("viewed").put(user.getString("id"), now);
                marked++;
            }
        }
        return String.valueOf(marked);
    }

    /** The user's notifications of the type ("0" all) dated up to the anchor ("" any), newest first. */
    private static List<JSONObject> of(AttendanceServer server, JSONObject user, String type, String anchor)
            throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = server.data.optJSONArray("notifications");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            JSONArray recipients = n.optJSONArray("recipients");
            boolean mine = recipients == null ? n.optString("company").equals(user.getString("company"))
                    : recipients.toString().contains("\"" + user.getString("id") + "\"");
            if (mine && (type.equals("0") || n.getString("type").equals(type))
                    && (anchor.isEmpty() || n.getString("date").compareTo(anchor) <= 0)) {
                list.add(n);
            }
        }
        list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")) != 0
                ? b.optString("date").compareTo(a.optString("date"))
                : Integer.compare(b.optInt("id"), a.optInt("id")));
        return list;
    }

    private static String viewed(JSONObject n, JSONObject user) throws JSONException {
        JSONObject viewed = n.optJSONObject("viewed");
        return viewed == null ? "" : viewed.optString(user.getString("id"));
    }
}
