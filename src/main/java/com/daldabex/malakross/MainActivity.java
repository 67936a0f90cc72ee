/*
 * Dispatches a CallInfo by its method name. It opens the battery-optimization and exact-alarm
 * settings screens, reports whether each permission is granted, and opens a link that passes a
 * check. Every branch replies to the Reply exactly once and then returns, and an unknown method
 * gets notImplemented.
 */
package com.daldabex.malakross;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import calls.CallInfo;

import embedding.HostActivity;

import replies.Reply;

import support.Checks;

public final class MainActivity extends HostActivity {
    public static void handleMethodCall(MainActivity activity, CallInfo call, Reply result) {
        // Defaults to true; only the branches that query a system service overwrite it.
        boolean ok = true;
        switch (call.method) {
            case "openBatteryOptimizationSettings": {
                Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // Success is sent as soon as the settings screen is launched and says nothing
                // about what the user chooses there.
                result.success(null);
                return;
            }
            case "isIgnoringBatteryOptimizations": {
                PowerManager powerManager = (PowerManager) activity.getSystemService("power");
                ok = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                result.success(ok);
                return;
            }
            case "canScheduleExactAlarms": {
                // Exact alarms need no permission before API 31.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ok = ((AlarmManager) activity.getSystemService("alarm")).canScheduleExactAlarms();
                }
                result.success(ok);
                return;
            }
            case "openExactAlarmSettings": {
                // On older releases no screen opens, but the call still succeeds with null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                result.success(null);
                return;
            }
            case "openUrl": {
                String url = (String) call.argument("url");
                boolean opened = false;
                // Only https links to wa.me are opened.
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    // Both the scheme and the host must match exactly; any other link, or a
                    // missing argument, is answered with false.
                    if (Checks.equal(uri.getScheme(), "https") && Checks.equal(uri.getHost(), "wa.me")) {
                        // A failed launch, for example when no app can handle the link, is
                        // swallowed and reported as false.
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            opened = true;
                        } catch (Exception ignored) {
                        }
                    }
                }
                result.success(opened);
                return;
            }
            default: {
                result.notImplemented();
                return;
            }
        }
    }
}
