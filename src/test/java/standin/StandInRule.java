package standin;

import com.tortavo.classnetlib.HostSetting;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server on free ports for one test and points the app's hosts at it.
 */
public class StandInRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty(HostSetting.PROPERTY, server.host());
    }

    @Override
    protected void after() {
        System.clearProperty(HostSetting.PROPERTY);
        server.stop();
    }
}
