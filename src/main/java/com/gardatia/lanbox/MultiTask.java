package com.gardatia.lanbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves several callback interfaces; owner and payload are cast to different types in
 * each entry point, and kind selects the branch where one method serves more than one use.
 */
public final class MultiTask implements ResultCallback {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public MultiTask(Object owner, int kind, Object payload) {
        this.kind = kind;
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
