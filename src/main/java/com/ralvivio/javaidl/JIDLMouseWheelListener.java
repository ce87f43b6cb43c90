/*
 * Receives mouse wheel rotations, with the wrapper the event concerns.
 */
package com.ralvivio.javaidl;

import java.awt.event.MouseWheelEvent;

public interface JIDLMouseWheelListener
{
   public void IDLmouseWheelMoved(JIDLObjectI obj, MouseWheelEvent e);
}
