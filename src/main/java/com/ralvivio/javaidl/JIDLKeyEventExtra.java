package com.ralvivio.javaidl;

/**
 * The mouse position at a key event; the native layer reads m_x and m_y.
 */
public class JIDLKeyEventExtra extends JIDLEventExtra
{
   private int m_x;
   private int m_y;

   /**
    * Any int is kept as given, including negative coordinates.
    */
   public JIDLKeyEventExtra(int x, int y)
   {
      m_x = x;
      m_y = y;
   }
}
