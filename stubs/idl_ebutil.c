/*
 * STAND-IN for the native library idl_ebutil, which cannot be had here: a library location key
 * is answered with the environment variable of that name, or null.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_ralvivio_javaidl_EBUtilities_nativeQueryIDLLibraryLocation(JNIEnv *env,
                                                                                               jclass cls,
                                                                                               jstring iniKey)
{
    const char *key = (*env)->GetStringUTFChars(env, iniKey, NULL);
    const char *val = getenv(key);
    (*env)->ReleaseStringUTFChars(env, iniKey, key);
    return val ? (*env)->NewStringUTF(env, val) : NULL;
}
