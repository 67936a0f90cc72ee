/*
 * Tests the home widget provider under Robolectric by storing a reading in the widget preferences
 * and creating a widget through the shadow widget manager. widget returns the inflated view, and
 * text looks up its text fields by id. The tests check the texts and colours drawn for several
 * readings, and the refresh broadcast sent when the widget is tapped.
 */
package com.daldabex.malakross;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import es.antonborri.home_widget.HomeWidgetBackgroundReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MalakWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private View widget(String soc) {
        app.getSharedPreferences("HomeWidgetPreferences", 0).edit()
                .putString("widget_soc", soc).putString("widget_detail", "1.2 kW").commit();
        return widgets.getViewFor(widgets.createWidget(MalakWidgetProvider.class, R.layout.malak_widget_layout));
    }

    private static TextView text(View widget, int id) {
        return widget.findViewById(id);
    }

    @Test
    public void drawsTheStoredReadingAndRefreshesOnTap() {
        // The reading holds a state and a charge level split by a bar: the part after it is shown
        // as the level text, and the part before it picks the state label and colour.
        View widget = widget("charging|87.5%");
        assertEquals("87.5%", text(widget, R.id.widget_soc).getText().toString());
        assertEquals("يشحن الآن", text(widget, R.id.widget_battery_state).getText().toString());
        assertEquals(Color.parseColor("#42D3B2"), text(widget, R.id.widget_battery_state).getCurrentTextColor());
        assertEquals("1.2 kW", text(widget, R.id.widget_detail).getText().toString());
        // No solar value is stored, so the field shows a dash.
        assertEquals("—", text(widget, R.id.widget_solar).getText().toString());

        // A tap on the root sends a broadcast to the background receiver carrying the refresh URI;
        // the two queries check the manifest declares exactly one receiver for that intent and one
        // for widget updates in this package.
        widget.findViewById(R.id.widget_root).performClick();
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("es.antonborri.home_widget.action.BACKGROUND", refresh.getAction());
        assertEquals("malak://refresh", refresh.getDataString());
        assertEquals(HomeWidgetBackgroundReceiver.class.getName(), refresh.getComponent().getClassName());
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(refresh, 0).size());
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0).size());
    }

    @Test
    public void readingsPickLabelsAndColours() {
        // An idle state at 97 selects the full-battery label, and the level text gets its own
        // colour.
        View full = widget("IDLE|97");
        assertEquals("ممتلئة • مستقرة", text(full, R.id.widget_battery_state).getText().toString());
        assertEquals(Color.parseColor("#62D6A3"), text(full, R.id.widget_soc).getCurrentTextColor());

        // A reading without a bar is shown whole as the level, with the stale label and the detail
        // greyed out.
        View stale = widget("STALE");
        assertEquals("STALE", text(stale, R.id.widget_soc).getText().toString());
        assertEquals("القراءة قديمة", text(stale, R.id.widget_battery_state).getText().toString());
        assertEquals(Color.parseColor("#8A93A6"), text(stale, R.id.widget_detail).getCurrentTextColor());

        // An unrecognised reading falls back to the unavailable label.
        View unknown = widget("abc");
        assertEquals("حالة البطارية غير متاحة", text(unknown, R.id.widget_battery_state).getText().toString());

        // colorForState takes a state and an optional level: a charging state at 15 gets a
        // different colour, a null level has its own colour, and an expired state gets the same
        // grey as the stale detail.
        assertEquals(Color.parseColor("#FB7185"), MalakWidgetProvider.colorForState("CHARGING", 15f));
        assertEquals(Color.parseColor("#C9D1E0"), MalakWidgetProvider.colorForState("IDLE", null));
        assertEquals(Color.parseColor("#8A93A6"), MalakWidgetProvider.colorForState("EXPIRED", 50f));
    }
}
