/*
 * Java front end to a native library. Every operation goes through the single native dispatch
 * method, selected by a fixed integer code and fed through fixed buffer, string and int slots.
 * Each wrapper first checks that the library loaded and validates its arguments. It then turns the
 * raw reply into a status object, a big-endian int, a boolean or a copied header, and falls back
 * to an empty or sentinel value when the reply has an unexpected shape.
 */
package com.gardatia.lanbox;

import java.nio.charset.StandardCharsets;

final class NativeNetherNetCore {

    public static final boolean loaded;

    static {
        boolean libraryLoaded = false;
        try {
            System.loadLibrary("lanbox_core");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError ignored) {
            // Without the native library every call returns its fallback value.
        }
        loaded = libraryLoaded;
    }

    public static ResponseStatus classify(int length, byte[] data) {
        if (!loaded || data == null || length < 0 || length > data.length) {
            return ResponseStatus.EMPTY;
        }
        byte[] encoded = dispatch(1709394968, data, null, null, null,
                length, 0, 0);
        // Only two reply shapes are accepted: a single status byte, or that byte followed by a
        // 24-character ASCII transaction id.
        if (encoded == null || (encoded.length != 1 && encoded.length != 25)) {
            return ResponseStatus.EMPTY;
        }
        // Masking with 0xFF keeps the status in the range 0 to 255 instead of a negative byte
        // value.
        int status = encoded[0] & 0xFF;
        String transactionId = encoded.length == 25
                ? new String(encoded, 1, 24, StandardCharsets.US_ASCII)
                : null;
        return new ResponseStatus(transactionId, status);
    }

    public static void reset() {
        if (loaded) {
            dispatch(950390863, null, null, null, null, 0, 0, 0);
        }
    }

    public static byte[] sendToHost(byte[] payload, String address, int port) {
        if (!loaded || address == null || port < 1 || port > 65535) {
            return null;
        }
        return dispatch(1831969479, payload, null, address, null, port, 0, 0);
    }

    public static byte[] rewriteSignal(int sourcePort, String sourceAddress, String hostAddress,
            byte[] signal) {
        if (!loaded || sourceAddress == null || hostAddress == null) {
            return null;
        }
        return dispatch(783709505, signal, null, sourceAddress, hostAddress, sourcePort, 0, 0);
    }

    public static int openRelayPacket(int length, byte[] packet, byte[] roomKey) {
        if (!loaded) {
            // Integer.MIN_VALUE marks a missing library, while -1 marks a reply that is not
            // exactly four bytes.
            return Integer.MIN_VALUE;
        }
        byte[] response = dispatch(2035024814, packet, roomKey, null, null,
                length, 0, 0);
        return readBigEndianInt(-1, response);
    }

    public static boolean writeRelayHeader(byte[] packet, int bodyLength, int type, int peer, byte[] roomKey,
            int copies) {
        if (!loaded) {
            return false;
        }
        // The type goes above the low eight bits and the peer into them, so type 2 with peer 5
        // becomes 0x205. A peer above 255 would overlap the type bits.
        byte[] header = dispatch(1104750443, packet, roomKey, null, null, bodyLength,
                (type << 8) | peer, copies);
        if (header == null || header.length != 42 || packet.length < 42) {
            return false;
        }
        // The 42-byte header overwrites the start of the packet in place.
        System.arraycopy(header, 0, packet, 0, header.length);
        return true;
    }

    private static native byte[] dispatch(int operation, byte[] buffer, byte[] secondBuffer, String address,
            String hostAddress, int primaryArgument, int secondaryArgument,
            int tertiaryArgument);

    public static boolean isSupported() {
        return loaded && readBigEndianInt(0, dispatch(258616281, null, null, null, null, 0, 0, 0))
                == 1279416398;
    }

    public static int readBigEndianInt(int fallback, byte[] value) {
        if (value == null || value.length != 4) {
            return fallback;
        }
        // Example: bytes 00 00 01 02 give 258. Masking stops a byte such as 0x80 from
        // sign-extending across the higher bits.
        return ((value[0] & 0xFF) << 24)
                | ((value[1] & 0xFF) << 16)
                | ((value[2] & 0xFF) << 8)
                | (value[3] & 0xFF);
    }
}
