package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which can't be had here: a small working replacement
 * written from the app's callers (ApiService and the screens that read its answers). It keeps
 * everything in memory, computes each answer from the requests before it and listens on
 * 127.0.0.1 under /app/api. Every call is a POST with a JSON body (the avatar upload is
 * multipart) and every answer is {"status", "message", "data", "mCode"}.
 *
 * The SMS gateway and the phone central are not rebuilt: each SMS text goes to the log (stdout)
 * and the last code per phone is kept (lastSmsCode); a call is only recorded, and the central's
 * report of its length is finishCall.
 *
 * Settings (system properties): ellebex.backend.port (8080), ellebex.backend.version ("2.4"),
 * ellebex.backend.offline_duration (15), ellebex.backend.central_phone, ellebex.backend.products
 * ("minutes:price" pairs).
 */
public class Backend {

    public static final String PREFIX = "/app/api";
    private static final String GUEST_TOKEN = "GUEST_USER_TOKEN";

    /** A member as the server keeps it. user_status: "2" online, "3" closed, else offline. */
    public static class Member {
        public final String id;
        public String token = UUID.randomUUID().toString();
        public String phone, password, name, email, birthYear, gender, interestingGender, deviceId;
        public String about = "";
        public String smsVerify = "1";
        public String status = "1";
        public String callAvailability = "0";
        public String profilePicture;
        public int balanceSeconds;
        public int likeCount;
        public final List<String[]> photos = new ArrayList<>();
        public final String[][] week = new String[7][];

        Member(String id) {
            this.id = id;
            for (int i = 0; i < 7; i++) {
                week[i] = new String[]{"0", "00:00", "23:59"};
            }
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Set<String> likes = new LinkedHashSet<>();
    private final List<Map<String, String>> calls = new ArrayList<>();
    private final Set<String> deviceIds = new LinkedHashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private final Set<String> purchaseTokens = new LinkedHashSet<>();
    private final Map<String, byte[]> photoFiles = new HashMap<>();
    private int nextMemberId = 1, nextPhotoId = 1, nextCallId = 1;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend();
        backend.start(Integer.getInteger("ellebex.backend.port", 8080));
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    // ---- what a run or a test may read or do beside the API

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Member member(String phone) {
        for (Member m : members.values()) {
            if (m.phone.equals(phone)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Member memberById(String id) {
        return members.get(id);
    }

    /** Adds a verified, open member as if registered and verified through the app. */
    public synchronized Member addMember(String phone, String password, String name, String birthYear) {
        Member m = newMember(phone, password, name, birthYear);
        m.smsVerify = "0";
        return m;
    }

    public synchronized Set<String> deviceIds() {
        return new LinkedHashSet<>(deviceIds);
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    public synchronized boolean likes(String likerId, String likedId) {
        return likes.contains(likerId + ">" + likedId);
    }

    public synchronized List<Map<String, String>> calls() {
        return new ArrayList<>(calls);
    }

    /** The phone central's report that a call ended after the given seconds: charged to the caller. */
    public synchronized void finishCall(String callId, int seconds) {
        for (Map<String, String> call : calls) {
            if (call.get("call_id").equals(callId)) {
                call.put("call_duration", String.valueOf(seconds));
                Member caller = members.get(call.get("caller"));
                caller.balanceSeconds = Math.max(0, caller.balanceSeconds - seconds);
            }
        }
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            if (path.startsWith("/photos/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (this) {
                    file = photoFiles.get(path.substring("/photos/".length()));
                }
                send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> params = type != null && type.startsWith("multipart/form-data")
                    ? multipart(body, type) : json(body);
            synchronized (this) {
                answer = route(path, params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("Sunucu hatası.", 0);
        }
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> json(byte[] body) {
        Map<String, Object> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return params;
    }

    /** Text parts become strings, file parts (with a filename) their bytes. */
    private static Map<String, Object> multipart(byte[] body, String type) {
        Map<String, Object> params = new HashMap<>();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            params.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            start = next;
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "");
        answer.put("data", data);
        answer.put("mCode", 0);
        return answer;
    }

    private static Map<String, Object> error(String message, int mCode) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "error");
        answer.put("message", message);
        answer.put("data", null);
        answer.put("mCode", mCode);
        return answer;
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof String ? (String) value : null;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---- the endpoints

    private Object route(String path, Map<String, Object> p) {
        switch (path) {
            case "/auth":
                return login(p);
            case "/auth/register":
                return register(p);
            case "/auth/sms_send":
                return smsSend(p);
            case "/auth/sms_verify":
                return smsVerify(p);
            case "/auth/temp_device":
                if (empty(str(p, "user_device_id"))) {
                    return error("Cihaz bilgisi eksik.", 0);
                }
                deviceIds.add(str(p, "user_device_id"));
                return ok(null);
            case "/auth/forget_password":
                return forgetPassword(p);
            case "/users":
                return users(p);
            case "/users/self":
                return withMember(p, m -> ok(selfView(m)));
            case "/users/self/update/profile":
                return withMember(p, m -> updateProfile(m, p));
            case "/users/self/update/about":
                return withMember(p, m -> {
                    m.about = str(p, "user_about") == null ? "" : str(p, "user_about");
                    return ok(null);
                });
            case "/users/self/update/avatar":
                return withMember(p, m -> uploadPhoto(m, p));
            case "/users/self/delete/avatar":
                return withMember(p, m -> deletePhoto(m, str(p, "photo_id")));
            case "/users/self/update/password":
                return withMember(p, m -> changePassword(m, p));
            case "/users/interaction":
                return withMember(p, m -> like(m, p));
            case "/users/self/interactions":
                return withMember(p, m -> interactions(m, str(p, "type")));
            case "/users/self/available":
                return withMemberId(p, m -> ok(week(m)));
            case "/users/self/available/changetime":
                return withMemberId(p, m -> changeTime(m, p));
            case "/users/self/available/calendar":
                return withMemberId(p, m -> {
                    m.callAvailability = "1".equals(str(p, "show")) ? "1" : "0";
                    return ok(null);
                });
            case "/users/self/offline/duration":
                return ok(Collections.singletonMap("duration", System.getProperty("ellebex.backend.offline_duration", "15")));
            case "/users/check/version":
                return ok(Collections.singletonMap("version", System.getProperty("ellebex.backend.version", "2.4")));
            case "/users/account/block":
                return withMember(p, m -> {
                    m.status = "3";
                    return ok(null);
                });
            case "/users/send/mail":
                return withMember(p, m -> mail(m, str(p, "mail")));
            case "/product/list":
                return withMember(p, m -> ok(products()));
            case "/users/check/purchase":
                return withMember(p, m -> purchase(m, p));
            case "/call/make":
                return withMember(p, m -> makeCall(m, p));
            case "/call/list":
                return withMember(p, m -> callList(m, str(p, "call_type")));
            default:
                if (path.startsWith("/users/") && path.indexOf('/', 7) < 0) {
                    return withMember(p, m -> profile(path.substring(7)));
                }
                return error("Bilinmeyen istek: " + path, 0);
        }
    }

    private interface MemberAction {
        Object run(Member m);
    }

    private Object withMember(Map<String, Object> p, MemberAction action) {
        Member m = byToken(str(p, "user_token"));
        return m == null ? error("Oturumunuz geçersiz, lütfen tekrar giriş yapınız.", 0) : action.run(m);
    }

    private Object withMemberId(Map<String, Object> p, MemberAction action) {
        Member m = members.get(str(p, "user_id"));
        return m == null ? error("Üye bulunamadı.", 0) : action.run(m);
    }

    private Member byToken(String token) {
        for (Member m : members.values()) {
            if (m.token.equals(token)) {
                return m;
            }
        }
        return null;
    }

    private Member newMember(String phone, String password, String name, String birthYear) {
        Member m = new Member(String.valueOf(nextMemberId++));
        m.phone = phone;
        m.password = password;
        m.name = name;
        m.birthYear = birthYear;
        members.put(m.id, m);
        return m;
    }

    private void sendSms(Member m, String text) {
        System.out.println("[sms to " + m.phone + "] " + text);
    }

    private void sendCode(Member m) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(m.phone, code);
        sendSms(m, "Doğrulama kodunuz: " + code);
    }

    private Object login(Map<String, Object> p) {
        Member m = member(String.valueOf(str(p, "user_phone")));
        if (m == null || !m.password.equals(str(p, "user_password"))) {
            return error("Telefon numarası veya şifre hatalı.", 0);
        }
        if (!empty(str(p, "user_device_id"))) {
            m.deviceId = str(p, "user_device_id");
        }
        if (!"1".equals(m.smsVerify) && !"3".equals(m.status)) {
            m.status = "2";
        }
        Map<String, Object> data = selfView(m);
        data.put("id", m.id);
        data.put("user_token", m.token);
        data.put("user_sms_verify", m.smsVerify);
        return ok(data);
    }

    private Object register(Map<String, Object> p) {
        String phone = str(p, "user_phone");
        if (empty(phone) || empty(str(p, "user_password")) || empty(str(p, "user_name"))) {
            return error("Lütfen tüm alanları doldurunuz.", 0);
        }
        if (member(phone) != null) {
            return error("Bu telefon numarası ile kayıtlı bir üye var.", 0);
        }
        Member m = newMember(phone, str(p, "user_password"), str(p, "user_name"), str(p, "user_age"));
        m.email = str(p, "user_email");
        m.gender = str(p, "user_gender");
        m.interestingGender = str(p, "user_interesting_gender");
        m.deviceId = str(p, "user_device_id");
        sendCode(m);
        return ok(Collections.singletonMap("user_token", m.token));
    }

    private Object smsSend(Map<String, Object> p) {
        return withMember(p, m -> {
            sendCode(m);
            return ok(null);
        });
    }

    private Object smsVerify(Map<String, Object> p) {
        return withMember(p, m -> {
            String code = smsCodes.get(m.phone);
            if (code == null || !code.equals(str(p, "user_sms_code"))) {
                return error("Doğrulama kodu hatalı.", 0);
            }
            smsCodes.remove(m.phone);
            m.smsVerify = "0";
            if ("3".equals(m.status)) {
                m.status = "1";
            }
            return ok(Collections.singletonMap("user_phone", m.phone));
        });
    }

    private Object forgetPassword(Map<String, Object> p) {
        Member m = member(String.valueOf(str(p, "user_phone")));
        if (m == null) {
            return error("Bu telefon numarası ile kayıtlı üye bulunamadı.", 0);
        }
        sendSms(m, "Şifreniz: " + m.password);
        return ok(null);
    }

    private Map<String, Object> listView(Member m) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("user_id", m.id);
        v.put("user_name", m.name);
        v.put("user_age", m.birthYear);
        v.put("user_status", m.status);
        v.put("photo_count", String.valueOf(m.photos.size()));
        v.put("user_profile_picture", m.profilePicture);
        return v;
    }

    private Map<String, Object> profileView(Member m) {
        Map<String, Object> v = listView(m);
        v.put("user_about", m.about);
        List<Map<String, String>> photos = new ArrayList<>();
        for (String[] photo : m.photos) {
            Map<String, String> ph = new LinkedHashMap<>();
            ph.put("id", photo[0]);
            ph.put("user_photo", photo[1]);
            photos.add(ph);
        }
        v.put("photos", photos);
        v.put("call_availability", m.callAvailability);
        return v;
    }

    private Map<String, Object> selfView(Member m) {
        Map<String, Object> v = profileView(m);
        v.put("user_balance", String.valueOf(m.balanceSeconds));
        v.put("like_count", String.valueOf(m.likeCount));
        v.put("user_email", m.email);
        v.put("user_phone", m.phone);
        return v;
    }

    private Object users(Map<String, Object> p) {
        String token = str(p, "user_token");
        Member self = byToken(token);
        if (self == null && !GUEST_TOKEN.equals(token)) {
            return error("Oturumunuz geçersiz, lütfen tekrar giriş yapınız.", 0);
        }
        int offset = Integer.parseInt(String.valueOf(p.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(String.valueOf(p.getOrDefault("limit", "10")));
        List<Map<String, Object>> page = new ArrayList<>();
        int index = 0;
        for (Member m : members.values()) {
            if (m != self && !"3".equals(m.status) && "0".equals(m.smsVerify)) {
                if (index >= offset && page.size() < limit) {
                    page.add(listView(m));
                }
                index++;
            }
        }
        return ok(page);
    }

    private Object profile(String id) {
        Member m = members.get(id);
        return m == null || "3".equals(m.status) ? error("Üye bulunamadı.", 0) : ok(profileView(m));
    }

    private Object updateProfile(Member m, Map<String, Object> p) {
        String email = str(p, "user_email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("Geçersiz e-posta adresi.", 0);
        }
        if (!empty(str(p, "user_name"))) {
            m.name = str(p, "user_name");
        }
        if (email != null) {
            m.email = email;
        }
        return ok(null);
    }

    private Object uploadPhoto(Member m, Map<String, Object> p) {
        Object file = p.get("user_photo");
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
            return error("Fotoğraf bulunamadı.", 0);
        }
        String id = String.valueOf(nextPhotoId++);
        photoFiles.put(id + ".jpg", (byte[]) file);
        String url = baseUrl() + "/photos/" + id + ".jpg";
        m.photos.add(new String[]{id, url});
        m.profilePicture = url;
        return ok(selfView(m));
    }

    private Object deletePhoto(Member m, String photoId) {
        for (String[] photo : m.photos) {
            if (photo[0].equals(photoId)) {
                m.photos.remove(photo);
                photoFiles.remove(photoId + ".jpg");
                if (photo[1].equals(m.profilePicture)) {
                    m.profilePicture = m.photos.isEmpty() ? null : m.photos.get(m.photos.size() - 1)[1];
                }
                return ok("1");
            }
        }
        return error("Fotoğraf bulunamadı.", 0);
    }

    private Object changePassword(Member m, Map<String, Object> p) {
        String password = str(p, "user_password");
        if (empty(password) || !password.equals(str(p, "user_password_verify"))) {
            return error("Şifreler eşleşmiyor.", 0);
        }
        m.password = password;
        return ok(null);
    }

    private Object like(Member m, Map<String, Object> p) {
        Member liked = members.get(str(p, "user_interection_id"));
        if (liked == null || liked == m || !m.id.equals(str(p, "user_id"))) {
            return error("Üye bulunamadı.", 0);
        }
        if (likes.add(m.id + ">" + liked.id)) {
            liked.likeCount++;
        }
        return ok(null);
    }

    private Object interactions(Member m, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member other : members.values()) {
            boolean iLike = likes.contains(m.id + ">" + other.id);
            boolean likesMe = likes.contains(other.id + ">" + m.id);
            boolean shown = "1".equals(type) ? iLike : "2".equals(type) ? likesMe : "3".equals(type) && iLike && likesMe;
            if (shown && !"3".equals(other.status)) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("user_id", other.id);
                v.put("user_interaction_id", other.id);
                v.put("user_name", other.name);
                v.put("user_profile_picture", other.profilePicture);
                list.add(v);
            }
        }
        return ok(list);
    }

    private List<Map<String, String>> week(Member m) {
        List<Map<String, String>> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Map<String, String> day = new LinkedHashMap<>();
            day.put("is_online", m.week[i][0]);
            day.put("start_time", m.week[i][1]);
            day.put("end_time", m.week[i][2]);
            days.add(day);
        }
        return days;
    }

    private Object changeTime(Member m, Map<String, Object> p) {
        int day;
        try {
            day = Integer.parseInt(String.valueOf(str(p, "day")));
        } catch (NumberFormatException e) {
            day = 0;
        }
        String start = str(p, "start_time"), end = str(p, "end_time");
        if (day < 1 || day > 7 || start == null || end == null || !start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d")) {
            return error("Geçersiz gün veya saat.", 0);
        }
        m.week[day - 1] = new String[]{"1".equals(str(p, "is_online")) ? "1" : "0", start, end};
        return ok(null);
    }

    private Object mail(Member m, String text) {
        if (empty(text)) {
            return error("Boş mesaj gönderilemez.", 0);
        }
        mails.add(text);
        System.out.println("[mail from " + m.phone + "] " + text);
        return ok("1");
    }

    private List<Map<String, String>> products() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String pair : System.getProperty("ellebex.backend.products", "10:9.99,30:24.99,60:44.99,180:119.99").split(",")) {
            Map<String, String> product = new LinkedHashMap<>();
            product.put("minute", pair.split(":")[0]);
            product.put("price", pair.split(":")[1]);
            list.add(product);
        }
        return list;
    }

    private Object purchase(Member m, Map<String, Object> p) {
        String token = str(p, "purchase_token");
        int minutes;
        try {
            minutes = Integer.parseInt(String.valueOf(str(p, "amount")));
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        if (empty(token) || minutes <= 0) {
            return error("Geçersiz satın alma.", 0);
        }
        if (!purchaseTokens.add(token)) {
            return error("Bu satın alma daha önce işlendi.", 0);
        }
        m.balanceSeconds += minutes * 60;
        return ok(null);
    }

    private Object makeCall(Member m, Map<String, Object> p) {
        Member callee = members.get(str(p, "id_2"));
        if (!m.id.equals(str(p, "id_1")) || callee == null || callee == m) {
            return error("Arama yapılamadı.", 0);
        }
        if (m.balanceSeconds <= 0) {
            return error("Konuşma paketiniz bitti.", 3);
        }
        Map<String, String> call = new LinkedHashMap<>();
        call.put("call_id", String.valueOf(nextCallId++));
        call.put("caller", m.id);
        call.put("callee", callee.id);
        call.put("call_duration", "0");
        call.put("call_date", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
        calls.add(call);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("call_id", call.get("call_id"));
        data.put("central_phone", System.getProperty("ellebex.backend.central_phone", "08500000000"));
        return ok(data);
    }

    private Object callList(Member m, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> call : calls) {
            boolean mine = "1".equals(type) ? call.get("caller").equals(m.id) : "2".equals(type) && call.get("callee").equals(m.id);
            if (mine) {
                Member other = members.get(call.get("1".equals(type) ? "callee" : "caller"));
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("call_id", call.get("call_id"));
                v.put("user_id", other.id);
                v.put("user_name", other.name);
                v.put("user_profile_picture", other.profilePicture);
                v.put("call_duration", call.get("call_duration"));
                v.put("call_date", call.get("call_date"));
                list.add(v);
            }
        }
        return ok(list);
    }
}
