// Stand-in for the app's backend, ScheduleServices.aspx (AppConfig.URL_REGISTER), which cannot be
// had here: a small HTTP server on 127.0.0.1 that holds the drivers and orders of data.json in
// memory and answers each tag the app sends from that state. Parameters are read from the query
// string and from a form-encoded POST body.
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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleServer {
    /** Order statuses by DbHandler.ConvertStatus's numbers. */
    private static final String[] STATUS = {null, null, "pending", "inprogress", "complete", "incomplete", "leftjobsite", "arrived"};

    private final JSONArray drivers;
    private final JSONArray orders;
    private final Map<String, JSONArray> chats = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> chatStatus = new HashMap<>();
    private final HttpServer server;

    private ScheduleServer(String data) throws IOException, JSONException {
        JSONObject json = new JSONObject(data);
        drivers = json.getJSONArray("drivers");
        orders = json.getJSONArray("orders");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ScheduleServices.aspx", this::handle);
        server.start();
    }

    /** Starts a server on a free port with the data of stubs/server/standin/data.json. */
    public static ScheduleServer start() throws IOException, JSONException {
        return new ScheduleServer(new String(Files.readAllBytes(Paths.get("stubs/server/standin/data.json")), StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ScheduleServices.aspx";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject order(String orderId) {
        for (int i = 0; i < orders.length(); i++) {
            if (orders.optJSONObject(i).optString("order_id").equals(orderId)) {
                return orders.optJSONObject(i);
            }
        }
        return null;
    }

    public synchronized byte[] image(String id) {
        return images.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String body;
        try {
            body = answer(p);
        } catch (JSONException e) {
            body = "{\"status\":\"false\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(Map<String, String> p) throws JSONException {
        String tag = String.valueOf(p.get("tag"));
        JSONObject order = order(p.containsKey("orderid") ? p.get("orderid") : p.get("order_id"));
        switch (tag) {
            case "login":
                for (int i = 0; i < drivers.length(); i++) {
                    JSONObject d = drivers.getJSONObject(i);
                    if (d.getString("username").equals(p.get("username")) && d.getString("password").equals(p.get("password"))) {
                        JSONObject info = new JSONObject().put("emp_id", d.get("emp_id")).put("orgid", d.get("orgid")).put("bussid", d.get("bussid"));
                        return ok().put("info", info).toString();
                    }
                }
                return fail();
            case "taskinfo":
                if (driver(p.get("emp_id")) == null) {
                    return fail();
                }
                JSONArray mine = new JSONArray();
                for (int i = 0; i < orders.length(); i++) {
                    if (orders.getJSONObject(i).getString("emp_id").equals(p.get("emp_id"))) {
                        mine.put(orders.getJSONObject(i));
                    }
                }
                return mine.length() == 0 ? "null" : ok().put("info", mine).toString();
            case "taskinfobyid":
                return order == null ? fail() : ok().put("info", order).toString();
            case "updatetaskstatus":
                int status = Integer.parseInt(p.get("status"));
                if (order == null || status < 2 || status >= STATUS.length) {
                    return fail();
                }
                order.put("order_status", STATUS[status]);
                order.put("remarks", order.optString("remarks") + p.get("remarks"));
                order.put("lastdatetime", p.get("lastdatetime"));
                order.put("update_status", p.get("update_status"));
                return ok().toString();
            case "updatelocation":
                if (order == null) {
                    return fail();
                }
                order.put("latitude", p.get("latitude"));
                order.put("longitude", p.get("longitude"));
                return ok().toString();
            case "uploadimage":
                images.put(p.get("id"), Base64.getMimeDecoder().decode(p.get("image")));
                return ok().toString();
            case "updatechatstatus":
                chatStatus.put(p.get("emp_id"), p.get("status"));
                return ok().toString();
            case "chatinfo":
                return order == null ? fail() : ok().put("info", chat(p.get("order_id"))).toString();
            case "sendchat":
                if (order == null || driver(p.get("emp_id")) == null) {
                    return fail();
                }
                chat(p.get("order_id")).put(new JSONObject().put("emp_id", p.get("emp_id")).put("message", p.get("message")));
                return ok().toString();
            default:
                return fail();
        }
    }

    private JSONObject driver(String empId) throws JSONException {
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("emp_id").equals(empId)) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray chat(String orderId) {
        return chats.computeIfAbsent(orderId, k -> new JSONArray());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "true");
    }

    private static String fail() {
        return "{\"status\":\"false\"}";
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
