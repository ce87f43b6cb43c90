/*
 * STAND-IN part of the native library javaidlb: the natives of JIDLJAWT. Unlike the rest of the
 * stand-in this part is real: it reaches the canvas' X11 drawing surface through the JDK's JAWT.
 */
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>
#include <stdint.h>
#include <stdio.h>

static JAWT g_awt;

#define JAWT_FN(name) Java_com_ralvivio_javaidl_JIDLJAWT_##name

JNIEXPORT jlong JNICALL JAWT_FN(native_1initAWT)(JNIEnv *env, jclass cls)
{
    g_awt.version = JAWT_VERSION_9;
    return JAWT_GetAWT(env, &g_awt) == JNI_TRUE ? 1 : 0;
}

/* gets and locks the canvas' drawing surface; 0 on failure */
JNIEXPORT jlong JNICALL JAWT_FN(native_1lock)(JNIEnv *env, jobject self, jobject canvas)
{
    if (g_awt.GetDrawingSurface == NULL)
        return 0;
    JAWT_DrawingSurface *ds = g_awt.GetDrawingSurface(env, canvas);
    if (ds == NULL)
        return 0;
    if (ds->Lock(ds) & JAWT_LOCK_ERROR) {
        g_awt.FreeDrawingSurface(ds);
        return 0;
    }
    return (jlong)(intptr_t)ds;
}

JNIEXPORT void JNICALL JAWT_FN(native_1unlock)(JNIEnv *env, jobject self, jlong drawingSurface)
{
    JAWT_DrawingSurface *ds = (JAWT_DrawingSurface *)(intptr_t)drawingSurface;
    if (ds == NULL)
        return;
    ds->Unlock(ds);
    g_awt.FreeDrawingSurface(ds);
}

static JAWT_DrawingSurfaceInfo *get_info(jlong drawingSurface)
{
    JAWT_DrawingSurface *ds = (JAWT_DrawingSurface *)(intptr_t)drawingSurface;
    return ds ? ds->GetDrawingSurfaceInfo(ds) : NULL;
}

static void free_info(jlong drawingSurface, JAWT_DrawingSurfaceInfo *dsi)
{
    JAWT_DrawingSurface *ds = (JAWT_DrawingSurface *)(intptr_t)drawingSurface;
    ds->FreeDrawingSurfaceInfo(dsi);
}

JNIEXPORT jlong JNICALL JAWT_FN(native_1getWindowHandle)(JNIEnv *env, jobject self, jlong drawingSurface)
{
    JAWT_DrawingSurfaceInfo *dsi = get_info(drawingSurface);
    if (dsi == NULL)
        return 0;
    jlong hwnd = (jlong)((JAWT_X11DrawingSurfaceInfo *)dsi->platformInfo)->drawable;
    free_info(drawingSurface, dsi);
    return hwnd;
}

JNIEXPORT void JNICALL JAWT_FN(native_1printDSInfo)(JNIEnv *env, jobject self, jlong drawingSurface)
{
    JAWT_DrawingSurfaceInfo *dsi = get_info(drawingSurface);
    if (dsi == NULL) {
        printf("JIDLJAWT: no drawing surface\n");
    } else {
        JAWT_X11DrawingSurfaceInfo *x11 = (JAWT_X11DrawingSurfaceInfo *)dsi->platformInfo;
        printf("JIDLJAWT: drawable=%lu depth=%d bounds=(%d,%d %dx%d)\n", (unsigned long)x11->drawable,
               x11->depth, dsi->bounds.x, dsi->bounds.y, dsi->bounds.width, dsi->bounds.height);
        free_info(drawingSurface, dsi);
    }
    fflush(stdout);
}
