/*
 * Checks that a freshly launched activity answers getCapabilities on its platform channel with the
 * JVM's default time zone id, widget set to true and an exactAlarm entry whose value the test
 * leaves unchecked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvivia.taskup.MainActivity;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchedActivityAnswersOnThePlatformChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map capabilities = (Map) DartEnd.call(activity, "getCapabilities", null);
        assertEquals(TimeZone.getDefault().getID(), capabilities.get("timeZoneId"));
        assertEquals(true, capabilities.get("widget"));
        assertTrue(capabilities.containsKey("exactAlarm"));
    }
}
