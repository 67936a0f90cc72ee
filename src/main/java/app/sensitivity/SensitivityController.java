/*
 * Reads and sets the content sensitivity of one view, looked up by id in the held activity, with
 * both calls guarded behind API level 35. The constructor stores the controller in the given
 * Holder's value, so that holder points back at it. Each get or set looks the view up again
 * through the current activity field.
 */
package app.sensitivity;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import diagnostics.Diagnostics;

import embedding.HostActivity;

import holder.Holder;

public final class SensitivityController {
    public Activity activity;
    public final int viewId;
    public final Holder channel;
    
    public SensitivityController(int viewId, HostActivity activity, Holder channel) {
        this.activity = activity;
        this.viewId = viewId;
        this.channel = channel;
        channel.value = this;
    }
    
    public final int getContentSensitivity() {
        // Below API 35 the view has no such property, so the fixed value 2 is returned without
        // touching the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return View.CONTENT_SENSITIVITY_NOT_SENSITIVE;
        }
        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
        }
        return view.getContentSensitivity();
    }
    
    public final void setContentSensitivity(int contentSensitivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Diagnostics.report("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
            return;
        }
        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
        }
        // Skipping an equal value avoids a needless invalidate and redraw.
        if (view.getContentSensitivity() == contentSensitivity) {
            return;
        }
        view.setContentSensitivity(contentSensitivity);
        view.invalidate();
    }
}
