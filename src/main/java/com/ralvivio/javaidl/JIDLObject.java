package com.ralvivio.javaidl;

import java.io.Serializable;

/**
* JIDLObject encapsulates IDL types and Objects
* <p>
* Java object equivalent of an IDL Object. Calls are forwarded to the
* IDL process through a JIDLPAL interface. Once destroyed, the wrapper
* cannot be used to create the object again.
*/
public class JIDLObject implements JIDLObjectI, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization the interface is null. Every forwarding call below then
	 * does nothing or returns its default, while the class name and destroyed flag survive.
	 */
	private transient JIDLPAL m_interface;
	private String m_sClass;
	private boolean m_isDestroyed;

    /**
     * Creates the wrapper and its interface with the process.
     *
     * @param sClass   class name of the Object
     * @param sProcessName   name of the process to use
     *
     */
	protected JIDLObject(String sClass, String sProcessName)
    {
		m_sClass = sClass;

        // create the interface with the process
		m_interface = new JIDLPAL(this, sProcessName);

		m_isDestroyed = false;
	}

    /**
     * Creates the wrapper and its interface with the process.
     * The ops flags are accepted but not used.
     *
     * @param sClass   class name of the Object
     * @param iOPSFlags  ops allow flags
     * @param sProcessName   name of the process to use
     *
     */
	protected JIDLObject(String sClass, int iOPSFlags, String sProcessName) {
        // iOPSFlags is discarded, so this behaves exactly like the two-argument constructor.
        this(sClass, sProcessName);
    }

    /**
     * Create this object in the IDL process, with no input arguments
     */
	public void createObject()
    {
        // Passes argc 0 with null arrays and no initializer to the four-argument overload.
        createObject(0, null, null, null);
    }

    /**
     * Create this object in the IDL process, with no input arguments and an initializer
     */
	public void createObject(JIDLProcessInitializer initializer)
    {
        createObject(0, null, null, initializer);
    }

    /**
     * Create this object in the IDL process, with input arguments
     */
	public void createObject(int argc, Object[] argv, int[] argpal)
    {
        createObject(argc, argv, argpal, null);
    }

    /**
     * Create this object in the IDL process, with input arguments and an initializer
     *
     * @param argc number of arguments in argv
     * @param argv the Object arguments
     * @param argpal transport flag for each argument
     * @param initializer
     *
     * @throws JIDLException if the wrapper has been destroyed
     */
	public void createObject(int argc, Object[] argv, int[] argpal, JIDLProcessInitializer initializer)
    {

        // Checked before the interface test, so a destroyed wrapper throws while a deserialized
        // one silently does nothing.
        if(m_isDestroyed) {
            throw new JIDLException(-1, "Wrapper has been destroyed.");
        }

        if(m_interface != null) {
            // initListeners runs only if this call returns normally, so an exception here skips
            // listener setup.
            m_interface.createObject(m_sClass,
                argc, argv, argpal,
                initializer);

            // Init listeners after the object has been created
            initListeners();
        }
	}

	/**
	 * Called after the object is created; subclasses may override it
	 * to initialise listeners.
	 *
	 */
	public void initListeners(){ }

	/**
	 * Destroys the object in the IDL process. The wrapper cannot be
	 * used to create the object again afterwards.
	 */
	public void destroyObject(){

		// Repeated calls are harmless, since the process is contacted only while the interface is
		// still non-null.
		if(m_interface != null) {
			m_interface.destroyObject();
		}
		// Clearing the interface turns every later forwarding call into a no-op. The flag set next
		// makes createObject throw.
		m_interface = null;

		// now we cant reuse ourselves
		m_isDestroyed = true;
	}

	/** 
	 * returns true if the IDL object exists
	 * 
	 */
	public boolean isObjectCreated(){
		boolean isCreated = false;
		// Reports false whenever there is no interface, including after destroyObject or
		// deserialization.
		if(m_interface != null) {
			isCreated = m_interface.isObjectCreated();
		}

		return isCreated;
	}

    /**
     * returns true if it is displayable.
     * this is false for JIDLObject
     */
	public boolean isObjectDisplayable(){ return false; }

	/**
	 * same as isObjectCreated
	 * @see #isObjectCreated()
	 */
	public boolean isObjCreated(){
		return isObjectCreated();
	}

	/**
	 * aborts processing in the IDL process.
	 */
	public void abort()
    {
		if(m_interface != null) {
			m_interface.abort();
		}
	}

	/**
	 * returns cookie of the IDL object, or -1 if there is no interface
	 */
	public long getCookie() {
        // -1 means there is no interface, and toString prints it once the object is gone.
        long cookie = -1;
		if(m_interface != null) {
			cookie = m_interface.getCookie();
		}
		return cookie;
	}

	/**
	 * gets the class name of the IDL Object, specified when
     * JIDLObject is instantiated
	 *
	 * @return the class name of the IDL object
	 */
	public String getIDLObjectClassName(){ return m_sClass; }

    /**
     * gets the class name, same as getIDLObjectClassName
     */
	public String getClassName(){ return getIDLObjectClassName(); }

    /**
     * gets the process name
     *
     * @return the name of the IDL process, or an empty string if there is no interface
     */
    public String getProcessName()
    {
        // An empty string here means there is no interface, not that the process is unnamed.
        String process = "";
        if(m_interface != null) {
            process = m_interface.getProcessName();
        }
        return process;
    }

    /**
     * sets the process name
     *
     * @param process name of the process in use
     */
    public void setProcessName(String process)
    {
        // The name is dropped without effect when there is no interface.
        if(m_interface != null) {
            m_interface.setProcessName(process);
        }
    }

	/**
	 * calls a procedure on the object with no arguments.
	 * 
	 * @param sMethodName
	 */
	public void callProcedure(String sMethodName) {
        // default java args null
		if(m_interface != null) {
    		// The no-argument form passes argc 0 with null arrays.
    		m_interface.callProcedure(sMethodName, 0, null, null);
        }
	}

    /**
     * Calls a procedure on the object in the IDL process
     *
     * @param sMethodName    method name to call
     * @param argc           amount of arguments to be passed
     * @param argv           array of arguments to be passed
     * @param argpal       type of argument for transport
     *
     */
	public void callProcedure(String sMethodName, int argc, Object[] argv, int[] argpal) {
		if(m_interface != null) {
			m_interface.callProcedure(sMethodName, argc, argv, argpal);
        }
	}

    /**
     * Calls a function on the object with no arguments
     *
     * @param sMethodName    method name to call
     * @param iPalFlag       type of return value for transport
     *
     * @return Object result
     */
    public Object callFunction(String sMethodName,
        int iPalFlag)
    {
        // default java args null
        return callFunction(sMethodName, 0, null, null, iPalFlag);
    }

    /**
     * Calls a function on the object in the IDL process
     *
     * @param sMethodName    method name to call
     * @param argc           amount of arguments to be passed
     * @param argv           array of arguments to be passed
     * @param argpal       type of argument for transport
     * @param iPalFlag     type of return value for transport
     *
     * @return Object result, or null if there is no interface
     */
	public Object callFunction(String sMethodName,
        int argc,
		Object[] argv,
        int[] argpal,
        int iPalFlag)
    {
        // null is also what a destroyed or deserialized wrapper returns, so it does not show
        // whether IDL itself returned nothing.
        Object result = null;
		if(m_interface != null) {
			result = m_interface.callFunction(sMethodName,
                argc,
                argv,
                argpal,
                iPalFlag);
        }
		return result;
	}


    /**
     * Gets a property named sProperty on the object.
     *
     * @param sProperty    property name to get
     * @param iPalFlag     type of the value for transport
     *
     * @return Object result, or null if there is no interface
     */
    public Object getProperty(String sProperty, int iPalFlag)
    {
        Object result = null;
        if(m_interface != null) {
            result = m_interface.getProperty(sProperty, iPalFlag);
        }
        return result;
    }

    /**
     * sets a property named sProperty on the object.
     *
     * @param sProperty    property name to set
     * @param obj          property value
     * @param iPalFlag     type of the value for transport
     */
    public void setProperty(String sProperty, Object obj, int iPalFlag)
    {
        if(m_interface != null) {
            m_interface.setProperty(sProperty, obj, iPalFlag);
        }
    }
    /**
     * gets the object variable name, same as getIDLObjectVariableName
     *
     * @return the variable name of the IDL object
     */
	public String getObjVariableName(){ 
        return getIDLObjectVariableName(); 
    }

    /**
     * gets the object variable name
     *
     * @return the variable name of the IDL object
     */
	public String getIDLObjectVariableName()
    {
        // Empty string when there is no interface.
        String result = "";
		if(m_interface != null) {
			result = m_interface.getIDLObjectVariableName();
        }
        return result;
	}

	
	/**
	 * gets an IDL variable from the process.
	 * 
	 * @param sVar variable name
	 * @return the variable value, or null if there is no interface
	 */
	public Object getIDLVariable(String sVar)
    {
        Object result = null;
        if(m_interface != null) {
            result = m_interface.getIDLVariable(sVar);
        }
		return result;
	}

    /**
     * sets an IDL variable in the process
     *
     * @param sVar       variable name
     * @param obj        Java Object you want to send to IDL.
     */
	public void setIDLVariable(String sVar, Object obj){
		if(m_interface != null) {
			m_interface.setIDLVariable(sVar, obj);
        }
	}

    /**
     * Executes a command string in the IDL process.
     */
	public void executeString(String sCmd){
		if(m_interface != null) {
			m_interface.executeString(sCmd);
        }
	}

    /**
     * adds a listener to get output from the IDL process.
     *
     * @param listener       output listener to add
     */
	public void addIDLOutputListener(JIDLOutputListener listener) {
		// A null listener is ignored without error, as is any listener added after destroyObject.
		if(m_interface != null && listener != null) {
			m_interface.addIDLOutputListener(listener);
		}
	}

    /**
     * removes a listener
     *
     * @param listener       output listener to remove
     */
	public void removeIDLOutputListener(JIDLOutputListener listener) {
		if(m_interface != null && listener != null) {
			m_interface.removeIDLOutputListener(listener);
		}
	}
	
    /**
     * adds a listener to get JIDLNotifyEvent's from the IDL process.
     *
     * @param listener       notify listener to add
     */
    public void addIDLNotifyListener(JIDLNotifyListener listener) {
        if(m_interface != null && listener != null) {
			m_interface.addIDLNotifyListener(listener);
        }
    }

    /**
     * removes a listener
     *
     * @param listener       notify listener to remove
     */
    public void removeIDLNotifyListener(JIDLNotifyListener listener) {
        if(m_interface != null && listener != null) {
			m_interface.removeIDLNotifyListener(listener);
        }
    }
	
    /**
     * details in a debug string about this (JIDL)Object
     *
     * @return String toString
     */
	public String toString() {
		
		// isObjectCreated and getCookie query the process through the interface, so toString is
		// more than a field read.
		if(isObjectCreated()) {
			return getClass().getName() + "[" +
		        "class=" + m_sClass +
		        ", cookie=" + getCookie() +
		        ", process="+ getProcessName() +
		        "]";

		} else {
			return getClass().getName() + "[" +
	        "class=" + m_sClass +
	        ", cookie=" + getCookie() +
	        ", Object not created" +
	        "]";
		}
	}

}
