// Stand-in for the company's attendance server (no such server can be had here). Plain JDK HTTP server on
// 127.0.0.1 with a free port: serves /<service>/<method>.aspx?link=<URL-safe Base64 of the pipe-joined fields>,
// as the encryption pages make it, and answers from the data it holds (seeded from seed.json beside this file).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceServer {
    /** The methods of one area of the server; answer returns null for a method it does not serve. */
    public interface Methods {
        Object answer(AttendanceServer server, String method, String[] fields) throws JSONException;
    }

    private static final Methods[] AREAS = { new LoginMethods(), new ClockInMethods(), new NotificationMethods(), new AttendanceMethods(), new ReportMethods(), new StaffMethods() };

    public final JSONObject data;
    private final HttpServer http;

    private AttendanceServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/robolectric/standin/seed.json")),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AttendanceServer start() {
        try {
            return new AttendanceServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.aspx$", "");
        String query = exchange.getRequestURI().getRawQuery();
        String link = "";
        if (query != null && query.startsWith("link=")) {
            link = URLDecoder.decode(query.substring(5), "UTF-8");
        }
        String[] fields = new String(Base64.getUrlDecoder().decode(link.trim()), StandardCharsets.UTF_8).split("\\|", -1);
        Object answer = null;
        try {
            // Data "unavailable" (a pattern of method names) stands for those services being stopped behind a
            // running web server.
            for (Methods area : method.matches(data.optString("unavailable", "")) ? new Methods[0] : AREAS) {
                if (answer == null) {
                    answer = area.answer(this, method, fields);
                }
            }
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : String.valueOf(answer == null ? "Service Unavailable" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 503 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The user with this user name, or null. */
    public JSONObject user(String username) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equalsIgnoreCase(username)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user whose user name and password these fields start with, or null. */
    public JSONObject signedIn(String[] fields) throws JSONException {
        JSONObject user = fields.length > 1 ? user(fields[0]) : null;
        return user != null && user.getString("password").equals(fields[1]) ? user : null;
    }

    public List<JSONObject> users() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            list.add(users.getJSONObject(i));
        }
        return list;
    }

    /** The server's clock, in its own time zone. */
    public Calendar now() throws JSONException {
        return Calendar.getInstance(TimeZone.getTimeZone(String.format("GMT%+03d:00", data.getInt("timezone"))));
    }
}
