package com.gardatia.lanbox;

import android.net.Network;

import java.net.Inet4Address;

/**
 * The Wi-Fi network a session binds its sockets to, with that network's IPv4 address.
 */
public final class WifiLink {
    public final Network network;
    public final Inet4Address address;

    public WifiLink(Network network, Inet4Address address) {
        this.network = network;
        this.address = address;
    }
}
