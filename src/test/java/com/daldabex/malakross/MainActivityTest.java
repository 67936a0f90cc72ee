/*
 * Tests the activity's method call dispatch under Robolectric. call sends one CallInfo through
 * handleMethodCall with a Reply that records either the result or a notImplemented marker, asserts
 * that exactly one reply arrived, and returns it. started pops the next intent the activity
 * launched. The tests cover settings intents, power and alarm queries, the openUrl link filter and
 * the sensitivity controller on the host view.
 */
package com.daldabex.malakross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import app.sensitivity.SensitivityController;

import calls.CallInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import replies.Reply;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly set-up activity
     * and an empty reply list.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<Object> replies = new ArrayList<>();

    private Object call(String method, Object arguments) {
        MainActivity.handleMethodCall(activity, new CallInfo(method, arguments), new Reply() {
            public void success(Object result) { replies.add(result); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        // Exactly one reply means each call is answered synchronously and only once; removing it
        // leaves the list empty for the next call.
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsAndPermissions() {
        assertNull(call("openBatteryOptimizationSettings", null));
        Intent intent = started();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", intent.getAction());
        // The request targets the app's own package through a package: data URI.
        assertEquals("package:com.daldabex.malakross", intent.getDataString());
        assertNull(call("openExactAlarmSettings", null));
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", started().getAction());

        // The shadow power manager reports false until the package is marked as ignoring
        // optimizations, so the answer follows the system state.
        assertEquals(false, call("isIgnoringBatteryOptimizations", null));
        shadowOf(activity.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations("com.daldabex.malakross", true);
        assertEquals(true, call("isIgnoringBatteryOptimizations", null));
        // The exact alarm permission is set on the shadow itself, and the reply tracks each
        // change.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(false, call("canScheduleExactAlarms", null));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals(true, call("canScheduleExactAlarms", null));
        // An unknown method is answered with notImplemented and no result.
        assertEquals("notImplemented", call("shareReading", null));
    }

    @Test
    public void openUrlOpensOnlyHttpsLinksToWaMe() {
        assertEquals(true, call("openUrl", Map.of("url", "https://wa.me/15550100")));
        assertEquals("https://wa.me/15550100", started().getDataString());
        // Each of these is refused: a plain http scheme, another host, and a host that only begins
        // with the allowed name.
        for (String url : new String[]{"http://wa.me/1", "https://example.com/1", "https://wa.me.example.com/1"}) {
            assertEquals(false, call("openUrl", Map.of("url", url)));
        }
        assertEquals(false, call("openUrl", Map.of()));
        // None of the refused calls started an activity.
        assertNull(started());
        // With activity checking on, starting an intent that no activity resolves throws, and
        // openUrl then reports false even for an accepted link.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, call("openUrl", Map.of("url", "https://wa.me/15550100")));
    }

    @Test
    public void hostSensitivityControllerReadsAndSetsTheHostView() {
        // The controller reads from and writes to the view it was built with, so a change made
        // through it shows on the view itself.
        SensitivityController controller = (SensitivityController) activity.sensitivityChannel.value;
        View view = activity.findViewById(controller.viewId);
        assertEquals(View.CONTENT_SENSITIVITY_AUTO, controller.getContentSensitivity());
        controller.setContentSensitivity(View.CONTENT_SENSITIVITY_SENSITIVE);
        assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE, view.getContentSensitivity());
        assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE, controller.getContentSensitivity());
    }

    @Test(expected = IllegalArgumentException.class)
    public void sensitivityOfAMissingViewFails() {
        // No view in the activity has id 12345, so reading sensitivity throws
        // IllegalArgumentException.
        new SensitivityController(12345, activity, new holder.Holder(null, "")).getContentSensitivity();
    }
}
