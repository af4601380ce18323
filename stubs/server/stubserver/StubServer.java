// Stand-in for the app's server (login, sync, SMS gateway, bKash validation, help video), for
// runs and tests on this machine. Loopback only. Run: java stubs/server/stubserver/StubServer.java PORT DATA_DIR
// DATA_DIR holds one folder per PO, named by PIN, with "password", "login.json" (the PO record)
// and "download.json" (the PO's data for sync); uploads and sent SMS are appended there.
// The bKash validation is a payment service stand-in: it answers 304 (wallet not found) until a
// call to /stub/bkash?status=N sets another answer (1, 307, 101, 305, 306 or 500).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private final Path data;
    private final HttpServer server;
    private final Map<String, String> trxIds = new HashMap<>();
    private int bkashStatus = 304;
    private boolean smsFails;
    private int trxCount;

    public StubServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private Path po(String pin) {
        return pin == null || !pin.matches("\\w+") ? null : data.resolve(pin);
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    private static void append(Path file, String line) throws IOException {
        Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String type = "application/json";
        int code = 200;
        String reply;
        Matcher pinInBody = Pattern.compile("\"PIN\"\\s*:\\s*\"(\\w+)\"").matcher(body);
        Path po = po(pinInBody.find() ? pinInBody.group(1) : query.get("PIN"));
        if (path.equals("/stub/bkash")) {
            bkashStatus = Integer.parseInt(query.get("status"));
            reply = "{\"status\":\"A\"}";
        } else if (path.equals("/stub/sms")) {
            smsFails = "1".equals(query.get("fail"));
            reply = "{\"status\":\"A\"}";
        } else if (path.endsWith("/Login")) {
            Matcher password = Pattern.compile("\"Password\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
            if (po != null && Files.exists(po.resolve("password")) && password.find()
                    && read(po.resolve("password")).equals(password.group(1).replaceAll("\\\\(.)", "$1")))
                reply = "{\"status\":\"A\",\"data\":[" + read(po.resolve("login.json")) + "]}";
            else
                reply = "{\"status\":\"I\",\"message\":\"Invalid PIN or password\"}";
        } else if (path.endsWith("/Upload") || path.endsWith("/Download")) {
            if (po == null || !Files.exists(po.resolve("download.json"))) {
                reply = "{\"status\":\"I\",\"message\":\"Unknown PO\"}";
            } else if (path.endsWith("/Upload")) {
                append(po.resolve("uploads.jsonl"), body);
                reply = "{\"status\":\"A\"}";
            } else {
                reply = "{\"status\":\"A\"," + read(po.resolve("download.json")).substring(1);
            }
        } else if (path.endsWith("/SendSMS")) {
            type = "text/html";
            Map<String, String> sms = form(body);
            if (smsFails) {
                reply = "500,Gateway error";
            } else {
                append(data.resolve("sms.log"), sms.get("mobile") + "\t" + sms.get("message"));
                reply = "200,Message accepted for " + sms.get("mobile");
            }
        } else if (path.endsWith("/bKashValidation")) {
            Map<String, String> f = form(body);
            if (bkashStatus == 500) {
                code = 500;
                reply = "{\"message\":\"Internal Server Error\"}";
            } else {
                String trxId = "";
                if (bkashStatus == 1 || bkashStatus == 307) {
                    trxId = trxIds.get(f.get("qsoftid"));
                    if (trxId == null) {
                        trxId = "TRX" + System.currentTimeMillis() + (++trxCount);
                        trxIds.put(f.get("qsoftid"), trxId);
                    }
                }
                String message = bkashStatus == 1 || bkashStatus == 307 ? "Payment found" : bkashStatus == 304 ? "Wallet not found" : "Not verified (" + bkashStatus + ")";
                reply = "{\"status\":" + bkashStatus + ",\"message\":" + quote(message) + ",\"trxId\":" + quote(trxId)
                        + ",\"amount\":" + f.getOrDefault("amount", "0") + ",\"wallet\":" + quote(f.get("walletno")) + "}";
            }
        } else if (path.endsWith("/help.mp4") && Files.exists(data.resolve("help.mp4"))) {
            byte[] video = Files.readAllBytes(data.resolve("help.mp4"));
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, video.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(video);
            }
            return;
        } else {
            code = 404;
            reply = "{\"status\":\"I\",\"message\":\"Not found\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + " (base URL for the app's configuration)");
    }
}
