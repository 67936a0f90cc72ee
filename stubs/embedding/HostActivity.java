/*
 * Stand-in for the host screen that embeds the app's UI: an Activity that shows one plain view
 * with an id and creates the SensitivityController for it, keeping the Holder it registers in.
 */
package embedding;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.sensitivity.SensitivityController;

import holder.Holder;

public class HostActivity extends Activity {
    public Holder sensitivityChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout hostView = new FrameLayout(this);
        hostView.setId(View.generateViewId());
        setContentView(hostView);
        sensitivityChannel = new Holder(null, "sensitive_content");
        new SensitivityController(hostView.getId(), this, sensitivityChannel);
    }
}
