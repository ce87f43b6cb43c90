/*
 * Binds a Java object to an IDL object in the native BML layer, either directly or in a named OPS
 * process, and forwards creation, method calls, property and variable access, command execution
 * and UI events to it through native methods. The static block loads the native libraries and
 * initializes the native layer once per class load. Each instance holds a cookie from
 * nativeRegisterWrapper, and a static table maps cookies back to instances, so static callbacks
 * from native code (output, notify, cursor, errors) reach the right PAL and its listeners, on the
 * AWT event thread when the object is displayable. Each native call runs under the per-process
 * lock, bracketed by beginTransaction and endTransaction, and a bad status goes through
 * throwJIDLException, which chooses a locally stored message or the BML's last error.
 */
package com.ralvivio.javaidl;

import java.awt.EventQueue;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*******************************************************************************
*
 *******************************************************************************
 *
 * This class is present to make the JIDL native API accessible and handles
 * actual dispatching of idl calls either directly to the BML, or as a part
 * of OPS dispatching and handling for the VDK
 * 
 ******************************************************************************/
public class JIDLPAL
{
   /**
    * Base library names handed to JIDLPlatform.loadNeededLibrary together with a directory; the
    * BML library is loaded only on Windows, and the awt/jawt pair only when out-of-process
    * graphics is supported.
    */
   private static final String BML_LIB_NAME           = "idl_bml";
   private static final String AWT_LIB_NAME           = "awt";
   private static final String JAWT_LIB_NAME          = "jawt";
   private static final String JAVA_EXPORT_LIB_NAME   = "javaidlb";

   // Locations of the native libraries loaded below
   private static String g_JavaBinLocation            = null; 
   private static String g_JavapalBinLocation         = null; 
   private static String g_BMLBinLocation             = null;
 
   /**
    * Runs once per class load in a fixed order: find the library directories, load the libraries,
    * then initialize the native layer; the native methods called at the end can only be linked
    * after the libraries holding them are loaded.
    */
   static
   {
      g_debugLevel = 0;
      // Directories for the loads below, each supplied by JIDLPlatform; the Java directory serves
      // both awt and jawt.
      g_JavaBinLocation    = JIDLPlatform.getJavaLibraryLocation();
      g_JavapalBinLocation = JIDLPlatform.getJavaPALLibraryLocation();
      g_BMLBinLocation     = JIDLPlatform.getBMLLibraryLocation();
      
      // A library that fails to load is not treated as an error here.
      if( JIDLPlatform.isWindows() )
      {
         // A negative result from loadNeededLibrary marks a failed load.
         if( JIDLPlatform.loadNeededLibrary(g_BMLBinLocation, JIDLPAL.BML_LIB_NAME) < 0 )
         {
         }
      }

      if( JIDLPlatform.platformSupportsOutOfProcessGraphics() )
      {
         // The JDK loads its own awt first: a library loaded here first could not be loaded by
         // the JDK's class loader, and AWT would fail to start; loaded second, it is already loaded.
         try
         {
            // Loading the Toolkit class runs its static initializer, which is where the JDK loads
            // its own awt; any Throwable is swallowed so the remaining loads still run.
            Class.forName("java.awt.Toolkit");
         }
         catch( Throwable t )
         {
         }

         if(JIDLPlatform.loadNeededLibrary(g_JavaBinLocation,JIDLPAL.AWT_LIB_NAME)< 0 )
         {
         }
   
         if(JIDLPlatform.loadNeededLibrary( g_JavaBinLocation, JIDLPAL.JAWT_LIB_NAME )< 0 )
         {
         }
      }

      // The export library is loaded on every platform, after the AWT libraries where those are
      // loaded.
      if( JIDLPlatform.loadNeededLibrary( g_JavapalBinLocation, JIDLPAL.JAVA_EXPORT_LIB_NAME )< 0 )
      {
      }

      // initialize the native java layer
      nativeInitJPAL(); 
      // determine if we're debugging
      g_debugLevel = nativeGetDebugLevel();

      // Shared table keyed by the boxed cookie; static callbacks from the native layer use it to
      // find the PAL that owns a cookie.
      g_cookieToPALMapping =new Hashtable();

      // Output callbacks are registered with the native layer lazily, by the first
      // addIDLOutputListener on any PAL.
      g_bIsListeningToIDL = false;
      // The JVM runs JIDLShutdownThread when it exits.
      Runtime.getRuntime().addShutdownHook( new JIDLShutdownThread() );
   }

/*******************************************************************************
 * 
 * Native methods make up the IDL Java exported interface
 *  
 ******************************************************************************/

   // private native methods which control bml memory cleanup
   private native static void nativeInitJPAL();
   /**
    * Counterpart of nativeInitJPAL, reached through shutdownJPAL.
    */
   private native static void nativeShutdownJPAL();
   /**
    * Decides whether a status from a native call means failure; every native status in this class
    * is checked through it rather than compared in Java.
    */
   private final static native boolean nativeIsRetValBad(long retVal);

   public final native static void dumpMemoryMap();
   
   // private native methods which are for detecting and throwing BML exceptions
   private final native void nativeThrowJIDLException(long errCode,String message,String methodName);
   /**
    * Returns the last BML error message and writes its numeric code into the JIDLLong passed in;
    * throwJIDLException treats a null result as no BML message.
    */
   private final native String nativeGetLastBMLError(JIDLLong errObj);

   // private native methods for performing IDL calls 
   private final native long nativeAbort(long cookie);
   private final native long nativeBMLBeginTransaction(long cookie);
   private final native void nativeBMLEndTransaction(long cookie);
   /**
    * The returned cookie identifies this wrapper in every later native call; a bad value here is
    * itself the error status.
    */
   private final native long nativeRegisterWrapper(String className, int opsFlags, String processName);
   private final native long nativeReleaseWrapper(long cookie);
   /**
    * lWindowID 0 and sKeywords null are what the shorter createObject overloads pass.
    */
   private final native long nativeCreateObject(long cookie, int argc, Object[] argv, int[] argpal, JIDLProcessInitializer initializer, long lWindowID, String sKeywords );
   private final native long nativeDestroyObject(long cookie);
   private final native long nativeCallProcedure(long cookie,String methodName,int argc,Object[] argv,int[] argpal);
   /**
    * Functions and property reads return a JIDLReturnObject that carries both the status and the
    * result.
    */
   private final native JIDLReturnObject nativeCallFunction(long cookie,String methodName,int argc,Object[] argv,int[] argpal, int palFlag);
   private final native long nativeSetProperty(long cookie,String property,Object value,int palFlag);
   private final native JIDLReturnObject nativeGetProperty(long cookie,String property,int palFlag);

   private final native long nativeOnEvent(long cookie,ComponentEvent ev,JIDLEventExtra extra);
   private final native long nativeOnExpose(long cookie, JIDLCanvas canvas);

   private final static native int nativeGetDebugLevel();
   
   /**
    * Static because output registration is process-wide, guarded by g_bIsListeningToIDL; notify
    * registration below is per cookie.
    */
   private final static native void nativeRegisterOutputCallback();
   private final native void nativeRegisterNotifyCallback(long cookie);
   private final native void nativeUnregisterNotifyCallback(long cookie);

/*******************************************************************************
 * 
 * Private instance variables use to define the JIDL and BML environment
 *  
 ******************************************************************************/
   private long m_cookie;     // the BML cookie
   /**
    * Listeners receive this object as the source, and canRouteInThisThread and
    * broadcastCursorChange query it, so it must be set when callbacks arrive.
    */
   private JIDLObjectI m_object;   // must be initialized for proper OPS and BML operations 
   private boolean m_bInBMLTransaction;   // initially false.  true once transaction has started
   private boolean m_bObjCreated;   // initially false. true after CreateObject() called
   /**
    * 0 when no process name was given, 1 otherwise; passed with m_sProcessName to
    * nativeRegisterWrapper.
    */
   private int m_iOPSFlags;   
   private String m_sProcessName;   
   /**
    * Lock shared by the lifetime, call and transaction methods; it is chosen from the process name
    * given to the constructor and is not replaced by setProcessName.
    */
   private JIDLProcessLock m_lock;    
   /**
    * Set only after a successful create; null before that.
    */
   private String m_sClassName;
   /**
    * One-shot error message: getLastError returns it and clears it.
    */
   private String m_sLastError;
   /**
    * Created by the first addIDLNotifyListener; null until then.
    */
   private Vector m_IDLNotifyListeners;  
   /**
    * Holds each PAL whose wrapper is registered, from the mapping in createObject until
    * destroyObject or a failed create removes it.
    */
   private static Hashtable g_cookieToPALMapping;  
   private Vector m_IDLOutputListeners;  
   /**
    * True once nativeRegisterOutputCallback has been called; nothing in this class sets it back to
    * false.
    */
   private static boolean g_bIsListeningToIDL;  

   /**
    * Zero means printDebug prints nothing; the real value comes from nativeGetDebugLevel in the
    * static block.
    */
   private static int g_debugLevel;


/*******************************************************************************
 * 
 * static member which shutdown the BML
 *  
 ******************************************************************************/   
   public static void shutdownJPAL()
   {
      // Static and tied to no cookie, so it affects the native layer for every PAL.
      JIDLPAL.nativeShutdownJPAL();
   }

   /***************************************************************************
    * Constructor
    **************************************************************************/
   public JIDLPAL(JIDLObjectI obj,String sProcess)
   {
      // printDebug prints only when the native layer reported a debug level above zero.
      JIDLPAL.printDebug("   =JIDLPAL::JIDLPAL()");
      // Zero marks no wrapper registered; OKtoProcessEvent requires a cookie above zero before
      // relaying events.
      m_cookie = 0;
      m_object = obj;
      m_bInBMLTransaction = false;
      m_bObjCreated = false;
      m_sLastError = null;
      m_IDLNotifyListeners = null;
      m_IDLOutputListeners = null;

      // Must run while m_bObjCreated is still false, since setProcessMembers ignores calls after
      // creation.
      setProcessMembers(sProcess);

      m_lock = JIDLProcessLock.Instance(sProcess);
   }

   // Fill out the OPS data members, unless the object has already been created
   private void setProcessMembers(String sProcess)
   {
      // Once the object is created the process settings are frozen: a later setProcessName leaves
      // flags and name unchanged and reports no error.
      if( false == isObjectCreated() )
      {
         // Null and "" both select flags 0 with name "", so the two behave alike.
         if( (null == sProcess) || sProcess.equals("") )
         {
            m_iOPSFlags = 0;
            m_sProcessName = "";
         }
         else
         {
            m_iOPSFlags = 1;
            m_sProcessName = sProcess;
         }
      }
   }
   public String getIDLObjectClassName()
   {
      return m_sClassName;
   }
   synchronized public String getProcessName()
   {
      return m_sProcessName;
   }
   synchronized public void setProcessName(String sProcess)
   {
      setProcessMembers(sProcess);
   }

   /**
    * A name is checked only when iOPSFlags is 1; flags 0 always passes. For example "srv_1$"
    * passes every character, while "my srv" fails at the space, and an empty name with flags 1
    * fails outright.
    */
   private boolean verifyOPSName(int iOPSFlags,String sProcessName)
   {
      boolean bOKName = true;

      if( 1 == iOPSFlags )
      {
         if( (null == sProcessName) || sProcessName.equals("") )
         {
            bOKName = false;
         }
         else
         {
            // test for legal identifier name.  disallow things like "blur !@#!@$"
            char c;
         
            // Every character must be a letter, digit, '_' or '$'; the first offender ends the
            // scan.
            for(int i=0;i<sProcessName.length();i++)
            {
               c = sProcessName.charAt(i);
               if( !Character.isLetterOrDigit(c) && (c != '_') && (c != '$') )
               {
                  bOKName = false;
                  break;
               }
            }
         }
      }

      return bOKName;
   }

   /***************************************************************************
    * Java PAL APIs for controlling both ops and non-ops IDL objects' lifetimes
    **************************************************************************/
   // CreateObject method which doesnot pass any parameters to the constructor
   public void createObject(String sClassName)
   {
      // Java monitors are re-entrant, so this block and the one inside the full overload nest on
      // the same lock without blocking.
      synchronized(m_lock)
      {
         createObject(sClassName,0,null,null,null,0,null);
      }
   }

   // CreateObject method which passes a fixed number of parameters
   // and a process initializer
   public void createObject(String sClassName,int argc,Object[] argv,
                            int[] argpal,JIDLProcessInitializer initializer)
   {
      synchronized(m_lock)
      {
         createObject(sClassName,argc,argv,argpal,initializer,0,null);
      }
   }

   /**
    * Delegates with no initializer, window id 0 and no keywords.
    */
   public void createObject(String sClassName,int argc,
                                                  Object[] argv,int[] argpal)
   {
      synchronized(m_lock)
      {
         createObject(sClassName,argc,argv,argpal,null,0,null);
      }
   }

   // CreateObject method with a window id and keywords
   public void createObject(String sClassName,int argc,Object[] argv,
                            int[] argpal,JIDLProcessInitializer initializer,
                            long lWindowID, String sKeywords)
   {
      synchronized(m_lock)
      {
         long retVal = 0;

         // The rejected name is reported through setLastError, so throwJIDLException picks up the
         // message with JAVAPAL_ERRCODE; no transaction is open yet, hence false for ending one.
         if( false == verifyOPSName(m_iOPSFlags,m_sProcessName))
         {
            setLastError("Invalid OPS server name");
            throwJIDLException(JIDLPAL.JAVAPAL_ERRCODE,"createObject",false);
         }

         // A new wrapper cookie replaces m_cookie on every call, so an object already created is
         // destroyed first; the cookie must be mapped before nativeCreateObject runs so that native
         // callbacks made during construction can find this PAL.
         if( m_bObjCreated ) destroyObject();
         m_cookie = nativeRegisterWrapper(sClassName,m_iOPSFlags,m_sProcessName);
         // The bad cookie itself is passed as the status; nothing has been mapped yet, so there is
         // nothing to undo.
         if( JIDLPAL.nativeIsRetValBad(m_cookie) )
         {
            throwJIDLException(m_cookie,"RegisterWrapper",false);
         }
         JIDLPAL.addCookieToPALMapping(m_cookie,this);

         // Opens the transaction nativeCreateObject runs in; endTransaction closes it on success,
         // and throwJIDLException with true closes it on failure.
         beginTransaction(m_cookie);

         retVal = nativeCreateObject(m_cookie,argc,argv,argpal,initializer,lWindowID, sKeywords);

         if( JIDLPAL.nativeIsRetValBad(retVal) )
         {
            // Take the last error (if any) off the BML error stack and
            // store it in the instance variable m_sLastError before the
            // wrapper is released.
            JIDLLong jErrObj = new JIDLLong(0);
            // The BML message is taken now, before nativeReleaseWrapper, and stored locally;
            // throwJIDLException then finds it through getLastError and reports it with
            // JAVAPAL_ERRCODE rather than the BML code. If the BML had no message, the stored null
            // makes throwJIDLException query the BML again.
            String sErr = nativeGetLastBMLError(jErrObj);
            setLastError(sErr);

	    // Undoes the registration so no callback or lookup finds a PAL whose object was never
	    // created; m_bObjCreated stays false.
	    JIDLPAL.removeCookieToPALMapping(m_cookie);
	    nativeReleaseWrapper(m_cookie);
            throwJIDLException(retVal,"CreateObject",true);	    
         }

         endTransaction(m_cookie);

         // Set only after a good return, so a failed create leaves m_sClassName as it was.
         m_sClassName = sClassName;
         m_bObjCreated = true;
      }
   }

   synchronized public boolean isObjectCreated()
   {
      return m_bObjCreated;
   }

   /**
    * Guards every call that needs a live object; throws a JIDLException with code -1 directly,
    * without touching any transaction.
    */
   final private void verifyObjectCreated()
   {
      if( false == m_bObjCreated )
      {
         throw new JIDLException( -1, "Object has not been created." );
      }
   }

   // public API to destroy objects
   public void destroyObject()
   {
      synchronized(m_lock)
      {
         // A second destroyObject throws from here, since m_bObjCreated is cleared below;
         // createObject calls this only when the flag is set.
         verifyObjectCreated();

         long retVal=0;

         JIDLPAL.printDebug("   >JIDLPAL::destroyObject()");

         // we always want to remove the cookie - even if the object is later reincarnated
         // as the same object ref, a new PAL is created to go with it which will register
         // itself
         JIDLPAL.removeCookieToPALMapping(m_cookie);
         beginTransaction(m_cookie);

         retVal = nativeDestroyObject(m_cookie);
         // The flag is cleared before the status is checked, so even a failed destroy counts as
         // destroyed and a later createObject will not destroy again.
         m_bObjCreated = false;

         // Make sure to do this no matter what!
         long releaseVal = nativeReleaseWrapper(m_cookie);

         // Both failures are reported with true, closing the transaction opened above; the destroy
         // status is checked before the release status.
         if( JIDLPAL.nativeIsRetValBad(retVal) )
         {
            throwJIDLException(retVal,"DestroyObject",true);
         }

         // report a failure to unlink the cookie from the native environment
         if( JIDLPAL.nativeIsRetValBad(releaseVal) )
         {
            throwJIDLException(releaseVal,"ReleaseWrapper",true);
         }

         endTransaction(m_cookie);
         
         JIDLPAL.printDebug("   <JIDLPAL::destroyObject()");
      }
   }

   /**
    * Still returns the old cookie after destroyObject, which does not reset m_cookie; the next
    * createObject replaces it.
    */
   synchronized public long getCookie()
   {
      return m_cookie;
   }

   synchronized public JIDLObjectI getObject()
   {
      return m_object;
   }

   /***************************************************************************
    * Java PAL APIs for calling IDL methods on the dispatching object
    **************************************************************************/
   // call an IDL procedure with 0 arguments
   public void callProcedure(String sMethodName)
   {
      synchronized(m_lock)
      {
         // Null argv and argpal are fine here because argc is 0, so printParams and the native
         // call see no arguments.
         callProcedure(sMethodName,0,null,null);
      }
   }
   
   // call an IDL procedure with a fixed number of arguments
   public void callProcedure(String sMethodName,int argc,Object[] argv,int[] argpal)
   {
      synchronized(m_lock)
      {
         JIDLPAL.printDebug("   >JIDLPAL::callProcedure(" + sMethodName + ")");
         verifyObjectCreated();
         // Logged before and again after the native call, so with debugging on the arguments show
         // both as passed and as they stand once the call returns.
         printParams(argc,argv,argpal);

         // The usual bracket: verify, begin, native call, status check (which ends the transaction
         // on failure), end.
         beginTransaction(m_cookie);

         long retVal = nativeCallProcedure(m_cookie,sMethodName,argc,argv,argpal);

         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"CallProcedure",true);

         printParams(argc,argv,argpal);
         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::callProcedure");
      }
   }
   
   // call an IDL function with no arguments
   public Object callFunction(String sMethodName)
   {
      synchronized(m_lock)
      {
         // 16384 is the PAL flag that each shorter callFunction and getProperty overload passes
         // on.
         return callFunction(sMethodName,0,null,null,16384);
      }
   }
   
   // call an IDL function with a fixed number of arguments
   public Object callFunction(String sMethodName,int argc,Object[] argv,int[] argpal)
   {
      synchronized(m_lock)
      {
         return callFunction(sMethodName,argc,argv,argpal,16384);
      }
   }

   // call an IDL function with a fixed number of arguments
   public Object callFunction(String sMethodName,int argc,Object[] argv,int[] argpal,int iPalFlag)
   {
      synchronized(m_lock)
      {
         JIDLReturnObject oStatusObj=null;
         Object oResult;

         verifyObjectCreated();

         JIDLPAL.printDebug("   >JIDLPAL::callFunction(" + sMethodName + ")");
         printParams(argc,argv,argpal);

         beginTransaction(m_cookie);

         // Unlike callProcedure's plain long, the status comes back inside the returned object
         // together with the result.
         oStatusObj = nativeCallFunction(m_cookie,sMethodName,argc,argv,argpal,iPalFlag);
         printParams(argc,argv,argpal);

         long retVal = oStatusObj.getStatus();
         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"CallFunction",true);

         // The result is read only after the status check.
         oResult = oStatusObj.getObject();

         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::callFunction oResult=" + oResult);

         return oResult;
      }
   }


   private native int nativeComputeGCData(String processName);

   /**
    * Keyed by the process name, not the cookie, and runs without m_lock or a transaction; a bad
    * native status becomes false rather than an exception.
    */
   public boolean computeGCData()
   {
      long retVal = JIDLPAL.this.nativeComputeGCData(m_sProcessName);
      if( JIDLPAL.nativeIsRetValBad(retVal) )
         return false;
      else 
         return true;
   }

   private native long nativeGetGCData(long ndx);

   /**
    * Passes the index straight through with no status check; callers get the raw native value.
    */
   public long getGCData(long ndx)
   {
     return JIDLPAL.this.nativeGetGCData(ndx);
   }

   // attach an independent object to a Drawable
   private native int nativeAttachObject(long cookie,long hvid,String sName);

   /**
    * Runs under m_lock but without a transaction or a created-object check; the native int is
    * returned as is.
    */
   public int attachObject(long hvid,String sName)
   {
      synchronized(m_lock)
      {
         return JIDLPAL.this.nativeAttachObject(m_cookie,hvid,sName);
      }
   }

   public native long nativeObjRefCookie2HVID(long cookie,long objref);

   /**
    * Same shape as attachObject: locked, no transaction, raw native result.
    */
   public long objRefCookie2HVID(long objref)
   {
      synchronized(m_lock)
      {
         return JIDLPAL.this.nativeObjRefCookie2HVID(m_cookie,objref);
      }
   }

   /**
    * Events are relayed only after a successful create left a positive cookie; otherwise OnExpose
    * and OnEvent return -1 and nothing reaches native code.
    */
   private boolean OKtoProcessEvent()
   {
      if( isObjectCreated() && (m_cookie > 0) )
         return true;
      else
         return false;
   }

   // called by contained canvas if it is to relay its expose event to
   // the remote IDL BC object
   public long OnExpose(JIDLCanvas canvas)
   {
      // Unlike the call methods, no status check follows: the native result goes back to the
      // canvas unchanged.
      synchronized(m_lock)
      {
         long iReturn = -1;

         if( OKtoProcessEvent() )
         {
            beginTransaction(m_cookie);
            iReturn = nativeOnExpose(m_cookie, canvas);
            endTransaction(m_cookie);
         }

         return iReturn;
      }
   }

   // Component resize event id
   protected final static int AWTEVENT_RESIZED  = 101;

   // CVCONTROL_EVENT modifier definitions
   protected final static int AWTEVENT_SHIFT_MASK       = 1;
   protected final static int AWTEVENT_CTRL_MASK        = 2;
   protected final static int AWTEVENT_META_MASK        = 4;
   protected final static int AWTEVENT_ALT_MASK         = 8;
   protected final static int AWTEVENT_ALT_GRAPH_MASK   = 32;
   protected final static int AWTEVENT_BUTTON1_MASK     = 16;
   /**
    * These values equal the legacy masks in java.awt.event.InputEvent, so BUTTON2 shares 8 with
    * ALT and BUTTON3 shares 4 with META; a modifier word alone cannot tell them apart.
    */
   protected final static int AWTEVENT_BUTTON2_MASK     = 8;
   protected final static int AWTEVENT_BUTTON3_MASK     = 4;

   // Mouse event definitions
   protected final static int AWTEVENT_MOUSE_CLICKED       = 500;
   /**
    * Like the ids above, these equal the java.awt.event.MouseEvent ids, 500 to 507, listed out of
    * numeric order.
    */
   protected final static int AWTEVENT_MOUSE_DRAGGED       = 506;
   protected final static int AWTEVENT_MOUSE_ENTERED       = 504;
   protected final static int AWTEVENT_MOUSE_EXITED        = 505;
   protected final static int AWTEVENT_MOUSE_MOVED         = 503;
   protected final static int AWTEVENT_MOUSE_WHEEL_MOVED   = 507;
   protected final static int AWTEVENT_MOUSE_PRESSED       = 501;
   protected final static int AWTEVENT_MOUSE_RELEASED      = 502;

   // Key event id's
   protected final static int AWTEVENT_KEY_RELEASED = 402;
   /**
    * Equal to KeyEvent.KEY_RELEASED and KEY_PRESSED.
    */
   protected final static int AWTEVENT_KEY_PRESSED  = 401;

   // Key event id's and modifiers
   protected final static int AWTEVENT_VK_SHIFT      = 16;
   /**
    * Equal to the java.awt.event.KeyEvent VK_ codes of the same names, for example VK_ENTER is 10
    * and VK_DELETE is 127.
    */
   protected final static int AWTEVENT_VK_CONTROL    = 17;
   protected final static int AWTEVENT_VK_CAPS_LOCK  = 20;
   protected final static int AWTEVENT_VK_META       = 157;

   protected final static int AWTEVENT_VK_LEFT       = 37;
   protected final static int AWTEVENT_VK_RIGHT      = 39;
   protected final static int AWTEVENT_VK_UP         = 38;
   protected final static int AWTEVENT_VK_DOWN       = 40;
   protected final static int AWTEVENT_VK_PAGE_UP    = 33;
   protected final static int AWTEVENT_VK_PAGE_DOWN  = 34;
   protected final static int AWTEVENT_VK_HOME       = 36;
   protected final static int AWTEVENT_VK_END        = 35;
   protected final static int AWTEVENT_VK_DELETE     = 127;
   protected final static int AWTEVENT_VK_ENTER      = 10; // '\n'

   // relays an event to the IDL BC Object
   public long OnEvent(ComponentEvent ev,JIDLEventExtra extra)
   {
      synchronized(m_lock)
      {
         long iReturn = -1;

         if( OKtoProcessEvent() )
         {
            beginTransaction(m_cookie);
            // The event and its extra data go to native code as they are; the caller sees the
            // native result, or -1 when nothing was relayed.
            iReturn = nativeOnEvent(m_cookie,ev,extra);
            endTransaction(m_cookie);
         }

         return iReturn;
      }
   }

   // get the value of an object's property
   public Object getProperty(String sProperty)
   {
      synchronized(m_lock)
      {
         // Same default PAL flag, 16384, as callFunction.
         return getProperty(sProperty,16384);
      }
   }

   // get the value of an object's property
   public Object getProperty(String sProperty,int iPalFlag)
   {
      synchronized(m_lock)
      {
         JIDLReturnObject oStatusObj=null;
         Object oResult;

         verifyObjectCreated();

         JIDLPAL.printDebug("   >JIDLPAL::getProperty(" + sProperty + ")");

         beginTransaction(m_cookie);

         // As with nativeCallFunction, status and value come back together.
         oStatusObj = nativeGetProperty(m_cookie,sProperty,iPalFlag);
         long retVal = oStatusObj.getStatus();
         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"GetProperty",true);

         oResult = oStatusObj.getObject();
         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::getProperty()");

         return oResult;
      }
   }

   // set the value of an objects property
   public void setProperty(String sProperty,Object obj, int iPalFlag)
   {
      synchronized(m_lock)
      {
         verifyObjectCreated();

         long retVal=0;

         JIDLPAL.printDebug("   >JIDLPAL::setProperty(" + sProperty + ")");
         beginTransaction(m_cookie);
         
         // The value object and the caller's PAL flag are passed directly; this class has no
         // setProperty overload with a default flag.
         retVal = nativeSetProperty(m_cookie,sProperty,obj,iPalFlag);
         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"SetProperty",true);

         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::callProperty");
      }
   }
                                                                                                        
   /***************************************************************************
    * Java PAL APIs for direct access of the dispatching object
    **************************************************************************/
   private native String nativeGetObjVariableName(long cookie);

   /**
    * Asks the native layer for the IDL variable name of this object; the native call returns no
    * status, so no error check follows.
    */
   public String getIDLObjectVariableName()
   {
      synchronized(m_lock)
      {
         String sVariable="";

         verifyObjectCreated();

         JIDLPAL.printDebug("   >JIDLPAL::getIDLObjectVariableName() cookie=" + m_cookie);
         beginTransaction(m_cookie);

         sVariable = nativeGetObjVariableName(m_cookie);

         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::getIDLObjectVariableName() sVar=" + sVariable);

         return sVariable;
      }
   }

   private native JIDLReturnObject nativeGetIDLVariable(long cookie,String sVar);

   /**
    * Reads the variable named sVar through this object's cookie; status and value come back in one
    * JIDLReturnObject.
    */
   public Object getIDLVariable(String sVar)
   {
      synchronized(m_lock)
      {
         JIDLReturnObject oStatusObj=null;
         Object oVariable;

         verifyObjectCreated();

         JIDLPAL.printDebug("   >JIDLPAL::getIDLVariable(" + sVar + ") cookie=" + m_cookie);
         beginTransaction(m_cookie);

         oStatusObj = nativeGetIDLVariable(m_cookie,sVar);
         long retVal = oStatusObj.getStatus();
         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"GetIDLVariable",true);

         oVariable = oStatusObj.getObject();
         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::getIDLVariable() oVar=" + oVariable);

         return oVariable;
      }
   }

   private native int nativeSetIDLVariable(long cookie,String sVar,Object value);

   /**
    * Unlike getIDLVariable, the debug line is printed before verifyObjectCreated, so it appears
    * even when the call then fails.
    */
   public void setIDLVariable(String sVar,Object obj)
   {
      synchronized(m_lock)
      {
         long retVal=0;

         JIDLPAL.printDebug("   >JIDLPAL::setIDLVariable(" + sVar + ") cookie=" + m_cookie);
         verifyObjectCreated();
         beginTransaction(m_cookie);
         
         retVal = nativeSetIDLVariable(m_cookie,sVar,obj);
         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"SetIDLVariable",true);

         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::setIDLVariable");
      }
   }

   private native int nativeExecuteString(long cookie,String command);

   /**
    * sCmd goes to native code unchanged; a bad status takes the usual path with the transaction
    * ended.
    */
   public void executeString(String sCmd)
   {
      synchronized(m_lock)
      {
         long retVal=0;

         JIDLPAL.printDebug("   >JIDLPAL::executeString(" + sCmd + ") cookie=" + m_cookie);
         verifyObjectCreated();
         beginTransaction(m_cookie);
         
         retVal = nativeExecuteString(m_cookie,sCmd);
         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"ExecuteString",true);

         endTransaction(m_cookie);

         JIDLPAL.printDebug("   <JIDLPAL::executeString");
      }
   }

   /***************************************************************************
    * Methods to listen to and brodcast IDLOutput and IDLNotify callbacks
    **************************************************************************/
   synchronized public void addIDLOutputListener(JIDLOutputListener l)
   {
      // Null and duplicate listeners are ignored; the Vector starts with capacity 1 and grows on
      // demand.
      if( null != l )
      {
         if( null == m_IDLOutputListeners )
            m_IDLOutputListeners = new Vector(1);

         if( !m_IDLOutputListeners.contains(l) )
         {
            m_IDLOutputListeners.add(l);

            // Native registration happens once per JVM, on the first listener added to any PAL;
            // later listeners, on this or other PALs, only join their own list.
            if( false == JIDLPAL.g_bIsListeningToIDL )
            {
               JIDLPAL.nativeRegisterOutputCallback();
               JIDLPAL.g_bIsListeningToIDL = true;
            }
         }
      }
   }

   /**
    * Removing the last listener leaves the native output callback registered and the Vector empty,
    * not null.
    */
   synchronized public void removeIDLOutputListener(JIDLOutputListener l)
   {
      if( (null != m_IDLOutputListeners) && (null != l) )
         m_IDLOutputListeners.remove(l);
   }

   /**
    * Runs on whatever thread calls it, which routeIDLOutputToObject chooses; each listener gets
    * m_object as the source, in the order added.
    */
   public void broadcastIDLOutput(String s)
   {
      if( (null != m_IDLOutputListeners) && !m_IDLOutputListeners.isEmpty() )
      {
         for(int i=0;i<m_IDLOutputListeners.size();i++)
         {
            JIDLOutputListener listener = (JIDLOutputListener)m_IDLOutputListeners.elementAt(i);
            listener.IDLoutput(m_object,s);
         }
      }
   }

   // called by the native layer to brodcast a new line of output to a ui
   protected static void routeIDLOutputToObject(long cookie,String s)
   {
      // An unknown cookie, such as one removed by destroyObject or a failed create, yields null
      // and the output line is dropped.
      JIDLPAL pal = JIDLPAL.getPALFromCookie(cookie);

      // Copied into finals so the anonymous Runnable below can capture them.
      final String s2 = s;

      if( (null != pal) )
      {
         try
         {
            // Non-displayable objects, or a caller already on the event dispatch thread, get the
            // output at once; otherwise it is queued on the event thread and this method returns
            // without waiting.
            if( pal.canRouteInThisThread() )
            {
               pal.broadcastIDLOutput(s2);
            }
            else 
            {
               final JIDLPAL pal2 = pal;
               EventQueue.invokeLater( new Runnable()
                  {
                     public void run()
                     {
                        try
                        {
                           pal2.broadcastIDLOutput(s2);
                        }
                        catch( Throwable t1 )
                        {
                           // Listener failures are printed and swallowed, here and around the
                           // direct path, so no exception propagates out of the callback.
                           t1.printStackTrace();
                        }
                     }
                  } );
            }
         }
         catch( Throwable t1 )
         {
            t1.printStackTrace();
         }
      }
   }

   /**
    * Objects that do not implement JIDLCursorSupport ignore cursor changes without any error.
    */
   private void broadcastCursorChange(String sCursor)
   {
      if( JIDLCursorSupport.class.isAssignableFrom( m_object.getClass() ) )
      {
         // call back to the object's cursor interface
         ((JIDLCursorSupport)m_object).setCursor(sCursor);  
      }
   }

   // called by the native layer to brodcast a cursor change to a ui
   protected static void routeCursorChangeToObject(long cookie,String sCursor)
   {
      // Same routing as output, except failures in either path are swallowed without printing.
      JIDLPAL pal = JIDLPAL.getPALFromCookie(cookie);

      final String s2 = sCursor;

      if( (null != pal) )
      {
         try
         {
            if( pal.canRouteInThisThread() )
            {
               pal.broadcastCursorChange(s2);
            }
            else 
            {
               final JIDLPAL pal2 = pal;
               EventQueue.invokeLater( new Runnable()
                  {
                     public void run()
                     {
                        try
                        {
                           pal2.broadcastCursorChange(s2);
                        }
                        catch( Throwable t1 )
                        {
                        }
                     }
                  } );
            }
         }
         catch( Throwable t1 )
         {
         }
      }
   }

   // Methods to listen to and brodcast IDLNotify callbacks
   synchronized public void addIDLNotifyListener(JIDLNotifyListener l)
   {
      // Unlike output, notify registration is per cookie and repeats for each new listener; it
      // uses whatever m_cookie holds at that moment, 0 if no object has been created yet.
      if( null != l )
      {
         if( null == m_IDLNotifyListeners )
            m_IDLNotifyListeners = new Vector(1);

         if( !m_IDLNotifyListeners.contains(l) )
         {
            m_IDLNotifyListeners.add(l);
            nativeRegisterNotifyCallback(m_cookie);
         }
      }
   }

   synchronized public void removeIDLNotifyListener(JIDLNotifyListener l)
   {
      if( (null != m_IDLNotifyListeners) && (null != l) )
         m_IDLNotifyListeners.remove(l);

      // The native callback is unregistered whenever no listener remains, including when none was
      // ever added or the removed listener was not in the list.
      if( (null == m_IDLNotifyListeners) || (m_IDLNotifyListeners.size() == 0) )
         nativeUnregisterNotifyCallback(m_cookie);
   }

   // brodcasts the receipt of an IDL OnNotify to the listeners
   private void broadcastNotify(String sTxt,String sData)
   {
      // Each listener gets m_object, the notify text and the data string, in the order added.
      if( (null != m_IDLNotifyListeners) && !m_IDLNotifyListeners.isEmpty() )
      {
         JIDLNotifyListener listener=null;

         for(int i=0;i<m_IDLNotifyListeners.size();i++)
         {
            listener = (JIDLNotifyListener)m_IDLNotifyListeners.elementAt(i);
            listener.OnIDLNotify(m_object,sTxt,sData);
         }
      }
   }

   // called by the native layer to brodcast the receipt of an IDL OnNotify
   protected static void routeNotifyToObject(long cookie,String sTxt,String sData)
   {
      // An unregistered cookie drops the notification; otherwise the thread is chosen as in
      // routeIDLOutputToObject.
      JIDLPAL pal = JIDLPAL.getPALFromCookie(cookie);

      final String s1_copy = sTxt;
      final String s2_copy = sData;

      if( (null != pal) )
      {
         try
         {
            if( pal.canRouteInThisThread() )
            {
               pal.broadcastNotify(s1_copy,s2_copy);
            }
            else 
            {
               final JIDLPAL pal2 = pal;
               EventQueue.invokeLater( new Runnable()
                  {
                     public void run()
                     {
                        try
                        {
                           pal2.broadcastNotify(s1_copy,s2_copy);
                        }
                        catch( Throwable t1 )
                        {
                           t1.printStackTrace();
                        }
                     }
                  } );
            }
         }
         catch( Throwable t1 )
         {
            t1.printStackTrace();
         }
      }
   }
   /***************************************************************************
    * These methods are used to abort the receiver object's IDL BML, or to
    * perform an exclusive BML (IDL) teransaction 
    **************************************************************************/
    public void abort()
    {
      // Takes neither m_lock nor a transaction, so it does not wait for m_lock while a call on
      // this PAL holds it.
      long retVal = 0;

      verifyObjectCreated();

      retVal = nativeAbort(m_cookie);

      // Two specific statuses get fixed messages and no transaction end; the general check below
      // covers any other bad status.
      if( retVal == -2003 )
      {
         throwSpecificException( retVal,
                                 "Current object not allowed to abort another object's IDL activity.",
                                 false, "abort");
      }
      else if( retVal == -2004 )
      {
         throwSpecificException( retVal,
                                 "There is no IDL activity to abort.",
                                 false, "abort");
      }

      if( JIDLPAL.nativeIsRetValBad(retVal) )
      {
         throwJIDLException( retVal, "abort", false);
      }    
    }

   /**
    * Takes the cookie as a parameter rather than m_cookie; a failed begin throws before the flag
    * is set, so a later endTransaction skips the native end call.
    */
   public void beginTransaction(long cookie)
   {
      synchronized(m_lock)
      {
         long retVal=0;

         retVal = nativeBMLBeginTransaction(cookie);

         if( JIDLPAL.nativeIsRetValBad(retVal) )
            throwJIDLException(retVal,"beginTransaction",false);

         m_bInBMLTransaction = true;
      }
   }

   public void endTransaction(long cookie)
   {
      synchronized(m_lock)
      {
         // The flag makes ending idempotent: a second endTransaction, such as one from
         // throwSpecificException after an earlier end, does not call the native end again.
         if( m_bInBMLTransaction )
            nativeBMLEndTransaction(cookie);

         m_bInBMLTransaction = false;
      }
   }

   /***************************************************************************
    * Throws both C++ thrown exception as well as errors detected by the JavaPAL
    * layer
    **************************************************************************/
   public void throwSpecificException(long errCode, String message, boolean bEndTransaction, String methodName)
   {
      synchronized(m_lock)
      {
         if( bEndTransaction )
            endTransaction(m_cookie);

        // The diagnostic prints only when errCode is 0 and the cookie table is empty; in every
        // case the error is then passed to nativeThrowJIDLException.
        if ( (errCode == 0) && (getTrackedObjectsCount() == 0) ) 
        {
            // BML has failed to initialize 
            System.err.println("Fatal error: The BML/IDL have failed initialization");
            System.err.println("Often this due to a library mismatch or missing library");
            System.err.println("Check for existence of and BML compatability with the following libraries:");
            System.err.println("  libidl.so (Unix)           / idl.dll (Windows)");
            System.err.println("  libidl_ops.so (Unix)       / idl_ops.dll (Windows)");
            System.err.println("  libidl_ipcclient.so (Unix) / idl_ipcclient.dll (Windows)");
        }

         // No Java throw statement occurs here; the exception is raised through the native method
         // with errCode, message and method name.
         nativeThrowJIDLException(errCode,message,methodName);
      }
   }

   /**
    * Error source order: a message stored with setLastError wins and is reported as
    * JAVAPAL_ERRCODE (-999); otherwise the BML's last message and its code are used; if neither
    * has a message, -999 with a generic text. For example, after setLastError("Invalid OPS server
    * name") the reported code is -999; retVal itself is never passed on.
    */
   public void throwJIDLException(long retVal,String methodName,boolean bEndTransaction)
   {
      synchronized(m_lock)
      {
         String sErr = null;
         long errCode = 0;

         // a locally stored error takes precedence over the BML error
         sErr = getLastError();

         if( sErr == null )
         {
            // get BML error generated during IDL execution
            JIDLLong jErrObj = new JIDLLong(0);
            sErr = nativeGetLastBMLError(jErrObj);
            errCode = jErrObj.longValue();
         }
         else
         {
            errCode = JIDLPAL.JAVAPAL_ERRCODE;
         }

         if( sErr == null )
         {
            errCode = JIDLPAL.JAVAPAL_ERRCODE;
            sErr = "Unknown JavaPAL error occurred";
         }

         throwSpecificException(errCode,sErr,bEndTransaction,methodName);
      }
   }


   /**
    * Counts mapped cookies, meaning registrations not yet removed; throwSpecificException uses a
    * zero count in its startup diagnostic.
    */
   public static int getTrackedObjectsCount()
   {
      return g_cookieToPALMapping.size();
   }

   /**
    * Returns null, not an empty array, when nothing is tracked; array order follows the
    * Hashtable's enumeration, not creation order.
    */
   public static JIDLObjectI[] getAllTrackedObjects()
   {
      JIDLObjectI objects[] = null;
      // the count and the listing are taken under the table's lock, so no object is added between
      synchronized( g_cookieToPALMapping )
      {
         // Hashtable methods lock the table itself, so holding that lock keeps put and remove out
         // until the copy is done.
         int len = g_cookieToPALMapping.size();
         if( len == 0 ) return null;
         objects = new JIDLObjectI[len];

         int i=0;
         Enumeration e = g_cookieToPALMapping.elements();
         while( e.hasMoreElements() )
         {
           JIDLPAL pal = (JIDLPAL)e.nextElement();
           JIDLObjectI obj = pal.getObject();
           objects[i++] = obj;
         }
      }
      return objects;
   }

   /***************************************************************************
    *  Transforms a cookie into a pal object
    **************************************************************************/
   static private JIDLPAL getPALFromCookie(long cookie)
   {
      // Long keys compare by value, so a fresh boxed Long finds the entry stored under an equal
      // cookie.
      return (JIDLPAL)g_cookieToPALMapping.get(new Long(cookie));
   }

   static private void addCookieToPALMapping(long cookie,Object obj)
   {
      // A second put with the same cookie replaces the earlier PAL.
      g_cookieToPALMapping.put(new Long(cookie),obj);
   }

   static private void removeCookieToPALMapping(long cookie)
   {
      // Tolerates a missing table; removing an absent cookie does nothing.
      if( null != g_cookieToPALMapping )
        g_cookieToPALMapping.remove(new Long(cookie));
   }

   /**
    * Static form that finds the PAL by cookie; an unknown cookie drops the message.
    */
   static protected void setLastError(long cookie, String s)
   {
      JIDLPAL pal = getPALFromCookie(cookie);
      if( null != pal )
         pal.setLastError(s);
   }

   synchronized public void setLastError(String sErr)
   {
      m_sLastError = sErr;
   }

   /**
    * Read-and-clear under the PAL's monitor, so a message is consumed by exactly one reader.
    */
   synchronized public String getLastError()
   {
      String s = m_sLastError;
      m_sLastError = null;
      return s;
   }

   /**
    * Chooses the callback thread: only a displayable object reached from a thread other than the
    * event dispatch thread needs the hand-off to EventQueue.invokeLater.
    */
   private boolean canRouteInThisThread()
   {
      boolean retVal = false;

      // if the object is not displayable it can be called from any thread
      if( false == m_object.isObjectDisplayable() )
      {
         retVal = true;
      }
      else if( EventQueue.isDispatchThread() )
      {
         retVal = true;
      }

      return retVal;
   }

   private static void printDebug(String sMsg)
   {
      // Prints to standard output only when the level is above zero; zero or negative levels print
      // nothing.
      if( JIDLPAL.g_debugLevel > 0 )
         System.out.println(sMsg);
   }

   /**
    * The loop runs even with debugging off, since printDebug tests the level only after the
    * message is built, so argv and argpal need at least argc entries whenever argc > 0. The flag
    * prints as "0x0" plus its hex, so 255 gives "flags:0x0ff".
    */
   private void printParams(int argc,Object[] argv,int[] argpal)
   {
      JIDLPAL.printDebug("      argc=" + argc);
      if( argc > 0 )
      {
         for(int i=0;i<argc;i++)
         {
            if( argv[i] != null )
               JIDLPAL.printDebug("      arg[" +  i + "]:  hash:" + argv[i].hashCode() + " class:" + argv[i].getClass().toString() + " flags:0x0" + Integer.toHexString(argpal[i]));
            else
               JIDLPAL.printDebug("      arg[" +  i + "]: null");
         }
      }
   }

   /**
    * Before any create this gives "com.ralvivio.javaidl.JIDLPAL[cookie=0 bObjCreated=false]"; the
    * name comes from getClass, so a subclass shows its own.
    */
   public String toString()
   {
      return this.getClass().getName()+"[cookie="+m_cookie+" bObjCreated="+m_bObjCreated+"]";
   }
   /**
    * Code for errors detected in this Java layer rather than by the BML, used by
    * throwJIDLException when the message is local or missing.
    */
   public static final int JAVAPAL_ERRCODE = -999;

   /***************************************************************************
    * Get GC Data id methods
    **************************************************************************/
   public static final int GC_GLDEPTH = 0x1;
   /**
    * With GC_GLDEPTH these are four distinct ids, 1 to 4; since 0x3 equals 0x1|0x2 they cannot be
    * OR-ed together as flags.
    */
   public static final int GC_MESADEPTH = 0x2;
   public static final int GC_GLID = 0x3;
   public static final int GC_MESAID = 0x4;

}
