package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the recording service of finished classes: /recordquery answers a class token
 * (key|groupId|time|userId|liveType|classId) with code 1 and the address of the class's media
 * list; the list gives the title and data[{cdn_url, duration (s), size (bytes)}]; each file is
 * served whole (200 with Content-Length) or by byte range (206). A class's recording is made the
 * first time it is asked for: one WAV file of real sound per item, a different tone each.
 */
public class RecordPart implements StandInServer.Part {

    /** The lengths in seconds of the items of every recording. */
    public static final int[] DURATIONS = {20, 30, 10};
    private static final int RATE = 8000;

    private final Map<String, List<byte[]>> recordings = new ConcurrentHashMap<>();
    private StandInServer server;

    @Override
    public void install(StandInServer server) {
        this.server = server;
        server.route("/recordquery", request -> {
            String[] fields = StandInServer.classToken(request.param("token"));
            if (fields == null || fields[5].isEmpty()) {
                return StandInServer.Reply.json(-1, "无效的token", null);
            }
            String classId = fields[5];
            recordings.computeIfAbsent(classId, this::record);
            JSONObject json = new JSONObject(true);
            json.put("code", 1);
            json.put("msg", "");
            json.put("urlMedia", "http://" + server.host() + "/media/" + classId + "/list");
            return StandInServer.Reply.text(json.toJSONString());
        });
    }

    /** Makes the files of a class's recording and serves them and their list. */
    private List<byte[]> record(String classId) {
        List<byte[]> files = new ArrayList<>();
        JSONArray data = new JSONArray();
        for (int i = 0; i < DURATIONS.length; i++) {
            byte[] file = wav(DURATIONS[i], 330 + 110 * i);
            files.add(file);
            String path = "/media/" + classId + "/" + i + ".wav";
            server.route(path, request -> serve(file, request.headers.get("range")));
            JSONObject item = new JSONObject(true);
            item.put("cdn_url", "http://" + server.host() + path);
            item.put("duration", DURATIONS[i]);
            item.put("size", file.length);
            data.add(item);
        }
        JSONObject list = new JSONObject(true);
        list.put("title", "课堂回放 " + classId);
        list.put("data", data);
        String text = list.toJSONString();
        server.route("/media/" + classId + "/list", request -> StandInServer.Reply.text(text));
        return files;
    }

    private static StandInServer.Reply serve(byte[] file, String range) {
        if (range == null || !range.startsWith("bytes=")) {
            return StandInServer.Reply.bytes(file, "audio/wav").header("Accept-Ranges", "bytes");
        }
        String[] bounds = range.substring(6).split("-", -1);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds[1].trim().isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(bounds[1].trim()));
        if (start > end) {
            return StandInServer.Reply.status(416, "range not satisfiable").header("Content-Range", "bytes */" + file.length);
        }
        StandInServer.Reply reply = StandInServer.Reply.bytes(Arrays.copyOfRange(file, start, end + 1), "audio/wav")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        reply.status = 206;
        return reply;
    }

    /** A mono 8-bit PCM WAV file of a sine tone. */
    static byte[] wav(int seconds, int hertz) {
        int samples = seconds * RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        int32(out, 36 + samples);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, RATE);
        int32(out, RATE);
        int16(out, 1);
        int16(out, 8);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        int32(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / RATE)));
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        int16(out, value & 0xFFFF);
        int16(out, value >>> 16);
    }

    private static void int16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    @Override
    public void stop() {
    }
}
