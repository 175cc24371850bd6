package com.gardatia.lanbox;

/**
 * What a START request asks for: the role ("host" or "join"), the room code (empty for a host),
 * the bearer token and the chosen relay node.
 */
public final class RoomRequest {
    public final String role;
    public final String roomCode;
    public final String authToken;
    public final String nodeId;

    public RoomRequest(String role, String roomCode, String authToken, String nodeId) {
        this.role = role;
        this.roomCode = roomCode;
        this.authToken = authToken;
        this.nodeId = nodeId;
    }
}
