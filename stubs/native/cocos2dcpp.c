/* Stand-in for the game's native library libcocos2dcpp.so: it answers MainActivity's native
   methods with the game's settings and logs (tag "game") the purchase callbacks the game is told of. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_beldenor_pineappledefense_MainActivity_nativeGetID(JNIEnv *env, jclass cls, jint parameter) {
    const char *value = "";
    switch (parameter) {
    case 0x10014: value = "admob-banner-unit"; break;          /* PARAMETER_ADMOB_ID */
    case 0x10015: value = "mobilecore-dev-hash"; break;        /* PARAMETER_MOBILE_CORE_ID */
    case 0x10016: value = "pineappledefense"; break;           /* PARAMETER_GAME_ID */
    case 0x10017: value = "http://localhost/more"; break;      /* PARAMETER_MORE_URL */
    case 0x10018: value = "http://localhost/notice"; break;    /* PARAMETER_NOTI_URL */
    case 0x10019: value = "play"; break;                       /* PARAMETER_CURRENT_VERSION */
    case 0x1001A: value = ""; break;                           /* PARAMETER_ANDROID_IAP_KEY: none */
    case 0x10024: value = "chartboost-app-id"; break;          /* PARAMETER_CHARTBOOST_APPID */
    case 0x10025: value = "chartboost-app-signature"; break;   /* PARAMETER_CHARTBOOST_APPSIGNATURE */
    }
    return (*env)->NewStringUTF(env, value);
}

static void told(JNIEnv *env, const char *kind, jint itemID, jboolean isSuccessful) {
    char msg[64];
    snprintf(msg, sizeof msg, "%s item 0x%x %s", kind, (unsigned) itemID, isSuccessful ? "succeeded" : "failed");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL
Java_com_beldenor_pineappledefense_MainActivity_nativeBuyConsumableItemFinishedCallback(
        JNIEnv *env, jclass cls, jint itemID, jboolean isSuccessful) {
    told(env, "consumable", itemID, isSuccessful);
}

JNIEXPORT void JNICALL
Java_com_beldenor_pineappledefense_MainActivity_nativeBuyNonConsumableItemFinishedCallback(
        JNIEnv *env, jclass cls, jint itemID, jboolean isSuccessful) {
    told(env, "non-consumable", itemID, isSuccessful);
}
