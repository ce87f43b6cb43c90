package com.ralvivio.javaidl;

import java.awt.event.KeyEvent;

/**
 * x and y are the last mouse position seen in the canvas, since a KeyEvent has none.
 */
public interface JIDLKeyListener
{
   /**
    * Only pressed and released are declared; there is no typed callback.
    */
   public void IDLkeyPressed(JIDLObjectI obj, KeyEvent e, int x, int y);
   public void IDLkeyReleased(JIDLObjectI obj, KeyEvent e, int x, int y);
}
