/*
 * Sends a room's code and public flag to the lobby endpoint, then applies the same values to the
 * service state for the given session. On any failure it applies the room code with a null flag
 * and the error tag "lobby_update_failed" instead. Status is broadcast only when applyRoomUpdate
 * returns true.
 */
package com.gardatia.lanbox;

import org.json.JSONObject;

public final class LobbyUpdateTask implements Runnable {
    public final LanProxyService service;
    public final String authToken;
    public final String roomCode;
    public final boolean isPublic;
    public final long sessionId;

    public LobbyUpdateTask(LanProxyService service, String authToken,
                           String roomCode, boolean isPublic, long sessionId) {
        this.service  = service;
        this.authToken = authToken;
        this.roomCode  = roomCode;
        this.isPublic  = isPublic;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        try {
            JSONObject reqBody = new JSONObject();
            reqBody.put("roomCode", roomCode);
            reqBody.put("public", isPublic);
            AppUtils.request("POST", "/api/mobile/lan/lobby", authToken, reqBody);
            // The false case is left silent, so callers see a broadcast only when the update was
            // applied.
            if (service.applyRoomUpdate(sessionId, roomCode, isPublic, null)) {
                service.broadcastStatus();
            }
        } catch (Exception e) {
            if (service.applyRoomUpdate(sessionId, roomCode, null, "lobby_update_failed")) {
                service.broadcastStatus();
            }
        }
    }
}
