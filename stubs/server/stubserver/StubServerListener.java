// Test-run hook of the stand-in server: starts it before the first test, so every test of the run reaches the wallpaper API and the theme store on this machine.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.startForTests();
    }
}
