package com.ralvivio.javaidl;

import java.io.Serializable;

/**
 * An instance of this class is thrown when an IDL operation is aborted.
 * 
 */
public class JIDLAbortedException extends JIDLException implements Serializable {
	// Constants
	private static final long serialVersionUID = 1L;

	// Construction & overrides
	protected JIDLAbortedException(long errCode, java.lang.String errMsg) {
		// The error code and message pass unchanged to JIDLException; only the type tells callers
		// that the operation was aborted.
		super(errCode, errMsg);
	}
}
