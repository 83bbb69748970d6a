// Part of the attendance server stand-in (see AttendanceServer): the staff contacts, paged 18 a page. The staff are
// the users of the caller's company plus data "extraStaff" more, made from the users in turn (new id, name, phone and
// e-mail). The division lists (getBranch, ...) are AttendanceMethods'.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StaffMethods implements AttendanceServer.Methods {
    private static final int PAGE = 18;
    private static final List<Integer> ADMIN_RIGHTS = Arrays.asList(1, 4, 5, 100);

    @Override
    public Object answer(AttendanceServer server, String method, String[] f) throws JSONException {
        switch (method) {
        case "viewStaffContact": // username|password|page (0 = count)|name|branch|department|section
            return contacts(server, f, server.signedIn(f));
        case "adminViewStaffContact":
            JSONObject user = server.signedIn(f);
            return contacts(server, f, user != null && ADMIN_RIGHTS.contains(user.getInt("rightAccess")) ? user : null);
        default:
            return null;
        }
    }

    /** Page 0: {"total": N} of the matching staff; page k: rows (k-1)*18 .. k*18-1; "" if not allowed. */
    private static String contacts(AttendanceServer server, String[] f, JSONObject caller) throws JSONException {
        if (caller == null) {
            return "";
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject staff : staff(server)) {
            boolean in = staff.getString("company").equals(caller.getString("company"))
                    && staff.getString("fullname").toLowerCase(Locale.ROOT).contains(f[3].toLowerCase(Locale.ROOT));
            String[] keys = {"branch", "department", "section"};
            for (int k = 0; k < 3; k++) {
                in &= f[4 + k].isEmpty() || staff.getString(keys[k]).equalsIgnoreCase(f[4 + k]);
            }
            if (in) {
                found.add(staff);
            }
        }
        int page = Integer.parseInt(f[2]);
        if (page == 0) {
            return new JSONObject().put("total", String.valueOf(found.size())).toString();
        }
        JSONArray rows = new JSONArray();
        for (JSONObject staff : found.subList(Math.min((page - 1) * PAGE, found.size()), Math.min(page * PAGE, found.size()))) {
            rows.put(new JSONObject().put("userid", staff.getString("id")).put("name", staff.getString("fullname"))
                    .put("gender", staff.getString("gender").startsWith("F") ? "Female" : "Male")
                    .put("branch", staff.getString("branch")).put("department", staff.getString("department"))
                    .put("section", staff.getString("section")).put("phone", staff.getString("phone"))
                    .put("email", staff.getString("email")).put("address", staff.getString("address"))
                    .put("cardno", staff.optString("cardno")).put("suspendeddate", staff.optString("suspendDate"))
                    .put("photo", ""));
        }
        return rows.toString();
    }

    private static List<JSONObject> staff(AttendanceServer server) throws JSONException {
        List<JSONObject> users = server.users();
        List<JSONObject> staff = new ArrayList<>(users);
        for (int i = 1; i <= server.data.optInt("extraStaff"); i++) {
            JSONObject model = users.get((i - 1) % users.size());
            staff.add(new JSONObject(model.toString()).put("id", String.valueOf(2000 + i))
                    .put("fullname", String.format(Locale.ROOT, "Staff %02d", i))
                    .put("phone", String.format(Locale.ROOT, "01500000%02d", i))
                    .put("email", String.format(Locale.ROOT, "staff%02d@example.com", i)));
        }
        return staff;
    }
}
