/*
 * Drives the board SDK views in Robolectric against the server run by StandInRule. A teacher board
 * and student boards join one room, and each test acts on one board through clicks, touch drags,
 * console calls or a bare protocol client, then waits with Await until the other boards show the
 * result. Boards are found by walking the view tree, and shapes are read from the WhiteBoardView's
 * paint data map, keyed by document and page. Tests share the activity and root layout made in
 * setUp, and the events list filled by each board's listener.
 */
package com.tortavo.classboardsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavo.classboardproto.BoardProtoConnect;
import com.tortavo.classboardproto.BoardProtoConnectBuilder;
import com.tortavo.classboardproto.inter.OnBoardProtoMsgListener;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;
import com.tortavo.classwhiteboardview.doodle.utils.XmlUtil;
import com.tortavo.classwhiteboardview.doodle.view.EditDialog;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.view.DrawView;
import com.tortavo.classwhiteboardview.whiteboard.WhiteBoardView;
import com.tortavo.classwhiteboardview.whiteboard.scrollimagemodule.MyTouchRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Await;
import standin.StandInRule;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give a 1280 by 720 dp screen at mdpi, where a dp is one pixel, so each 640 by 360
 * board fits inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class BoardViewTest {

    /**
     * Supplies the server, its host and the ports that the boards, REST requests and console calls
     * use.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    private AppCompatActivity activity;
    private LinearLayout root;
    /**
     * Holds entries such as "12 in" or "14 error 403" from board listeners; a copy-on-write list
     * lets entries be added while an Await condition reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The activity is fully set up through create, start and resume, so views added to it are
        // attached and laid out.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The preference store is initialised before any board exists; the document tests read
        // cached sizes from it with getCustomAppProfile.
        XYPreference.init(activity);
        // Every board joined in a test is added to this one layout, one after another.
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Adds a 640 by 360 pixel board and starts its entry with initWB, returning at once without
     * waiting. Its listener records entry as "<id> in" and failure as "<id> error <code>". A
     * teacher gets a TeaClassBoardSDKView, which the cast in teacher() shows to be a subclass.
     */
    private StuClassBoardSDKView join(String userId, String token, boolean teacher) {
        StuClassBoardSDKView view = teacher ? new TeaClassBoardSDKView(activity, null) : new StuClassBoardSDKView(activity, null);
        root.addView(view, new LinearLayout.LayoutParams(640, 360));
        view.setOnKooClassBoardSDKListener(new StuClassBoardSDKView.OnKooClassBoardSDKListener() {
            public void onClick() {
            }

            public void onWBInited() {
            }

            public void onWbSize(float scale, float rotate, int w, int h) {
            }

            public void onEnterKooClassSuccess() {
                events.add(userId + " in");
            }

            public void onEnterKooClassError(String code, String errMsg) {
                events.add(userId + " error " + code);
            }
        });
        QXCClassBoardParams params = new QXCClassBoardParams();
        // The token goes in params, and the name is "user" plus the id, so id 12 joins as user12.
        params.params = token;
        params.name = "user" + userId;
        // Every board, teacher or student, gets Api.TEA_WB_SER_LIST_URL as proxy.
        params.proxy = Api.TEA_WB_SER_LIST_URL;
        view.initWB(params);
        return view;
    }

    /**
     * A student board with the standard room1 token, returned only once it is usable.
     */
    private StuClassBoardSDKView join(String userId) {
        return join(userId, false);
    }

    /**
     * The teacher always has user id 11, which is also the id in the token that selectDoc sends.
     */
    private TeaClassBoardSDKView teacher() {
        return (TeaClassBoardSDKView) join("11", true);
    }

    /**
     * Builds the token from the id, so 12 gives key|g1|0|12|1|room1 and every board joined here
     * shares room1.
     */
    private StuClassBoardSDKView join(String userId, boolean teacher) {
        StuClassBoardSDKView view = join(userId, "key|g1|0|" + userId + "|1|room1", teacher);
        // Entry alone is not enough: drags and shape lookups need the WhiteBoardView and DrawView
        // to exist, and the DrawView has a width only after layout, so touch coordinates can fall
        // inside it.
        Await.until(userId + " on the board", () -> events.contains(userId + " in") && board(view) != null
                && drawView(view) != null && drawView(view).getWidth() > 0);
        return view;
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first match, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WhiteBoardView board(View view) {
        return find(view, WhiteBoardView.class);
    }

    private static DrawView drawView(View view) {
        return find(view, DrawView.class);
    }

    /**
     * Returns the shapes of one page of document 0000, stored under "0000" followed by the page
     * id, e.g. "00000001" for page 0001. A page with no entry yields a new empty list, so size
     * checks never see null.
     */
    private static List<BaseLineInfo> shapes(View view, String page) {
        List<BaseLineInfo> list = board(view).getPaintDataMap().get("0000" + page);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Sends a touch gesture built from x,y pairs: the first pair is ACTION_DOWN, each later pair
     * an ACTION_MOVE, and the last pair is sent again as ACTION_UP. A single pair, as in
     * drag(view, 50, 60), makes a tap; all events carry the same time.
     */
    private static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * A bare protocol client, as the teacher's desk; it logs connectResult with its result.
     */
    private BoardProtoConnect desk(String token, long userId, List<String> log) {
        // Connects to localhost on the port StandInRule reports for twbproxy, using the caller's
        // token and user id, so a room1 token puts the desk in the boards' room.
        BoardProtoConnect desk = BoardProtoConnectBuilder.newBuilder().ip("127.0.0.1").port(standIn.port("twbproxy", 0))
                .name("desk").params(token).userId(userId).build();
        // The listener is a dynamic proxy, so every OnBoardProtoMsgListener callback is logged by
        // method name without writing each one; connectResult also logs its first argument, e.g.
        // "connectResult 0".
        desk.setOnBoardProtoMsgListener((OnBoardProtoMsgListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{OnBoardProtoMsgListener.class}, (proxy, method, args) -> {
                    log.add(method.getName() + (method.getName().equals("connectResult") ? " " + args[0] : ""));
                    // Null is the result of every callback, which suits methods that return
                    // nothing.
                    return null;
                }));
        // connect only starts the connection; callers wait in the log for connectResult before
        // sending.
        desk.connect();
        return desk;
    }

    /**
     * Reads DrawView's private laserPen field by reflection; the tests wait for it to become
     * non-null once a laser point arrives. A reflection failure becomes an AssertionError, so the
     * test fails without needing a throws clause.
     */
    private static PointInfo laserPen(View view) {
        try {
            Field field = DrawView.class.getDeclaredField("laserPen");
            field.setAccessible(true);
            return (PointInfo) field.get(drawView(view));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The teacher picks colour child 6 and thickness child 2 in the colour popup, then drags three
     * points. The student must get one finished hand-written line with colour #0097F0, width 6 and
     * those three points, painted before the laser pen. A board that joins afterwards must receive
     * the same line with the same bounds.
     */
    @Test
    public void aLineDrawnOnOneBoardShowsOnTheOthersWithItsColourAndWidth() {
        TeaClassBoardSDKView teacher = teacher();
        StuClassBoardSDKView student = join("12");
        // The pen: a colour and the thickest line from the colour menu.
        teacher.findViewById(R.id.colorMenu).findViewById(R.id.menuBtn).performClick();
        // The menu opens as a PopupWindow, taken from Robolectric's record of the latest one
        // rather than from the view tree.
        View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) menu.findViewById(R.id.pop_color_ll)).getChildAt(6).performClick();
        ((ViewGroup) menu.findViewById(R.id.pop_thickness_ll)).getChildAt(2).performClick();

        // Three pairs make a DOWN, two MOVEs and an UP that repeats the last point; the line must
        // keep exactly 3 points.
        drag(drawView(teacher), 100, 100, 150, 120, 200, 150);
        // Both the count and isDrawDone are awaited before the line's fields are checked.
        Await.until("the line on the student's board", () -> shapes(student, "0001").size() == 1
                && shapes(student, "0001").get(0).isDrawDone());
        BaseLineInfo line = shapes(student, "0001").get(0);
        assertEquals(DrawType.HAND_WRITE, line.getType());
        assertEquals(Color.parseColor("#0097F0"), line.getColor());
        assertEquals(6f, line.getLineWidth(), 0);
        assertEquals(3, line.getPointList().size());
        // The laser pen is painted above the drawing.
        board(student).showLaserPen(new PointInfo(120, 110));
        List<String> painted = new ArrayList<>();
        // A Canvas subclass records the order of drawPath and drawBitmap calls instead of drawing.
        // The expected list holds exactly one path and then one bitmap, so any extra call of
        // either kind fails the test.
        drawView(student).draw(new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                painted.add("line");
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                painted.add("laser");
            }
        });
        assertEquals(Arrays.asList("line", "laser"), painted);

        // A board opened later asks for the page's shapes and gets the finished line.
        StuClassBoardSDKView late = join("13");
        // The line was drawn before this board joined, so it can only come from the page data the
        // board asks for on entry.
        Await.until("the line on a board opened later", () -> shapes(late, "0001").size() == 1);
        // Equal bounds show the copy has the same geometry as the teacher's own line.
        assertEquals(shapes(teacher, "0001").get(0).getRectF(), shapes(late, "0001").get(0).getRectF());
    }

    /**
     * Adds a text and an image, sends a laser point from the desk, then moves, scales and deletes
     * the image in edit mode, and finally clears the page from the console. After each step the
     * test waits until the student's page 0001 reflects it.
     */
    @Test
    public void textImageLaserMoveScaleAndDeleteReachTheOthers() throws Exception {
        TeaClassBoardSDKView teacher = teacher();
        StuClassBoardSDKView student = join("12");

        teacher.findViewById(R.id.btn_text).performClick();
        // In text mode a tap opens the EditDialog, which is read as Robolectric's latest dialog.
        drag(drawView(teacher), 50, 60);
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        // The spaces around the word do not reach the student: its TextInfo parses to the single
        // string hello.
        dialog.getEditText().setText(" hello ");
        // Tapping tv_right confirms the dialog and sends the text.
        dialog.findViewById(com.tortavo.classwhiteboardview.R.id.tv_right).performClick();
        Await.until("the text on the student's board", () -> shapes(student, "0001").size() == 1);
        TextInfo text = (TextInfo) shapes(student, "0001").get(0);
        assertEquals(Arrays.asList("hello"), XmlUtil.pullXml(text.getTextContent()).getTextList());

        String url = "http://" + standIn.server.host() + "/board/doc/2/0001.png";
        // An 800 by 600 image lands at 50,50, so its bounds are 50,50,850,650.
        teacher.addImageShape(url, 800, 600);
        Await.until("the image on the student's board", () -> shapes(student, "0001").size() == 2);
        // The image is the second shape, after the text; the same object is watched below as it
        // moves and scales.
        BitmapInfo image = (BitmapInfo) shapes(student, "0001").get(1);
        assertEquals(url, image.getImageUrl());
        assertEquals(new RectF(50, 50, 850, 650), image.getRectF());

        // The teacher's desk points with the laser pen.
        List<String> deskEvents = new CopyOnWriteArrayList<>();
        // User id 99 with a room1 token puts the desk in the boards' room as another client.
        BoardProtoConnect desk = desk("key|g1|0|99|1|room1", 99, deskEvents);
        // Sending waits until the desk logs connectResult with result 0.
        Await.until("the desk in", () -> deskEvents.contains("connectResult 0"));
        // The laser point sits at x 800 in board coordinates, on the 1600 width that the next
        // assertion uses.
        desk.sendShapeData("0000", "0001", 13, "{\"id\":\"laser\",\"type\":13,\"x\":800,\"y\":450}");
        Await.until("the laser pen on the student's board", () -> laserPen(student) != null);
        // The board scales x by canvas width over 1600; for a 640-wide canvas that gives 800 * 640
        // / 1600 = 320.
        assertEquals(800 * drawView(student).getCanvasWidth() / 1600, laserPen(student).x, 0.01);
        // A delete for a page that has nothing on it yet changes nothing.
        desk.sendShapeData("0000", "0002", 2, "{\"id\":\"gone\",\"type\":3,\"event\":2,\"data\":{}}");

        // Edit mode: the image is moved, then scaled by its handle, then deleted.
        teacher.findViewById(R.id.btn_drag).performClick();
        // hs converts board coordinates into view pixels, so the drags below can be written in
        // board units.
        float hs = drawView(teacher).getCanvasWidth() / 1600;
        // The drag starts at 300,300, inside the image, and ends at 400,350, a move of 100,50. The
        // bounds go from 50,50,850,650 to 150,100,950,700.
        drag(drawView(teacher), 300 * hs, 300 * hs, 340 * hs, 320 * hs, 400 * hs, 350 * hs);
        Await.until("the image moved", () -> image.getRectF().left == 150 && image.getRectF().top == 100);
        // The drag starts at the moved image's bottom-right corner, 950,700, and ends at 1050,800.
        // Only right and bottom change, to 1050 and 800.
        drag(drawView(teacher), 950 * hs, 700 * hs, 1000 * hs, 750 * hs, 1050 * hs, 800 * hs);
        Await.until("the image scaled", () -> image.getRectF().right == 1050 && image.getRectF().bottom == 800);
        // Deleting the selected image leaves the text as the page's only shape.
        teacher.findViewById(R.id.btn_dele).performClick();
        Await.until("the image deleted", () -> shapes(student, "0001").size() == 1);

        // The console clears page 0001 of document 0000 in room1, and both boards, teacher
        // included, must end up empty.
        standIn.console("/board/clear?room=room1&doc=0000&page=0001");
        Await.until("the page cleared", () -> shapes(student, "0001").isEmpty() && shapes(teacher, "0001").isEmpty());
        // The desk's connection is released at the end of the test.
        desk.release();
    }

    /**
     * What the cloud drive's select call does for the teacher (ApiUtils.selectYunPanFile).
     */
    private void selectDoc(TeaClassBoardSDKView teacher, String docId) {
        // isSelectDoc is set on the teacher before the request is sent.
        teacher.isSelectDoc = true;
        // Sends the teacher's token for user 11 in room1 with group g1 and cloud type 0; get()
        // runs the request, and its reply is not read here.
        RestClient.builder().url(Api.SELECT_YUNPAN_FILE).params("docid", docId).params("token", "key|g1|0|11|1|room1")
                .params("groupid", "g1").params("cloudtype", 0).build().get();
    }

    /**
     * Advances Robolectric's main looper clock by millis and runs every task due in that span, so
     * delayed posts fire without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True once a MyTouchRecyclerView exists under the view and has laid out at least one child.
     */
    private static boolean pagesShown(View view) {
        MyTouchRecyclerView list = find(view, MyTouchRecyclerView.class);
        return list != null && list.getChildCount() > 0;
    }

    /**
     * A white page added by the teacher and a page turn back both reach the student, and a
     * background swap from the console is shown. A selected document then opens on both boards,
     * the student's list follows the teacher's scroll, and the page label matches the page id.
     */
    @Test
    public void whitePagesPageTurnsAndDocumentsAreFollowed() throws Exception {
        TeaClassBoardSDKView teacher = teacher();
        StuClassBoardSDKView student = join("12");

        board(teacher).findViewById(com.tortavo.classwhiteboardview.R.id.addwb_btn).performClick();
        // The page count is a string: the first page plus the new white page gives "2" in document
        // 0000's entry.
        Await.until("a white page on both boards", () -> "2".equals(board(student).getPptMap().get("0000").getPageCount())
                && "2".equals(board(teacher).getPptMap().get("0000").getPageCount()));
        // Page ids start at 0, so 1 is the new white page, which the student has moved to.
        assertEquals(1, board(student).getPageId());
        board(teacher).findViewById(com.tortavo.classwhiteboardview.R.id.page_left).performClick();
        Await.until("the student back on page 1", () -> board(student).getPageId() == 0);
        standIn.console("/board/background?room=room1&doc=0000&file=bk2.png");
        // The drawable is matched by the resource id it was created from, which Robolectric
        // records for drawables loaded from resources.
        Await.until("the new background on the student's board", () -> shadowOf(((ImageView) board(student)
                .findViewById(com.tortavo.classwhiteboardview.R.id.page_image)).getDrawable()).getCreatedFromResId()
                == com.tortavo.classwhiteboardview.R.drawable.bk2);

        selectDoc(teacher, "2");
        // Each board shows the pages at the opening position 1.5 s after their sizes come.
        Await.until("the document's pages on both boards", () -> {
            // Each poll advances the looper 100 ms so posted work runs while Await waits; the
            // sizes cached under document id "2" must also be non-empty.
            idleFor(100);
            return pagesShown(teacher) && pagesShown(student) && !XYPreference.getCustomAppProfile("2").isEmpty();
        });
        // 1600 ms is past the 1.5 s delay, so both lists are at the opening position before any
        // scrolling.
        idleFor(1600);
        MyTouchRecyclerView teacherList = find(teacher, MyTouchRecyclerView.class);
        MyTouchRecyclerView studentList = find(student, MyTouchRecyclerView.class);
        // Scrolling the teacher's list by 360 pixels must give the student's list the same offset,
        // 360.
        teacherList.scrollBy(0, 360);
        Await.until("the student's document scrolled along", () -> {
            idleFor(100);
            return studentList.computeVerticalScrollOffset() == 360;
        });
        // Scrolling by one page's height moves past the first page, so the page now shown must
        // have an id above 0.
        teacherList.scrollBy(0, teacherList.getChildAt(0).getHeight());
        View document = teacherList;
        // The list's WhiteBoardView ancestor holds the page label and page id for the document on
        // show.
        while (!(document instanceof WhiteBoardView)) {
            document = (View) document.getParent();
        }
        String shownPage = ((TextView) document.findViewById(com.tortavo.classwhiteboardview.R.id.page_curr)).getText().toString();
        assertTrue(shownPage, ((WhiteBoardView) document).getPageId() > 0);
        // The label counts from 1 and the id from 0, so id 1 shows as 2.
        assertEquals(shownPage, String.valueOf(((WhiteBoardView) document).getPageId() + 1));

        // A scrolling window gets no white page before it shows one.
        WhiteBoardView scrolling = new WhiteBoardView(activity);
        scrolling.setViewType(1);
        scrolling.addDocument(board(student).getPptMap().get("0000"));
        // The callback calls fail(), so the test passes only if addWhitePage never invokes it for
        // this window.
        scrolling.addWhitePage(total -> fail());
    }

    /**
     * Console calls for document 2, which no board has open, are ignored, and a later background
     * call for 0000 must still be applied.
     */
    @Test
    public void aClearOrBackgroundForADocumentNotOpenIsIgnored() throws Exception {
        StuClassBoardSDKView student = join("12");
        standIn.console("/board/clear?room=room1&doc=2&page=0001");
        standIn.console("/board/background?room=room1&doc=2&file=bk2.png");
        // 300 ms of looper time lets the ignored calls be handled before the call that is checked.
        idleFor(300);
        standIn.console("/board/background?room=room1&doc=0000&file=bk2.png");
        Await.until("bk2 on the student's board", () -> shadowOf(((ImageView) board(student)
                .findViewById(com.tortavo.classwhiteboardview.R.id.page_image)).getDrawable()).getCreatedFromResId()
                == com.tortavo.classwhiteboardview.R.drawable.bk2);
    }

    /**
     * A size file that is not JSON still lets the document open on both boards, and nothing is
     * cached under its id. Once the real sizes are served again, a board that joins later caches
     * them.
     */
    @Test
    public void aDocumentWhoseSizesAreNotJsonStillOpensAndIsNotCached() throws Exception {
        TeaClassBoardSDKView teacher = teacher();
        StuClassBoardSDKView student = join("12");
        selectDoc(teacher, "2");
        String url = "http://" + standIn.server.host() + "/board/doc/2/size.json";
        String sizes = null;
        // Fetches the real size file, retrying every 10 ms up to 1000 times while it is not yet
        // served, and keeps its body for later.
        for (int i = 0; sizes == null && i < 1000; i++) {
            try {
                sizes = new String(StandInRule.fetch(url), StandardCharsets.UTF_8);
            } catch (FileNotFoundException e) {
                Thread.sleep(10);
            }
        }
        // From here on, the size file answers with an HTML page instead of JSON.
        standIn.server.route("/board/doc/2/size.json", request -> StandInServer.Reply.text("<html></html>"));
        Await.until("the document's pages on both boards", () -> {
            idleFor(100);
            return pagesShown(teacher) && pagesShown(student);
        });
        // An empty profile for "2" means the unparsable sizes were not cached.
        assertEquals("", XYPreference.getCustomAppProfile("2"));

        String good = sizes;
        // The route is set back to the saved body, so a board that joins later gets valid sizes.
        standIn.server.route("/board/doc/2/size.json", request -> StandInServer.Reply.text(good));
        StuClassBoardSDKView late = join("13");
        Await.until("the document's pages on a board opened later", () -> {
            idleFor(100);
            // The late board must cache exactly the saved body.
            return pagesShown(late) && good.equals(XYPreference.getCustomAppProfile("2"));
        });
    }

    /**
     * Document 3 opens as a web page on both boards. A click and a step change reported by the
     * teacher's page are sent on and replayed in the student's page as JavaScript calls.
     */
    @Test
    public void theWebBoardsClicksAndStepsAreFollowed() throws Exception {
        TeaClassBoardSDKView teacher = teacher();
        StuClassBoardSDKView student = join("12");
        selectDoc(teacher, "3");
        Await.until("the web board on both", () -> find(teacher, WebView.class) != null && find(student, WebView.class) != null);
        for (StuClassBoardSDKView view : Arrays.asList(teacher, student)) {
            WebView webView = find(view, WebView.class);
            assertEquals("http://" + standIn.server.host() + "/board/doc/3/index.html", shadowOf(webView).getLastLoadedUrl());
            // Robolectric's WebView loads no page, so the page-start and page-finish callbacks are
            // called here by hand.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        }
        idleFor(200);
        // Gets the JavaScript interface that the teacher's page registered under the name "board".
        Object player = shadowOf(find(teacher, WebView.class)).getJavascriptInterface("board");
        Method click = player.getClass().getMethod("dom_cordinate_of_click", double.class, double.class);
        // getMethod finds only public methods; setAccessible lets invoke call them even when the
        // interface's class is not public.
        click.setAccessible(true);
        // A click at 0.5, 0.25 must reach the student's page as clickDom(0.5,0.25).
        click.invoke(player, 0.5, 0.25);
        Await.until("the click on the student's player", () ->
                "clickDom(0.5,0.25)".equals(shadowOf(find(student, WebView.class)).getLastEvaluatedJavascript()));
        Method step = player.getClass().getMethod("stepChange", int.class);
        step.setAccessible(true);
        // Step 2 must reach the student's page as gotoStep(2).
        step.invoke(player, 2);
        Await.until("the step on the student's player", () ->
                "gotoStep(2)".equals(shadowOf(find(student, WebView.class)).getLastEvaluatedJavascript()));
    }

    /**
     * The dialog's cursor must end at 5, after hello, and every move of the selection end must
     * happen on the test's own thread, which is Robolectric's main thread.
     */
    @Test
    public void theTextDialogPutsItsCursorAtTheEndOnTheMainThread() throws Exception {
        EditDialog dialog = new EditDialog(activity);
        dialog.show(false);
        dialog.getEditText().setText("hello");
        List<Thread> moved = new CopyOnWriteArrayList<>();
        // The watcher spans the whole text and records the thread of each change to the selection
        // end.
        dialog.getEditText().getText().setSpan(new SpanWatcher() {
            public void onSpanAdded(Spannable text, Object what, int start, int end) {
            }

            public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            }

            public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
                if (what == Selection.SELECTION_END) {
                    moved.add(Thread.currentThread());
                }
            }
        }, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // A timer thread would have moved it by now.
        Thread.sleep(300);
        // Looper time lets a cursor move posted to the main thread run.
        idleFor(200);
        assertEquals(5, dialog.getEditText().getSelectionEnd());
        // A list of copies of the current thread equals moved only when every entry is this
        // thread; an empty list passes as well.
        assertEquals(Collections.nCopies(moved.size(), Thread.currentThread()), moved);
    }

    /**
     * The token lacks the |room1 part the other boards use; the server refuses it, and the error
     * callback must report code 403.
     */
    @Test
    public void aTokenTheServerRefusesReachesTheErrorCallback() {
        join("14", "key|g1|0|14|1", false);
        Await.until("the error", () -> events.contains("14 error 403"));
    }
}
