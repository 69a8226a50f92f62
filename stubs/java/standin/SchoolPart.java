package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the school server: class groups with their teachers, students and news; the
 * courses of each group and their lessons (lives); the teachers' temporary rooms ("15分钟课堂",
 * a few free a day) and the students they are shared with; and the enter-room tokens the
 * classroom, chat, board and record stand-ins read (key|groupId|time|userId|liveType|liveId|userType).
 * The signed-in user is the account stand-in's (AccountPart); usertype/user_type 1 asks as a
 * teacher, anything else as a student. A lesson's state follows the clock: -1 until ten minutes
 * before it begins (enterts counts down to then), 0 until it ends, then 1 with a recording or 2
 * without; a course whose lessons have all ended is expired. A temporary room lasts 15 minutes.
 *
 * The console, for what the back office sends: /school/news?group&msg (a message to a group;
 * group 1 holds the system messages).
 */
public class SchoolPart implements StandInServer.Part {

    private static final String API = "/api/v1";
    private static final long MINUTE = 60 * 1000;
    private static final long ENTER_EARLY = 10 * MINUTE;
    /** How long a temporary room lasts. */
    private static final long TEMP_ROOM_LENGTH = 15 * MINUTE;
    /** The temporary rooms a teacher may open a day in each group. */
    public static final int FREE_PER_DAY = 3;

    public static final class Group {
        public final String id;
        public final String name;
        public final Set<String> teachers = new LinkedHashSet<>();
        public final Set<String> students = new LinkedHashSet<>();
        /** Newest last: {Msg, Id, CreateTime}. */
        public final List<JSONObject> news = new ArrayList<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Course {
        public final String id;
        public final String name;
        public final String cover;
        public final Group group;
        public final List<Lesson> lessons = new ArrayList<>();

        Course(String id, String name, String cover, Group group) {
            this.id = id;
            this.name = name;
            this.cover = cover;
            this.group = group;
        }
    }

    public static final class Lesson {
        public final String id;
        public final Course course;
        public final String title;
        public final long begin;
        public final long end;
        public final int liveType;
        public final boolean recorded;
        public final String teacher;

        Lesson(String id, Course course, String title, long begin, long end, int liveType, boolean recorded, String teacher) {
            this.id = id;
            this.course = course;
            this.title = title;
            this.begin = begin;
            this.end = end;
            this.liveType = liveType;
            this.recorded = recorded;
            this.teacher = teacher;
        }
    }

    public static final class TempRoom {
        public final String id;
        public final String roomId;
        public final Group group;
        public final String name;
        public final long begin;
        public final String teacher;
        public final Set<String> students = new LinkedHashSet<>();

        TempRoom(String id, String roomId, Group group, String name, long begin, String teacher) {
            this.id = id;
            this.roomId = roomId;
            this.group = group;
            this.name = name;
            this.begin = begin;
            this.teacher = teacher;
        }
    }

    /** Every group by id; "1" is the system group, whose news every user reads. */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Course> courses = new LinkedHashMap<>();
    /** Every lesson by its live id. */
    public final Map<String, Lesson> lessons = new LinkedHashMap<>();
    public final List<TempRoom> tempRooms = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private AccountPart accounts;
    private StandInServer server;
    private int nextId = 5001;

    @Override
    public void install(StandInServer server) {
        this.server = server;
        accounts = server.part(AccountPart.class);
        seed();
        server.route(API + "/user/live", request -> asUser(request, user -> {
            Set<String> days = new java.util.TreeSet<>();
            for (JSONObject live : livesBetween(request, user)) {
                days.add(live.getString("begin_time").substring(0, 10));
            }
            return top("livedate", new JSONArray(new ArrayList<>(days)));
        }));
        server.route(API + "/user/liveinfo", request -> asUser(request, user -> {
            JSONArray day = new JSONArray();
            day.addAll(livesBetween(request, user));
            return top("lives", day);
        }));
        server.route(API + "/user/class", request -> asUser(request, user -> {
            JSONArray classes = new JSONArray();
            boolean expired = "1".equals(request.param("time_out"));
            for (Course course : courses.values()) {
                int ended = 0;
                for (Lesson lesson : course.lessons) {
                    ended += now() >= lesson.end ? 1 : 0;
                }
                if (member(course.group, user, teacher(request, "user_type"))
                        && expired == (ended == course.lessons.size())) {
                    JSONObject item = new JSONObject(true);
                    item.put("class_id", course.id);
                    item.put("class_name", course.name);
                    item.put("class_cover", course.cover);
                    item.put("date", course.lessons.isEmpty() ? "" : time(course.lessons.get(0).begin).substring(0, 10));
                    item.put("end", ended);
                    item.put("total", course.lessons.size());
                    item.put("group_id", course.group.id);
                    classes.add(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("classes", classes);
            return StandInServer.Reply.json(0, "", data);
        }));
        server.route(API + "/class/rooms", request -> asUser(request, user -> {
            Course course = courses.get(request.param("class"));
            if (course == null || !member(course.group, user, teacher(request, "user_type"))) {
                return StandInServer.Reply.fail("课程不存在");
            }
            JSONArray rooms = new JSONArray();
            for (Lesson lesson : course.lessons) {
                JSONObject room = lesson(lesson);
                room.put("room_id", lesson.id);
                room.put("class_id", course.id);
                room.put("room_name", lesson.title);
                room.put("begin", time(lesson.begin));
                room.put("end", time(lesson.end));
                rooms.add(room);
            }
            return StandInServer.Reply.json(0, "", rooms);
        }));
        server.route(API + "/courseinfo", request -> {
            Course course = courses.get(request.param("course_id"));
            if (course == null) {
                return StandInServer.Reply.fail("课程不存在");
            }
            JSONObject info = new JSONObject(true);
            info.put("title", course.name);
            info.put("head_img", course.cover);
            return StandInServer.Reply.json(0, "", info);
        });
        server.route(API + "/enter-room", request -> asUser(request, user -> enter(request, user)));
        server.route(API + "/user/group", request -> asUser(request, user -> {
            JSONArray list = new JSONArray();
            for (Group group : groups.values()) {
                if (member(group, user, teacher(request, "type"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", group.id);
                    item.put("name", group.name);
                    item.put("content", group.news.isEmpty() ? "" : group.news.get(group.news.size() - 1).getString("Msg"));
                    item.put("logo", "");
                    item.put("type", 2);
                    item.put("p", "");
                    list.add(item);
                }
            }
            return StandInServer.Reply.json(0, "", list);
        }));
        server.route(API + "/appgroupmsg", request -> asUser(request, user -> {
            Group group = groups.get(request.param("groupid"));
            if (group == null || !"1".equals(group.id) && !member(group, user, true) && !member(group, user, false)) {
                return StandInServer.Reply.fail("班级不存在");
            }
            long before = Long.parseLong(request.param("ts"));
            JSONArray page = new JSONArray();
            for (int i = group.news.size() - 1; i >= 0 && page.size() < 10; i--) {
                JSONObject item = group.news.get(i);
                if (before == 0 || parse(item.getString("CreateTime")) / 1000 < before) {
                    page.add(item);
                }
            }
            return StandInServer.Reply.json(0, "", page);
        }));
        server.route(API + "/teacher-tmp-room", request -> asUser(request, user -> {
            JSONArray list = new JSONArray();
            for (TempRoom room : tempRooms) {
                if (room.teacher.equals(user.getString("user_id"))) {
                    JSONObject item = tempRoom(room);
                    item.put("id", room.id);
                    item.put("time", time(room.begin));
                    list.add(item);
                }
            }
            return StandInServer.Reply.json(0, "", list);
        }));
        server.route(API + "/student-tmp-room", request -> asUser(request, user -> {
            JSONArray list = new JSONArray();
            for (TempRoom room : tempRooms) {
                if (room.students.contains(user.getString("user_id"))) {
                    list.add(tempRoom(room));
                }
            }
            return StandInServer.Reply.json(0, "", list);
        }));
        server.route(API + "/tmp-room/userinfo", request -> asUser(request, user -> {
            JSONArray info = new JSONArray();
            for (Group group : groups.values()) {
                if (member(group, user, true)) {
                    int used = usedToday(group, user.getString("user_id"));
                    JSONObject item = new JSONObject(true);
                    item.put("group_id", group.id);
                    item.put("group_name", group.name);
                    item.put("free", FREE_PER_DAY);
                    item.put("used", used);
                    item.put("rest", FREE_PER_DAY - used);
                    info.add(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("temp_room_use_info", info);
            return StandInServer.Reply.json(0, "", data);
        }));
        server.route(API + "/tmp-room", request -> asUser(request, user -> "POST".equals(request.method)
                ? share(request, user) : create(request, user)));
        server.route(API + "/mobile/check-user", request -> {
            JSONObject found = accounts.users.get(AccountPart.key(request));
            if (found == null) {
                return StandInServer.Reply.fail("该手机号未注册");
            }
            JSONObject data = new JSONObject(true);
            data.put("user_id", found.getString("user_id"));
            data.put("name", found.getString("nick_name"));
            return StandInServer.Reply.json(0, "", data);
        });
        server.route("/school/news", request -> {
            Group group = groups.get(request.param("group"));
            if (group == null) {
                return StandInServer.Reply.fail("班级不存在");
            }
            post(group, request.param("msg"));
            return StandInServer.Reply.json(0, "", null);
        });
    }

    /**
     * The example school: the teacher 王老师 and the student 小明 in one group with news; a current
     * course with a recorded lesson yesterday, a big-class lesson live now and a lesson tomorrow;
     * an expired course that ended last month.
     */
    private void seed() {
        String student = accounts.users.get("86 13800000001").getString("user_id");
        String teacher = accounts.users.get("86 13900000001").getString("user_id");
        Group system = addGroup("1", "系统消息");
        Group group = addGroup("11", "高一(1)班");
        group.teachers.add(teacher);
        group.students.add(student);
        long today = today();
        post(system, "欢迎使用在线课堂", today - 3 * 24 * 60 * MINUTE);
        post(group, "明天上午九点上课，请准时进入教室", today - 24 * 60 * MINUTE + 8 * 60 * MINUTE);
        post(group, "今天的作业已布置", today - 24 * 60 * MINUTE + 11 * 60 * MINUTE);

        Course math = addCourse("21", "高一数学", group);
        addLesson(math, "第1课 集合", today - 24 * 60 * MINUTE + 9 * 60 * MINUTE, 60, 0, true, teacher);
        long begin = Math.max(today, now() - 30 * MINUTE);
        addLesson(math, "第2课 函数", begin, 180, 1, true, teacher);
        addLesson(math, "第3课 数列", today + 33 * 60 * MINUTE, 60, 0, true, teacher);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTimeInMillis(today);
        lastMonth.add(Calendar.MONTH, -1);
        Course physics = addCourse("22", "物理实验", group);
        addLesson(physics, "实验一 测量", lastMonth.getTimeInMillis() + 14 * 60 * MINUTE, 60, 0, false, teacher);
    }

    public synchronized Group addGroup(String id, String name) {
        Group group = new Group(id, name);
        groups.put(id, group);
        return group;
    }

    public synchronized Course addCourse(String id, String name, Group group) {
        Course course = new Course(id, name, "", group);
        courses.put(id, course);
        return course;
    }

    /** A lesson of the course, minutes long, in live type 0/3 small, 1/5 big, 7 merged. */
    public synchronized Lesson addLesson(Course course, String title, long begin, long minutes, int liveType, boolean recorded, String teacher) {
        Lesson lesson = new Lesson(String.valueOf(nextId++), course, title, begin, begin + minutes * MINUTE, liveType, recorded, teacher);
        course.lessons.add(lesson);
        lessons.put(lesson.id, lesson);
        return lesson;
    }

    public void post(Group group, String msg) {
        post(group, msg, now());
    }

    public synchronized void post(Group group, String msg, long at) {
        JSONObject item = new JSONObject(true);
        item.put("Msg", msg);
        item.put("Id", String.valueOf(nextId++));
        item.put("CreateTime", time(at));
        group.news.add(item);
    }

    /** The user's lives in a role: the lessons of the user's groups and the temporary rooms. */
    private synchronized List<JSONObject> lives(JSONObject user, boolean teacher) {
        List<JSONObject> lives = new ArrayList<>();
        for (Lesson lesson : lessons.values()) {
            if (member(lesson.course.group, user, teacher)) {
                JSONObject live = lesson(lesson);
                live.put("course_id", lesson.course.id);
                live.put("title", lesson.title);
                live.put("begin_time", time(lesson.begin));
                live.put("end_time", time(lesson.end));
                live.put("live_id", lesson.id);
                live.put("live_type", lesson.liveType);
                lives.add(live);
            }
        }
        for (TempRoom room : tempRooms) {
            if (teacher ? room.teacher.equals(user.getString("user_id")) : room.students.contains(user.getString("user_id"))) {
                JSONObject live = new JSONObject(true);
                live.put("course_id", "0");
                live.put("group_id", room.group.id);
                live.put("title", room.name);
                live.put("status", tempStatus(room));
                live.put("begin_time", time(room.begin));
                live.put("end_time", time(room.begin + TEMP_ROOM_LENGTH));
                live.put("teachers", teachers(room.teacher));
                live.put("live_id", room.roomId);
                live.put("live_type", 3);
                lives.add(live);
            }
        }
        return lives;
    }

    /** The user's lives in the role usertype asks for whose day lies from start to end. */
    private List<JSONObject> livesBetween(StandInServer.Request request, JSONObject user) {
        List<JSONObject> between = new ArrayList<>();
        for (JSONObject live : lives(user, teacher(request, "usertype"))) {
            String day = live.getString("begin_time").substring(0, 10);
            if (day.compareTo(request.param("start")) >= 0 && day.compareTo(request.param("end")) <= 0) {
                between.add(live);
            }
        }
        return between;
    }

    /** What a lesson's rows share: its group, state, countdown and teacher. */
    private JSONObject lesson(Lesson lesson) {
        JSONObject item = new JSONObject(true);
        item.put("group_id", lesson.course.group.id);
        long now = now();
        int status = now < lesson.begin - ENTER_EARLY ? -1 : now < lesson.end ? 0 : lesson.recorded ? 1 : 2;
        item.put("status", status);
        if (status == -1) {
            item.put("enterts", (lesson.begin - ENTER_EARLY - now) / 1000);
        }
        item.put("teachers", teachers(lesson.teacher));
        return item;
    }

    private JSONArray teachers(String userId) {
        JSONObject user = userById(userId);
        JSONObject teacher = new JSONObject(true);
        teacher.put("account", Long.parseLong(userId));
        teacher.put("name", user.getString("nick_name"));
        teacher.put("nick", user.getString("nick_name"));
        JSONArray list = new JSONArray();
        list.add(teacher);
        return list;
    }

    private JSONObject tempRoom(TempRoom room) {
        JSONObject item = new JSONObject(true);
        item.put("group_id", room.group.id);
        item.put("room_id", room.roomId);
        item.put("room_name", room.name);
        item.put("begin_time", time(room.begin));
        item.put("end_time", time(room.begin + TEMP_ROOM_LENGTH));
        item.put("status", tempStatus(room));
        item.put("teacher", userById(room.teacher).getString("nick_name"));
        return item;
    }

    private int tempStatus(TempRoom room) {
        return now() < room.begin + TEMP_ROOM_LENGTH ? 0 : 2;
    }

    /** A class token for a lesson or a temporary room of which the user is a member in the role. */
    private synchronized StandInServer.Reply enter(StandInServer.Request request, JSONObject user) {
        boolean teacher = teacher(request, "user_type");
        String uid = user.getString("user_id");
        String liveId = request.param("room_id");
        Lesson lesson = lessons.get(liveId);
        String title;
        String groupId;
        int liveType;
        if (lesson != null) {
            if (!member(lesson.course.group, user, teacher)) {
                return StandInServer.Reply.fail("您不是该课堂的成员");
            }
            title = lesson.title;
            groupId = lesson.course.group.id;
            liveType = lesson.liveType;
        } else {
            TempRoom room = null;
            for (TempRoom each : tempRooms) {
                room = each.roomId.equals(liveId) ? each : room;
            }
            if (room == null) {
                return StandInServer.Reply.fail("课堂不存在");
            }
            if (teacher ? !room.teacher.equals(uid) : !room.students.contains(uid)) {
                return StandInServer.Reply.fail("您不是该课堂的成员");
            }
            title = room.name;
            groupId = room.group.id;
            liveType = 3;
        }
        server.part(RoomPart.class).describe(liveId, title, null);
        String token = Long.toHexString(random.nextLong()) + "|" + groupId + "|" + now() / 1000 + "|" + uid
                + "|" + liveType + "|" + liveId + "|" + (teacher ? 1 : 0);
        JSONObject data = new JSONObject(true);
        data.put("token", token);
        data.put("nick_name", user.getString("nick_name"));
        return StandInServer.Reply.json(0, "", data);
    }

    private synchronized StandInServer.Reply create(StandInServer.Request request, JSONObject user) {
        Group group = groups.get(request.param("grid"));
        String uid = user.getString("user_id");
        if (group == null || !group.teachers.contains(uid)) {
            return StandInServer.Reply.fail("班级不存在");
        }
        if (usedToday(group, uid) >= FREE_PER_DAY) {
            return StandInServer.Reply.fail("今日免费课堂已用完");
        }
        TempRoom room = openTempRoom(group, uid);
        JSONObject data = new JSONObject(true);
        data.put("id", room.id);
        data.put("group_id", group.id);
        data.put("room_id", room.roomId);
        data.put("room_name", room.name);
        data.put("date", time(room.begin).substring(0, 10));
        data.put("begin", time(room.begin));
        data.put("end", time(room.begin + TEMP_ROOM_LENGTH));
        return StandInServer.Reply.json(0, "", data);
    }

    /** A teacher's temporary room in the group, from now on for 15 minutes. */
    public synchronized TempRoom openTempRoom(Group group, String teacher) {
        TempRoom room = new TempRoom(String.valueOf(nextId++), String.valueOf(nextId++), group,
                userById(teacher).getString("nick_name") + "的15分钟课堂", now(), teacher);
        tempRooms.add(room);
        return room;
    }

    private synchronized StandInServer.Reply share(StandInServer.Request request, JSONObject user) {
        for (TempRoom room : tempRooms) {
            if (room.id.equals(request.param("id")) && room.teacher.equals(user.getString("user_id"))) {
                if (userById(request.param("student_id")) == null) {
                    return StandInServer.Reply.fail("用户不存在");
                }
                room.students.add(request.param("student_id"));
                return StandInServer.Reply.json(0, "", null);
            }
        }
        return StandInServer.Reply.fail("课堂不存在");
    }

    private int usedToday(Group group, String teacher) {
        int used = 0;
        for (TempRoom room : tempRooms) {
            used += room.group == group && room.teacher.equals(teacher) && room.begin >= today() ? 1 : 0;
        }
        return used;
    }

    private static boolean member(Group group, JSONObject user, boolean teacher) {
        return (teacher ? group.teachers : group.students).contains(user.getString("user_id"));
    }

    private static boolean teacher(StandInServer.Request request, String key) {
        return "1".equals(request.param(key));
    }

    private JSONObject userById(String userId) {
        for (JSONObject user : accounts.users.values()) {
            if (user.getString("user_id").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private interface UserRoute {
        StandInServer.Reply handle(JSONObject user) throws Exception;
    }

    /** Answers for the signed-in user, or 401 without one. */
    private StandInServer.Reply asUser(StandInServer.Request request, UserRoute route) throws Exception {
        return accounts.asUser(request, (sameRequest, user) -> {
            synchronized (this) {
                return route.handle(user);
            }
        });
    }

    /** The envelope with the list at its top level, beside code and msg. */
    private static StandInServer.Reply top(String key, JSONArray list) {
        JSONObject json = new JSONObject(true);
        json.put("code", 0);
        json.put("msg", "");
        json.put(key, list);
        return StandInServer.Reply.text(json.toJSONString());
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Midnight at the start of today. */
    public static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** "yyyy-MM-dd HH:mm:ss", as the app reads times. */
    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }

    private static long parse(String time) throws java.text.ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime();
    }

    @Override
    public void stop() {
    }
}
