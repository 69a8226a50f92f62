/*
 * Serves fixed replies for the config routes: each /rqs/ list is built at request time from the
 * lines other parts added, then AES-encrypted with the built-in key and Base64-encoded. The
 * media-line files all share two fixed local lines, the speed probe always answers "ok", and quiz
 * answers are only stored in memory.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the server-line service and the config host: the encrypted server lists under
 * /rqs/ (each naming the servers the other parts run), the media-line files under /android/, the
 * speed probe /mirror/xspeed and the quiz answers /mirror/question.
 */
public class ServerListPart implements StandInServer.Part {

    /** The built-in key of com.tortavo.classcommonlib.utils.EncryptUtils. */
    private static final String KEY = "rqsServerList#16";
    private static final String[] KINDS = {"trproxy", "srproxy", "tchatsvr", "schatsvr", "twbproxy",
            "swbproxy", "mgsvr", "replaysvr"};

    /** Every answer posted to /mirror/question, as its form fields. */
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();

    @Override
    public void install(StandInServer server) {
        for (String kind : KINDS) {
            server.route("/rqs/" + kind, request -> {
                JSONObject list = new JSONObject();
                JSONArray array = new JSONArray();
                for (String line : server.lines(kind)) {
                    array.add(JSON.parseObject(line));
                }
                list.put("serverlist", array);
                return StandInServer.Reply.text(encrypt(list.toJSONString()));
            });
        }
        String mediaLines = mediaLines();
        for (String file : new String[]{"TeaMediaLine.json", "StuMediaLine.json", "TestTeaMediaLine.json",
                "TestStuMediaLine.json"}) {
            server.route("/android/" + file, request -> StandInServer.Reply.text(mediaLines));
        }
        server.route("/mirror/xspeed", request -> StandInServer.Reply.text("ok"));
        server.route("/mirror/question", request -> {
            answers.add(new JSONObject(new java.util.LinkedHashMap<>(request.params)));
            return StandInServer.Reply.json(0, "", null);
        });
    }

    private static String mediaLines() {
        JSONArray array = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            JSONObject line = new JSONObject(true);
            line.put("key", "line" + i);
            line.put("title", "Line " + i);
            line.put("pullUrl", "127.0.0.1:1935/pull" + i);
            line.put("deskTopPullUrl", "127.0.0.1:1935/desk" + i);
            line.put("pushUrl", "127.0.0.1:1935/push" + i);
            line.put("deskTopPushUrl", "127.0.0.1:1935/deskpush" + i);
            line.put("default", i == 1);
            array.add(line);
        }
        JSONObject json = new JSONObject();
        json.put("mediaLine", array);
        return json.toJSONString();
    }

    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void stop() {
    }
}
