/* Stand-in for libonvif (JNI of com.zennetra.picamera.utils.PasswordUtil): encryptBy3des gives
   Base64(3DES-ECB, PKCS#5 padding) of the UTF-8 text. The camera's own key is not here: the
   24-byte key is the setting picamera.onvif.deskey (shared with the LAN camera stand-in);
   without it the text can't be encrypted and null is returned. The cipher is javax.crypto's. */
#include <jni.h>

static jobject call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, jobject a, jobject b) {
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    return m ? (*env)->CallStaticObjectMethod(env, c, m, a, b) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zennetra_picamera_utils_PasswordUtil_encryptBy3des(JNIEnv *env, jclass self, jstring text) {
    if (!text) return NULL;
    jstring keyText = (jstring) call_static(env, "java/lang/System", "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;", (*env)->NewStringUTF(env, "picamera.onvif.deskey"), NULL);
    if (!keyText || (*env)->GetStringUTFLength(env, keyText) != 24) return NULL;

    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    jobject keyBytes = (*env)->CallObjectMethod(env, keyText, getBytes, utf8);
    jobject plain = (*env)->CallObjectMethod(env, text, getBytes, utf8);

    jclass specCls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jobject key = (*env)->NewObject(env, specCls,
            (*env)->GetMethodID(env, specCls, "<init>", "([BLjava/lang/String;)V"), keyBytes, (*env)->NewStringUTF(env, "DESede"));
    jobject cipher = call_static(env, "javax/crypto/Cipher", "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;",
            (*env)->NewStringUTF(env, "DESede/ECB/PKCS5Padding"), NULL);
    if ((*env)->ExceptionCheck(env) || !cipher) return NULL;
    jclass cipherCls = (*env)->GetObjectClass(env, cipher);
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipherCls, "init", "(ILjava/security/Key;)V"), 1, key);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject sealed = (*env)->CallObjectMethod(env, cipher, (*env)->GetMethodID(env, cipherCls, "doFinal", "([B)[B"), plain);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jclass b64 = (*env)->FindClass(env, "android/util/Base64");
    jmethodID enc = (*env)->GetStaticMethodID(env, b64, "encodeToString", "([BI)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, b64, enc, sealed, 2 /* NO_WRAP */);
}
