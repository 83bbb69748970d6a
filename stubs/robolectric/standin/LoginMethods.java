// Part of the attendance server stand-in (see AttendanceServer): sign-in and the web-server check.
package standin;

import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginMethods implements AttendanceServer.Methods {
    @Override
    public Object answer(AttendanceServer server, String method, String[] fields) throws JSONException {
        switch (method) {
        case "default":
            return "Attendance service ready";
        case "getUserInfo":
            return profile(server, fields, false);
        case "setMobileID":
            return profile(server, fields, true);
        case "viewUserAttendance":
            JSONObject user = server.signedIn(fields);
            int access = user == null ? 2 : user.getInt("rightAccess");
            return new JSONArray().put(reply(server, user, access == 10 || access == 11 ? 6 : access)).toString();
        default:
            return null;
        }
    }

    /** The sign-in answer for username|password|mobileid[|platform|pushid]; register keeps this device for the user. */
    private static String profile(AttendanceServer server, String[] fields, boolean register) throws JSONException {
        JSONObject user = server.user(fields[0]);
        int rightAccess;
        if (user == null) {
            return "[]";
        } else if (fields.length < 2 || !user.getString("password").equals(fields[1])) {
            rightAccess = 2;
        } else {
            String device = fields.length > 2 ? fields[2] : "";
            if (register) {
                user.put("mobileid", device);
            }
            String registered = user.optString("mobileid");
            rightAccess = !registered.isEmpty() && !registered.equals(device) ? 9 : user.getInt("rightAccess");
        }
        return new JSONArray().put(reply(server, user, rightAccess)).toString();
    }

    static JSONObject reply(AttendanceServer server, JSONObject user, int rightAccess) throws JSONException {
        Calendar now = server.now();
        int hours = server.data.getInt("timezone");
        JSONObject reply = new JSONObject()
                .put("ID", user == null ? "" : user.getString("id"))
                .put("Username", user == null ? "" : user.getString("fullname"))
                .put("rightAccess", rightAccess)
                .put("cYear", now.get(Calendar.YEAR))
                .put("cMonth", now.get(Calendar.MONTH) + 1)
                .put("cDay", now.get(Calendar.DAY_OF_MONTH))
                .put("cHour", now.get(Calendar.HOUR_OF_DAY))
                .put("cMinute", now.get(Calendar.MINUTE))
                .put("cSecond", now.get(Calendar.SECOND))
                .put("timezone", String.format("%d.00", hours))
                .put("servertimezone", new JSONObject().put("TotalHours", hours))
                .put("CompanyUserID", user == null ? "" : user.getString("companyUserId"));
        if (user != null) {
            reply.put("languageCode", user.getString("language"));
            JSONObject company = server.data.getJSONObject("companies").getJSONObject(user.getString("company"));
            for (String key : new String[] {"payCycle", "weekOn", "payStart", "BranchStatus", "DepartmentStatus", "SectionStatus"}) {
                reply.put(key, company.getString(key));
            }
        }
        return reply;
    }
}
