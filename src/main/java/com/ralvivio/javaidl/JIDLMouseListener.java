/*
 * Receives mouse button presses, releases, entries and exits, each with the wrapper that the event
 * concerns.
 */
package com.ralvivio.javaidl;

import java.awt.event.MouseEvent;

public interface JIDLMouseListener
{
   public void IDLmousePressed(JIDLObjectI obj, MouseEvent e);
   public void IDLmouseReleased(JIDLObjectI obj, MouseEvent e);
   public void IDLmouseEntered(JIDLObjectI obj, MouseEvent e);
   public void IDLmouseExited(JIDLObjectI obj, MouseEvent e);
}
