/*
 * Handles three kinds of tap, chosen by the action code: 0 selects a relay node, 1 joins a room
 * from a code, and any other value opens an update URL in a browser. The owner is cast according
 * to the action. Codes 0 and 1 need a MainActivity and the rest need an AppUpdateController, so
 * the code and the owner must be passed as a matching pair.
 */
package com.gardatia.lanbox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final String value;

    public ClickActionListener(int action, Object owner, String value) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                MainActivity activity = (MainActivity) owner;
                // Selection is skipped while a LAN session is running or starting, but the node
                // menu below is still dismissed.
                if (!activity.lanActive && !activity.lanStarting) {
                    for (int index = 0; index < activity.nodes.length(); index++) {
                        JSONObject node = activity.nodes.optJSONObject(index);
                        // Only a node with a matching id that is not marked full is chosen. The
                        // choice is persisted under relay_node in the lanbox preferences, and the
                        // scan stops at the first match.
                        if (node != null && value.equals(node.optString("id"))
                                && !node.optBoolean("full", false)) {
                            activity.nodeId = value;
                            activity.nodeRestored = true;
                            activity.getSharedPreferences("lanbox", Context.MODE_PRIVATE)
                                    .edit().putString("relay_node", value).apply();
                            activity.refreshNodeStatus();
                            break;
                        }
                    }
                }
                if (activity.nodeMenuWindow != null) {
                    activity.nodeMenuWindow.dismiss();
                }
            }
            case 1 -> {
                MainActivity activity = (MainActivity) owner;
                if (!activity.lanActive && !activity.lanStarting) {
                    // Only exactly six ASCII digits, e.g. 042917, are accepted; any other value
                    // does nothing.
                    if (value.matches("[0-9]{6}")) {
                        activity.roomCodeInput.setText(value);
                        activity.role = "join";
                        activity.showPage(1);
                        activity.toggleLanService();
                    }
                }
            }
            default -> {
                AppUpdateController controller = (AppUpdateController) owner;
                AppCompatActivity host = controller.activity;
                // Nothing is launched once the controller is disposed or the activity is finishing
                // or destroyed.
                if (controller.disposed || host.isFinishing() || host.isDestroyed()) {
                    return;
                }
                Uri uri = Uri.parse(value);
                // Only https URLs are opened, compared without regard to case, so HTTPS also
                // passes.
                if (!"https".equalsIgnoreCase(uri.getScheme())) {
                    Log.e("RequiredUpdate", "Refusing non-HTTPS update URL");
                    return;
                }
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    host.startActivity(browser);
                } catch (ActivityNotFoundException exception) {
                    Log.e("RequiredUpdate", "No application can open the update URL", exception);
                }
            }
        }
    }
}
