/*
 * Redraws each home-screen widget from the HomeWidgetPreferences shared preferences: a battery
 * reading with its state, a detail line, an update time, a source hint, solar values and a
 * refreshing flag. onUpdate splits the stored reading into a state and an optional number, then
 * picks a label and colors through colorForState. It also makes a tap on the widget send a
 * background refresh broadcast. Every widget gets the same values, because nothing that is read
 * depends on the widget id.
 */
package com.daldabex.malakross;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetBackgroundReceiver;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.Checks;

import text.NumberText;
import text.TextSplit;

public final class MalakWidgetProvider extends AppWidgetProvider {
    /**
     * A reading of 20 or less overrides every state. IDLE at 95 or more gets its own color, and
     * unknown states share the STALE color. For example, ("CHARGING", 15f) returns the low color,
     * while ("IDLE", null) returns the plain IDLE color.
     */
    public static int colorForState(String state, Float soc) {
        if (soc != null && soc <= 20.0f) {
            return Color.parseColor("#FB7185");
        }
        switch (state) {
            case "CHARGING":
                return Color.parseColor("#42D3B2");
            case "DISCHARGING":
                return Color.parseColor("#FFB020");
            case "IDLE":
                if (soc == null || soc < 95.0f) {
                    return Color.parseColor("#C9D1E0");
                }
                return Color.parseColor("#62D6A3");
            case "STALE":
                return Color.parseColor("#8A93A6");
            default:
                return Color.parseColor("#8A93A6");
        }
    }
    
    @Override 
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.malak_widget_layout);
            String socText = prefs.getString("widget_soc", "—");
            if (socText == null) {
                socText = "—";
            }
            // Stored as "STATE|reading".
            List<String> parts = TextSplit.split(socText, new String[]{"|"}, 2);
            String state;
            // Uppercasing with Locale.ROOT makes the match independent of the device language. For
            // example, "charging|87.5%" gives state CHARGING and reading "87.5%", while a value
            // without a separator becomes the state itself and so gets the default label.
            String rawState = parts.size() > 0 ? parts.get(0) : null;
            if (rawState != null) {
                state = rawState.toUpperCase(Locale.ROOT);
            } else {
                state = "UNKNOWN";
            }
            String socPart = parts.size() > 1 ? parts.get(1) : null;
            // Without a second piece, socText keeps the whole stored string, and the reading view
            // shows that string.
            if (socPart != null) {
                socText = socPart;
            }
            Float soc = null;
            // Takes the first integer or decimal in the reading: "87.5%" yields 87.5, and text
            // with no digits leaves soc null.
            Matcher matcher = Pattern.compile("\\d+(?:\\.\\d+)?").matcher(socText);
            if (matcher.find(0)) {
                String number = matcher.group();
                try {
                    if (NumberText.isNumber(number)) {
                        soc = Float.parseFloat(number);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            views.setTextViewText(R.id.widget_soc, socText);
            String stateLabel;
            switch (state) {
                case "CHARGING":
                    stateLabel = "يشحن الآن";
                    break;
                case "DISCHARGING":
                    stateLabel = "يفرّغ الآن";
                    break;
                case "EXPIRED":
                    stateLabel = "انتهت الفترة التجريبية";
                    break;
                case "IDLE":
                    // IDLE picks one label when soc is 95 or more and another when soc is lower or
                    // missing.
                    if (soc != null && soc >= 95.0f) {
                        stateLabel = "ممتلئة • مستقرة";
                        break;
                    } else {
                        stateLabel = "مستقرة";
                        break;
                    }
                case "STALE":
                    stateLabel = "القراءة قديمة";
                    break;
                default:
                    stateLabel = "حالة البطارية غير متاحة";
                    break;
            }
            views.setTextViewText(R.id.widget_battery_state, stateLabel);
            // The reading's color checks the numeric bands first, so "CHARGING|97" colors the
            // reading like a full IDLE battery while the state label keeps the charging color.
            int socColor = soc != null && soc <= 20.0f ? Color.parseColor("#FB7185")
                    : soc != null && soc >= 95.0f ? Color.parseColor("#62D6A3") : colorForState(state, soc);
            views.setTextColor(R.id.widget_soc, socColor);
            views.setTextColor(R.id.widget_battery_state, colorForState(state, soc));
            String detail = prefs.getString("widget_detail", "—");
            if (detail == null) {
                detail = "—";
            }
            views.setTextViewText(R.id.widget_detail, detail);
            String updated = prefs.getString("widget_updated", "");
            if (updated == null) {
                updated = "";
            }
            views.setTextViewText(R.id.widget_updated, updated);
            String source = prefs.getString("widget_source_hint", "");
            if (source == null) {
                source = "";
            }
            views.setTextViewText(R.id.widget_source_hint, source);
            String solar = prefs.getString("widget_solar", "—");
            views.setTextViewText(R.id.widget_solar, solar == null ? "—" : solar);
            String solarToday = prefs.getString("widget_solar_today", "");
            if (solarToday == null) {
                solarToday = "";
            }
            views.setTextViewText(R.id.widget_solar_today, solarToday);
            String refreshing = prefs.getString("widget_refreshing", "0");
            String refreshLabel;
            // Only the exact string "1" shows the refreshing label; any other value clears it.
            if (Checks.equal(refreshing, "1")) {
                refreshLabel = "⟳ يحدّث…";
            } else {
                refreshLabel = "";
            }
            views.setTextViewText(R.id.widget_refresh, refreshLabel);
            Uri refreshUri = Uri.parse("malak://refresh");
            // Every widget id gets an identical intent and request code, so all widgets share one
            // PendingIntent.
            Intent refreshIntent = new Intent(context, HomeWidgetBackgroundReceiver.class);
            refreshIntent.setData(refreshUri);
            refreshIntent.setAction("es.antonborri.home_widget.action.BACKGROUND");
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, refreshIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_root, broadcast);
            // STALE dims the detail and solar text to the STALE color; every other state sets
            // their usual colors.
            if (state.equals("STALE")) {
                views.setTextColor(R.id.widget_detail, Color.parseColor("#8A93A6"));
                views.setTextColor(R.id.widget_solar, Color.parseColor("#8A93A6"));
            } else {
                views.setTextColor(R.id.widget_detail, Color.parseColor("#72C9F4"));
                views.setTextColor(R.id.widget_solar, Color.parseColor("#FFC53D"));
            }
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
