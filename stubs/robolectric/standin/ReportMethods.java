// Part of the attendance server stand-in (see AttendanceServer): the Report tab's cloud report, a PDF of the
// asked user's days made by the attendance PDFs (AttendanceMethods).
package standin;

import java.util.Arrays;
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
        return new AttendanceMethods().answer(server, "getUserPdfBySelectDate",
                new String[] {"", f[5], f[6], target.getString("username"), target.getString("password")});
    }
}
