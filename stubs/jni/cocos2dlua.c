/*
 * Stand-in for the game's native library (the Cocos2d-x engine and the game's C++ code are not
 * rebuilt here). It holds the native method that the Java side calls, and logs what it got
 * through android.util.Log, under the tag JavaCallCPlusPlusHelper.
 */
#include <jni.h>
#include <stdio.h>

static void log_d(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        return;
    }
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "JavaCallCPlusPlusHelper");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, d, tag, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_JavaCallCPlusPlusHelper_SetNotchInfo(
        JNIEnv *env, jclass clazz, jboolean hasNotch, jint height) {
    char msg[96];
    snprintf(msg, sizeof msg, "SetNotchInfo hasNotch=%s height=%d", hasNotch ? "true" : "false", (int) height);
    log_d(env, msg);
}
