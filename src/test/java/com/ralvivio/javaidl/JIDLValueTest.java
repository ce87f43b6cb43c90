/*
 * Checks the value wrappers' conversions, the building of AWT events from native message codes,
 * and the sharing of process locks by name.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class JIDLValueTest
{
   @Test
   void wrappersConvertIntoEachOther()
   {
      // A double is truncated (3.9 gives 3) and int 200 wraps to the byte -56 (200 - 256). Byte -1
      // is true, 'A' is 65 and true is 1.0f.
      assertEquals(3, new JIDLInteger(new JIDLDouble(3.9)).intValue());
      assertEquals(-56, new JIDLByte(new JIDLInteger(200)).byteValue());
      assertTrue(new JIDLBoolean(new JIDLByte((byte)-1)).booleanValue());
      assertEquals(65L, new JIDLLong(new JIDLChar('A')).longValue());
      assertEquals(1.0f, new JIDLFloat(new JIDLBoolean(true)).floatValue());

      JIDLNumber n = new JIDLDouble(0.0);
      n.setValue(new JIDLLong(7L));
      assertEquals(7.0, n.doubleValue());

      int[] values = { 1, 2 };
      JIDLArray a = new JIDLArray(values);
      // The array is kept without copying, and its class name is the JVM descriptor "[I".
      assertSame(values, a.arrayValue());
      assertEquals("[I", a.getClassName());
      // After setValue, b shares a's array.
      JIDLArray b = new JIDLArray(null);
      b.setValue(a);
      assertSame(values, b.getValue());
   }

   @Test
   void nativeMessagesBecomeAWTEvents()
   {
      Canvas src = new Canvas();

      // Here lParam 0x00640032 gives x = 0x32 = 50 from the low word and y = 0x64 = 100 from the
      // high word. MK_SHIFT becomes SHIFT_MASK and the left button adds BUTTON1_MASK.
      MouseEvent press = JIDLEvent.createMouseEvent(src, JIDLEvent.WM_LBUTTONDOWN, 0x00640032, JIDLEvent.MK_SHIFT);
      assertEquals(MouseEvent.MOUSE_PRESSED, press.getID());
      assertEquals(50, press.getX());
      assertEquals(100, press.getY());
      assertEquals(InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK, press.getModifiers());

      // A move with a button held becomes a drag, and a move without one becomes a plain move. A
      // double click gives null.
      assertEquals(MouseEvent.MOUSE_DRAGGED, JIDLEvent.createMouseEvent(src, JIDLEvent.WM_MOUSEMOVE, 0, JIDLEvent.MK_RBUTTON).getID());
      assertEquals(MouseEvent.MOUSE_MOVED, JIDLEvent.createMouseEvent(src, JIDLEvent.WM_MOUSEMOVE, 0, 0).getID());
      assertEquals(MouseEvent.MOUSE_RELEASED, JIDLEvent.createMouseEvent(src, JIDLEvent.WM_MBUTTONUP, 0, 0).getID());
      assertNull(JIDLEvent.createMouseEvent(src, JIDLEvent.WM_LBUTTONDBLCLK, 0, 0));

      // The first flag is shift and the second is ctrl. Without shift, 'A' becomes 'a'; with
      // shift, 'a' becomes 'A'. WM_CHAR gives null.
      KeyEvent key = JIDLEvent.createKeyEvent(src, JIDLEvent.WM_KEYDOWN, 0, 'A', false, true, false, false);
      assertEquals(KeyEvent.KEY_PRESSED, key.getID());
      assertEquals('a', key.getKeyChar());
      assertEquals(KeyEvent.VK_A, key.getKeyCode());
      assertEquals(InputEvent.CTRL_MASK, key.getModifiers());
      assertEquals('A', JIDLEvent.createKeyEvent(src, JIDLEvent.WM_KEYUP, 0, 'a', true, false, false, false).getKeyChar());
      assertNull(JIDLEvent.createKeyEvent(src, JIDLEvent.WM_CHAR, 0, 'a', false, false, false, false));
   }

   @Test
   void oneLockAProcess()
   {
      // Null and "" map to the same lock, equal names share a lock, and different names get
      // different locks.
      assertSame(JIDLProcessLock.Instance(null), JIDLProcessLock.Instance(""));
      assertSame(JIDLProcessLock.Instance("worker"), JIDLProcessLock.Instance("worker"));
      assertNotSame(JIDLProcessLock.Instance("worker"), JIDLProcessLock.Instance(""));
   }
}
