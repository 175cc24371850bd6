package com.gardatia.lanbox;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the relay node latencies probed for the listed nodes, stores them on MainActivity and picks
 * the node to use. The int argument is the callback kind of the caller's numbering; only kind 0
 * (node latencies) exists.
 */
public final class NodeLatencyCallback implements ResultCallback {
    public final MainActivity activity;
    public final JSONArray nodes;

    public NodeLatencyCallback(MainActivity activity, int kind, JSONArray nodes) {
        this.activity = activity;
        this.nodes = nodes;
    }

    @Override
    public void accept(Object value) {
        Map<String, Integer> latencies = (Map) value;
        activity.nodeLatencies.clear();
        activity.nodeLatencies.putAll(latencies);

        int bestLatency = Integer.MAX_VALUE;
        String bestNodeId = activity.nodeId;
        boolean selectedFound = false;

        for (int index = 0; index < nodes.length(); ++index) {
            JSONObject node = nodes.optJSONObject(index);
            // Full nodes are skipped, so a selected node that is full never counts as found.
            if (node != null && !node.optBoolean("full", false)) {
                String id = node.optString("id");
                if (id.equals(activity.nodeId)) {
                    selectedFound = true;
                }

                int latency = latencies.getOrDefault(id, -1);
                if (latency >= 0 && latency < bestLatency) {
                    bestLatency = latency;
                    bestNodeId = id;
                }
            }
        }

        // The current selection survives only when nodeRestored is set, the node is listed and
        // not full, and it still has a latency.
        if (!activity.nodeRestored || !selectedFound || !activity.nodeLatencies.containsKey(activity.nodeId)) {
            activity.nodeId = bestNodeId;
        }

        activity.refreshNodeStatus();
    }
}
