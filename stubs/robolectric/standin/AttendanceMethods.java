// Part of the attendance server stand-in (see AttendanceServer): attendance days, the staff list, the division
// lists and the attendance PDFs, all computed from the users and the clock-in records (data "records").
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AttendanceMethods implements AttendanceServer.Methods {
    private static final List<Integer> ADMIN_RIGHTS = Arrays.asList(1, 4, 5, 100);

    @Override
    public Object answer(AttendanceServer server, String method, String[] f) throws JSONException {
        switch (method) {
        case "userSelectByToday": // username|password
            return days(server, server.signedIn(f), period(server, "1", null, null)).toString();
        case "userSelectByMonth": // username|password
            return days(server, server.signedIn(f), period(server, "5", null, null)).toString();
        case "userSelectByDateRange": // username|password|start|end
            return days(server, server.signedIn(f), period(server, "6", f[2], f[3])).toString();
        case "adminViewAttendance": // username|password|userid|1 today, 5 month, 6 range|start|end
            return days(server, admin(server, f[0], f[1]) == null ? null : byId(server, f[2]),
                    period(server, f[3], f[4], f[5])).toString();
        case "getUserList": // username|password
            return staff(server, f);
        case "getBranch":
            return divisions(server, f, "branch", "branches");
        case "getDepartment":
            return divisions(server, f, "department", "departments");
        case "getSection":
            return divisions(server, f, "section", "sections");
        case "getUserPdf": // mobileid|1 today, 2 this week|username|password
            return pdf(server, single(server, f[2], f[3]), period(server, f[1], null, null));
        case "getUserPdfBySelectDate": // mobileid|start|end|username|password
            return pdf(server, single(server, f[3], f[4]), period(server, "6", f[1], f[2]));
        case "getETC": // branch|department|section|1 today, 2 this week|username|password
            return pdf(server, division(server, f, admin(server, f[4], f[5])), period(server, f[3], null, null));
        case "getETCdate": // branch|department|section|username|start|end|password
            return pdf(server, division(server, f, admin(server, f[3], f[6])), period(server, "6", f[4], f[5]));
        default:
            return null;
        }
    }

    private static JSONObject admin(AttendanceServer server, String username, String password) throws JSONException {
        JSONObject user = server.signedIn(new String[] {username, password});
        return user != null && ADMIN_RIGHTS.contains(user.getInt("rightAccess")) ? user : null;
    }

    private static JSONObject byId(AttendanceServer server, String id) throws JSONException {
        for (JSONObject user : server.users()) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static List<JSONObject> single(AttendanceServer server, String username, String password) throws JSONException {
        JSONObject user = server.signedIn(new String[] {username, password});
        return user == null ? Collections.<JSONObject>emptyList() : Collections.singletonList(user);
    }

    /** The staff in branch|department|section; a value that names no division (the app's "All" label) is no filter. */
    private static List<JSONObject> division(AttendanceServer server, String[] f, JSONObject admin) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String[] keys = {"branch", "department", "section"};
        for (JSONObject user : admin == null ? Collections.<JSONObject>emptyList() : server.users()) {
            boolean in = true;
            for (int k = 0; k < 3; k++) {
                boolean named = false;
                for (JSONObject other : server.users()) {
                    named |= other.getString(keys[k]).equalsIgnoreCase(f[k]);
                }
                in &= !named || user.getString(keys[k]).equalsIgnoreCase(f[k]);
            }
            if (in) {
                list.add(user);
            }
        }
        return list;
    }

    /** The staff an admin may see; anyone else gets the single empty row that means "no staff". */
    private static String staff(AttendanceServer server, String[] f) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject user : admin(server, f[0], f[1]) == null ? Collections.<JSONObject>emptyList() : server.users()) {
            list.put(new JSONObject().put("userid", user.getString("id")).put("name", user.getString("fullname"))
                    .put("branch", user.getString("branch")).put("department", user.getString("department"))
                    .put("section", user.getString("section")));
        }
        return list.length() > 0 ? list.toString() : new JSONArray().put(new JSONObject().put("userid", "").put("name", "")
                .put("branch", "").put("department", "").put("section", "")).toString();
    }

    /** The distinct names of one division kind, as [{"branches": "HQ"}, ...]. */
    private static String divisions(AttendanceServer server, String[] f, String key, String replyKey) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject user : server.signedIn(f) == null ? Collections.<JSONObject>emptyList() : server.users()) {
            if (!names.contains(user.getString(key))) {
                names.add(user.getString(key));
            }
        }
        JSONArray list = new JSONArray();
        for (String name : names) {
            list.put(new JSONObject().put(replyKey, name));
        }
        return list.toString();
    }

    /** First and last day: code 1 today, 2 this week (from Sunday), 5 this month, otherwise start..end (yyyy-MM-dd). */
    static Calendar[] period(AttendanceServer server, String code, String start, String end) throws JSONException {
        Calendar today = server.now();
        Calendar first = (Calendar) today.clone();
        if (code.equals("2")) {
            first.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        } else if (code.equals("5")) {
            first.set(Calendar.DAY_OF_MONTH, 1);
        } else if (!code.equals("1")) {
            return new Calendar[] {parse(server, start), parse(server, end)};
        }
        return new Calendar[] {first, today};
    }

    private static Calendar parse(AttendanceServer server, String date) throws JSONException {
        SimpleDateFormat format = format(server, "yyyy-MM-dd");
        Calendar day = server.now();
        try {
            day.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new JSONException("bad date " + date);
        }
        return day;
    }

    private static SimpleDateFormat format(AttendanceServer server, String pattern) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(server.now().getTimeZone());
        return format;
    }

    /** The user's days from first to last, in the reply shape of the attendance lists. */
    static JSONArray days(AttendanceServer server, JSONObject user, Calendar[] period) throws JSONException {
        JSONArray days = new JSONArray();
        Calendar day = (Calendar) period[0].clone();
        String last = format(server, "yyyyMMdd").format(period[1].getTime());
        while (user != null && format(server, "yyyyMMdd").format(day.getTime()).compareTo(last) <= 0) {
            days.put(day(server, user, day));
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    /**
     * One day from the user's clock-ins of that date: the first is In, the last Out, those between are break
     * pairs (out, back in), in the breakfast, lunch, tea time, dinner or supper slot by their hour. Weekdays are
     * work days of 8 hours (OT beyond, short below); Saturday is an off day and Sunday a rest day, where all hours
     * count as diff. OT.
     */
    private static JSONObject day(AttendanceServer server, JSONObject user, Calendar day) throws JSONException {
        String date = format(server, "yyyy-MM-dd").format(day.getTime());
        List<String> times = new ArrayList<>();
        JSONArray records = server.data.optJSONArray("records");
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("userid").equals(user.getString("id")) && record.getString("date").equals(date)) {
                times.add(record.getString("time").substring(0, 5));
            }
        }
        Collections.sort(times);
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        boolean workday = weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY;
        int n = times.size();
        double worked = n < 2 ? 0 : (minutes(times.get(n - 1)) - minutes(times.get(0))) / 60.0;
        JSONObject reply = new JSONObject().put("Username", user.getString("fullname")).put("ID", user.getString("id"))
                .put("AttendanceDate", date + " " + format(server, "EEEE").format(day.getTime()))
                .put("DayType", workday ? "Workday" : weekday == Calendar.SATURDAY ? "Offday" : "Restday")
                .put("standardDate", format(server, "MM/dd/yyyy").format(day.getTime()))
                .put("In", n > 0 ? times.get(0) : "N/A").put("Out", n > 1 ? times.get(n - 1) : "N/A")
                .put("WorkHour", hours(worked)).put("OTHour", hours(workday ? Math.max(0, worked - 8) : 0))
                .put("shortHour", hours(workday ? Math.max(0, 8 - worked) : 0)).put("DiffOTHour", hours(workday ? 0 : worked))
                .put("InOT", "N/A").put("OutOT", "N/A");
        for (int k = 1; k <= 5; k++) {
            reply.put("Out" + k, "N/A").put("In" + k, "N/A");
        }
        for (int i = 1; i + 1 < n - 1; i += 2) {
            int hour = minutes(times.get(i)) / 60;
            int k = hour < 11 ? 1 : hour < 15 ? 2 : hour < 17 ? 3 : hour < 20 ? 4 : 5;
            reply.put("Out" + k, times.get(i)).put("In" + k, times.get(i + 1));
        }
        return reply;
    }

    static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static String hours(double hours) {
        return String.format(Locale.US, "%.2f", hours);
    }

    /** A PDF listing the days of the period for each of these users. */
    private static byte[] pdf(AttendanceServer server, List<JSONObject> users, Calendar[] period) throws JSONException {
        List<String> lines = new ArrayList<>();
        lines.add("Attendance " + format(server, "yyyy-MM-dd").format(period[0].getTime()) + " to "
                + format(server, "yyyy-MM-dd").format(period[1].getTime()));
        for (JSONObject user : users) {
            lines.add(user.getString("id") + " " + user.getString("fullname"));
            JSONArray days = days(server, user, period);
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                lines.add("    " + day.getString("AttendanceDate") + "  " + day.getString("DayType") + "  In " + day.getString("In")
                        + "  Out " + day.getString("Out") + "  Work " + day.getString("WorkHour"));
            }
        }
        return pdf(lines);
    }

    /** A PDF of these lines, 50 a page. */
    static byte[] pdf(List<String> lines) {
        try (PDDocument document = new PDDocument()) {
            for (int first = 0; first < lines.size(); first += 50) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 10);
                    text.setLeading(14);
                    text.newLineAtOffset(40, 750);
                    for (String line : lines.subList(first, Math.min(first + 50, lines.size()))) {
                        text.showText(line);
                        text.newLine();
                    }
                    text.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
