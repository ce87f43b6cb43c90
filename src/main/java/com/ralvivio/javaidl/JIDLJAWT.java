package com.ralvivio.javaidl;

import java.awt.Canvas;

/**
 * Native drawing-surface access for one Canvas. The static block runs native_initAWT once at class
 * load, so the library providing these natives must already be loaded, otherwise
 * UnsatisfiedLinkError is thrown.
 */
class JIDLJAWT {
    protected static boolean g_bAWTInitialized = false;

    private Canvas m_canvas;

    // drawing surface reference while locked, 0 otherwise
    private long m_drawingSurface;

    static {
        // initialise JAWT lib on the JAVA side
        initAWT();
    }

    protected JIDLJAWT(Canvas canvas) {
        m_canvas = canvas;
    }

    /**
    * Initialize JAWT library native
    *
    */
    private static void initAWT() {
        long result = native_initAWT();
        // Only a positive native result counts as success. Zero or a negative value just leaves
        // the flag false and is not reported further.
        if(result >0) {
            g_bAWTInitialized = true;
        } else {
            g_bAWTInitialized = false;
        }
    }

    /**
    * Calls Native correctly to attach the Canvas, retrieving the correct
    * drawing surface info.
    *
    * @return returns Drawing surface reference
    */
    protected long lock() {
        m_drawingSurface = native_lock(m_canvas);
        return m_drawingSurface;
    }

    /**
    * Calls Native correctly to detach the Canvas
    *
    */
    protected void unlock() {
        native_unlock(m_drawingSurface);
        // Resetting to 0 is what makes isLocked report false again.
        m_drawingSurface = 0;
    }

    /**
    * check if canvas is locked
    *
    * @return returns true if is locked
    */
    protected boolean isLocked() {
        // Only positive handles count as locked.
        return (m_drawingSurface > 0);
    }

    /**
    * retrieve handle to window from JAWT info
    *
    * @return returns handle
    */
    protected long getWindowHandle() {
        long hwnd = 0;
        // Locks temporarily only if not already locked, so a lock held by the caller is left in
        // place afterwards.
        boolean bIsLocked = isLocked();
        if(bIsLocked == false) {
            lock();
        }
        hwnd = native_getWindowHandle(m_drawingSurface);
        if(bIsLocked == false) {
            unlock();
        }
        return hwnd;
    }

    /**
    * print debug info from JAWT data
    *
    */
    protected void printDSInfo() {
        boolean bIsLocked = isLocked();
        if(bIsLocked == false) {
            lock();
        }
        native_printDSInfo(m_drawingSurface);
        if(bIsLocked == false) {
            unlock();
        }
    }

    // native reference for JAWT drawing surface lib.
    private static native long native_initAWT();

    // Drawing functionality implemented using JAWT
    private native long native_lock(Canvas canvas);
    private native void native_unlock(long drawingSurface);

    private native long native_getWindowHandle(long drawingSurface);
    private native void native_printDSInfo(long drawingSurface);

    public String toString() {
        return getClass().getName() + "[" +
            "canvas=" + m_canvas +
            " drawingSurface=" + m_drawingSurface +
            "]";
    }
}
