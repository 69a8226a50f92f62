/*
 * Drives the Mine tab and the screens it opens (profile, feedback, FAQ, settings, password, phone
 * and logout), plus the agreement page reached from the login screen, all against the server's
 * AccountPart. Most tests sign in through mine, which takes the password from the server's user
 * record and waits until UserInfoManager holds the profile before opening the tab. profile goes
 * one step further, into UserInfoActivity. Each test checks both what the screens show or toast
 * and what the server stored, read back from accounts.users, accounts.feedback or accounts.codes.
 * FileProvider's static cache is cleared around each test, and the settings test tears Glide down,
 * because both keep folders across tests in one JVM.
 */
package com.tortavo.classmainsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortavo.classmainsdk.activity.agreement.UserAgreementActivity;
import com.tortavo.classmainsdk.activity.code.CodeActivity;
import com.tortavo.classmainsdk.activity.login.LoginActivity;
import com.tortavo.classmainsdk.activity.mine.FeedbackActivity;
import com.tortavo.classmainsdk.activity.mine.QuestionActivity;
import com.tortavo.classmainsdk.activity.mine.changepass.ChangePassActivity;
import com.tortavo.classmainsdk.activity.mine.changephone.ChangePhoneActivity;
import com.tortavo.classmainsdk.activity.mine.set.SysSetActivity;
import com.tortavo.classmainsdk.activity.mine.setvalue.SetValueActivity;
import com.tortavo.classmainsdk.activity.mine.userinfo.UserInfoActivity;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.AccountPart;
import standin.Await;
import standin.StandInRule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's jobs, from the Mine tab of a signed-in user, against the stand-in's account server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Rule
    public AppRule standIn = new AppRule();

    /**
     * Field initializers run in declaration order, so the rule is assigned before its app is read
     * here.
     */
    private final App app = standIn.app;
    private AccountPart accounts;

    @Before
    public void setUp() {
        accounts = standIn.server.part(AccountPart.class);
        // Cleared before as well as after, so the first test in this class starts empty even if
        // another class used FileProvider first.
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        forgetFileProviderRoots();
    }

    /** FileProvider keeps, for the whole JVM, the folders of the test that used it first: each test has its own. */
    private static void forgetFileProviderRoots() {
        try {
            // sCache is a private static map in FileProvider; if the field is ever missing,
            // getDeclaredField throws, and the AssertionError fails the test at once instead of
            // leaving stale folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in with a password from the launcher and opens the Mine tab; returns the main screen. */
    private Activity mine(String mobile) {
        // Users are keyed by "86 " and the number, for example "86 13800000001"; the password is
        // read from that record so the sign-in matches what the server holds.
        Activity main = Tabs.signIn(app, app.launch(), mobile, accounts.users.get("86 " + mobile).getString("passwd"));
        return openMine(main, accounts.users.get("86 " + mobile).getString("nick_name"));
    }

    private static Activity openMine(Activity main, String nick) {
        // Waiting for the nick first makes sure the profile has loaded, so the tab shows the
        // user's name and number when the texts are checked.
        Await.until("the profile", () -> nick.equals(UserInfoManager.getInstance().getUserInfo().getNick()));
        Tabs.open(main, "我的");
        // The menu counts as open only once its feedback entry shows.
        Await.until("the Mine tab's menu", () -> App.texts(main).contains("意见反馈"));
        return main;
    }

    private Activity profile(String mobile) {
        Activity main = mine(mobile);
        App.tap(main, R.id.user_info_container);
        // app.next returns the screen that the tap started, which must be the profile screen.
        Activity profile = app.next(main);
        assertTrue(profile instanceof UserInfoActivity);
        return profile;
    }

    /** Back on a screen once the one above it has finished: Android resumes it. */
    private static void back(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** Taps the visible view of the latest dialog that shows this text. */
    private static void tapInDialog(String text) {
        // Only the latest dialog's decor view is searched, so an older dialog cannot answer; a
        // missing text fails with that text in the message.
        View view = App.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
    }

    private static String value(Activity screen, int row) {
        // The lookup goes through the row first because several rows share the value_tv id, and a
        // screen-wide lookup would find only the first.
        return ((TextView) screen.findViewById(row).findViewById(R.id.value_tv)).getText().toString();
    }

    @Test
    public void theMineTabShowsTheProfileAndItsMenuLeadsToDownloadsAndTheFaq() throws IOException {
        Activity main = mine("13800000001");
        assertTrue(App.texts(main).containsAll(Arrays.asList("小明", "13800000001", "下载中心", "常见问题", "意见反馈")));

        Tabs.open(main, "下载中心");
        // Only the class of the download centre screen is checked.
        assertEquals(XYDownLoadMainActivity.class, app.next(main).getClass());

        Tabs.open(main, "常见问题");
        Activity faq = app.next(main);
        assertTrue(faq instanceof QuestionActivity);
        String page = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
        // The address is built from the server's host, and fetching it below shows that the server
        // really serves a page with that title.
        assertEquals("http://" + standIn.server.host() + "/question/question_m.html", page);
        assertTrue(new String(StandInRule.fetch(page), StandardCharsets.UTF_8).contains("常见问题"));
    }

    @Test
    public void feedbackIsSentWithItsKindAndAnEmptyOneIsRefused() {
        Activity main = mine("13800000001");
        Tabs.open(main, "意见反馈");
        Activity feedback = app.next(main);
        assertTrue(feedback instanceof FeedbackActivity);

        App.tap(feedback, R.id.submit_btn);
        // Submitting with nothing typed only toasts; the screen stays open for the second try.
        App.awaitToast("请填写反馈内容");

        ((RadioButton) feedback.findViewById(R.id.radio_3)).setChecked(true);
        App.type(feedback, R.id.feedcontent_et, "回放的声音有点小");
        App.tap(feedback, R.id.submit_btn);
        App.awaitToast("反馈成功");
        // The screen is expected to be finishing as soon as the success toast shows.
        assertTrue(feedback.isFinishing());
        JSONObject sent = accounts.feedback.get(0);
        assertEquals(2, sent.getIntValue("type"));
        assertEquals("回放的声音有点小", sent.getString("content"));
        // The user id sent must be the one the server holds for this number, taken from the same
        // record as the password.
        assertEquals(accounts.users.get("86 13800000001").get("user_id"), sent.get("user_id"));
    }

    @Test
    public void theAgreementFromTheLoginScreenShowsTheServedPage() throws IOException {
        // No sign-in happens here; the agreement link sits on the login screen itself.
        Activity login = app.launch();
        App.tap(login, R.id.user_proto_tv);
        Activity agreement = app.next(login);
        assertTrue(agreement instanceof UserAgreementActivity);
        App.find(agreement, "用户协议");
        String page = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://" + standIn.server.host() + "/user_agreement.html", page);
        assertTrue(new String(StandInRule.fetch(page), StandardCharsets.UTF_8).contains("用户协议"));
    }

    @Test
    public void anAvatarFromTheCameraIsUploadedAndSetAndAFileThatIsNoPictureIsRefused() throws IOException {
        // Both permissions are granted up front, so choosing the camera in the dialog goes
        // straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = profile("13800000001");
        // The crop screen must write to this file; takePicture checks it against the crop intent's
        // output extra.
        File crop = new File(Environment.getExternalStorageDirectory(), "crop_photo.jpg");

        // Four bytes that are no image: the upload is expected to fail, and the server's head_img
        // to stay empty.
        takePicture(profile, new byte[]{'n', 'o', 'n', 'e'}, crop);
        App.awaitToast("上传头像失败，请重试");
        assertEquals("", accounts.users.get("86 13800000001").getString("head_img"));

        // A black 180 by 180 JPEG, written once to get real image bytes and then written again as
        // the crop result.
        BufferedImage image = new BufferedImage(180, 180, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", crop);
        takePicture(profile, Files.readAllBytes(crop.toPath()), crop);
        App.awaitToast("修改头像成功");
        String url = accounts.users.get("86 13800000001").getString("head_img");
        Await.until("the new avatar in the profile", () -> url.equals(UserInfoManager.getInstance().getUserInfo().getHeadImg()));
        // The server's copy, fetched from the stored URL, must equal the bytes that the crop left
        // in the file.
        assertArrayEquals(Files.readAllBytes(crop.toPath()), StandInRule.fetch(url));
    }

    /** Taps the avatar row, takes a picture, and lets the crop screen write these bytes. */
    private static void takePicture(Activity profile, byte[] cropped, File crop) throws IOException {
        App.tap(profile, R.id.userHeaderItem);
        tapInDialog("拍照");
        // The camera result carries no data; the screen is expected to go on to the crop request
        // on the result code alone.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropper = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(crop), cropper.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The bytes are written only between the crop request and its result, as the crop screen
        // itself would, so each call uploads exactly what was passed in.
        Files.write(crop.toPath(), cropped);
        shadowOf(profile).receiveResult(cropper.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void theNicknameIsChangedAndAnEmptyOneIsRefused() {
        Activity profile = profile("13800000001");
        App.tap(profile, R.id.nickItem);
        Activity edit = app.next(profile);
        assertTrue(edit instanceof SetValueActivity);
        // The edit screen opens filled with the current nick.
        App.find(edit, "小明");

        // A lone space is expected to be refused like an empty name.
        App.type(edit, R.id.value_et, " ");
        App.tap(edit, R.id.save_tv);
        App.awaitToast("昵称不能为空");

        App.type(edit, R.id.value_et, "明明");
        App.tap(edit, R.id.save_tv);
        App.awaitToast("修改昵称成功");
        // The profile's row is read only after the edit screen has finished and the profile has
        // been resumed.
        Await.until("the screen to close", edit::isFinishing);
        back(profile);
        assertEquals("明明", value(profile, R.id.nickItem));
        assertEquals("明明", accounts.users.get("86 13800000001").getString("nick_name"));
    }

    @Test
    public void aUserWithoutABirthdaySetsOneFromTheRowsArrowAndChangesSex() {
        // A new user has no birthday, so its row starts empty.
        accounts.addUser("86", "13700000005", "abc123", "新同学");
        Activity profile = profile("13700000005");
        assertEquals("", value(profile, R.id.birthdayItem));

        // The click goes to the row's arrow view, not to the row itself.
        profile.findViewById(R.id.birthdayItem).findViewById(R.id.user_setting_arrow_iv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2001, 1, 3);
        picker.findViewById(R.id.date_ok_tv).performClick();
        App.awaitToast("修改成功");
        Await.until("the new birthday", () -> "2001-02-03".equals(value(profile, R.id.birthdayItem)));

        // A new user is expected to start as "男"; choosing "女" must store sex 2 on the server.
        assertEquals("男", value(profile, R.id.sexItem));
        App.tap(profile, R.id.sexItem);
        tapInDialog("女");
        Await.until("the new sex", () -> "女".equals(value(profile, R.id.sexItem)));
        assertEquals(2, accounts.users.get("86 13700000005").getIntValue("sex"));
        // Checking the birthday last shows that the sex change did not overwrite it.
        assertEquals("2001-02-03", accounts.users.get("86 13700000005").getString("birthday"));
    }

    @Test
    public void thePhoneIsChangedWithACodeAndTheProfileAndTheNextStartShowTheNewNumber() {
        Activity profile = profile("13800000001");
        App.tap(profile, R.id.phoneItem);
        Activity change = app.next(profile);
        assertTrue(change instanceof ChangePhoneActivity);
        // The current number shows masked, keeping only its first three and last four digits.
        App.find(change, "138****0001");

        App.type(change, R.id.new_phone_et, "13600000009");
        App.tap(change, R.id.sendCodeBtn);
        App.awaitToast("发送验证码成功");
        // Codes are kept by purpose and number; this one was sent for the change to 13600000009.
        String code = accounts.codes.get("mobile 86 13600000009");
        // Whichever of 111111 and 222222 differs from the real code is typed, so the first submit
        // is always wrong.
        App.type(change, R.id.code_et, code.equals("111111") ? "222222" : "111111");
        App.tap(change, R.id.submit_btn);
        App.awaitToast("验证码错误");

        // Only the code is retyped; the new number stays in its field from the first try.
        App.type(change, R.id.code_et, code);
        App.tap(change, R.id.submit_btn);
        App.awaitToast("手机号修改成功");
        Await.until("the screen to close", change::isFinishing);
        back(profile);
        assertEquals("13600000009", value(profile, R.id.phoneItem));

        // After the restart the launcher goes straight to the main tabs without a sign-in, and the
        // Mine tab must show the new number.
        standIn.restart();
        Activity main = openMine(app.launch(), "小明");
        assertTrue(App.texts(main).contains("13600000009"));
    }

    @Test
    public void thePasswordIsChangedWithTheOldOneAndAWrongOldOneIsRefused() {
        Activity main = mine("13800000001");
        App.tap(main, R.id.user_setting_iv);
        Activity settings = app.next(main);
        App.tap(settings, R.id.changepass_tv);
        Activity change = app.next(settings);
        assertTrue(change instanceof ChangePassActivity);

        // abc124 differs by one digit from the account's password, abc123.
        App.type(change, R.id.org_pass_et, "abc124");
        App.type(change, R.id.new_pass_et, "new456");
        App.type(change, R.id.re_pass_et, "new456");
        App.tap(change, R.id.submit_btn);
        App.awaitToast("密码修改失败：原密码错误");

        // Only the old password is retyped; both new fields keep what was typed on the first try.
        App.type(change, R.id.org_pass_et, "abc123");
        App.tap(change, R.id.submit_btn);
        App.awaitToast("密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("new456", accounts.users.get("86 13800000001").getString("passwd"));
    }

    @Test
    public void settingsShowAndClearTheCacheShowTheVersionAndOfferANewerOne() throws IOException {
        // A newer version is put on the server before sign-in, so the offer appears at start and
        // the settings screen marks it.
        accounts.version.put("versionCode", 2);
        accounts.version.put("versionName", "1.0.4");
        Context context = RuntimeEnvironment.getApplication();
        Glide.tearDown(); // one made by an earlier test keeps that test's cache folder
        File cached = new File(Glide.getPhotoCacheDir(context), "cached.0");
        // 2048 zero bytes make 2 KB, so the cache size is expected to show in KB.
        Files.write(cached.toPath(), new byte[2048]);
        Activity main = mine("13800000001");
        Await.until("the update offer at start", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        tapInDialog("以后再说");

        App.tap(main, R.id.user_setting_iv);
        Activity settings = app.next(main);
        assertTrue(settings instanceof SysSetActivity);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.redbag_iv).getVisibility());
        // The installed version is expected to be 1.0.3, below the 1.0.4 on offer.
        assertEquals("1.0.3", ((TextView) settings.findViewById(R.id.versionValue_tv)).getText().toString());
        String size = ((TextView) settings.findViewById(R.id.cacheValue_tv)).getText().toString();
        assertTrue(size, size.endsWith("KB"));
        // Tapping the cache value clears the cache, after which the label reads 0B and the file is
        // gone.
        App.tap(settings, R.id.cacheValue_tv);
        App.find(settings, "0B");
        assertFalse(cached.exists());

        // The dialog showing before the tap is kept so the wait can tell the new offer from it.
        Dialog before = ShadowDialog.getLatestDialog();
        App.tap(settings, R.id.versionValue_tv);
        Await.until("the update offer", () -> ShadowDialog.getLatestDialog() != before);
        tapInDialog("立即更新");
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must reach DownloadManager, and it must point at the apk on the
        // server.
        Await.until("the download of the new version", () -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("http://" + standIn.server.host() + "/android/app.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void logoutLeadsToLoginAndAnSmsLoginShowsItsOwnNumber() {
        accounts.addUser("86", "13700000006", "abc123", "小红");
        Activity main = mine("13800000001");
        App.tap(main, R.id.user_setting_iv);
        Activity settings = app.next(main);
        App.tap(settings, R.id.logoutLabel_tv);
        Activity login = app.next(settings);
        assertTrue(login instanceof LoginActivity);
        // Logging out finishes the main screen as well as opening the login screen.
        assertTrue(main.isFinishing());

        // The switch shows the SMS login view; its button is looked up inside phone_login_view
        // because the password login uses the same login_btn id.
        App.tap(login, R.id.switch_login_type);
        App.type(login, R.id.phone_et, "13700000006");
        login.findViewById(R.id.phone_login_view).findViewById(R.id.login_btn).performClick();
        Activity code = app.next(login);
        assertTrue(code instanceof CodeActivity);
        // Typing the code alone leads on to the next screen; no button is tapped.
        App.type(code, R.id.codeInput_view, accounts.codes.get("login 86 13700000006"));
        Activity next = openMine(app.next(code), "小红");
        assertTrue(App.texts(next).contains("13700000006"));
    }
}
