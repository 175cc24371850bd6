package com.gardatia.lanbox;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Stands in for the device's per-network name lookup, which the JVM lacks: Network.getByName
 * resolves through the machine's resolver. Registered in robolectric.properties.
 */
@Implements(Network.class)
public class WifiNetworkShadow extends ShadowNetwork {
    @Implementation
    protected InetAddress getByName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
