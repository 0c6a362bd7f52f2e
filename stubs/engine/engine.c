/*
 * Stand-in for the native engine (the C++ runtime that the app loads as a native library). The
 * engine itself is not part of this project; this file gives each Java `native` method a JNI
 * function that prints one line on standard error: the method's name and its arguments. When the
 * environment variable ENGINE_LOG names a file, the line is appended there too, so that tests can
 * read what reached the engine. Utils.NativeLoadString returns its id unchanged, and
 * PrinterDriverPCL3.coloredTIFFEncoding does the real encoding (RGB planes, TIFF PackBits).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *str(JNIEnv *env, jstring s)
{
    static char buffers[8][1024];
    static int next;
    char *buffer = buffers[next++ % 8];
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buffer, sizeof buffers[0], "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buffer;
}

static void say(JNIEnv *env, const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "%s\n", line);
    fflush(stderr);
    const char *path = getenv("ENGINE_LOG");
    if (path != NULL && *path) {
        FILE *log = fopen(path, "a");
        if (log != NULL) {
            fprintf(log, "%s\n", line);
            fclose(log);
        }
    }
}

JNIEXPORT jstring JNICALL Java_com_e1c_mobile_Utils_NativeLoadString(JNIEnv *env, jclass cls, jstring id)
{
    say(env, "NativeLoadString %s", str(env, id));
    return id;
}

/* TIFF PackBits (PCL compression 2) of n bytes into out; returns the packed length. */
static int packBits(const unsigned char *in, int n, unsigned char *out)
{
    int i = 0, o = 0;
    while (i < n) {
        int run = 1;
        while (i + run < n && run < 128 && in[i + run] == in[i])
            run++;
        if (run >= 2) {
            out[o++] = (unsigned char) (257 - run);
            out[o++] = in[i];
            i += run;
            continue;
        }
        int start = i;
        while (i < n && i - start < 128 && !(i + 1 < n && in[i] == in[i + 1]))
            i++;
        out[o++] = (unsigned char) (i - start - 1);
        memcpy(out + o, in + start, i - start);
        o += i - start;
    }
    return o;
}

JNIEXPORT jobjectArray JNICALL Java_com_e1c_mobile_PrinterDriverPCL3_coloredTIFFEncoding(JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height)
{
    say(env, "coloredTIFFEncoding int[%d] %d %d", (int) (*env)->GetArrayLength(env, pixels), (int) width, (int) height);
    int rowBytes = (width + 7) / 8;
    jclass byteArray = (*env)->FindClass(env, "[B");
    jobjectArray result = (*env)->NewObjectArray(env, height * 3, byteArray, NULL);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    unsigned char *plane = malloc(rowBytes + 1);
    unsigned char *packed = malloc(rowBytes * 2 + 2);
    for (int y = 0; y < height; y++) {
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            memset(plane, 0, rowBytes);
            for (int x = 0; x < width; x++) {
                if (((p[y * width + x] >> shift) & 0xff) >= 128)
                    plane[x / 8] |= (unsigned char) (0x80 >> (x % 8));
            }
            int length = packBits(plane, rowBytes, packed);
            jbyteArray row = (*env)->NewByteArray(env, length);
            (*env)->SetByteArrayRegion(env, row, 0, length, (const jbyte *) packed);
            (*env)->SetObjectArrayElement(env, result, y * 3 + c, row);
            (*env)->DeleteLocalRef(env, row);
        }
    }
    free(packed);
    free(plane);
    (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    return result;
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_App_NativeAppTerm(JNIEnv *env, jclass cls)
{
    say(env, "NativeAppTerm");
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_App_NativeOnPermission(JNIEnv *env, jclass cls, jlong nativeRequestId, jboolean granted)
{
    say(env, "NativeOnPermission %lld %s", (long long) nativeRequestId, granted ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_App_NativeUnLoadLibs(JNIEnv *env, jclass cls)
{
    say(env, "NativeUnLoadLibs");
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_Biometrics_NativeOnFingerprintResult(JNIEnv *env, jclass cls, jlong nativePtr, jint result, jstring text)
{
    say(env, "NativeOnFingerprintResult %lld %d %s", (long long) nativePtr, (int) result, str(env, text));
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_CameraOldImpl_00024Callback_NativeOnPictureTaken(JNIEnv *env, jclass cls, jlong nativePtr, jbyteArray jpeg)
{
    say(env, "NativeOnPictureTaken %lld %s[%d]", (long long) nativePtr, "byte", jpeg ? (int) (*env)->GetArrayLength(env, jpeg) : -1);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_DiscoveryReceiver_NativeOnDeviceFound(JNIEnv *env, jclass cls, jlong handle, jstring name, jstring address)
{
    say(env, "NativeOnDeviceFound %lld %s %s", (long long) handle, str(env, name), str(env, address));
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_DiscoveryReceiver_NativeOnDiscoveryFinished(JNIEnv *env, jclass cls, jlong handle)
{
    say(env, "NativeOnDiscoveryFinished %lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_NfcNdefTagManager_NativeOnActiveScanningShutDown(JNIEnv *env, jclass cls, jlong tag)
{
    say(env, "NativeOnActiveScanningShutDown %lld", (long long) tag);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_NfcNdefTagManager_NativeOnNdefTagScanned(JNIEnv *env, jclass cls, jlong tag, jint maxSize)
{
    say(env, "NativeOnNdefTagScanned %lld %d", (long long) tag, (int) maxSize);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_TelephonyToolsImpl_NativeOnSmsReceive(JNIEnv *env, jclass cls, jlong np, jstring from, jstring body, jlong time)
{
    say(env, "NativeOnSmsReceive %lld %s %s %lld", (long long) np, str(env, from), str(env, body), (long long) time);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_TelephonyToolsImpl_NativePhoneStateChanged(JNIEnv *env, jclass cls, jlong np, jstring phoneNumber, jlong time, jint inout, jint state)
{
    say(env, "NativePhoneStateChanged %lld %s %lld %d %d", (long long) np, str(env, phoneNumber), (long long) time, (int) inout, (int) state);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIAdView_NativeOnAppDestroy(JNIEnv *env, jclass cls, jlong n)
{
    say(env, "NativeOnAppDestroy %lld", (long long) n);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIAdView_NativeOnAppRotate(JNIEnv *env, jclass cls, jlong n)
{
    say(env, "NativeOnAppRotate %lld", (long long) n);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIAdView_NativeOnAppStart(JNIEnv *env, jclass cls, jlong n)
{
    say(env, "NativeOnAppStart %lld", (long long) n);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIAdView_NativeOnAppStop(JNIEnv *env, jclass cls, jlong n)
{
    say(env, "NativeOnAppStop %lld", (long long) n);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIText_NativeOnDraw(JNIEnv *env, jclass cls, jlong nativePtr, jobject g, jint w, jint h)
{
    say(env, "NativeOnDraw %lld %s %d %d", (long long) nativePtr, g ? "GraphicsImpl" : "null", (int) w, (int) h);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIThread_NativeHourglassSync(JNIEnv *env, jclass cls)
{
    say(env, "NativeHourglassSync");
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIThread_PerformOnSystemThread(JNIEnv *env, jclass cls, jlong nativePtr)
{
    say(env, "PerformOnSystemThread %lld", (long long) nativePtr);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIThread_timerCallback(JNIEnv *env, jclass cls, jlong nativePtr)
{
    say(env, "timerCallback %lld", (long long) nativePtr);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIThread_workItemCallback(JNIEnv *env, jclass cls, jlong nativePtr)
{
    say(env, "workItemCallback %lld", (long long) nativePtr);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIView_NativeOnAnimationEnd(JNIEnv *env, jclass cls, jlong nativeHandle, jboolean finished)
{
    say(env, "NativeOnAnimationEnd %lld %s", (long long) nativeHandle, finished ? "true" : "false");
}
