/*
 * Stand-in for the video platform's native client libraries (libSVRSDK.so, libCEIBAAPIs.so),
 * built twice under those names: only the two calls the app makes. A login keeps the address it
 * was given under a new handle; the video address of a device is that address and port.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_LOGINS 64

static char addresses[MAX_LOGINS][256];
static int ports[MAX_LOGINS];
static int logins = 0;

JNIEXPORT jint JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPLoginServer(JNIEnv *env, jobject self,
        jstring addr, jint port, jint type, jstring name, jstring password, jint gbk, jstring pushId,
        jobjectArray retInfo, jint sessionType) {
    if (addr == NULL || logins >= MAX_LOGINS) {
        return 0;
    }
    const char *text = (*env)->GetStringUTFChars(env, addr, NULL);
    if (text[0] == '\0') {
        (*env)->ReleaseStringUTFChars(env, addr, text);
        return 0;
    }
    snprintf(addresses[logins], sizeof addresses[logins], "%s", text);
    (*env)->ReleaseStringUTFChars(env, addr, text);
    ports[logins] = port;
    logins++;
    if (retInfo != NULL && (*env)->GetArrayLength(env, retInfo) > 0) {
        (*env)->SetObjectArrayElement(env, retInfo, 0, (*env)->NewStringUTF(env, "{\"ERRORCODE\":0}"));
    }
    return logins;
}

JNIEXPORT jstring JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPGetVideoipAndPort(JNIEnv *env, jobject self,
        jint handle, jstring deviceId) {
    char json[320];
    if (handle < 1 || handle > logins) {
        return (*env)->NewStringUTF(env, "");
    }
    snprintf(json, sizeof json, "{\"IP\":\"%s\",\"PORT\":\"%d\"}", addresses[handle - 1], ports[handle - 1]);
    return (*env)->NewStringUTF(env, json);
}
