/*
 * Receives mouse drags and moves, each with the wrapper it concerns.
 */
package com.ralvivio.javaidl;

import java.awt.event.MouseEvent;

public interface JIDLMouseMotionListener
{
   public void IDLmouseDragged(JIDLObjectI obj, MouseEvent e);
   public void IDLmouseMoved(JIDLObjectI obj, MouseEvent e);
}
