/*
 * Stand-in for the home-widget plug-in's receiver of the widget's refresh broadcast; what answers
 * the refresh runs outside this app, so this one only logs the request.
 */
package es.antonborri.home_widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class HomeWidgetBackgroundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("HomeWidget", "background request " + intent.getData());
    }
}
