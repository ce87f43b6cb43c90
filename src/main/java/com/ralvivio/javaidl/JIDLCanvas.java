/*
 * A heavyweight AWT canvas hands its native window handle to an IDL object through a JIDLPAL
 * interface, so the IDL object draws straight into the canvas. The constructor picks a
 * GraphicsConfiguration that matches what a probe JIDLPAL reports, checks platform support and
 * builds the renderer keyword. createObject must run before anything is drawn: it gets the window
 * handle from JIDLJAWT, creates the IDL object and registers the canvas as its own AWT and IDL
 * listener. AWT events fan out to the IDL listener vectors, whose default handlers post them to
 * the interface, while paint locks the surface and asks the interface to expose. destroyObject
 * releases the peer and leaves the canvas unusable.
 */
package com.ralvivio.javaidl;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JPopupMenu;

/** A canvas that hosts an IDL object drawing into the canvas' native window.
*/
public abstract class JIDLCanvas extends Canvas implements JIDLObjectI, ComponentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, JIDLMouseListener, JIDLMouseMotionListener, JIDLMouseWheelListener, JIDLKeyListener, JIDLComponentListener, JIDLCursorSupport
{
  /**
   * Renderer codes. Only OPENGL_RENDERER makes chooseGC read the GL keys, and the constructor
   * forces IDL_SOFTWARE_RENDERER whenever a process name is given.
   */
  public static final int     OPENGL_RENDERER = 0;
  public static final int     IDL_SOFTWARE_RENDERER = 1;

  /**
   * Returns null when the probe cannot compute GC data or no configuration matches, and a Canvas
   * built with a null configuration uses the default one. The search first matches on visual id,
   * then on pixel depth, and looks only at the default screen device.
   */
  private static GraphicsConfiguration chooseGC(int iRenderer,String sProcessName)
  {
    // A throwaway interface with no owning canvas, used only to query the requested visual id and
    // depth.
    JIDLPAL jpal = new JIDLPAL(null,"IDL$GCCHOOSER");

    if (jpal.computeGCData())
    {
        long reqdepth, reqid;
        // Only OPENGL_RENDERER reads the GL keys; every other value, including unknown ones,
        // reads the Mesa keys as the software renderer does.
        if (iRenderer == OPENGL_RENDERER) {
            reqdepth = jpal.getGCData(JIDLPAL.GC_GLDEPTH);
            reqid    = jpal.getGCData(JIDLPAL.GC_GLID);
        } else {
            reqdepth = jpal.getGCData(JIDLPAL.GC_MESADEPTH);
            reqid    = jpal.getGCData(JIDLPAL.GC_MESAID);
        }

        GraphicsDevice dev = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        GraphicsConfiguration[] gc = dev.getConfigurations();

        // Prefer the configuration with the requested visual id, then fall back to the requested depth.
        for (int i=0; i<gc.length; i++) {
            // If the reflective lookup throws for any other reason, the error is swallowed, visid
            // keeps its initial value and the search moves on to the next configuration.
            long visid = 0;
            try {
                visid = JIDLX11SunJDKReflection.graphicsConfigurationGetVisualID(gc[i]);
            } catch(Throwable t) {
                if (t instanceof  InvocationTargetException) {
                    InvocationTargetException ite = (InvocationTargetException)t;
                    // A missing native library on a platform without graphics support ends the
                    // search, and the constructor then throws for the same platform check.
                    if (ite.getCause() instanceof java.lang.UnsatisfiedLinkError && JIDLPlatform.platformSupportsGraphics() == false) {
                        return null;
                    }
                }
            }
            if (visid == reqid) {
                return gc[i];
            }
        }
        // Depth fallback: with reqdepth 24, the first configuration whose colour model reports 24
        // bits per pixel is returned.
        for (int i=0; i<gc.length; i++) {
            int bpp = gc[i].getColorModel().getPixelSize();
            if (bpp == reqdepth) {
                return gc[i];
            }
        }
    }

    return null;
  }

  /**
   * The renderer is honoured only for an empty process name. A non-empty or null process name
   * means the software renderer and also needs out-of-process graphics support.
   */
  public JIDLCanvas(String sClass, String sProcessName, int iRenderer)
  {
    super(chooseGC("".equals(sProcessName) ? iRenderer : IDL_SOFTWARE_RENDERER, sProcessName ));
    if (JIDLPlatform.platformSupportsGraphics() == false) {
        throw new JIDLException(-1, "JIDLCanvas is not supported on this platform.");
    }
    if (!"".equals(sProcessName)) {
        iRenderer = IDL_SOFTWARE_RENDERER;
        if (JIDLPlatform.platformSupportsOutOfProcessGraphics() == false) {
            throw new JIDLException(-1, "JIDLCanvas is not supported on this platform.");
        }
    }
    m_sClass        = sClass;
    m_jawt          = null;
    m_hwnd          = 0;
    m_bObjCreated   = false;
    m_isDestroyed   = false;
    m_IDLKeyListeners          = null;
    m_IDLMouseListeners        = null;
    m_IDLMouseWheelListeners   = null;
    m_IDLMouseMotionListeners  = null;
    m_lastX         = 0;
    m_lastY         = 0;
    // For example, iRenderer 0 gives "RENDERER=0". The string is later passed to the interface's
    // createObject with the window handle.
    m_keywords      = "RENDERER="+Integer.toString(iRenderer).trim(); 
    // The working interface, owned by this canvas. It stays null after destroyObject, which turns
    // most delegating methods into no-ops.
    m_interface     = new JIDLPAL(this,sProcessName);

    // Use heavyweight popup menus.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
  }

  public JIDLCanvas(String sClass, String sProcessName)
  {
    this(sClass, sProcessName, IDL_SOFTWARE_RENDERER);
  }
  /**
  * Constructor called to create a canvas with the software renderer in the specified environment.
  * The OPS flags are ignored.
  */
  public JIDLCanvas(String sClass, int iOPSFlags, String sProcessName)
  {
     this(sClass, sProcessName);
  }
  public void createObject()
  {
    createObject(0,null,null,null);
  }
  public void createObject(JIDLProcessInitializer initializer)
  {
    createObject(0,null,null,initializer);
  }
  public void createObject(int argc,Object[] argv,int[] argpal)
  {
    createObject(argc,argv,argpal,null);
  }
  /**
   * The order matters. First the destroyed check, then the native handle, then the IDL object, and
   * only after that the listeners and the created flag, so draw and the expose handler do nothing
   * until the object exists. Nothing happens if the interface is null.
   */
  public synchronized void createObject(int argc,Object[] argv,int[] argpal,JIDLProcessInitializer initializer)
  {
    if (m_isDestroyed)
    {
       throw new JIDLException(-1, "Wrapper has been destroyed.");
    }
    if (m_interface != null)
    {
      m_jawt = new JIDLJAWT(this);
      if (m_jawt != null)
         {m_hwnd = m_jawt.getWindowHandle();}
      // A handle of zero or less means no native area was obtained. The state is reset before
      // throwing so later paints skip the expose path.
      if (m_hwnd <= 0)
      {
        m_hwnd   = 0;
        m_jawt   = null;
        throw new JIDLException(-1, "Unable to acquire native display area for use by JIDLCanvas");
      }
      try
      {
        m_interface.createObject(m_sClass,argc,argv,argpal,initializer,m_hwnd,m_keywords );
        initListeners();
        addKeyListener(this);
        addMouseListener(this);
        addMouseWheelListener(this);
        addMouseMotionListener(this);
        addComponentListener(this);
        repaint();
      }
      catch(JIDLException e)
      {
         // Rolls back to the not-created state so draw and IDLcomponentExposedOnInterface keep
         // ignoring the canvas. Listeners added before the failure stay registered.
         m_hwnd        = 0;
         m_jawt        = null;
         m_bObjCreated = false;
         throw e;
      }
      // Set only after repaint was requested. Because this method and draw are both synchronized,
      // a paint waiting on the lock sees the flag already true.
      m_bObjCreated = true;
    }
  }
  /**
   * Registers the canvas as the default handler in every IDL listener vector. The add methods drop
   * duplicates, so calling this twice registers nothing extra.
   */
  public void initListeners()
  {
    addIDLComponentListener(this);
    addIDLKeyListener(this);
    addIDLMouseWheelListener(this);
    addIDLMouseListener(this);
    addIDLMouseMotionListener(this);
  }
  /**
   * After this call createObject throws, and the getters return their empty defaults (-1 cookie,
   * empty names, null values). The IDL object is destroyed only if creation had succeeded.
   */
  public synchronized void destroyObject()
  {
    m_jawt = null;
    m_hwnd = 0;
    if (m_bObjCreated && m_interface != null)
    {
      m_interface.destroyObject();
    }
    // Release the native peer
    removeNotify();
    m_interface = null;
    m_isDestroyed = true;
    m_bObjCreated = false;
  }
  public boolean isObjectCreated()
  {
    return m_bObjCreated;
  }
  /**
   * Whether or not the underlying IDL object is now capable of display.  A JIDLCanvas will always
   * return true.
   */
  public boolean isObjectDisplayable()
  {
      return true;
  }
  public boolean isObjCreated()
  {
    return isObjectCreated();
  }
  public void abort()
  {
    if (m_interface != null )
    {
      m_interface.abort();
    }
  }
  /**
   * -1 means there is no interface, as after destroyObject.
   */
  public long getCookie()
  {
   long cookie = -1;
    if (m_interface != null)
    {
      cookie = m_interface.getCookie();
    }
    return cookie;
  }
  public String getProcessName()
  {
    if (m_interface != null)
    {
      return m_interface.getProcessName();
    }
    return "";
  }
  public void setProcessName(String process)
  {
    if (m_interface != null)
    {
      m_interface.setProcessName(process);
    }
  }

  /**
   * Return the underlying IDL class name.
   */
  public String getIDLObjectClassName()
  {
    return m_sClass;
  }
  /**
   * Return the underlying IDL class name.
   */
  public String getClassName()
  {
    return getIDLObjectClassName();
  }
  /**
   * Call a procedure on the underlying IDL object
   * @param sMethodName the name of the method to be called.
   */
  public void callProcedure(String sMethodName)
  {
    // These delegating calls silently do nothing once the interface is gone.
    if ( m_interface!=null )
    {
        m_interface.callProcedure(sMethodName,0,null,null);
    }
  }
  public void callProcedure(String sMethodName, int argc, Object[] argv, int[] argpal )
  {
    if ( m_interface != null )
    {
      m_interface.callProcedure(sMethodName,argc,argv,argpal);
    }
  }
  /**
   * Call a function on the underlying IDL object.
   * @param sMethodName the name of the method to be called.
   * @param iPalFlag  the returning value flag. Determines type of value being returned.
   * @return the returned value from the IDL object.
   */
  public Object callFunction(String sMethodName, int iPalFlag)
  {
    return callFunction(sMethodName,0,null,null,iPalFlag);
  }

  /**
   * A null result can mean either that the function returned null or that the canvas was
   * destroyed.
   */
  public Object callFunction(String sMethodName, int argc, Object[] argv, int[] argpal, int iPalFlag)
  {
    Object result = null;
    if ( m_interface!=null )
    {
      result = m_interface.callFunction(sMethodName,argc,argv,argpal,iPalFlag);
    }
    return result;
  }
  /**
   * Get the property of the underlying IDL object.
   * @param sProperty the name of the property.
   * @return the property's value.
   */
  public Object getProperty(String sProperty, int iPalFlag)
  {
    Object result = null;
    if ( m_interface!=null )
    {
      result = m_interface.getProperty(sProperty,iPalFlag);
    }
    return result;
  }
  /**
   * Set the property to the underlying IDL object.
   * @param sProperty the name of the property.
   * @param obj the value to be set.
   */
  public void setProperty(String sProperty, Object obj, int iPalFlag)
  {
    if ( m_interface != null )
    {
      m_interface.setProperty(sProperty,obj,iPalFlag);
    }
  }
  /**
   * Return the IDL variable name representing the underlying IDL object.
   */
  public String getObjVariableName()
  {
    return getIDLObjectVariableName();
  }
  /**
   * Return the IDL variable name representing the underlying IDL object.
   */
  public String getIDLObjectVariableName()
  {
    // Empty string when the interface is gone.
    String result = "";
    if ( m_interface!=null )
      {result = m_interface.getIDLObjectVariableName();}
    return result;
  }
  /**
   * Get an IDL variable from the underlying IDL object.
   * @param sVar  name of the IDL variable to get.
   * @returns the value retrieved.
   */
  public Object getIDLVariable(String sVar)
  {
    Object result = null;
    if ( m_interface != null )
      {result = m_interface.getIDLVariable(sVar);}
    return result;
  }
  /**
   * Set an IDL variable in the underlying IDL object.
   * @param sVar the name of the IDL variable to set.
   * @param obj the value to be set.
   */
  public void setIDLVariable(String sVar, Object obj)
  {
    if ( m_interface != null )
    {
      m_interface.setIDLVariable(sVar,obj);
    }
  }
  /**
   * Execute an IDL fragment in the underlying IDL object.
   * @param sCmd an IDL fragment.
   */
  public void executeString(String sCmd)
  {
    if ( m_interface != null )
    {
      m_interface.executeString(sCmd);
    }
  }
  /**
   * Lets the canvas take keyboard focus, so key events reach keyPressed and keyReleased.
   */
  public boolean isFocusTraversable()
  {
    return true;
  }
  /**
   * Exposes through every registered component listener, with the canvas itself registered by
   * default through initListeners. It returns quietly until createObject has succeeded and after
   * destroyObject.
   */
  public synchronized void draw()
  {
    if ( m_bObjCreated && m_hwnd > 0 && m_jawt != null && m_interface != null)
    {
      if (m_IDLComponentListeners != null)
      {
        JIDLComponentListener listener = null;
        for (int i = 0; i < m_IDLComponentListeners.size();i++)
        {
          listener = (JIDLComponentListener)m_IDLComponentListeners.elementAt(i);
          listener.IDLcomponentExposed(this);
        }
      }
      else { IDLcomponentExposed(this); }
    }
  }
  public void paint(Graphics g)
  {
    draw();
  }
  /**
   * Overridden so the default Canvas update does not clear the background before paint, which
   * would wipe what IDL drew.
   */
  public void update(Graphics g)
  {
    paint(g);
  }
  /**
   * Posts the event onto the IDL side.
   * @param e the ComponentEvent to post onto the IDL side.
   * @param extra JIDLEventExtra object that may contain more event information not exposed by the e object.
   */
  protected  void postIDLEvent(ComponentEvent e,JIDLEventExtra extra)
  {
    // Every default IDL handler routes through here. The call is dropped when the interface is
    // gone or the event is null.
    postIDLEventOnInterface(e,extra); 
  }
  public void postIDLEventOnInterface(ComponentEvent e,JIDLEventExtra extra)
  {
    if ( m_interface != null && e != null)
    {
      m_interface.OnEvent(e,extra);
    }
  }
  /**
   * The vector is created lazily on the first add. A listener that is already present is not added
   * twice, so each one is notified once per event.
   */
  public void addIDLComponentListener(JIDLComponentListener listener)
  {
    if ( listener != null )
    {
      if (m_IDLComponentListeners == null)
         { m_IDLComponentListeners  = new Vector(1); }
      if (m_IDLComponentListeners.contains(listener) == false)
          { m_IDLComponentListeners.add(listener);}
    }
  }
  public void removeIDLComponentListener(JIDLComponentListener listener)
  {
    if ( m_IDLComponentListeners != null && listener != null )
    {
      m_IDLComponentListeners.remove(listener);
    }
  }
  /**
   * Only resize is forwarded to IDL. Shown, hidden and moved are ignored, and exposure comes
   * through paint instead.
   */
  public void componentShown(ComponentEvent e) {}
  public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  public synchronized void IDLcomponentExposed(JIDLObjectI obj)
  {
    IDLcomponentExposedOnInterface(obj);
  }
  public synchronized void IDLcomponentExposedOnInterface(JIDLObjectI obj)
  {
    if ( m_bObjCreated && m_hwnd > 0 && m_jawt != null && m_interface != null)
    {
      // A zero return means the drawing surface could not be locked, so no expose happens and
      // there is nothing to unlock.
      long ds = m_jawt.lock();
      if (ds != 0)
      {
        // Unlocked even when OnExpose throws.
        try
        {
          m_interface.OnExpose(this);
        }
        finally
        {
          m_jawt.unlock();
        }
      }
    }
  }
  /**
   * Resizes that arrive before the object exists are dropped rather than queued.
   */
  public synchronized void IDLcomponentResized(JIDLObjectI obj, ComponentEvent e)
  {
    if (m_bObjCreated)
         { postIDLEvent(e,null);}
  }
  /**
   * Final, so custom resize handling goes through an IDL component listener rather than an
   * override. The same holds for the other final AWT handlers.
   */
  public final void componentResized(ComponentEvent e)
  {
    if (m_IDLComponentListeners != null)
    {
      JIDLComponentListener listener = null;
      for (int i = 0; i < m_IDLComponentListeners.size();i++)
      {
        listener = (JIDLComponentListener)m_IDLComponentListeners.elementAt(i);
        listener.IDLcomponentResized(this,e);
      }
    }
    else { IDLcomponentResized(this,e); }
  }
  /**
   * Registers the listener with the underlying interface.
   */
  public void addIDLOutputListener(JIDLOutputListener listener)
  {
    // Output and notify listeners are kept by the interface, not in a local vector. They are
    // dropped silently when the interface is gone.
    if (m_interface != null && listener != null )
       {m_interface.addIDLOutputListener(listener);}
  }
  /**
   * Removes the listener from the underlying interface.
   */
  public void removeIDLOutputListener(JIDLOutputListener listener)
  {
    if (m_interface != null && listener != null)
       {m_interface.removeIDLOutputListener(listener); }
  }
  /**
   * Registers the listener with the underlying interface.
   */
  public void addIDLNotifyListener(JIDLNotifyListener listener)
  {
    if (m_interface!= null && listener != null)
       {m_interface.addIDLNotifyListener(listener); }
  }
  /**
   * Removes the listener from the underlying interface.
   */
  public void removeIDLNotifyListener(JIDLNotifyListener listener)
  {
    if (m_interface != null && listener != null)
       {m_interface.removeIDLNotifyListener(listener); }
  }
  public void addIDLKeyListener(JIDLKeyListener listener)
  {
    if ( listener != null )
    {
      if (m_IDLKeyListeners == null)
         { m_IDLKeyListeners  = new Vector(1); }
      if (m_IDLKeyListeners.contains(listener) == false)
          { m_IDLKeyListeners.add(listener);}
    }
  }
  public void removeIDLKeyListener(JIDLKeyListener listener)
  {
    if ( m_IDLKeyListeners != null && listener != null )
    {
      m_IDLKeyListeners.remove(listener);
    }
  }
  /**
   * Typed events are not forwarded. Only press and release go to IDL.
   */
  public void keyTyped(KeyEvent e)
  {
  }
  /**
   * x and y are the last pointer position, taken from wheel and motion events rather than from the
   * key event, and passed to IDL through JIDLKeyEventExtra.
   */
  public void IDLkeyPressed(JIDLObjectI obj, KeyEvent e,int x, int y)
  {
       postIDLEvent(e,new JIDLKeyEventExtra(x,y));
  }
  protected boolean isCapsLocked()
  {
    // Toolkit.getLockingKeyState throws UnsupportedOperationException on platforms that cannot
    // report the Caps Lock state.
    return getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
  }
  public final void keyPressed(KeyEvent e)
  {
    if ( m_IDLKeyListeners != null )
     {
      JIDLKeyListener listener = null;
      for (int i = 0; i < m_IDLKeyListeners.size();i++)
      {
        listener = (JIDLKeyListener)m_IDLKeyListeners.elementAt(i);
        // m_lastX and m_lastY are updated only by wheel, drag and move events, so a key pressed
        // after a click alone reports the earlier position.
        listener.IDLkeyPressed(this,e,m_lastX,m_lastY);
      }
    }
  }
  public void IDLkeyReleased(JIDLObjectI obj, KeyEvent e,int x, int y)
  {
       postIDLEvent(e,new JIDLKeyEventExtra(x,y));
  }
  public final void keyReleased(KeyEvent e)
  {
    if ( m_IDLKeyListeners != null )
    {
      JIDLKeyListener listener = null;
      for (int i = 0; i < m_IDLKeyListeners.size();i++)
      {
        listener = (JIDLKeyListener)m_IDLKeyListeners.elementAt(i);
        listener.IDLkeyReleased(this,e,m_lastX,m_lastY);
      }
    }
  }
  public void addIDLMouseWheelListener(JIDLMouseWheelListener listener)
  {
    if ( listener != null )
    {
      if (m_IDLMouseWheelListeners == null)
         { m_IDLMouseWheelListeners  = new Vector(1); }
      if (m_IDLMouseWheelListeners.contains(listener) == false)
          { m_IDLMouseWheelListeners.add(listener);}
    }
  }
  public void removeIDLMouseWheelListener(JIDLMouseWheelListener listener)
  {
    if ( m_IDLMouseWheelListeners != null && listener != null )
    {
      m_IDLMouseWheelListeners.remove(listener);
    }
  }
  public void IDLmouseWheelMoved(JIDLObjectI obj, MouseWheelEvent e)
  {
      postIDLEvent(e,null);
  }
  /**
   * The pointer position is recorded before dispatch, so later key events report where the wheel
   * turned.
   */
  public void mouseWheelMoved(MouseWheelEvent e)
  {
    m_lastX = e.getX();
    m_lastY = e.getY();
    if ( m_IDLMouseWheelListeners != null )
     {
      JIDLMouseWheelListener listener = null;
      for (int i = 0; i < m_IDLMouseWheelListeners.size();i++)
      {
        listener = (JIDLMouseWheelListener)m_IDLMouseWheelListeners.elementAt(i);
        listener.IDLmouseWheelMoved(this,e);
      }
    }
  }
  public void addIDLMouseListener(JIDLMouseListener listener)
  {
    if ( listener != null )
    {
      if (m_IDLMouseListeners == null)
         { m_IDLMouseListeners  = new Vector(1); }
      if (m_IDLMouseListeners.contains(listener) == false)
          { m_IDLMouseListeners.add(listener);}
    }
  }
  public void removeIDLMouseListener(JIDLMouseListener listener)
  {
    if ( m_IDLMouseListeners != null && listener != null )
    {
      m_IDLMouseListeners.remove(listener);
    }
  }
  /**
   * Clicks are not forwarded. IDL receives the separate press and release events instead.
   */
  public void mouseClicked(MouseEvent e)
  {

  }
  public void IDLmousePressed(JIDLObjectI obj, MouseEvent e)
  {
       postIDLEvent(e,null);
  }
  public final void mousePressed(MouseEvent e)
  {
    if ( m_IDLMouseListeners != null )
    {
      JIDLMouseListener listener = null;
      for (int i = 0; i < m_IDLMouseListeners.size();i++)
      {
        listener = (JIDLMouseListener)m_IDLMouseListeners.elementAt(i);
        listener.IDLmousePressed(this,e);
      }
    }
  }
  public void IDLmouseReleased(JIDLObjectI obj, MouseEvent e)
  {

       postIDLEvent(e,null);
  }
  public final void mouseReleased(MouseEvent e)
  {
    if ( m_IDLMouseListeners != null )
    {
      JIDLMouseListener listener = null;
      for (int i = 0; i < m_IDLMouseListeners.size();i++)
      {
        listener = (JIDLMouseListener)m_IDLMouseListeners.elementAt(i);
        listener.IDLmouseReleased(this,e);
      }
    }
  }
  public void IDLmouseEntered(JIDLObjectI obj, MouseEvent e)
  {

      postIDLEvent(e,null);
  }
  public final void mouseEntered(MouseEvent e)
  {
    if ( m_IDLMouseListeners != null )
    {
      JIDLMouseListener listener = null;
      for (int i = 0; i < m_IDLMouseListeners.size();i++)
      {
        listener = (JIDLMouseListener)m_IDLMouseListeners.elementAt(i);
        listener.IDLmouseEntered(this,e);
      }
    }
    // The focus is requested only once some key listener vector exists, which initListeners
    // creates during createObject.
    if ( m_IDLKeyListeners != null )
    {
      // Take the keyboard focus so key events reach the IDL key listeners.
      requestFocus();
    }
  }
  public void IDLmouseExited(JIDLObjectI obj, MouseEvent e)
  {

      postIDLEvent(e,null);
  }
  public final void mouseExited(MouseEvent e)
  {
    if ( m_IDLMouseListeners != null )
    {
      JIDLMouseListener listener = null;
      for (int i = 0; i < m_IDLMouseListeners.size();i++)
      {
        listener = (JIDLMouseListener)m_IDLMouseListeners.elementAt(i);
        listener.IDLmouseExited(this,e);
      }
    }
  }
  public void addIDLMouseMotionListener(JIDLMouseMotionListener listener)
  {
    if ( listener != null )
    {
      if (m_IDLMouseMotionListeners == null)
         { m_IDLMouseMotionListeners  = new Vector(1); }
      if (m_IDLMouseMotionListeners.contains(listener) == false)
          { m_IDLMouseMotionListeners.add(listener);}
    }
  }
  public void removeIDLMouseMotionListener(JIDLMouseMotionListener listener)
  {
    if ( m_IDLMouseMotionListeners != null && listener != null )
    {
      m_IDLMouseMotionListeners.remove(listener);
    }
  }
  public void IDLmouseDragged(JIDLObjectI obj, MouseEvent e)
  {
        postIDLEvent(e,null);
  }
  public final void mouseDragged(MouseEvent e)
  {
    m_lastX = e.getX();
    m_lastY = e.getY();
    if ( m_IDLMouseMotionListeners != null )
     {
      JIDLMouseMotionListener listener = null;
      for (int i = 0; i < m_IDLMouseMotionListeners.size();i++)
      {
        listener = (JIDLMouseMotionListener)m_IDLMouseMotionListeners.elementAt(i);
        listener.IDLmouseDragged(this,e);
      }
    }
  }
  public void IDLmouseMoved(JIDLObjectI obj, MouseEvent e)
  {

       postIDLEvent(e,null);
  }
  public final void mouseMoved(MouseEvent e)
  {
    m_lastX = e.getX();
    m_lastY = e.getY();
    if ( m_IDLMouseMotionListeners != null )
    {
      JIDLMouseMotionListener listener = null;
      for (int i = 0; i < m_IDLMouseMotionListeners.size();i++)
      {
        listener = (JIDLMouseMotionListener)m_IDLMouseMotionListeners.elementAt(i);
        listener.IDLmouseMoved(this,e);
      }
    }
  }

  /**
   * Matches exact, case-sensitive IDL cursor names. For example, "SIZE_EW" gives E_RESIZE_CURSOR,
   * and any unknown name falls back to DEFAULT_CURSOR. A null name throws NullPointerException.
   */
  public int mapIDLCursorToJavaCursor(String idlCursor)
  {
    if  ( (idlCursor.equals("ARROW")) ||
	  (idlCursor.equals("UP_ARROW")) )
    {   return ( java.awt.Cursor.DEFAULT_CURSOR );    }
    if  ( (idlCursor.equals("IBEAM")) ||
            (idlCursor.equals("ICON")) )
    {   return ( java.awt.Cursor.TEXT_CURSOR );       }
    else if  ( (idlCursor.equals("CROSSHAIR")) ||
        (idlCursor.equals("ORIGINAL")) )
    {   return ( java.awt.Cursor.CROSSHAIR_CURSOR );  }
    else if  (idlCursor.equals("HOURGLASS"))
    {   return ( java.awt.Cursor.WAIT_CURSOR );       }
    else if  (idlCursor.equals("MOVE")) {return ( java.awt.Cursor.MOVE_CURSOR ); }
    else if  (idlCursor.equals("SIZE_NW"))
    {   return ( java.awt.Cursor.NW_RESIZE_CURSOR );  }
    else if  (idlCursor.equals("SIZE_SE"))
    {   return ( java.awt.Cursor.SE_RESIZE_CURSOR );  }
    else if  (idlCursor.equals("SIZE_NE"))
    {   return ( java.awt.Cursor.NE_RESIZE_CURSOR );  }
    else if  (idlCursor.equals("SIZE_SW"))
    {   return ( java.awt.Cursor.SW_RESIZE_CURSOR );  }
    else if  (idlCursor.equals("SIZE_EW"))
    {   return ( java.awt.Cursor.E_RESIZE_CURSOR );   }
    else if  (idlCursor.equals("SIZE_NS"))
    {   return ( java.awt.Cursor.N_RESIZE_CURSOR );   }
    else
        {return ( java.awt.Cursor.DEFAULT_CURSOR );}
  }
  /**
   * An overload that takes a String, separate from Component.setCursor(Cursor), which it calls
   * with the mapped predefined cursor.
   */
  public void setCursor(String idlCursor)
  {
    int cursor = mapIDLCursorToJavaCursor(idlCursor);
    super.setCursor(Cursor.getPredefinedCursor(cursor));
  }
  /**
   * Before creation the process and handle are left out. After destroyObject the cookie shows -1.
   */
  public String toString()
  {
    if (isObjectCreated())
    {
      return getClass().getName() + "[class=" + m_sClass + ", cookie=" + getCookie() + ", process="
             + getProcessName() + ", HWND=" + m_hwnd + "]";
    }
    return getClass().getName() + "[class=" + m_sClass + ", cookie=" + getCookie() + ", Object not created.]";
  }

  private JIDLPAL             m_interface;
  private String              m_sClass;
  // Wraps the native peer; locks and unlocks the drawing surface when painting.
  private JIDLJAWT            m_jawt;
  /**
   * The native window handle. It is 0 whenever no object is attached, and draw and expose require
   * it to be positive.
   */
  private long                m_hwnd;
  private boolean             m_bObjCreated;
  private boolean             m_isDestroyed;
  /**
   * The keyword string built in the constructor and passed to the interface on creation.
   */
  protected String            m_keywords;
  /**
   * These stay null until the first add, and each dispatcher skips a null vector.
   */
  private Vector              m_IDLComponentListeners ;
  private Vector              m_IDLMouseListeners;
  private Vector              m_IDLMouseWheelListeners;
  private Vector              m_IDLMouseMotionListeners;
  private Vector              m_IDLKeyListeners;
  /**
   * The last pointer position from wheel and motion events, attached to key events.
   */
  private int                 m_lastX;
  private int                 m_lastY;

}
