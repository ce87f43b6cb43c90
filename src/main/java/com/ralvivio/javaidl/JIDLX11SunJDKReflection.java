package com.ralvivio.javaidl;

import java.awt.GraphicsConfiguration;
import java.lang.reflect.Method;

/**
 * Reads X11 data of the JDK's own graphics classes by reflection; needs
 * --add-exports java.desktop/sun.awt=ALL-UNNAMED. Failures are thrown to the caller.
 */
public class JIDLX11SunJDKReflection
{
   private static final String X11_GC_CLASS_NAME = "sun.awt.X11GraphicsConfig";

   public static long graphicsConfigurationGetVisualID(GraphicsConfiguration gc) throws Exception
   {
      // The class is looked up by name because sun.awt is not public API. A gc of another class
      // makes invoke throw.
      Method m = Class.forName(X11_GC_CLASS_NAME).getMethod("getVisual");
      // Any Number result is accepted and widened to long.
      return ((Number)m.invoke(gc)).longValue();
   }
}
