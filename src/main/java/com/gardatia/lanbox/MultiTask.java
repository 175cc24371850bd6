/*
 * Bundles several unrelated callbacks in one class: the integer kind and the untyped owner and
 * payload decide what each method casts them to and does. a() either deletes event rows by a
 * joined id string or passes each map entry's count to another store call; accept() takes room
 * ranks and chooses the selected room on MainActivity; apply() runs an event query across values
 * of a3.c_2 on an open SQLiteDatabase and merges rows from event_metadata into the results; h()
 * turns a failure into one of three q0 exception types and passes it to the controller's executor.
 * Each method assumes the owner and payload types that its caller built it with.
 */
package com.gardatia.lanbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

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

public final class MultiTask implements ResultCallback, l3.b_2, k3.d, t5.c_2 {
    /**
     * Read only by a() and h(); the other callbacks ignore it, and any value other than the ones
     * they test takes their default branch.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public MultiTask(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public Object a() {
        switch (kind) {
            case 1 -> {
                com.google.android.gms.internal.consent_sdk.d owner = (com.google.android.gms.internal.consent_sdk.d) this.owner;
                Iterable<k3.b_2> payload = (Iterable) this.payload;
                k3.f_2 store = ((k3.f_2)owner.c);
                // An empty payload skips the statement, so no DELETE is ever built with an empty
                // id list.
                if (payload.iterator().hasNext()) {
                    String ids = k3.f_2.h(payload);
                    String sql = "DELETE FROM events WHERE _id in ";
                    // The string from k3.f_2.h is appended directly after IN, so it must already
                    // be a parenthesised id list.
                    sql = sql.concat(ids);
                    SQLiteStatement statement = store.a().compileStatement(sql);
                    statement.execute();
                }
                return null;
            }
            default -> {
                com.google.android.gms.internal.consent_sdk.d owner = (com.google.android.gms.internal.consent_sdk.d) this.owner;
                Map<String, Integer> paramMap = (HashMap) this.payload;
                // Each entry's Integer count is widened to long and passed with its key and
                // g3.c_2.INVALID_PAYLOD.
                Iterator<Map.Entry<String, Integer>> entries = paramMap.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, Integer> entry = entries.next();
                    long value = entry.getValue();
                    String key = entry.getKey();
                    ((k3.f_2)owner.i).f(value, g3.c_2.INVALID_PAYLOD, key);
                }

                return null;
            }
        }
    }

    @Override
    public void accept(Object value) {
        MainActivity activity = (MainActivity) this.owner;
        JSONArray rooms = (JSONArray) this.payload;
        Map<String, Integer> ranks = (Map) value;
        // Previous ranks are dropped, so a room absent from this result loses its rank.
        activity.roomRanks.clear();
        activity.roomRanks.putAll(ranks);

        // Finds the non-full room with the lowest non-negative rank; rooms with no rank default to
        // -1 and are skipped. For ranks {a:2, b:0} and rooms a, b (full), c, room b is full and c
        // is unranked, so a wins with rank 2.
        int bestRank = Integer.MAX_VALUE;
        // Starts from the current selection, so if no room qualifies the selection stays
        // unchanged.
        String bestRoomId = activity.selectedRoomId;
        boolean selectedFound = false;

        for (int index = 0; index < rooms.length(); ++index) {
            JSONObject room = rooms.optJSONObject(index);
            if (room != null && !room.optBoolean("full", false)) {
                String roomId = room.optString("id");
                if (roomId.equals(activity.selectedRoomId)) {
                    selectedFound = true;
                }

                int rank = (Integer)ranks.getOrDefault(roomId, -1);
                if (rank >= 0 && rank < bestRank) {
                    bestRank = rank;
                    bestRoomId = roomId;
                }
            }
        }

        // The current selection is kept only when keepSelection is set, the room is listed and not
        // full, and it has a rank; in any other case the best-ranked room replaces it.
        if (!activity.keepSelection || !selectedFound || !activity.roomRanks.containsKey(activity.selectedRoomId)) {
            activity.selectedRoomId = bestRoomId;
        }

        activity.refreshList();
        activity.refreshStatus();
    }

    @Override
    public Object apply(Object inputObj) {
        k3.f_2 store = ((k3.f_2)this.owner);
        d3.i_2 query = ((d3.i_2)this.payload);
        SQLiteDatabase db = (SQLiteDatabase)inputObj;
        k3.a_2 limits = store.l;
        // The first call uses the query's own value of c with the full limit limits.b; each other
        // value of a3.c_2 then gets only what is left of that budget.
        ArrayList<k3.b_2> results = store.e(db, query, limits.b);
        for (a3.c_2 otherPriority : a3.c_2.values()) {
            if (otherPriority == query.c) continue;
            int remaining = limits.b - results.size();
            // Once the results reach limits.b, no further values are queried.
            if (remaining <= 0) {
                break; // Stop searching entirely when done.
            }

            j5.e_2 expectedBuilder = d3.i_2.a();
            expectedBuilder.z(query.a);
            if (otherPriority == null) {
                androidx.activity.d.x("Null priority");
                return null;
            }

            expectedBuilder.l = otherPriority;
            expectedBuilder.k = query.b;
            // The new request copies a and b from the original query and swaps only its value of
            // c.
            d3.i_2 nextRequest = expectedBuilder.i();
            results.addAll(store.e(db, nextRequest, remaining));
        }

        Map<Long, Set<k3.e_2>> eventIdToMetadata = new HashMap<>();
        StringBuilder queryBuilder = new StringBuilder("event_id IN (");

        for(int i = 0; i < results.size(); ++i) {
            queryBuilder.append(((k3.b_2)results.get(i)).a);
            // Ids are joined with commas, so three events with ids 4, 7 and 9 give "event_id IN
            // (4,7,9)".
            if (i < results.size() - 1) {
                queryBuilder.append(',');
            }
        }

        queryBuilder.append(')');
        Object[] selectionArgs = null;
        Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, queryBuilder.toString(), (String[])selectionArgs, (String)null, (String)null, (String)null);

        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Metadata rows are grouped by event id into sets, building one set per id on
                // first sight.
                Set<k3.e_2> eventMetadata = eventIdToMetadata.get(eventId);
                if (eventMetadata == null) {
                    eventMetadata = new HashSet<>();
                    eventIdToMetadata.put(eventId, eventMetadata);
                }

                eventMetadata.add(new k3.e_2(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed in finally, so a failure while reading rows does not leave it
            // open.
            cursor.close();
        }

        ListIterator<k3.b_2> iterator = results.listIterator();

        while(true) {
            k3.b_2 eventWithoutMetadata;
            long id;
            // Events with no metadata rows are skipped and stay in the list unchanged.
            do {
                if (!iterator.hasNext()) {
                    return results;
                }

                eventWithoutMetadata = (k3.b_2)iterator.next();
                id = eventWithoutMetadata.a;
            } while(!eventIdToMetadata.containsKey(id));

            v3.n_2 expectedBuilder = eventWithoutMetadata.c.c();
            Iterator<k3.e_2> metadataIterator = ((Set)eventIdToMetadata.get(id)).iterator();

            while(metadataIterator.hasNext()) {
                k3.e_2 meta = (k3.e_2)metadataIterator.next();
                expectedBuilder.a(meta.a, meta.b);
            }

            // set replaces the event at the same position, so the result keeps the order in which
            // the queries returned it.
            iterator.set(new k3.b_2(id, eventWithoutMetadata.b, expectedBuilder.d()));
        }
    }

    @Override
    public void h(Exception error) {
        switch (kind) {
            // Kind 4 builds its exception with a begin-sign-in message and delivers it through
            // w0.b_2; any other kind uses a sign-in-intent message and y0.a_2.
            case 4 -> {
                w0.d controller = (w0.d) this.owner;
                CancellationSignal cancellationSignal = (CancellationSignal) this.payload;
                String errorType = "GET_NO_CREDENTIALS";
                // errorType is GET_INTERRUPTED only for a u4.e_2 whose status code is in the set
                // v0.b_2.a; in every other case it stays GET_NO_CREDENTIALS.
                if (error instanceof u4.e_2) {
                    int code = ((u4.e_2) error).i.i;
                    if (v0.b_2.a.contains(code)) {
                        errorType = "GET_INTERRUPTED";
                    } else {
                        errorType = "GET_NO_CREDENTIALS";
                    }
                }

                String message = "During begin sign in, failure response from one tap: " + error.getMessage();
                q0.e_2 exception;
                // A string switch: the hash code picks a case and equals guards against a
                // colliding string. GET_INTERRUPTED gives q0.d with 1, GET_NO_CREDENTIALS gives
                // q0.g, and any unmatched value gives q0.d with 3.
                switch (errorType.hashCode()) {
                    case -1567968963:
                        if (errorType.equals("GET_CANCELED_TAG")) {
                            exception = new q0.c_2(message);
                        } else {
                            exception = new q0.d(message, 3);
                        }
                        break;
                    case -154594663:
                        if (errorType.equals("GET_INTERRUPTED")) {
                            exception = new q0.d(message, 1);
                        } else {
                            exception = new q0.d(message, 3);
                        }
                        break;
                    case 1996705159:
                        if (errorType.equals("GET_NO_CREDENTIALS")) {
                            exception = new q0.g(message);
                        } else {
                            exception = new q0.d(message, 3);
                        }
                        break;
                    default:
                        exception = new q0.d(message, 3);
                }
                CredentialProviderPlayServicesImpl.Companion.getClass();
                boolean cancelled = u0.e_2.a(cancellationSignal);
                // The exception is handed to the controller's executor only when u0.e_2.a returns
                // false for the cancellation signal.
                if (!cancelled) {
                    Executor executor = controller.d();
                    executor.execute(new w0.b_2(controller, exception, 0));
                }
            }
            default -> {
                y0.b_2 controller = (y0.b_2) this.owner;
                CancellationSignal cancellationSignal = (CancellationSignal) this.payload;
                String errorType = "GET_NO_CREDENTIALS";
                if (error instanceof u4.e_2) {
                    int code = ((u4.e_2) error).i.i;
                    if (v0.b_2.a.contains(code)) {
                        errorType = "GET_INTERRUPTED";
                    } else {
                        errorType = "GET_NO_CREDENTIALS";
                    }
                }

                String message = "During get sign-in intent, failure response from one tap: " + error.getMessage();
                q0.e_2 exception;
                switch (errorType.hashCode()) {
                    case -1567968963:
                        if (errorType.equals("GET_CANCELED_TAG")) {
                            exception = new q0.c_2(message);
                        } else {
                            exception = new q0.d(message, 3);
                        }
                        break;
                    case -154594663:
                        if (errorType.equals("GET_INTERRUPTED")) {
                            exception = new q0.d(message, 1);
                        } else {
                            exception = new q0.d(message, 3);
                        }
                        break;
                    case 1996705159:
                        if (errorType.equals("GET_NO_CREDENTIALS")) {
                            exception = new q0.g(message);
                        } else {
                            exception = new q0.d(message, 3);
                        }
                        break;
                    default:
                        exception = new q0.d(message, 3);
                }
                CredentialProviderPlayServicesImpl.Companion.getClass();
                boolean cancelled = u0.e_2.a(cancellationSignal);
                if (!cancelled) {
                    Executor executor = controller.d();
                    executor.execute(new y0.a_2(controller, exception, 0));
                }
            }
        }
    }
}
