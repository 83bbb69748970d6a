// Part of the attendance server stand-in (see AttendanceServer): work codes and clocking in.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClockInMethods implements AttendanceServer.Methods {
    @Override
    public Object answer(AttendanceServer server, String method, String[] fields) throws JSONException {
        switch (method) {
        case "getWorkCode":
            return workCodes(server, fields);
        case "checkInOut":
            return checkInOut(server, fields);
        default:
            return null;
        }
    }

    /**
     * username|password: the work codes of the user's company, as [{"workcode","remark"}, ...] (or the page the
     * data holds for that company instead, such as an error page).
     */
    private static String workCodes(AttendanceServer server, String[] fields) throws JSONException {
        JSONObject user = server.signedIn(fields);
        Object codes = user == null ? null : server.data.getJSONObject("workcodes").opt(user.getString("company"));
        return codes == null ? "[]" : codes.toString();
    }

    /**
     * longitude|latitude|yyyy|MM|dd|kk|mm|ss|userid|mobileid|username|workcode|scheduleid|password: stores
     * the clock-in as a record of that user in data "records" and answers "1"; "0" if the user is not known.
     */
    private static String checkInOut(AttendanceServer server, String[] fields) throws JSONException {
        JSONObject user = fields.length == 14 ? server.user(fields[10]) : null;
        if (user == null || !user.getString("password").equals(fields[13]) || !user.getString("id").equals(fields[8])) {
            return "0";
        }
        if (!server.data.has("records")) {
            server.data.put("records", new JSONArray());
        }
        // The app sends hours 01-24 ("kk"); 24 is the first hour of the same day.
        String hour = fields[5].equals("24") ? "00" : fields[5];
        server.data.getJSONArray("records").put(new JSONObject()
                .put("userid", fields[8])
                .put("date", fields[2] + "-" + fields[3] + "-" + fields[4])
                .put("time", hour + ":" + fields[6] + ":" + fields[7])
                .put("longitude", fields[0])
                .put("latitude", fields[1])
                .put("workcode", fields[11])
                .put("mobileid", fields[9]));
        return "1";
    }
}
