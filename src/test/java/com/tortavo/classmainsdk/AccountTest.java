/*
 * Runs the sign-in, registration and password-reset flows through the real screens, starting from
 * the launcher with App and checking results against the AccountPart of the rule's server, which
 * holds the issued codes and the stored users. Codes are keyed by purpose, country code and
 * number, for example "login 86 13800000001", so each test types exactly the code the app asked
 * for. After each test AppRule ends the screens and sets the student type back.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.widget.TextView;

import com.tortavo.classmainsdk.activity.code.CodeActivity;
import com.tortavo.classmainsdk.activity.country.CountryAreaActivity;
import com.tortavo.classmainsdk.activity.getpass.GetPassActivity;
import com.tortavo.classmainsdk.activity.getpass.NewPassActivity;
import com.tortavo.classmainsdk.activity.getpass.SetPassActivity;
import com.tortavo.classmainsdk.activity.login.LoginActivity;
import com.tortavo.classmainsdk.activity.register.RegisterActivity;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.utils.SystemUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.AccountPart;
import standin.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from the launcher, against the stand-in's account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public AppRule standIn = new AppRule();

    /**
     * Can be read in a field initializer because standIn is declared above it, and field
     * initializers run in declaration order.
     */
    private final App app = standIn.app;
    private AccountPart accounts;

    @Before
    public void setUp() {
        // JUnit runs @Before methods after the rule's before(), so the part is taken from the
        // server as the rule has prepared it.
        accounts = standIn.server.part(AccountPart.class);
    }

    /** Asks for a login code on the phone form of the login screen; returns the code screen. */
    private Activity askCode(Activity login, String mobile) {
        // Scoping the lookup to phone_login_view picks that form's login_btn; the password form
        // also has a login_btn, which App.tap uses in the wrong-password test.
        App.type(login, R.id.phone_et, mobile);
        login.findViewById(R.id.phone_login_view).findViewById(R.id.login_btn).performClick();
        // Waiting for the success toast makes sure the server has accepted the request before the
        // code screen is awaited.
        App.awaitToast("发送验证码成功");
        return app.next(login);
    }

    @Test
    public void theFirstStartAsksForLoginAPasswordOpensTheTabsAndTheNextStartSkipsLogin() {
        Activity login = app.launch();
        assertTrue(login instanceof LoginActivity);

        Activity main = Tabs.signIn(app, login, "13800000001", "abc123");
        assertEquals(StuTabMainActivity.class, main.getClass());
        App.find(main, "课程");
        // The profile may still be loading when the tabs show, so the nick is polled rather than
        // read once.
        Await.until("the profile", () -> "小明".equals(UserInfoManager.getInstance().getUserInfo().getNick()));

        // restart ends every screen and makes a new cookie store, so reaching the tabs straight
        // away afterward does not come from screens of the first run.
        standIn.restart();
        assertTrue(app.launch() instanceof StuTabMainActivity);
    }

    @Test
    public void theTeacherBuildOpensTheTeacherTabs() {
        // AppRule.after sets the student type back, so this change does not carry into later
        // tests.
        SystemUtils.setUserType(SystemUtils.TEACHER);
        assertTrue(Tabs.signIn(app, app.launch(), "13900000001", "abc123") instanceof TeaTabMainActivity);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity login = app.launch();
        App.type(login, R.id.account_et, "13800000001");
        App.type(login, R.id.pass_et, "wrong1");
        App.tap(login, R.id.login_btn);
        App.awaitToast("密码错误");
        // Nothing was started, so the app stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void anSmsCodeSignsInAfterAWrongOneAndAResend() {
        Activity login = app.launch();
        App.tap(login, R.id.switch_login_type);
        CodeActivity code = (CodeActivity) askCode(login, "13800000001");
        App.find(code, "短信已发送至+86 13800000001");
        // The code the server issued is read so that a code certain to differ from it can be typed
        // next.
        String sent = accounts.codes.get("login 86 13800000001");

        // Whichever of the two fixed codes differs from the real one is typed, so this entry is
        // wrong whatever code was issued.
        App.type(code, R.id.codeInput_view, sent.equals("111111") ? "222222" : "111111");
        App.awaitToast("验证码错误");

        App.tap(code, R.id.reSendCodeTV);
        // Tapped while the countdown is still running, the resend leaves the stored code
        // unchanged.
        assertEquals(sent, accounts.codes.get("login 86 13800000001"));
        // Calls onTimer directly sixty times, one per loop pass, to run the countdown out without
        // waiting on real time; only then does the next resend succeed with its toast.
        for (int second = 0; second < 60; second++) {
            code.onTimer();
        }
        App.tap(code, R.id.reSendCodeTV);
        App.awaitToast("发送验证码成功");
        // Read again because the resend may have issued a different code.
        String resent = accounts.codes.get("login 86 13800000001");

        App.type(code, R.id.codeInput_view, resent);
        assertTrue(app.next(code) instanceof StuTabMainActivity);
    }

    @Test
    public void aNewUserRegistersWithACodeAndAPasswordAndIsSignedIn() {
        Activity login = app.launch();
        App.tap(login, R.id.new_register_tv);
        Activity register = app.next(login);
        assertTrue(register instanceof RegisterActivity);
        App.type(register, R.id.phone_et, "13700000002");
        App.tap(register, R.id.reg_btn);
        Activity code = app.next(register);
        // Registration codes sit under the "register" prefix, apart from login codes with the same
        // number.
        App.type(code, R.id.codeInput_view, accounts.codes.get("register 86 13700000002"));
        Activity pass = app.next(code);
        assertTrue(pass instanceof NewPassActivity);

        // Three tries in turn: a password the app rejects by its rules, then a mismatched
        // confirmation, then a matching pair; each rejection must show its toast, and only the
        // last try leads to the tabs.
        App.type(pass, R.id.setpass_et, "ab1");
        App.type(pass, R.id.setpass_agin_et, "ab1");
        App.tap(pass, R.id.ok_btn);
        App.awaitToast("密码不符合要求");
        App.type(pass, R.id.setpass_et, "new123");
        App.type(pass, R.id.setpass_agin_et, "new124");
        App.tap(pass, R.id.ok_btn);
        App.awaitToast("输入密码不一致");
        App.type(pass, R.id.setpass_agin_et, "new123");
        App.tap(pass, R.id.ok_btn);

        assertTrue(app.next(pass) instanceof StuTabMainActivity);
        // Users are stored under the key of country code then number, with the password kept as
        // typed.
        assertEquals("new123", accounts.users.get("86 13700000002").getString("passwd"));
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneSignsIn() {
        Activity login = app.launch();
        App.tap(login, R.id.forget_pass_tv);
        Activity getPass = app.next(login);
        assertTrue(getPass instanceof GetPassActivity);
        App.type(getPass, R.id.phone_et, "13800000001");
        App.tap(getPass, R.id.getcode_btn);
        Activity code = app.next(getPass);
        // Reset codes use the "retrieve" prefix.
        App.type(code, R.id.codeInput_view, accounts.codes.get("retrieve 86 13800000001"));
        Activity setPass = app.next(code);
        assertTrue(setPass instanceof SetPassActivity);
        App.type(setPass, R.id.setpass_et, "reset99");
        App.type(setPass, R.id.setpass_agin_et, "reset99");
        App.tap(setPass, R.id.ok_btn);
        App.awaitToast("密码设置成功");

        Activity loginAgain = app.next(setPass);
        assertTrue(loginAgain instanceof LoginActivity);
        // Signing in with the new password proves the reset reached the server.
        assertTrue(Tabs.signIn(app, loginAgain, "13800000001", "reset99") instanceof StuTabMainActivity);
    }

    @Test
    public void aCountryCodePickedFromTheListIsUsedForTheCode() {
        // Gives the server an account for the 852 number that the phone form uses below.
        accounts.addUser("852", "91234567", "abc123", "Chan");
        Activity login = app.launch();
        App.tap(login, R.id.switch_login_type);
        App.tap(login, R.id.localCode_tv);
        // The country list is started for a result; the shadow returns that intent so the test can
        // open the picker itself and later pass its result back.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        Activity countries = app.open(pick.intent);
        assertTrue(countries instanceof CountryAreaActivity);
        Await.until("the country list", () -> App.texts(countries).contains("中国香港"));
        Tabs.open(countries, "中国香港");
        // The picker's result code and intent are passed to the login screen by hand, which is how
        // it learns the chosen country code here.
        shadowOf(login).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.localCode_tv)).getText().toString());

        Activity code = askCode(login, "91234567");
        App.find(code, "短信已发送至+852 91234567");
        // The code was stored under 852 rather than 86, so the request carried the picked country
        // code.
        assertTrue(accounts.codes.containsKey("login 852 91234567"));
    }
}
