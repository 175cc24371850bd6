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
    public final Object owner;
    public final Object payload;

    public NodeLatencyCallback(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void accept(Object value) {
        MainActivity activity = (MainActivity) this.owner;
        JSONArray rooms = (JSONArray) this.payload;
        Map<String, Integer> ranks = (Map) value;
        activity.nodeLatencies.clear();
        activity.nodeLatencies.putAll(ranks);

        int bestRank = Integer.MAX_VALUE;
        String bestRoomId = activity.nodeId;
        boolean selectedFound = false;

        for (int index = 0; index < rooms.length(); ++index) {
            JSONObject room = rooms.optJSONObject(index);
            // Full rooms are skipped, so a selected room that is full never counts as found.
            if (room != null && !room.optBoolean("full", false)) {
                String roomId = room.optString("id");
                if (roomId.equals(activity.nodeId)) {
                    selectedFound = true;
                }

                int rank = (Integer)ranks.getOrDefault(roomId, -1);
                if (rank >= 0 && rank < bestRank) {
                    bestRank = rank;
                    bestRoomId = roomId;
                }
            }
        }

        // The current selection survives only when nodeRestored is set, the room is listed and
        // not full, and it still has a rank.
        if (!activity.nodeRestored || !selectedFound || !activity.nodeLatencies.containsKey(activity.nodeId)) {
            activity.nodeId = bestRoomId;
        }

        activity.refreshNodeStatus();
    }
}
