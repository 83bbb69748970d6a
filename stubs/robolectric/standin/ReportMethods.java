// Part of the attendance server stand-in (see AttendanceServer): the Report tab's cloud reports, PDFs of the
// asked user's days made from the clock-in records (AttendanceMethods): the attendance days, or the late ones.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportMethods implements AttendanceServer.Methods {
    @Override
    public Object answer(AttendanceServer server, String method, String[] f) throws JSONException {
        if (!method.equals("getCloudReport")) {
            return null;
        }
        // userid|username|password|administrator or user|0 ETC, 1 tardiness|start|end|target userid
        JSONObject user = server.signedIn(new String[] {f[1], f[2]});
        JSONObject target = null;
        for (JSONObject other : server.users()) {
            if (other.getString("id").equals(f[7])) {
                target = other;
            }
        }
        if (user == null || target == null
                || (target != user && !Arrays.asList(1, 4, 5, 100).contains(user.getInt("rightAccess")))) {
            return null;
        }
        if (f[4].equals("1")) {
            return tardiness(server, target, f[5], f[6]);
        }
        return new AttendanceMethods().answer(server, "getUserPdfBySelectDate",
                new String[] {"", f[5], f[6], target.getString("username"), target.getString("password")});
    }

    /** The work days from start to end whose first clock-in falls after the company's work start, with the minutes late. */
    private static byte[] tardiness(AttendanceServer server, JSONObject user, String start, String end) throws JSONException {
        String workStart = server.data.getJSONObject("companies").getJSONObject(user.getString("company")).getString("workStart");
        List<String> lines = new ArrayList<>();
        lines.add("Tardiness " + start + " to " + end + ", work starts at " + workStart);
        lines.add(user.getString("id") + " " + user.getString("fullname"));
        JSONArray days = AttendanceMethods.days(server, user, AttendanceMethods.period(server, "6", start, end));
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            String in = day.getString("In");
            if (day.getString("DayType").equals("Workday") && !in.equals("N/A") && in.compareTo(workStart) > 0) {
                lines.add("    " + day.getString("AttendanceDate") + "  In " + in + "  Late "
                        + (AttendanceMethods.minutes(in) - AttendanceMethods.minutes(workStart)) + " min");
            }
        }
        return AttendanceMethods.pdf(lines);
    }
}
