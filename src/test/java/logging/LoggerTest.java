/*
 * Drives the Logger singleton after MainActivity has configured it, and reads through LogCapture
 * the log URLs it would send, checking level filtering, the URL parameters and how a repeated
 * message is cut off.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bg.brasano.rc.tv.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** MainActivity sets the remote log up: its log URL with the source name, levels, bb= parameter. */
    @Test
    public void remoteLogCarriesSourceLevelAndBb() throws Exception {
        // The activity is set up before anything is logged, so the Logger already has the app's
        // log URL, source and levels.
        Robolectric.buildActivity(MainActivity.class).setup();
        LogCapture log = new LogCapture();
        Logger logger = Logger.getInstance();
        // The extra data becomes the URL's bb= parameter, hence the &bb=0 ending checked below.
        logger.setExtraData("0");

        // Of these four calls only the error and infoAlways calls are expected to go out, so debug
        // and plain info fall below the configured level.
        logger.debug("T", "below the level");
        logger.info("T", "below the level");
        logger.error("Net", "time out");
        logger.infoAlways("T", "always");

        List<String> urls = log.urls();
        assertEquals(2, urls.size());
        assertTrue(urls.get(0), urls.get(0).startsWith(
                "https://portal.example/bb/android/log.aspx?source=rc.stb&message=Net%3Atime+out&datetime="));
        assertTrue(urls.get(0), urls.get(0).endsWith("&type=error&bb=0"));
        assertTrue(urls.get(1), urls.get(1).contains("&type=info&"));
    }

    @Test
    public void repeatsAreSilencedAfterTheFourth() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        LogCapture log = new LogCapture();
        for (int i = 0; i < 7; i++)
            Logger.getInstance().error("T", "same");
        Logger.getInstance().error("T", "other");

        List<String> urls = log.urls();
        // Seven identical errors and one other give six URLs: the first four repeats, a single
        // warn saying the repeat is silenced in place of the remaining three, then the other
        // message.
        assertEquals(6, urls.size());
        assertTrue(urls.get(3), urls.get(3).contains("message=T%3Asame&") && urls.get(3).contains("type=error"));
        assertTrue(urls.get(4), urls.get(4).contains("message=T%3ARepeat+silence%3A+same&") && urls.get(4).contains("type=warn"));
        assertTrue(urls.get(5), urls.get(5).contains("message=T%3Aother&"));
    }
}
