package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the account server: users (by area code and mobile) with their passwords and
 * profiles, sessions carried by the cookie "session", login by password or by SMS code, the SMS
 * codes themselves (a GET of an .../auth-code address "sends" one: it is printed to the log and
 * kept; a POST with auth_code checks it), registering, resetting a forgotten password, the
 * profile (/api/v1/user-info) and its changes (nickname, sex, birthday, mobile with a code, head
 * image: a picture uploaded to /headupload is served back under /head/), the password change,
 * feedback (kept in order), the Mine tab's menu (/center_set), the FAQ and agreement pages, the
 * country list (/countryarea), the app's version files (/android/stu_update.json,
 * /android/tea_update.json) and the update they name (/android/app.apk, a placeholder file).
 */
public class AccountPart implements StandInServer.Part {

    private static final String API = "/api/v1";
    private static final String LOGIN = "login";
    private static final String REGISTER = "register";
    private static final String RETRIEVE = "retrieve";
    private static final String MOBILE = "mobile";

    /** Every user, by area code and mobile ("86 13800000001"). */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** The codes sent and not yet used, by purpose, area code and mobile ("login 86 138..."). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The signed-in user of each session. */
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** The feedback sent: user_id, type, content. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    /** The version the version files announce. */
    public final JSONObject version = new JSONObject(true);

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private int nextImage = 1;
    private StandInServer server;

    /** What a route of the signed-in user does. */
    interface UserRoute {
        StandInServer.Reply handle(StandInServer.Request request, JSONObject user) throws Exception;
    }

    @Override
    public void install(StandInServer server) {
        this.server = server;
        addUser("86", "13800000001", "abc123", "小明").put("birthday", "2008-09-01");
        addUser("86", "13900000001", "abc123", "王老师").put("birthday", "1985-03-12");
        version.put("versionCode", 1);
        version.put("versionName", "1.0.3");
        version.put("content", "");
        version.put("url", "https://config.lessonsite.example/android/app.apk");

        server.route(API + "/login", request -> {
            JSONObject user = users.get(key(request));
            if (user == null) {
                return StandInServer.Reply.fail("该手机号未注册");
            }
            if (!user.getString("passwd").equals(request.param("passwd"))) {
                return StandInServer.Reply.fail("密码错误");
            }
            return signIn(user);
        });
        server.route(API + "/auto-login", request -> user(request) == null
                ? StandInServer.Reply.fail("登录已过期") : StandInServer.Reply.json(0, "", null));
        server.route(API + "/login/auth-code", request -> authCode(request, LOGIN));
        server.route(API + "/register/auth-code", request -> authCode(request, REGISTER));
        server.route(API + "/retrieve-passwd/auth-code", request -> authCode(request, RETRIEVE));
        server.route(API + "/user/mobile/auth-code", request -> authCode(request, MOBILE));
        server.route(API + "/user/register", request -> {
            if (users.containsKey(key(request))) {
                return StandInServer.Reply.fail("该手机号已注册");
            }
            if (!useCode(REGISTER, request)) {
                return StandInServer.Reply.fail("验证码错误");
            }
            JSONObject user = addUser(request.param("area_code"), request.param("mobile"),
                    request.param("passwd"), request.param("name"));
            return signIn(user);
        });
        server.route(API + "/retrieve-passwd", request -> {
            JSONObject user = users.get(key(request));
            if (user == null) {
                return StandInServer.Reply.fail("该手机号未注册");
            }
            if (!useCode(RETRIEVE, request)) {
                return StandInServer.Reply.fail("验证码错误");
            }
            user.put("passwd", request.param("passwd"));
            return StandInServer.Reply.json(0, "", null);
        });
        userRoute(API + "/user-info", (request, user) -> {
            JSONObject data = new JSONObject(true);
            for (String field : new String[]{"user_id", "nick_name", "head_img", "sex", "birthday", "area_code", "mobile"}) {
                data.put(field, user.get(field));
            }
            return StandInServer.Reply.json(0, "", data);
        });
        userRoute(API + "/user/nickname", (request, user) -> request.param("nick_name").trim().isEmpty()
                ? StandInServer.Reply.fail("昵称不能为空") : change(user, "nick_name", request.param("nick_name").trim()));
        userRoute(API + "/user/sex", (request, user) -> "1".equals(request.param("sex")) || "2".equals(request.param("sex"))
                ? change(user, "sex", Integer.parseInt(request.param("sex"))) : StandInServer.Reply.fail("性别不正确"));
        userRoute(API + "/user/birthday", (request, user) -> request.param("birthday").matches("\\d{4}-\\d{2}-\\d{2}")
                ? change(user, "birthday", request.param("birthday")) : StandInServer.Reply.fail("生日格式不正确"));
        userRoute(API + "/user/mobile", (request, user) -> {
            if (users.containsKey(key(request))) {
                return StandInServer.Reply.fail("该手机号已注册");
            }
            if (!useCode(MOBILE, request)) {
                return StandInServer.Reply.fail("验证码错误");
            }
            users.remove(user.getString("area_code") + " " + user.getString("mobile"));
            user.put("area_code", request.param("area_code"));
            user.put("mobile", request.param("mobile"));
            users.put(key(request), user);
            return StandInServer.Reply.json(0, "", null);
        });
        userRoute("/headupload", (request, user) -> {
            byte[] picture = multipart(request).get("file");
            if (picture == null || !isPicture(picture)) {
                return StandInServer.Reply.status(415, "not a picture");
            }
            String path = "/head/" + nextImage++ + ".jpg";
            server.route(path, get -> StandInServer.Reply.bytes(picture, "image/jpeg"));
            JSONObject data = new JSONObject();
            data.put("url", "http://" + server.host() + path);
            return StandInServer.Reply.json(0, "", data);
        });
        userRoute(API + "/user/head-img", (request, user) -> change(user, "head_img", request.param("url")));
        userRoute(API + "/passwd", (request, user) -> user.getString("passwd").equals(request.param("old_passwd"))
                ? change(user, "passwd", request.param("new_passwd")) : StandInServer.Reply.fail("原密码错误"));
        userRoute("/simba/feedback", (request, user) -> {
            if (request.param("content").trim().isEmpty()) {
                return StandInServer.Reply.fail("请填写反馈内容");
            }
            JSONObject item = new JSONObject(true);
            item.put("user_id", user.get("user_id"));
            item.put("type", Integer.parseInt(request.param("type")));
            item.put("content", request.param("content"));
            feedback.add(item);
            return StandInServer.Reply.json(0, "", null);
        });
        server.route("/center_set", request -> StandInServer.Reply.json(0, "", menu()));
        page("/question/question_m.html", "常见问题", "<h3>怎样进入直播课？</h3><p>在首页选中上课的日期，点击课程右侧的“进入教室”。</p>"
                + "<h3>怎样离线观看回放？</h3><p>在回放课程右侧点击下载，下载完成后在“我的 - 下载中心”观看。</p>");
        page("/user_agreement.html", "用户协议", "<p>使用本应用即表示您同意遵守课堂纪律，不发布违法或侵权的内容。</p>");
        page("/privacy_policy.html", "隐私政策", "<p>我们只为提供课程服务保存您的手机号、昵称和头像，不向第三方提供。</p>");
        server.route("/countryarea", request -> StandInServer.Reply.json(0, "", countries()));
        for (String file : new String[]{"stu_update.json", "tea_update.json"}) {
            server.route("/android/" + file, request -> StandInServer.Reply.text(version.toJSONString()));
        }
        // The update the version files name: a placeholder file, as the stand-in builds no APK.
        server.route("/android/app.apk", request -> StandInServer.Reply.bytes(
                "placeholder update".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
    }

    /** The signed-in user of the request's session, or null. */
    public JSONObject user(StandInServer.Request request) {
        String session = request.cookies.get("session");
        return session == null ? null : sessions.get(session);
    }

    /** A route for the signed-in user; without a session it answers code 401. */
    private void userRoute(String path, UserRoute route) {
        server.route(path, request -> asUser(request, route));
    }

    /** Answers for the request's signed-in user, or code 401 without one. */
    StandInServer.Reply asUser(StandInServer.Request request, UserRoute route) throws Exception {
        JSONObject user = user(request);
        return user == null ? StandInServer.Reply.json(401, "登录已过期", null) : route.handle(request, user);
    }

    private static StandInServer.Reply change(JSONObject user, String field, Object value) {
        user.put(field, value);
        return StandInServer.Reply.json(0, "", null);
    }

    public synchronized JSONObject addUser(String area, String mobile, String passwd, String name) {
        JSONObject user = new JSONObject(true);
        user.put("user_id", String.valueOf(nextId++));
        user.put("area_code", area);
        user.put("mobile", mobile);
        user.put("passwd", passwd);
        user.put("nick_name", name == null || name.isEmpty() ? mobile : name);
        user.put("head_img", "");
        user.put("sex", 1);
        users.put(area + " " + mobile, user);
        return user;
    }

    static String key(StandInServer.Request request) {
        return request.param("area_code") + " " + request.param("mobile");
    }

    private StandInServer.Reply signIn(JSONObject user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return StandInServer.Reply.json(0, "", null)
                .header("Set-Cookie", "session=" + session + "; Max-Age=2592000; Path=/");
    }

    /**
     * GET sends a code (login and password reset need a registered number, register and phone
     * change a new one); POST checks the one given in auth_code, and for login signs the user in.
     * The checked code of a register or reset stays valid for the request that finishes it.
     */
    private StandInServer.Reply authCode(StandInServer.Request request, String purpose) {
        if ("GET".equals(request.method)) {
            boolean known = users.containsKey(key(request));
            if (known != (purpose.equals(LOGIN) || purpose.equals(RETRIEVE))) {
                return StandInServer.Reply.fail(known ? "该手机号已注册" : "该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(purpose + " " + key(request), code);
            System.out.println("stand-in SMS to +" + request.param("area_code") + " " + request.param("mobile")
                    + " (" + purpose + "): " + code);
            return StandInServer.Reply.json(0, "", null);
        }
        if (purpose.equals(LOGIN)) {
            return useCode(LOGIN, request) ? signIn(users.get(key(request))) : StandInServer.Reply.fail("验证码错误");
        }
        return codeMatches(purpose, request)
                ? StandInServer.Reply.json(0, "", null) : StandInServer.Reply.fail("验证码错误");
    }

    /** Whether auth_code is the code sent for the purpose to the request's number. */
    private boolean codeMatches(String purpose, StandInServer.Request request) {
        String code = codes.get(purpose + " " + key(request));
        return code != null && code.equals(request.param("auth_code"));
    }

    private boolean useCode(String purpose, StandInServer.Request request) {
        return codeMatches(purpose, request) && codes.remove(purpose + " " + key(request)) != null;
    }

    private static JSONArray countries() {
        String[][] list = {{"中国", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
                {"新加坡", "65"}, {"日本", "81"}, {"美国", "1"}, {"英国", "44"}};
        JSONArray array = new JSONArray();
        for (String[] country : list) {
            JSONObject item = new JSONObject(true);
            item.put("name", country[0]);
            item.put("code", country[1]);
            array.add(item);
        }
        return array;
    }

    /** The Mine tab's menu: icon (a drawable's name), name, op (1 downloads, 3 FAQ, 4 feedback). */
    private static JSONArray menu() {
        Object[][] list = {{"ic_download", "下载中心", 1}, {"mine_question", "常见问题", 3}, {"mine_feedback", "意见反馈", 4}};
        JSONArray array = new JSONArray();
        for (Object[] entry : list) {
            JSONObject item = new JSONObject(true);
            item.put("icon", entry[0]);
            item.put("name", entry[1]);
            item.put("op", entry[2]);
            array.add(item);
        }
        return array;
    }

    private void page(String path, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
        server.route(path, request -> StandInServer.Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(StandInServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.headers.get("content-type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[request.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(request.body, 0, body, 2, request.body.length);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, headers);
            int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (end < 0 || blank < 0 || blank > end) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, headers, blank - headers, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, blank + 4, end));
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    /** A JPEG or PNG file, by its first bytes. */
    private static boolean isPicture(byte[] data) {
        return data.length > 4 && ((data[0] == (byte) 0xFF && data[1] == (byte) 0xD8)
                || (data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G'));
    }

    @Override
    public void stop() {
    }
}
