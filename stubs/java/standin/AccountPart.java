package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account server: users (by area code and mobile) with their passwords and
 * profiles, sessions carried by the cookie "session", login by password or by SMS code, the SMS
 * codes themselves (a GET of an .../auth-code address "sends" one: it is printed to the log and
 * kept; a POST with auth_code checks it), registering, resetting a forgotten password, the
 * profile (/api/v1/user-info), the country list (/countryarea) and the app's version files
 * (/android/stu_update.json, /android/tea_update.json).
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
    /** The signed-in user's key of each session. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The version the version files announce. */
    public final JSONObject version = new JSONObject(true);

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    @Override
    public void install(StandInServer server) {
        addUser("86", "13800000001", "abc123", "小明");
        addUser("86", "13900000001", "abc123", "王老师");
        version.put("versionCode", 1);
        version.put("versionName", "1.0.3");
        version.put("content", "");
        version.put("url", "https://config.lessonsite.example/android/app.apk");

        server.route(API + "/login", request -> {
            JSONObject user = users.get(key(request));
            if (user == null) {
                return fail("该手机号未注册");
            }
            if (!user.getString("passwd").equals(request.param("passwd"))) {
                return fail("密码错误");
            }
            return signIn(user);
        });
        server.route(API + "/auto-login", request -> user(request) == null
                ? fail("登录已过期") : StandInServer.Reply.json(0, "", null));
        server.route(API + "/login/auth-code", request -> authCode(request, LOGIN));
        server.route(API + "/register/auth-code", request -> authCode(request, REGISTER));
        server.route(API + "/retrieve-passwd/auth-code", request -> authCode(request, RETRIEVE));
        server.route(API + "/user/mobile/auth-code", request -> authCode(request, MOBILE));
        server.route(API + "/user/register", request -> {
            if (users.containsKey(key(request))) {
                return fail("该手机号已注册");
            }
            if (!useCode(REGISTER, request)) {
                return fail("验证码错误");
            }
            JSONObject user = addUser(request.param("area_code"), request.param("mobile"),
                    request.param("passwd"), request.param("name"));
            return signIn(user);
        });
        server.route(API + "/retrieve-passwd", request -> {
            JSONObject user = users.get(key(request));
            if (user == null) {
                return fail("该手机号未注册");
            }
            if (!useCode(RETRIEVE, request)) {
                return fail("验证码错误");
            }
            user.put("passwd", request.param("passwd"));
            return StandInServer.Reply.json(0, "", null);
        });
        server.route(API + "/user-info", request -> {
            JSONObject user = user(request);
            if (user == null) {
                return StandInServer.Reply.json(401, "登录已过期", null);
            }
            JSONObject data = new JSONObject(true);
            for (String field : new String[]{"user_id", "nick_name", "head_img", "sex", "birthday", "area_code", "mobile"}) {
                data.put(field, user.get(field));
            }
            return StandInServer.Reply.json(0, "", data);
        });
        server.route("/countryarea", request -> StandInServer.Reply.json(0, "", countries()));
        for (String file : new String[]{"stu_update.json", "tea_update.json"}) {
            server.route("/android/" + file, request -> StandInServer.Reply.text(version.toJSONString()));
        }
    }

    /** The signed-in user of the request's session, or null. */
    public JSONObject user(StandInServer.Request request) {
        String session = request.cookies.get("session");
        String key = session == null ? null : sessions.get(session);
        return key == null ? null : users.get(key);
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
        user.put("birthday", "2000-01-01");
        users.put(area + " " + mobile, user);
        return user;
    }

    private static String key(StandInServer.Request request) {
        return request.param("area_code") + " " + request.param("mobile");
    }

    private static StandInServer.Reply fail(String msg) {
        return StandInServer.Reply.json(1, msg, null);
    }

    private StandInServer.Reply signIn(JSONObject user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.getString("area_code") + " " + user.getString("mobile"));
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
                return fail(known ? "该手机号已注册" : "该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(purpose + " " + key(request), code);
            System.out.println("stand-in SMS to +" + request.param("area_code") + " " + request.param("mobile")
                    + " (" + purpose + "): " + code);
            return StandInServer.Reply.json(0, "", null);
        }
        if (purpose.equals(LOGIN)) {
            return useCode(LOGIN, request) ? signIn(users.get(key(request))) : fail("验证码错误");
        }
        String code = codes.get(purpose + " " + key(request));
        return code != null && code.equals(request.param("auth_code"))
                ? StandInServer.Reply.json(0, "", null) : fail("验证码错误");
    }

    private boolean useCode(String purpose, StandInServer.Request request) {
        String code = codes.get(purpose + " " + key(request));
        return code != null && code.equals(request.param("auth_code"))
                && codes.remove(purpose + " " + key(request)) != null;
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

    @Override
    public void stop() {
    }
}
