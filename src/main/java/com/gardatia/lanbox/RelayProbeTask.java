/*
 * Measures round-trip latency to each relay in a JSON array by sending one UDP request over Wi-Fi
 * and timing a matching reply. The resulting map gives milliseconds per relay id, or -1 when a
 * relay could not be measured. Relays marked full get no entry at all. Each receive blocks for up
 * to 900 ms.
 */
package com.gardatia.lanbox;

import android.net.Network;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RelayProbeTask implements Callable<Map<String, Integer>> {
    public final MainActivity activity;
    public final JSONArray relays;

    public RelayProbeTask(MainActivity activity, JSONArray relays) {
        this.activity = activity;
        this.relays = relays;
    }

    @Override
    public Map<String, Integer> call() {
        Map<String, Integer> result = new HashMap<>();
        for (int index = 0; index < relays.length(); index++) {
            JSONObject relay = relays.optJSONObject(index);
            // Full relays are not probed.
            if (relay == null || relay.optBoolean("full", false)) {
                continue;
            }
            String id = relay.optString("id");
            String host = relay.optString("host");
            // A missing port defaults to 31100. An empty host or a port below 1 skips probing and
            // records -1.
            int port = relay.optInt("port", 31100);
            int latency = -1;
            if (host != null && !host.isEmpty() && port >= 1) {
                // The Wi-Fi network is looked up again for each relay; when none is found, the
                // relay records -1.
                Network network = activity.findWifiNetwork();
                if (network != null) {
                    // At most two tries are made, and the loop stops as soon as a latency is set.
                    for (int attempt = 0; attempt < 2 && latency < 0; attempt++) {
                        try (DatagramSocket socket = new DatagramSocket()) {
                            // The socket is bound to Wi-Fi and the host is resolved through that
                            // network, so the probe never travels over another network.
                            network.bindSocket(socket);
                            socket.setSoTimeout(900);
                            byte[] request = new byte[50];
                            request[0] = 'V';
                            request[1] = 'H';
                            request[2] = 'L';
                            request[3] = 'N';
                            request[5] = 0x0a;
                            request[40] = 0;
                            request[41] = 8;
                            long nonce = ThreadLocalRandom.current().nextLong();
                            // The random 8-byte nonce goes into bytes 42 to 49, most significant
                            // byte first.
                            for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
                                request[42 + byteIndex] = (byte) (nonce >>> 56 - byteIndex * 8);
                            }
                            long started = System.nanoTime();
                            socket.send(new DatagramPacket(request, request.length,
                                    network.getByName(host), port));
                            DatagramPacket reply = new DatagramPacket(new byte[64], 64);
                            socket.receive(reply);
                            byte[] replyBytes = reply.getData();
                            // Only a 50-byte reply with the expected value at index 5 counts.
                            // Anything else leaves latency at -1, and the next try runs.
                            if (reply.getLength() == 50 && replyBytes[5] == 0x0b) {
                                // Elapsed nanoseconds become whole milliseconds with a floor of 1,
                                // e.g. 400000 ns gives 0 ms, which is raised to 1.
                                latency = (int) Math.max(1, (System.nanoTime() - started) / 1_000_000L);
                            }
                        } catch (SocketTimeoutException ignored) {
                        }  // Timed out: try again
                        catch (Exception exception) {
                            // Any error other than a timeout ends this relay's tries at once,
                            // leaving -1.
                            Log.w("MainActivity", "LAN relay probe failed for " + host, exception);
                            break;
                        }
                    }
                }
            }
            result.put(id, latency);
        }
        return result;
    }
}
