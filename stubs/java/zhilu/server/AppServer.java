// Stands in for the app's own HTTP server (http://203.0.113.10:8080/zhilu/app/), which cannot be reached.
package zhilu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

/**
 * In-memory server for the endpoints under /zhilu/app/, bound to 127.0.0.1 only. Every reply
 * is HTTP 200 with JSON {"errorCode":"0",...}, or {"errorCode":code,"errorMessage":text}
 * (Volley would route any other status to its error listener and drop the message).
 * Codes: "1" bad input, "2" phone taken / wrong login, "401" no or unknown token,
 * "601" pushLocation to a phone that is no user, "404" unknown endpoint, "500" server fault.
 */
public final class AppServer {
    public static final String CONTEXT = "/zhilu/app/";

    /** A favourite, as FavoriteBo reads it. */
    static final class Favorite { double latitude, longitude; String city, remark, address; }
    /** A pushed location, as MessageBo reads it. */
    static final class Message { String from_phone, to_phone, address, city, message; double latitude, longitude; }
    /** A refusal, thrown by a handler and written as the error reply. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        Refused(String code, String message) { super(message); this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> passwords = new ConcurrentHashMap<>();            // phone -> password
    private final Map<String, String> tokens = new ConcurrentHashMap<>();               // token -> phone
    private final Map<String, Queue<String>> feedback = new ConcurrentHashMap<>();      // phone -> contents
    private final Map<String, Queue<Favorite>> favorites = new ConcurrentHashMap<>();   // phone -> oldest first
    private final Map<String, ConcurrentLinkedDeque<Message>> inbox = new ConcurrentHashMap<>(); // to_phone -> newest first

    public static HttpServer start(int port) throws IOException {
        AppServer app = new AppServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONTEXT, app::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "zhilu-app-server");
            t.setDaemon(true); // lets an in-process user (the start, the tests) exit after stop()
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(CONTEXT.length());
            if (name.endsWith(".json")) name = name.substring(0, name.length() - ".json".length());
            if (name.equals("serviceTerms")) {
                send(ex, 200, "text/html; charset=UTF-8", TERMS);
                return;
            }
            Map<String, String> p = params(ex);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("errorCode", "0");
            try {
                switch (name) {
                    case "register": register(p, out); break;
                    case "login": login(p, out); break;
                    case "feedback": feedback(user(ex), p); break;
                    case "addFavorite": addFavorite(user(ex), p); break;
                    case "getFavoriteList": out.put("list", new ArrayList<>(favorites.getOrDefault(user(ex), new ConcurrentLinkedQueue<>()))); break;
                    case "pushLocation": pushLocation(p); break;
                    case "getMessageList": out.put("list", new ArrayList<>(inbox.getOrDefault(user(ex), new ConcurrentLinkedDeque<>()))); break;
                    default: throw new Refused("404", "接口不存在：" + name);
                }
            } catch (Refused r) {
                out.clear();
                out.put("errorCode", r.code);
                out.put("errorMessage", r.getMessage());
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out));
        } catch (RuntimeException e) {
            Map<String, String> out = new LinkedHashMap<>();
            out.put("errorCode", "500");
            out.put("errorMessage", "服务器内部错误：" + e);
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out));
        }
    }

    private void register(Map<String, String> p, Map<String, Object> out) throws Refused {
        String phone = p.getOrDefault("phone", "").trim(), password = p.getOrDefault("password", "");
        if (!phone.matches("\\d{11}")) throw new Refused("1", "手机号码格式不正确");
        if (password.length() < 6) throw new Refused("1", "密码不能少于6位");
        if (passwords.putIfAbsent(phone, password) != null) throw new Refused("2", "该手机号已注册");
        out.put("phone", phone);
    }

    private void login(Map<String, String> p, Map<String, Object> out) throws Refused {
        String phone = p.getOrDefault("phone", "").trim(), password = p.get("password");
        if (password == null || !password.equals(passwords.get(phone))) throw new Refused("2", "手机号或密码错误");
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), phone);
        out.put("phone", phone);
        out.put("token", token.toString());
    }

    private void feedback(String phone, Map<String, String> p) throws Refused {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) throw new Refused("1", "反馈内容不能为空");
        feedback.computeIfAbsent(phone, k -> new ConcurrentLinkedQueue<>()).add(content);
    }

    private void addFavorite(String phone, Map<String, String> p) throws Refused {
        Favorite f = new Favorite();
        f.latitude = number(p, "latitude", 90);
        f.longitude = number(p, "longitude", 180);
        f.city = text(p, "city");
        f.remark = text(p, "remark");
        f.address = text(p, "address");
        favorites.computeIfAbsent(phone, k -> new ConcurrentLinkedQueue<>()).add(f);
    }

    private void pushLocation(Map<String, String> p) throws Refused {
        Message m = new Message();
        m.from_phone = text(p, "from_phone");
        m.to_phone = text(p, "to_phone");
        if (m.from_phone == null || m.to_phone == null) throw new Refused("1", "发送方或接收方手机号为空");
        m.latitude = number(p, "latitude", 90);
        m.longitude = number(p, "longitude", 180);
        m.address = text(p, "address");
        m.city = text(p, "city");
        m.message = text(p, "message");
        if (!passwords.containsKey(m.to_phone)) throw new Refused("601", "对方尚未注册指路，可通过短信分享位置");
        inbox.computeIfAbsent(m.to_phone, k -> new ConcurrentLinkedDeque<>()).addFirst(m);
    }

    /** The phone of the user whose token comes in the header "Cookie: token|<token>". */
    private String user(HttpExchange ex) throws Refused {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                part = part.trim();
                if (part.startsWith("token|")) {
                    String phone = tokens.get(part.substring("token|".length()));
                    if (phone != null) return phone;
                }
            }
        throw new Refused("401", "未登录或登录已失效，请重新登录");
    }

    /** A value trimmed, with "" and the "null" that getRequestParams writes for a null field read as absent. */
    private static String text(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
    }

    private static double number(Map<String, String> p, String key, double limit) throws Refused {
        try {
            double d = Double.parseDouble(p.getOrDefault(key, "").trim());
            if (Math.abs(d) <= limit) return d; // also refuses NaN
        } catch (NumberFormatException ignored) { }
        throw new Refused("1", "参数" + key + "不是有效的坐标");
    }

    /** The query parameters and, for a form POST, the body's; UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>指路服务条款</title></head><body>"
            + "<h3>指路服务条款</h3>"
            + "<p>一、欢迎使用指路。注册并使用本软件，即表示您同意遵守本条款。</p>"
            + "<p>二、您应使用本人真实的手机号码注册，并妥善保管账号和密码；因您保管不善造成的损失由您自行承担。</p>"
            + "<p>三、您发送的位置和留言仅推送给您选定的联系人；收藏的地点仅您本人可见。</p>"
            + "<p>四、请勿利用本软件发送违法、骚扰或侵犯他人权益的信息，否则我们有权暂停或终止您的账号。</p>"
            + "<p>五、地图、定位和导航数据由第三方提供，仅供参考，我们不对其准确性作出保证。</p>"
            + "<p>六、我们会依法保护您的个人信息，未经您同意不会向第三方提供，法律法规另有规定的除外。</p>"
            + "<p>七、我们可能适时修订本条款，修订后的条款在软件内公布后生效。</p>"
            + "</body></html>";
}
