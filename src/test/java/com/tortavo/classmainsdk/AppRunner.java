package com.tortavo.classmainsdk;

import android.app.Activity;

import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.classnetlib.HostSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher and shows where it gets: writes the screen reached (activity
 * and visible texts) to target/app.txt and a picture of it to target/app.png. Not part of the
 * test set; run it with
 *
 *   mvn -B -q test -Dtest=AppRunner [-Dclassroom.host=127.0.0.1:8080] [-Dapp.teacher=true]
 *       [-Dapp.login=13800000001:abc123] [-Dapp.out=target/app] && cat target/app.txt
 *
 * Without classroom.host it starts the stand-in server itself; app.teacher makes the teacher
 * build; app.login signs in with that account and password on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    private final App app = new App();
    private StandInServer server;

    @After
    public void tearDown() {
        app.close();
        if (server != null) {
            server.stop();
            System.clearProperty(HostSetting.PROPERTY);
        }
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty(HostSetting.PROPERTY) == null) {
            server = StandInServer.start(0);
            System.setProperty(HostSetting.PROPERTY, server.host());
        }
        if (Boolean.getBoolean("app.teacher")) {
            SystemUtils.setUserType(SystemUtils.TEACHER);
        }
        Activity screen = app.launch();
        String login = System.getProperty("app.login");
        if (login != null) {
            screen = Tabs.signIn(app, screen, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        String out = System.getProperty("app.out", "target/app");
        App.draw(screen, out + ".png");
        String report = "screen: " + screen.getClass().getName() + "\ntexts: " + App.texts(screen)
                + "\npicture: " + out + ".png\n";
        Files.write(Paths.get(out + ".txt"), report.getBytes(StandardCharsets.UTF_8));
        System.out.print(report);
    }
}
