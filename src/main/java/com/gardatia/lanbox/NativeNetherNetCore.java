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

    public static ResponseStatus fetchInfo(int length, byte[] mappingRangeMessage) {
        if (!loaded || mappingRangeMessage == null || length < 0 || length > mappingRangeMessage.length) {
            return ResponseStatus.EMPTY;
        }
        byte[] encoded = dispatch(1709394968, mappingRangeMessage, null, null, null,
                length, 0, 0);
        if (encoded == null || (encoded.length != 1 && encoded.length != 25)) {
            return ResponseStatus.EMPTY;
        }
        int status = encoded[0] & 0xFF;
        String address = encoded.length == 25
                ? new String(encoded, 1, 24, StandardCharsets.US_ASCII)
                : null;
        return new ResponseStatus(address, status);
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

    public static byte[] sendWithCredentials(int port, String address, String credentialToken,
            byte[] payload) {
        if (!loaded || address == null || credentialToken == null) {
            return null;
        }
        return dispatch(783709505, payload, null, address, credentialToken, port, 0, 0);
    }

    public static int processInt(int argument, byte[] firstBuffer, byte[] secondBuffer) {
        if (!loaded) {
            return Integer.MIN_VALUE;
        }
        byte[] response = dispatch(2035024814, firstBuffer, secondBuffer, null, null,
                argument, 0, 0);
        return readBigEndianInt(-1, response);
    }

    public static boolean transformBuffer(byte[] packet, int offset, int mode, int part, byte[] address,
            int port) {
        if (!loaded) {
            return false;
        }
        byte[] transformed = dispatch(1104750443, packet, address, null, null, offset,
                (mode << 8) | part, port);
        if (transformed == null || transformed.length != 42 || packet.length < 42) {
            return false;
        }
        System.arraycopy(transformed, 0, packet, 0, transformed.length);
        return true;
    }

    private static native byte[] dispatch(int operation, byte[] buffer, byte[] secondBuffer, String address,
            String credentialToken, int primaryArgument, int secondaryArgument,
            int tertiaryArgument);

    public static boolean isSupported() {
        return loaded && readBigEndianInt(0, dispatch(258616281, null, null, null, null, 0, 0, 0))
                == 1279416398;
    }

    public static int readBigEndianInt(int fallback, byte[] value) {
        if (value == null || value.length != 4) {
            return fallback;
        }
        return ((value[0] & 0xFF) << 24)
                | ((value[1] & 0xFF) << 16)
                | ((value[2] & 0xFF) << 8)
                | (value[3] & 0xFF);
    }
}
