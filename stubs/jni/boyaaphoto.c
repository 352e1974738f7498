/*
 * Stand-in for the native photo library libboyaaphoto behind
 * com.lanveria.ddzcamera.core.LanveriaMopi, which cannot be had. The build compiles it with gcc
 * for the machine it runs on, so LanveriaMopi loads it as written; each native method that the
 * camera calls hands its bitmap to the Java half, com.lanveria.photofilter.PhotoFilter.
 */
#include <jni.h>

static jdouble filter(JNIEnv *env, const char *name, jobject bitmap, jint amount)
{
    jclass filter = (*env)->FindClass(env, "com/lanveria/photofilter/PhotoFilter");
    if (filter == NULL) {
        return 0;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, filter, name, "(Landroid/graphics/Bitmap;I)D");
    if (method == NULL) {
        return 0;
    }
    return (*env)->CallStaticDoubleMethod(env, filter, method, bitmap, amount);
}

JNIEXPORT jdouble JNICALL
Java_com_lanveria_ddzcamera_core_LanveriaMopi_beepsByStrenthy(JNIEnv *env, jobject self, jobject bitmap, jint strenthy)
{
    return filter(env, "smooth", bitmap, strenthy);
}

JNIEXPORT jdouble JNICALL
Java_com_lanveria_ddzcamera_core_LanveriaMopi_adjustLight(JNIEnv *env, jobject self, jobject bitmap, jint brightness)
{
    return filter(env, "adjustLight", bitmap, brightness);
}
