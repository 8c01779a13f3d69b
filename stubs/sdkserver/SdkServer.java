/*
 * A plain stand-in for the game SDK's sign-in and billing server, for running and trying the app here.
 * It is not the real service: accounts, tokens, SMS and image codes live in memory, SMS codes are
 * printed on this console, and payments always stay unpaid. Both Api domains (user and pay) point at
 * this one server. JDK only. Anti-addiction, in its plainest form: a user with no real name gets opt 1; a
 * minor (the real-name ID number's birth date, digits 7 to 14, less than 18 years before today) gets opt 2
 * (a notice, then logout) from user/detect, the login answer and safe/realAuth.
 *
 * Run: java sdkserver.SdkServer [--port N] [--announce] [--image-code] [--update] [--key K]
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SdkServer {
    /** construct/init answers announce 1. */
    public volatile boolean announce;
    /** construct/init answers image_code "1"; SMS code requests (user/verity) must carry the right image code. */
    public volatile boolean imageCode;
    /** construct/init offers /update.apk as version 2. */
    public volatile boolean update;

    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final Pattern ID_NO = Pattern.compile("^[0-9]{17}[0-9Xx]$");
    private static final String HEX = "0123456789abcdef";
    private static final String NO_REAL_NAME = "根据国家防沉迷规定，游戏用户需完成实名认证";
    private static final String MINOR = "未成年人非节假日不能进行游戏";

    private final String key;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final Map<String, User> users = new ConcurrentHashMap<>();      // by user name
    private final Map<String, User> tokens = new ConcurrentHashMap<>();     // by sdk_token
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // by phone
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>(); // by device_id
    private final byte[] apk = new byte[200 * 1024];
    private HttpServer server;
    private ExecutorService executor;

    private static final class User {
        final String uid;
        volatile String password, phone = "", realName = "", idNo = "";

        User(String uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    /** A reply: HTTP status, content type and body. */
    private record Reply(int status, String type, byte[] body) {
    }

    private SdkServer(String key) {
        this.key = key;
        random.nextBytes(apk);
    }

    public static void main(String[] args) throws IOException {
        int port = 8787;
        String key = "demo_game_key_1001";
        boolean announce = false, imageCode = false, update = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--key": key = args[++i]; break;
                case "--announce": announce = true; break;
                case "--image-code": imageCode = true; break;
                case "--update": update = true; break;
                default:
                    System.err.println("usage: SdkServer [--port N] [--announce] [--image-code] [--update] [--key K]");
                    System.exit(2);
            }
        }
        SdkServer s = start(port, key);
        s.announce = announce;
        s.imageCode = imageCode;
        s.update = update;
        System.out.println("SdkServer listening on " + s.base());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) checking signs with the given game key. */
    public static SdkServer start(int port, String key) throws IOException {
        System.setProperty("java.awt.headless", "true");
        SdkServer s = new SdkServer(key);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdkserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base of both domains, e.g. http://127.0.0.1:8787/ */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> f = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), f);
            String json = null;
            if (type.contains("json")) {
                json = new String(body, StandardCharsets.UTF_8);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), f);
            }
            System.out.println(ex.getRequestMethod() + " " + path + " " + f + (json == null ? "" : " " + json));
            String route = path.substring(1);
            if (route.isEmpty()) {
                route = "?ct=" + f.get("ct") + "&ac=" + f.get("ac");
            }
            r = route(route, f);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(400, "text/plain; charset=utf-8", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
    }

    private Reply route(String route, Map<String, String> f) {
        if (f.containsKey("sign") && !signOk(f, route.startsWith("?"))) return fail("签名错误");
        if (route.startsWith("safe/") || route.equals("user/detect")) {
            User u = tokens.get(f.getOrDefault("token", ""));
            if (u == null || !u.uid.equals(f.get("uid"))) return fail("登录已失效，请重新登录");
            return safe(route, f, u);
        }
        switch (route) {
            case "construct/init":
                return ok("初始化成功", obj("kf_qq", "123456789", "image_code", imageCode ? "1" : "0",
                        "edition", "1.0.0", "dt", 0, "announce", announce ? 1 : 0, "id_no", "110101199003070011",
                        "upurl", update ? base() + "update.apk" : "", "upvs", update ? "2" : "1",
                        "fcmnewsurl", base() + "reg.html#fcm", "ad_test", 1, "ad_callback", new int[]{4}));
            case "construct/image": {
                String code = String.format("%04d", random.nextInt(10000));
                imageCodes.put(f.getOrDefault("device_id", ""), code);
                System.out.println("Image code for device '" + f.getOrDefault("device_id", "") + "': " + code);
                return ok("获取成功", obj("code", Base64.getEncoder().encodeToString(imagePng(code))));
            }
            case "construct/announcement":
                return ok("获取成功", obj("content", "亲爱的玩家：\n欢迎来到游戏，本服为本地测试服。\n祝您游戏愉快！", "time", 10));
            case "user/active":
            case "user/role":
            case "adFeedback/upload":
            case "?ct=user&ac=aplst":
                return ok("成功", "{}");
            case "user/init": {
                String name;
                do {
                    name = "mg" + String.format("%06d", random.nextInt(1000000));
                } while (users.containsKey(name));
                return ok("获取成功", obj("username", name, "password", randomText(8, "abcdefghijkmnpqrstuvwxyz23456789")));
            }
            case "user/reg":
                return register(f);
            case "user/login": {
                String name = f.getOrDefault("username", "");
                User u = users.containsKey(name) ? users.get(name) : byPhone(name);
                if (u == null) return fail("账号不存在");
                if (!u.password.equals(f.get("password"))) return fail("密码错误");
                return login(u, "登录成功");
            }
            case "user/verity": {
                String phone = f.getOrDefault("phone", "");
                if (imageCode) {
                    String want = imageCodes.get(f.getOrDefault("device_id", ""));
                    if (want == null || !want.equalsIgnoreCase(f.getOrDefault("image_code", ""))) {
                        return fail("图片验证码错误");
                    }
                }
                if ("reg".equals(f.get("type")) && (users.containsKey(phone) || byPhone(phone) != null)) {
                    return fail("该手机号已注册");
                }
                if ("find".equals(f.get("type")) && byPhone(phone) == null) {
                    return fail("该手机号未注册");
                }
                return sendSms(phone);
            }
            case "user/resetPwd": {
                String phone = f.getOrDefault("phone", "");
                User u = byPhone(phone);
                if (u == null) return fail("该手机号未注册");
                if (!smsOk(phone, f.get("verity"))) return fail("短信验证码错误");
                if (!PASSWORD.matcher(f.getOrDefault("password", "")).matches()) return fail("密码6-20位字母、数字、下划线");
                u.password = f.get("password");
                smsCodes.remove(phone);
                return ok("重置密码成功", "{}");
            }
            case "user/fcmIfOpen": {
                User u = byUid(f.getOrDefault("uid", ""));
                if (u == null) return fail("用户不存在");
                return ok("成功", obj("need_auth", u.realName.isEmpty() ? 1 : 0));
            }
            case "reg.html":
                return html("用户注册和隐私协议", "<h3>用户注册和隐私协议</h3>"
                        + "<p>本页由本地测试服提供。注册即表示您同意遵守游戏的用户协议，并授权我们为提供服务而处理您的账号、设备信息。</p>"
                        + "<p>我们不会向第三方出售您的个人信息。您可随时在游戏内修改密码、绑定手机或完成实名认证。</p>"
                        + "<h3 id=\"fcm\">防沉迷说明</h3>"
                        + "<p>根据国家规定，未完成实名认证的用户无法充值；未成年用户的游戏时间与充值金额受到限制。</p>");
            case "update.apk":
                return new Reply(200, "application/vnd.android.package-archive", apk);
            case "order/":
                return order(f);
            case "order/adPayResultAction/":
                return ok("未支付", obj("cp_order_num", f.getOrDefault("cp_order_num", ""), "is_pay", false, "money", 0));
            case "?ct=kjFu&ac=makeOrder":
                return html("快捷支付", "<h3>快捷支付</h3><p>已收到订单（本地测试服，不会扣款）。</p>"
                        + "<p>paid：" + h(f.getOrDefault("paid", "")) + "</p><p>data：" + h(f.getOrDefault("data", "")) + "</p>");
            default:
                return new Reply(404, "application/json; charset=utf-8", envelope(0, "接口不存在", "{}"));
        }
    }

    /** The paths that carry uid + token: safe/* and user/detect. */
    private Reply safe(String route, Map<String, String> f, User u) {
        switch (route) {
            case "user/detect": {
                int opt = opt(u);
                return ok(opt == 1 ? NO_REAL_NAME : opt == 2 ? MINOR : "正常", obj("opt", opt));
            }
            case "safe/verity":
            case "safe/bind": {
                String phone = f.getOrDefault("phone", "");
                User other = byPhone(phone);
                if (other != null && other != u) return fail("该手机号已被其他账号绑定");
                if (route.equals("safe/verity")) return sendSms(phone);
                if (!smsOk(phone, f.get("code"))) return fail("短信验证码错误");
                u.phone = phone;
                smsCodes.remove(phone);
                return ok("绑定成功", "{}");
            }
            case "safe/isBind":
                return ok("成功", obj("is_bind", u.phone.isEmpty() ? 0 : 1, "phone", u.phone));
            case "safe/modifyPwd":
                if (!u.password.equals(f.get("old_pwd"))) return fail("原密码错误");
                if (!PASSWORD.matcher(f.getOrDefault("new_pwd", "")).matches()) return fail("密码6-20位字母、数字、下划线");
                u.password = f.get("new_pwd");
                return ok("修改成功", "{}");
            case "safe/isRealAuth":
                return ok("成功", obj("real_auth", u.realName.isEmpty() ? 0 : 1, "name", u.realName, "id", u.idNo));
            case "safe/realAuth": {
                String name = f.getOrDefault("name", "").trim(), id = f.getOrDefault("id_no", "").trim();
                if (name.isEmpty()) return fail("姓名不能为空");
                if (!ID_NO.matcher(id).matches()) return fail("身份证号格式不正确");
                u.realName = name;
                u.idNo = id;
                return minor(u) ? ok(MINOR, obj("opt", 2)) : ok("实名认证成功", obj("opt", 0));
            }
            case "safe/quit":
                tokens.remove(f.get("token"));
                return ok("退出成功", "{}");
            default:
                return new Reply(404, "application/json; charset=utf-8", envelope(0, "接口不存在", "{}"));
        }
    }

    private Reply register(Map<String, String> f) {
        String type = f.getOrDefault("reg_type", ""), name = f.getOrDefault("username", "").trim();
        String password = f.getOrDefault("password", "");
        if (!"1".equals(type) && !"2".equals(type)) return fail("注册类型错误");
        if (name.isEmpty()) return fail("账号不能为空");
        if (!PASSWORD.matcher(password).matches()) return fail("密码6-20位字母、数字、下划线");
        if ("2".equals(type)) {
            if (!smsOk(name, f.get("verity"))) return fail("短信验证码错误");
            if (byPhone(name) != null) return fail("该手机号已注册");
        }
        User u;
        synchronized (users) {
            if (users.containsKey(name)) return fail("该账号已被注册");
            u = new User(String.valueOf(nextUid.getAndIncrement()), password);
            users.put(name, u);
        }
        if ("2".equals(type)) {
            u.phone = name;
            smsCodes.remove(name);
        }
        System.out.println("Registered " + name + " (uid " + u.uid + ")");
        return login(u, "注册成功");
    }

    /** The answer of login and registration: uid, sdk_token, a login code and opt (1 = real name missing, 2 = minor). */
    private Reply login(User u, String msg) {
        String token = randomText(32, HEX);
        tokens.put(token, u);
        int opt = opt(u);
        return ok(opt == 1 ? msg + "，" + NO_REAL_NAME : opt == 2 ? msg + "，" + MINOR : msg,
                obj("uid", u.uid, "sdk_token", token, "code", randomText(16, HEX), "opt", opt));
    }

    /** The anti-addiction answer for a user: 1 = real name missing, 2 = minor, 0 = may play. */
    private static int opt(User u) {
        return u.realName.isEmpty() ? 1 : minor(u) ? 2 : 0;
    }

    /** A minor: the ID number's birth date (digits 7 to 14, yyyyMMdd) is less than 18 years before today. */
    private static boolean minor(User u) {
        try {
            LocalDate birth = LocalDate.parse(u.idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.plusYears(18).isAfter(LocalDate.now());
        } catch (IndexOutOfBoundsException | DateTimeParseException e) {
            return false;
        }
    }

    private Reply order(Map<String, String> f) {
        String decoded;
        try {
            // WebView posts the base64 unencoded, so a '+' may have turned into a space.
            String data = f.getOrDefault("data", "").replace(' ', '+');
            decoded = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return html("订单错误", "<p>订单数据无法解析</p>");
        }
        System.out.println("Order: " + decoded);
        StringBuilder rows = new StringBuilder();
        for (String pair : decoded.split("&")) {
            int i = pair.indexOf('=');
            rows.append("<tr><td>").append(h(i < 0 ? pair : pair.substring(0, i))).append("</td><td>")
                    .append(h(i < 0 ? "" : pair.substring(i + 1))).append("</td></tr>");
        }
        return html("订单", "<h3>订单信息（本地测试服，不会扣款）</h3><table border=\"1\">" + rows + "</table>");
    }

    private Reply sendSms(String phone) {
        if (!PHONE.matcher(phone).matches()) return fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", "{}");
    }

    private boolean smsOk(String phone, String code) {
        String want = smsCodes.get(phone);
        return want != null && want.equals(code);
    }

    private User byPhone(String phone) {
        return phone.isEmpty() ? null : users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    private User byUid(String uid) {
        return users.values().stream().filter(u -> u.uid.equals(uid)).findFirst().orElse(null);
    }

    /** MD5 hex of key + the fields without sign (and the route's ct/ac), keys ascending, k=v joined by &. */
    private boolean signOk(Map<String, String> f, boolean rootRoute) {
        TreeMap<String, String> sorted = new TreeMap<>(f);
        sorted.remove("sign");
        if (rootRoute) {
            sorted.remove("ct");
            sorted.remove("ac");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(key + sb).equalsIgnoreCase(f.get("sign"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code drawn as seven-segment digits with some noise lines (no fonts needed). */
    private byte[] imagePng(String code) {
        final int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // bits a..g
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        int w = 14, h = 28, t = 3;
        for (int i = 0; i < code.length(); i++) {
            int x = 10 + i * 22, y = 6 + random.nextInt(3) - 1, s = seg[code.charAt(i) - '0'];
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            if ((s & 1) != 0) g.fillRect(x, y, w, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);
            if ((s & 8) != 0) g.fillRect(x, y + h - t, w, t);
            if ((s & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);
            if ((s & 32) != 0) g.fillRect(x, y, t, h / 2);
            if ((s & 64) != 0) g.fillRect(x, y + h / 2 - t / 2, w, t);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomText(int n, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static Reply ok(String msg, String data) {
        return new Reply(200, "application/json; charset=utf-8", envelope(1, msg, data));
    }

    private static Reply fail(String msg) {
        return new Reply(200, "application/json; charset=utf-8", envelope(0, msg, "{}"));
    }

    private static byte[] envelope(int code, String msg, String data) {
        return ("{\"code\":" + code + ",\"msg\":" + q(msg) + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + h(title) + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from key/value pairs: String quoted, Number/Boolean as they are, int[] as an array. */
    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(q((String) kv[i])).append(':');
            Object v = kv[i + 1];
            if (v instanceof int[]) {
                StringBuilder a = new StringBuilder();
                for (int n : (int[]) v) {
                    a.append(a.length() == 0 ? "" : ",").append(n);
                }
                sb.append('[').append(a).append(']');
            } else {
                sb.append(v instanceof String ? q((String) v) : String.valueOf(v));
            }
        }
        return sb.append('}').toString();
    }

    /** JSON string literal. */
    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /** HTML text escape. */
    private static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
