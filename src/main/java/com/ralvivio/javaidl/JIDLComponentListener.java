/*
 * Receives expose and resize events of a wrapped IDL object's component.
 */
package com.ralvivio.javaidl;

import java.awt.event.ComponentEvent;

public interface JIDLComponentListener
{
   public void IDLcomponentExposed(JIDLObjectI obj);
   public void IDLcomponentResized(JIDLObjectI obj, ComponentEvent e);
}
