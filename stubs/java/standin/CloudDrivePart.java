package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cloud drive: the files of the teacher's drive (/usercloud) and of the class's
 * drive (/groupcloud, and their /paas... forms) by folder, choosing a file for the class
 * (/docselect), and the play address of a media file (/mediaplaytoken). The drive holds a few
 * sample files; a folder has file_type 1, a document 2, a picture 3, audio or video 4. A chosen
 * file becomes a document of the class's board after the choice has been answered.
 */
public class CloudDrivePart implements StandInServer.Part {

    /** Every file the drive holds, by id. */
    public final Map<String, JSONObject> files = new LinkedHashMap<>();
    /** Every choice posted to /docselect, as its fields. */
    public final List<JSONObject> selected = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService converter = StandInServer.scheduler("drive-convert");

    @Override
    public void install(StandInServer server) {
        add("1", "0", "课件", 1);
        add("2", "0", "intro.pdf", 2);
        add("3", "1", "lesson1.ppt", 2);
        add("4", "1", "song.mp3", 4);
        add("5", "1", "photo.png", 3);
        for (String path : new String[]{"/usercloud", "/groupcloud", "/paasusercloud", "/paasgroupcloud"}) {
            server.route(path, request -> {
                if (request.param("groupid") == null && request.param("token") == null) {
                    return StandInServer.Reply.fail("no owner");
                }
                JSONArray list = new JSONArray();
                for (JSONObject file : files.values()) {
                    if (file.getString("parent").equals(request.param("parentid"))) {
                        list.add(file);
                    }
                }
                return StandInServer.Reply.json(0, "", list);
            });
        }
        for (String path : new String[]{"/docselect", "/paasdocselect"}) {
            server.route(path, request -> {
                if (!files.containsKey(request.param("docid"))) {
                    return StandInServer.Reply.fail("no such file");
                }
                selected.add(new JSONObject(new LinkedHashMap<>(request.params)));
                String token = request.param("token");
                JSONObject file = files.get(request.param("docid"));
                converter.schedule(() -> server.part(BoardPart.class).select(token, file), 300, TimeUnit.MILLISECONDS);
                return StandInServer.Reply.json(0, "", null);
            });
        }
        server.route("/mediaplaytoken", request -> {
            JSONObject file = files.get(request.param("videoid"));
            if (file == null) {
                return StandInServer.Reply.fail("no such file");
            }
            JSONObject data = new JSONObject();
            data.put("url", file.getString("url"));
            return StandInServer.Reply.json(0, "", data);
        });
    }

    private void add(String id, String parent, String name, int type) {
        JSONObject file = new JSONObject(true);
        file.put("id", id);
        file.put("parent", parent);
        file.put("name", name);
        file.put("file_type", type);
        file.put("update_time", "2024-03-01 10:00:00");
        file.put("doc_size", type == 1 ? 0 : 1024 * Integer.parseInt(id));
        file.put("url", "http://127.0.0.1/files/" + name);
        file.put("guid", "guid-" + id);
        file.put("ext_name", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        file.put("page_num", type == 2 ? 3 : 0);
        files.put(id, file);
    }

    @Override
    public void stop() {
        converter.shutdownNow();
    }
}
