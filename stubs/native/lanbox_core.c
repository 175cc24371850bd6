/*
 * Stand-in for the app's native core library "lanbox_core" (NativeNetherNetCore.dispatch), which
 * can't be had. It does the relay framing of the LAN link (42-byte header: magic "VHLN", type at 5,
 * peer at 6, copies at 7, body length u16 big-endian at 40) and classifies WebRTC datagrams, with
 * no crypto: bodies travel as they are, and NetherNet signals are passed through unrewritten.
 */
#include <jni.h>
#include <string.h>

#define OP_IS_SUPPORTED 258616281
#define OP_PROCESS 2035024814
#define OP_HEADER 1104750443
#define OP_CLASSIFY 1709394968
#define OP_REWRITE_SIGNAL 783709505
#define OP_RESET 950390863

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, jsize length) {
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) data);
    return result;
}

static jbyteArray int_bytes(JNIEnv *env, jint value) {
    unsigned char out[4] = {(unsigned char) (value >> 24), (unsigned char) (value >> 16),
                            (unsigned char) (value >> 8), (unsigned char) value};
    return bytes(env, out, 4);
}

/* Body length of a received relay datagram of `length` bytes, or -1 to drop it. */
static jint process(JNIEnv *env, jbyteArray buffer, jint length) {
    if (buffer == NULL || length < 42 || length > (*env)->GetArrayLength(env, buffer)) return -1;
    unsigned char header[42];
    (*env)->GetByteArrayRegion(env, buffer, 0, 42, (jbyte *) header);
    if (memcmp(header, "VHLN", 4) != 0) return -1;
    jint body = header[40] << 8 | header[41];
    return body + 42 <= length ? body : -1;
}

/* Header for a packet whose body (of `body` bytes) already sits at offset 42. */
static jbyteArray header(JNIEnv *env, jbyteArray packet, jint body, jint typeAndPeer, jint copies) {
    if (packet == NULL || body < 0 || body > 65535 || body + 42 > (*env)->GetArrayLength(env, packet)) return NULL;
    unsigned char out[42];
    memset(out, 0, sizeof out);
    memcpy(out, "VHLN", 4);
    out[5] = (unsigned char) (typeAndPeer >> 8);
    out[6] = (unsigned char) typeAndPeer;
    out[7] = (unsigned char) copies;
    out[40] = (unsigned char) (body >> 8);
    out[41] = (unsigned char) body;
    return bytes(env, out, 42);
}

/* [status] or [status][24 hex chars]: STUN request/indication 1 and response 2 keyed by the
 * transaction id, DTLS 3, anything else 0. */
static jbyteArray classify(JNIEnv *env, jbyteArray buffer, jint length) {
    unsigned char status = 0;
    if (buffer == NULL || length < 1 || length > (*env)->GetArrayLength(env, buffer)) return NULL;
    unsigned char head[20];
    jint available = length < 20 ? length : 20;
    (*env)->GetByteArrayRegion(env, buffer, 0, available, (jbyte *) head);
    if (length >= 20 && (head[0] & 0xC0) == 0 && head[4] == 0x21 && head[5] == 0x12 && head[6] == 0xA4
            && head[7] == 0x42) {
        int messageClass = ((head[0] & 0x01) << 1) | ((head[1] & 0x10) >> 4);
        unsigned char out[25];
        static const char hex[] = "0123456789abcdef";
        out[0] = messageClass >= 2 ? 2 : 1;
        for (int index = 0; index < 12; index++) {
            out[1 + index * 2] = (unsigned char) hex[head[8 + index] >> 4];
            out[2 + index * 2] = (unsigned char) hex[head[8 + index] & 15];
        }
        return bytes(env, out, 25);
    }
    if (head[0] >= 20 && head[0] <= 63) status = 3;
    return bytes(env, &status, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_gardatia_lanbox_NativeNetherNetCore_dispatch(
        JNIEnv *env, jclass type, jint operation, jbyteArray buffer, jbyteArray secondBuffer,
        jstring address, jstring hostAddress, jint primary, jint secondary, jint tertiary) {
    (void) type; (void) secondBuffer; (void) address; (void) hostAddress;
    switch (operation) {
        case OP_IS_SUPPORTED:
            return bytes(env, (const unsigned char *) "LBXN", 4);
        case OP_PROCESS:
            return int_bytes(env, process(env, buffer, primary));
        case OP_HEADER:
            return header(env, buffer, primary, secondary, tertiary);
        case OP_CLASSIFY:
            return classify(env, buffer, primary);
        case OP_REWRITE_SIGNAL:
        case OP_RESET:
        default:
            return NULL;
    }
}
