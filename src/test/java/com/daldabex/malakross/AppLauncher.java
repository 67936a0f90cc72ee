/*
 * Starts the activity in Robolectric and acts on the words of the launch property in order. Each
 * word either draws a widget from a stored reading or is sent to handleMethodCall with a Reply
 * that prints the result. Any activity the call started is printed after it. At the end it prints
 * the sensitivity controller's current value.
 */
package com.daldabex.malakross;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.sensitivity.SensitivityController;

import calls.CallInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import replies.Reply;

/*
 * Starts the app in the Robolectric host; the README's start command runs it, the test suite does
 * not. It passes the method calls named in -Dlaunch (openUrl takes the word after it as its url)
 * to handleMethodCall, and a widget_soc=VALUE word draws one widget from that value.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getLocalClassName());
        // An empty or unset property splits into one empty word, which the isEmpty check below
        // skips.
        String[] words = System.getProperty("launch", "").trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            String method = words[i];
            if (method.startsWith("widget_soc=")) {
                showWidget(activity, method.substring("widget_soc=".length()));
                continue;
            }
            if (method.isEmpty()) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            // The pre-increment consumes the url word so it is not run as a method of its own;
            // openUrl as the last word is sent with an empty argument map.
            if (method.equals("openUrl") && i + 1 < words.length) {
                arguments.put("url", words[++i]);
            }
            MainActivity.handleMethodCall(activity, new CallInfo(method, arguments), new Reply() {
                public void success(Object result) {
                    System.out.println(method + " -> " + result);
                }

                public void notImplemented() {
                    System.out.println(method + " -> not implemented");
                }
            });
            // getNextStartedActivity removes the intent it returns, so checking right after each
            // call ties every printed intent to the method that started it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started " + started);
            }
        }
        // The activity's sensitivity holder carries the controller created for its host view in
        // its value field.
        SensitivityController controller = (SensitivityController) activity.sensitivityChannel.value;
        System.out.println("content sensitivity " + controller.getContentSensitivity());
    }

    private static void showWidget(MainActivity activity, String soc) {
        // commit writes the reading at once, so it is stored before the widget is created and
        // drawn from it.
        activity.getSharedPreferences("HomeWidgetPreferences", 0).edit().putString("widget_soc", soc).commit();
        ShadowAppWidgetManager widgets = shadowOf(activity.getSystemService(AppWidgetManager.class));
        ViewGroup widget = (ViewGroup) widgets.getViewFor(widgets.createWidget(MalakWidgetProvider.class, R.layout.malak_widget_layout));
        System.out.println("widget:");
        for (int i = 0; i < widget.getChildCount(); i++) {
            View child = widget.getChildAt(i);
            // Each direct child of the widget root must be a TextView with a resource id, or the
            // cast or the name lookup throws.
            System.out.println("  " + activity.getResources().getResourceEntryName(child.getId()) + ": " + ((TextView) child).getText());
        }
    }
}
