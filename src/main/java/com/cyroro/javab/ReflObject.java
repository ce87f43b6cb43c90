package com.cyroro.javab;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class ReflObject {
	// Constants for flags in the options param of the methods below 
	public static final int CHECK_NOSUPERCLASSES = 0;
	/**
	 * The options are bit flags that callers OR together, and the zero-valued constants name the
	 * default for each bit, so they cannot be tested by masking. For example, iOpts =
	 * CHECK_SUPERCLASSES | DATA_PROMOTION_MATCH = 5 walks superclasses and allows promotion, while
	 * names match loosely and the return type is checked.
	 */
	public static final int CHECK_SUPERCLASSES = 1;
	public static final int METHODNAME_MATCH_LOOSE = 0;
	public static final int METHODNAME_MATCH_EXACTCASE = 2;
	public static final int DATA_PROMOTION_MATCH = 4;
	public static final int DATA_NOPROMOTION_MATCH = 0;
	// Will assume the return value always matches when finding method by sig
	public static final int RETURNTYPE_CHECK = 0;
	public static final int RETURNTYPE_NOCHECK = 8;
	
	/**
	 * These codes overlap: JB_EXISTS, JB_DYNAMIC_MEMBER and JB_PUBLIC_MEMBER are all 1, so a
	 * result only has meaning together with the method that returned it.
	 */
	public static final int JB_DNE = 0;						// Java object does not exist
	public static final int JB_EXISTS = 1;					// Java object exists
	public static final int JB_DYNAMIC_MEMBER = 1;			// Java object is a class member
	public static final int JB_STATIC_MEMBER = 2;			// Java object is a static class member
	
	public static final int JB_PUBLIC_MEMBER = 1;			// Java object is declared public
	public static final int JB_PROTECTED_MEMBER = 2;		// Java object is declared protected
	public static final int JB_PRIVATE_MEMBER = 3;			// Java object is declared private
	
	public static Class clsObject;
	
	
	// The Object class which is defined as Super
    static {
    	// clsObject is compared against array component types below. It stays null only if the
    	// lookup fails.
    	try {
			clsObject = Class.forName("java.lang.Object");    		
    	} catch (java.lang.ClassNotFoundException e) {
    		clsObject = null;
    	}
    }

    
	/**
	 * Return true if return type is to be examined. Else, return false. 
	 */
	public static boolean checkReturnType(int iOpts)
	{
		if((iOpts & RETURNTYPE_NOCHECK) == RETURNTYPE_NOCHECK) return false;
		else return true;
	}
	
	/**
	 * Returns true if the runtime option is set to check superclasses 
	 */
	public static boolean isCheckSupers(int iOpts) {
		if((iOpts & CHECK_SUPERCLASSES) == CHECK_SUPERCLASSES) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if runtime option is set to do a loose matching of names (ignoring case) 
	 */
	public static boolean isLooseMatch(int iOpts)
	{
		if((iOpts & METHODNAME_MATCH_EXACTCASE) == METHODNAME_MATCH_EXACTCASE) return false;
		else return true;		
	}
	
	/**
	 * Returns true if data promotion match must be considered 
	 */
	public static boolean isDataPromotionMatch(int iOpts)
	{
		if((iOpts & DATA_PROMOTION_MATCH)  == DATA_PROMOTION_MATCH) return true;
		else return false;
	}
	
	/**
	 *	Looks through a class for a matching method given separate sig components. 
	 */
	private static Method getMethodByNameAndSig(Class cl, String sMethod, String sSig, int iOpts)
	{
		// A null result means either that no unique method name matched or that no overload fits
		// the signature. The two cases cannot be told apart.
		Method mRetVal = null;
		String sExactMethod = null;
		
		sExactMethod = getMethodNameUniqueMatch(cl, sMethod, iOpts);
		if (sExactMethod == null) return null;

		Class[] classArr = ReflUtil.sigToClassArray(sSig);

		// Without promotion, cl.getMethod is used, which sees all public methods including
		// inherited ones, whatever the CHECK_SUPERCLASSES bit says.
		if(!isDataPromotionMatch(iOpts))
		{
			// need to have an exact sig match, and a return type match unless the check is off
	        Method m = getMatchingMethodExactSigAndReturnType(cl, sExactMethod, sSig, iOpts);
	        if (m != null) mRetVal = m;
		}
		else
		{
			// start with number of parms
			int nParms = (classArr == null) ? 0 : classArr.length;

	        // get vector of methods with same name and same number of parms.
	        Vector vMatches = getMatchingMethodsNParmsPromotable(cl, sExactMethod, nParms, sSig, iOpts);
	        if(vMatches.isEmpty()==true) return mRetVal;

	        if(vMatches.size()==1)
	        {
	        	// only 1: best match
				Method m = (Method)vMatches.elementAt(0);
				if(ReflPromotion.maySigBePromotedToMethod(sSig, m, iOpts)==true) mRetVal = m;
	        	return mRetVal;
	        }
	        else
	        {
	        	// more than 1: must eliminate ambiguities					
	            Iterator i = vMatches.iterator();

	            // check if any are an exact sig match
	            while(i.hasNext())
	            {
	                Method m = (Method)i.next();
	                // Among several candidates, an exact-signature method declared in cl itself is
	                // preferred. An exact match that is only inherited is left to the elimination
	                // step below.
	                if(m.getDeclaringClass() == cl)
	                {
	                    if(ReflPromotion.doesMethodHaveExactSig(m, sSig) == true)
	                    {
	                        mRetVal = m;
	                        break;
	                    }
	                }
	            }
	            if(mRetVal != null) return mRetVal;
	            else
	            {
		        	// must eliminate ambiguities
	        		Vector vPromotable = ReflPromotion.eliminatePromotableMethods(vMatches);
	    	        // Only a single survivor is accepted. If two or more overloads remain after
	    	        // elimination, the result is null rather than an arbitrary pick.
	    	        if(vPromotable.size() == 1)
	    	        {
						Method m = (Method)vPromotable.elementAt(0);
						if(ReflPromotion.maySigBePromotedToMethod(sSig, m, iOpts)==true) mRetVal = m;	    	        	
						return mRetVal;
	    	        }	    	        
	    	        else
	    	        {
	    	        	// Notsupp: ambiguities arise that CORBA cannot resolve
	    	        	return mRetVal;
	    	        }
	            }
	        }
		}

		return mRetVal;
	}
	
  	
    // Returns Vector of the public methods of the class (and its superclasses if requested)
	private static Vector getMethodsByName(Class cl, int iOpts)
	{
		Vector setOfMethods = new Vector<Method>();
	    Method aMethods[] = null;

        Class currentClass = cl;

        // With CHECK_SUPERCLASSES set, this climbs to java.lang.Object. Interfaces are not
        // visited, and an overridden method appears once per declaring class, subclass first.
        while(currentClass != null)
        {
            aMethods = currentClass.getDeclaredMethods();

            for(int i = 0; i < aMethods.length; i++)
            {
            	int mods = aMethods[i].getModifiers();
            	
            	// Only consider the method if it is public
            	if(Modifier.isPublic(mods))
            	{
            		setOfMethods.add(aMethods[i]);
            	}
            }

            // Check only current class if override set to FALSE
            if(!isCheckSupers(iOpts)) currentClass = null;

            else
            {
                currentClass = currentClass.getSuperclass();
            }
        }
		
		// The methods vector is the info we need
	    return setOfMethods;
	}
  	
	// Returns Vector of the public methods of the named class
	private static Vector getMethodsByName(String sClass, int iOpts) {
		Class cl = ClassUtil.findClass(sClass);
		if(cl == null) return null;
		
	    return getMethodsByName(cl, iOpts);
	}
  	
	// Returns the return type of a method of the named class
  	private static Class getMethodRTByNameAndSig(String sClass,
  														String sMethod, 
  														String sSig,
  														int iOpts)
  	{
  		Class cl = ClassUtil.findClass(sClass);
  		if(cl == null) return null;

  		return getMethodRTByNameAndSig(cl, sMethod, sSig, iOpts);
  	}
  	
	/**
	 *	Finds the return type of a method given name + sig. 
	 */
  	private static Class getMethodRTByNameAndSig(Class cl,
  														String sMethod, 
  														String sSig,
  														int iOpts)
  	{
  		Class clMatch = null;
  		String sExactMatch = null;
  		
		// Verify the exact method name
  		sExactMatch = getMethodNameUniqueMatch(cl, sMethod, iOpts);

  		if (sExactMatch == null) return null;
  
  		// Search for the exact name in the global list of methods
		// Get an array of all the methods for the class
  		try {
  			// This uses getMethods, so inherited public methods are searched even when superclass
  			// checking is off. The first overload that fits wins, in whatever order getMethods
  			// returns them.
  			Method[] aJavaMethods = cl.getMethods();
  			if (aJavaMethods == null) return null;
  	
  			// Process the signature to get types for comparison
  			Class[] classArray = ReflUtil.sigToClassArray(sSig);
  			int match = -1;
  	
  			// Iterate through the array of methods
  			for (int i = 0; i < aJavaMethods.length; i++) {
  				if (sExactMatch.equals(aJavaMethods[i].getName())) {
  					Class acJavaTypes[] = aJavaMethods[i].getParameterTypes();
  	
  					// A null class array from the signature stands for an empty parameter list.
  					if (classArray == null) {
  						if (acJavaTypes.length == 0) {
  							match = i;
  							break;
  						}
  					}
  					else {
  						if (classArray.length == acJavaTypes.length) {
  							int j = 0;
  							for(j = 0; j < acJavaTypes.length; j++)
  							{
  									if(isDataPromotionMatch(iOpts) == true)
  									{
  										if(ReflPromotion.mayClassBePromoted(classArray[j], acJavaTypes[j]) == false)
  											break;
  									}
  									else
  									{
  										// Without promotion, each parameter must have the same
  										// toString text as the requested type, and a single
  										// mismatch rejects the overload.
  										if(acJavaTypes[j].toString().equals(classArray[j].toString()) == false)
  											break;
  									}
  							}
  	
  							// Output for appropriate matches
  							if (j == acJavaTypes.length) {
  								match = i;
  								break;
  							}
  						}
  					}
  				}
  			}
  	
  			if (match >= 0) {
  				clMatch = aJavaMethods[match].getReturnType();
  			}
  		}
  		catch(Throwable e) {
  			// Any failure is logged and reported as "no match" (null) instead of being thrown.
  			System.out.println("ERR getMethodRTByNameAndSig exc:" + e.toString());
  			clMatch = null;
  		}
  	
  		return clMatch;
  	}

	private static Vector getMatchingMethods(Class cl, String sMethod, int iOpts) {

		Vector matches = new Vector<Method>();
		Vector setOfMethods = getMethodsByName(cl, iOpts);

        // keeps the methods in the order found
        Iterator i = setOfMethods.iterator();
        while(i.hasNext()) {
            Method m = (Method) i.next();
            if(sMethod.equals(m.getName())) matches.add(m);
        }

        return matches;
	}

	
	
	private static Vector getMatchingMethodsNParms(Class cl, String sMethod, int nParms, int iOpts) {
		
		Method obj = null;
		Vector matches = getMatchingMethods(cl, sMethod, iOpts);
		
		// eliminate methods with different number of parms
		int max = matches.size() - 1;
		// The loop walks backwards so that remove(i) only shifts entries that were already
		// visited.
		for (int i = max; i >= 0; i--) {
			obj = (Method) matches.elementAt(i);
			int n = obj.getParameterTypes().length;
			if (nParms != n) matches.remove(i);
		}
	
		return matches;
	
	}

	// eliminate methods the signature cannot be promoted to
	private static Vector getMatchingMethodsNParmsPromotable(Class cl, String sMethod, int nParms, String sSig, int iOpts) {

		Method obj = null;
		Vector matches = getMatchingMethodsNParms(cl, sMethod, nParms, iOpts);
		
		int max = matches.size() - 1;
		// Again backwards, so that removal does not skip the next candidate.
		for (int i = max; i >= 0; i--) {
			obj = (Method)matches.elementAt(i);
			if (ReflPromotion.maySigBePromotedToMethod(sSig, obj, iOpts) == false) matches.remove(i);
		}
		
		return matches;
	
	}


  	private static Method getMatchingMethodExactSigAndReturnType(Class cl, String sExactMethod, String sSig, int iOpts)
  	{
  		Method m = null;

  		Class[] classArr = ReflUtil.sigToClassArray(sSig);
  
  		try
  		{
  			m = cl.getMethod(sExactMethod, classArr);
  			if(m != null) 
  			{
  				Class retClass = ReflUtil.sigToReturnType(sSig);
  				// Class objects are compared by identity, so the return type from the signature
  				// must be the very same Class as the method's return type, unless the check is off.
  				if(checkReturnType(iOpts) && m.getReturnType() != retClass)
  					m = null;
  			}
  		}
  		
  		catch (NoSuchMethodException e){
  			m = null;
  		}
  		
  		catch (SecurityException e) {
  			System.out.println("ERR getMatchingMethodExactSigAndReturnType exc:" + e.toString());
  		}
  	
  		catch(Throwable e) {
  			System.out.println("ERR getMatchingMethodExactSigAndReturnType exc:" + e.toString());
  		}
  	
  		return m;
  	}
  
  	/*
  	 * Internal utility functions
  	 */
  
  	private static String getSignatureByNameAndSig(Class cl, String sMethod, String
  			sSig, int iOpts) {
  		String sRetVal = null;
  
  		Method m = getMethodByNameAndSig(cl, sMethod, sSig, iOpts);
  		// Null means no method matched the name and signature under the given options.
  		if (m != null)
  			sRetVal = ReflUtil.methodToJNISig(m);
  
  		return sRetVal;
  	}
  
	public static int doesClassExist(String sClass)
	{
		Class cl = null;
	  	  
	  	cl = ClassUtil.findClass(sClass);
	  
	  	if (cl != null) {
	  		int mods = cl.getModifiers();
	  		if (Modifier.isPublic(mods))
	  			return JB_EXISTS | JB_PUBLIC_MEMBER;
	  
	  		// Any class that is not public gives JB_PROTECTED_MEMBER (2), including
	  		// package-private ones. A public class gives 1.
	  		return JB_PROTECTED_MEMBER;
	  	}
	  
	  	return JB_DNE;
	}

	public static String getMethodNameUniqueMatch(String sClass, String sIDLMethod,
	        int iOpts) {
	    Class cl = ClassUtil.findClass(sClass);
	    if (cl == null) return null;
	
	    return getMethodNameUniqueMatch(cl, sIDLMethod, iOpts);
	}
	
	/**
	 * The name set holds distinct names, so overloads never count twice. An exact-case hit always
	 * wins and resets the count to 1. Otherwise every case-insensitive hit is counted, and more
	 * than one gives null. For example, with names "getX" and "GetX", asking for "getx" gives null
	 * and asking for "getX" gives "getX".
	 */
	public static String getMethodNameUniqueMatch(Class cl, String sMethod, int
			iOpts) {
	
		String sMethodMatch = null;
		int iMatches = 0;
	
		TreeSet setOfMethods = getMethodNamesByName(cl, iOpts);
	
		// Iterate through the set of methods
		Iterator i = setOfMethods.iterator();
	
		while (i.hasNext()) {
			String m = (String) i.next();
	
			// Now that we have a name to examine, perform the comparison
			if (!isLooseMatch(iOpts)) {
				if (sMethod.equals(m)) {
					iMatches = 1;
					sMethodMatch = m;
					break;
				}
			}
			else {
				if (sMethod.equals(m)) {
					sMethodMatch = m;
					iMatches = 1;
					break;
				}
				else if (sMethod.compareToIgnoreCase(m) == 0) {
					sMethodMatch = m;
					iMatches++;
				}
			}
		}
	
		if (iMatches != 1) sMethodMatch = null;
	
		return sMethodMatch;
	}
  
  	
	public static int doesClassHaveMethod(Class cl, String sMethod, int iOpts) {
		int iRetVal = 0;
	
		Object obj = getMethodNameUniqueMatch(cl, sMethod, iOpts);
		iRetVal = (obj != null) ? JB_EXISTS : JB_DNE;
	
		return iRetVal;
	}
	
	public static int doesClassHaveMethod(String sClass, String sMethod, int iOpts) {
		int retVal = 0;
	
		Class cl = ClassUtil.findClass(sClass);
		// A missing class and a missing method both yield 0, so callers cannot tell them apart.
		if (cl == null) return JB_DNE;
	
		retVal = doesClassHaveMethod(cl, sMethod, iOpts);
	
		return retVal;
	}
	public static int doesClassHaveMethodAndSig(Class cl, String sMethod, String
			sSig, int iOpts) {
		int retVal = 0;
	
		Method m = getMethodByNameAndSig(cl, sMethod, sSig, iOpts);
		if (m != null) {
			// The result is JB_STATIC_MEMBER (2) or JB_DYNAMIC_MEMBER (1), or 0 when nothing
			// matched.
			retVal = Modifier.isStatic(m.getModifiers()) 
					? JB_STATIC_MEMBER 
					: JB_DYNAMIC_MEMBER;
		}
	
		return retVal;
	}
	
	

	// Gets the set of distinct method names for the given class.
	static public TreeSet getMethodNamesByName(Class cl, int iOpts)
	{
		// The TreeSet keeps each name once, in sorted order, which is the order the unique-match
		// scan sees them.
		TreeSet setOfMethods = new TreeSet<String>();
	    Method aMethods[] = null;
      
        	Class currentClass = cl;
            
            	while(currentClass != null)
            	{
    	        	aMethods = currentClass.getDeclaredMethods();

    	        	for(int i = 0; i < aMethods.length; i++)
    	        	{
    	            	int mods = aMethods[i].getModifiers();

    	            	// Only consider the method if it is public
    	            	if(Modifier.isPublic(mods))
    	            	{
    	            		setOfMethods.add(aMethods[i].getName());
    	            	}
    	        	}

    	        	// Check only current class if override set to FALSE
    	        	if(!isCheckSupers(iOpts)) currentClass = null;
    	        	else
    	        	{
    	        	    currentClass = currentClass.getSuperclass();
    	        	}
            	}

		return setOfMethods;
	}	
	
	static public TreeSet getMethodNamesByName(String sClass, int iOpts)
	{
		Class cl = ClassUtil.findClass(sClass);
		if(cl == null) return null;

		return getMethodNamesByName(cl, iOpts);
	}

	
	// Returns the return type name for a method
	public static String getMethodRTNameByNameAndSig(Class cl,
														String sMethod, 
														String sSig,
														int iOpts)
	{
		Class clMatch = null;
		
		clMatch = getMethodRTByNameAndSig(cl, sMethod, sSig, iOpts);			

		// When no method matches, null is passed to convertClassToString.
		return ReflUtil.convertClassToString(clMatch);
	}
	
	
	// Returns the return type name for a method
	public static String getMethodRTNameByNameAndSig(String sClass,
														String sMethod, 
														String sSig,
														int iOpts)
	{
		Class cl = null;
		
		cl = ClassUtil.findClass(sClass);
		if(cl == null) return null;

		return getMethodRTNameByNameAndSig(cl, sMethod, sSig, iOpts);
	}
	
	
	public static int doesClassHaveMethodAndSig(String sClassName, String sMethod,
	        String sSig, int iOpts) {
	    int retVal = 0;
	
	    Class cl = ClassUtil.findClass(sClassName);
	    if (cl == null) return JB_DNE;
	
	    retVal = doesClassHaveMethodAndSig(cl, sMethod, sSig, iOpts);
	
	    return retVal;
	}
	
  	
	// Returns the set of public field names of the class (and its superclasses if requested)
	private static TreeSet getFieldNamesByName(Class cl, int iOpts) {
		TreeSet setOfFields = new TreeSet<String>();
		Field aFields[] = null;
	
		Class currentClass = cl;
	
		while (currentClass != null) {
			aFields = currentClass.getDeclaredFields();
	
			for (int i = 0; i < aFields.length; i++) {
				int mods = aFields[i].getModifiers();
	
				// Only consider the field if it is public
				if (Modifier.isPublic(mods)) {
					setOfFields.add(aFields[i].getName());
				}
			}
	
			// Check only current class if override set to FALSE
			if (!isCheckSupers(iOpts)) {
				currentClass = null;
			}
			else {
				currentClass = currentClass.getSuperclass();
			}
		}
	
		return setOfFields;
	}
	
	// Returns the set of public field names of the named class
	private static TreeSet getFieldNamesByName(String sClass, int iOpts) {
		Class cl = ClassUtil.findClass(sClass);
		if (cl == null) return null;
	
		return getFieldNamesByName(cl, iOpts);
	}
	
	// Returns Vector of the public fields of the class (and its superclasses if requested)
	private static Vector getFieldsByName(Class cl, int iOpts) {
		Vector setOfFields = new Vector<Field>();
		Field aFields[] = null;
	
		Class currentClass = cl;
	
		while (currentClass != null) {
			aFields = currentClass.getDeclaredFields();
	
			for (int i = 0; i < aFields.length; i++) {
				int mods = aFields[i].getModifiers();
	
				// Only consider the field if it is public
				if (Modifier.isPublic(mods)) {
					setOfFields.add(aFields[i]);
				}
			}
	
			// Check only current class if override set to FALSE
			if (!isCheckSupers(iOpts)) {
				currentClass = null;
			}
			else {
				currentClass = currentClass.getSuperclass();
			}
		}
	
		return setOfFields;
	}
	
	// Returns Vector of the public fields of the named class
	private static Vector getFieldsByName(String sClass, int iOpts) {
		Class cl = ClassUtil.findClass(sClass);
		if (cl == null) return null;
	
		return getFieldsByName(cl, iOpts);
	}
	
	private static Vector getMatchingFields(Class cl, String sField, int iOpts) {
		Vector matches = new Vector<Field>();
	
		Vector setOfFields = getFieldsByName(cl, iOpts);
	
		Iterator i = setOfFields.iterator();
		while (i.hasNext()) {
			Field f = (Field) i.next();
			if (sField.equals(f.getName())) {
				matches.add(f);
			}
		}
	
		return matches;
	}

	private static Field getMatchingFieldExactType(Class cl, String sExactField, String sType) {
		Field f = null;

		try {
			f = cl.getField(sExactField);
			if (f != null) {
				Class clType = f.getType();
				String s = ReflUtil.convertClassToString(clType);
				// The type is compared as the string form from convertClassToString, so sType must
				// be given in that same form.
				if (!s.equals(sType)) {
					f = null;
				}
			}
		}
		catch (NoSuchFieldException e){
			f = null;
		}
		catch (SecurityException e) {
			System.out.println("ERR getMatchingFieldExactType exc:" + e.toString());
		}
		catch (Throwable e) {
			System.out.println("ERR getMatchingFieldExactType exc:" + e.toString());
		}

		return f;
	}


	/**
	 * Returns the exact type name (JNI sig format) for the given class and
	 * the given field for automatic data promotion ability mayTypeBePromoted
	 * method of checking (is given wider than required type promotable to, required)
	 * 
	 * Scans for the TOP-MOST promotable field which matches the given name.
	 * 
	 * Note that inherited cases where field names in different subclasses
	 * would be a case of access mistakenly (faulty design).
	 * 
	 * @param cl		Class
	 * @param sField	Field Name
	 * @param sType		Field Type
	 * @param iOpts		Options to determine how to match field
	 * @return String JNI Type specification of the field thats found  
	 */
	public static String getTypeByFieldNameAndType(Class cl, String sField, String sType, int iOpts) {
		String sRetVal = null;
	
		Field f = getFieldByNameAndType(cl, sField, sType, iOpts);
		if (f != null) {
			sRetVal = ReflUtil.fieldToJNIType(f);
		}
	
		return sRetVal;
	}

	/**
	 * Returns the exact type name (JNI sig format) of the field type for the given class.
	 * 
	 * @param cl		Class
	 * @param sField	Field Name
	 * @param iOpts		Options to determine how to match field
	 * @return String JNI Type specification of the field thats found  
	 */
	public static String getTypeByFieldName(Class cl, String sField, int iOpts) {
		String sRetVal = null;
		
		Field f = getFieldUniqueMatch(cl, sField, iOpts);
		if (f != null) {
			sRetVal = ReflUtil.fieldToJNIType(f);
		}
	
		return sRetVal;
	}
	
	public static String getFieldNameUniqueMatch(String sClass, String sIDLField,
									             int iOpts) {
		Class cl = ClassUtil.findClass(sClass);
		if (cl == null) return null;
	
		return getFieldNameUniqueMatch(cl, sIDLField, iOpts);
	}
	
	public static String getFieldNameUniqueMatch(Class cl, String sField, int iOpts) {
	
		String sFieldMatch = null;
		int iMatches = 0;
	
		TreeSet setOfFields = getFieldNamesByName(cl, iOpts);
	
		// Iterate through the set of fields
		Iterator i = setOfFields.iterator();
	
		while (i.hasNext()) {
			String f = (String) i.next();
	
			// Now that we have a name to examine, perform the comparison
			if (!isLooseMatch(iOpts)) {
				if (sField.equals(f)) {
					iMatches = 1;
					sFieldMatch = f;
					break;
				}
			}
			else {
				if (sField.equals(f)) {
					sFieldMatch = f;
					iMatches = 1;
					break;
				}
				else if (sField.compareToIgnoreCase(f) == 0) {
					sFieldMatch = f;
					iMatches++;
				}
			}
		}
	
		if (iMatches != 1) sFieldMatch = null;
	
		return sFieldMatch;
	}

	public static Field getFieldUniqueMatch(String sClass, String sIDLField, int iOpts) {
		Class cl = ClassUtil.findClass(sClass);
		if (cl == null) return null;
	
		return getFieldUniqueMatch(cl, sIDLField, iOpts);
	}
	
	/**
	 * Unlike the name-based variant, this walks Field objects, so a field hidden in a superclass
	 * appears once per declaring class. In loose mode a case-only match on such a name counts
	 * twice and gives null. An exact match returns the first one found, which is the one closest
	 * to cl because the walk starts there.
	 */
	public static Field getFieldUniqueMatch(Class cl, String sField, int iOpts) {
		Field fieldMatch = null;
		int iMatches = 0;
	
		Vector setOfFields = getFieldsByName(cl, iOpts);
	
		// Iterate through the set of fields
		Iterator i = setOfFields.iterator();
	
		while (i.hasNext()) {
			Field fObj = (Field) i.next();
			String strObj = fObj.getName();
	
			// Now that we have a name to examine, perform the comparison
			if (!isLooseMatch(iOpts)) {
				if (sField.equals(strObj)) {
					iMatches = 1;
					fieldMatch = fObj;
					break;
				}
			}
			else {
				if (sField.equals(strObj)) {
					fieldMatch = fObj;
					iMatches = 1;
					break;
				}
				else if (sField.compareToIgnoreCase(strObj) == 0) {
					fieldMatch = fObj;
					iMatches++;
				}
			}
		}
	
		if (iMatches != 1) 	fieldMatch = null;
	
		return fieldMatch;
	}
		
	public static int doesClassHaveField(Class cl, String sField, int iOpts)
	{
		int iRetVal = 0;
		Object obj = null;
	
		obj = getFieldNameUniqueMatch(cl, sField, iOpts);
		iRetVal = (obj != null) ? JB_EXISTS : JB_DNE;
	
		return iRetVal;
	}
		
	public static int doesClassHaveFieldWithType(Class cl, String sField, String sType, int iOpts){
		int iRetVal = 0;
	
		Field f = getFieldByNameAndType(cl, sField, sType, iOpts);
		if (f != null) {
			iRetVal = Modifier.isStatic(f.getModifiers()) ? JB_STATIC_MEMBER : JB_DYNAMIC_MEMBER;
		}
	
		return iRetVal;
	}

	public static int doesClassHaveFieldWithType(String sClassName,	String sField, String sType, int iOpts) {

		int retVal = 0;

		Class cl = ClassUtil.findClass(sClassName);
		if (cl == null) return JB_DNE;

		retVal = doesClassHaveFieldWithType(cl, sField, sType, iOpts);

		return retVal;
	}

	public static Field getFieldByNameAndType(String sClass, String sField, String sType, int iOpts) {
		Class cl = ClassUtil.findClass(sClass);
		if (cl == null) return null;
	
		return getFieldByNameAndType(cl, sField, sType, iOpts);
	}
  
	/**
	 *	Finds a field given name + type, with or without data promotion. 
	 */
  	public static Field getFieldByNameAndType(Class cl, String sField, String sType, int iOpts)
  	{
		Field fRetVal = null;
  		String sExactField = null;
  		
		// Verify the exact field name
  		sExactField = getFieldNameUniqueMatch(cl, sField, iOpts);
  		if (sExactField == null) return null;

		// Without promotion, cl.getField sees inherited public fields, including interface
		// constants, regardless of the CHECK_SUPERCLASSES bit.
		if(!isDataPromotionMatch(iOpts))
		{
			// need to have an exact type match
	        Field f = getMatchingFieldExactType(cl, sExactField, sType);
	        if(f != null)
	        	fRetVal = f;
		}
		else
		{
	        // get vector of fields with same name as given
	        Vector vMatches = getMatchingFields(cl, sExactField, iOpts);
	        if(vMatches.isEmpty()==true) return fRetVal;

	        if(vMatches.size()==1)
	        {
	        	// only 1: best match
				Field f = (Field)vMatches.elementAt(0);
				if(ReflPromotion.mayTypeBePromotedToField(sType, f, iOpts)==true) fRetVal = f;
	        	return fRetVal;
	        }
	        else
	        {
	        	// more than 1: must be the top-most field 
	            Iterator i = vMatches.iterator();

	            // take the first one declared in this class that the type can be promoted to
	            while(i.hasNext())
	            {
	                Field f = (Field)i.next();
	                // Several matches occur only when superclasses are walked and a field is
	                // hidden. Only fields declared in cl itself are taken, so if every match is
	                // inherited the result is null.
	                if(f.getDeclaringClass() == cl)
	                {
	                    if(ReflPromotion.mayTypeBePromotedToField(sType, f, iOpts) == true)
	                    {
	                        fRetVal = f;
	                        break;
	                    }
	                }
	            }
	        }
		}
		
  	    return fRetVal;
  	}
  	
  	/**
  	 * obj must not be null, because getClass would throw. The result is 1 for any array and 0
  	 * otherwise.
  	 */
  	public static int isObjectAnArray(Object obj)
  	{
  		Class objClazz = null;
  		int iRetVal = 0;
  	
  		objClazz = obj.getClass();
  		if( (objClazz != null) && (objClazz.isArray()==true) )
  			iRetVal = 1;
  	
  		return iRetVal;
  	}
  	
  	/**
  	 * This returns a JVM array name, such as "[I" for int[]. Nested arrays, and Object[] elements,
  	 * are followed through their first non-null element, with one "[" added per level, so int[][]
  	 * gives "[[I". A String[], or an array whose elements are all null, gives null.
  	 */
  	public static String isObjectPrimitiveArray(Object obj)
  	{
  		Class objClazz = null;
  		Class compClazz = null;
  		String sRetVal = null;
  	
  		objClazz = obj.getClass();
  		if( (objClazz != null) && (objClazz.isArray()==true) )
  		{
  			compClazz = objClazz.getComponentType();
  			if(compClazz.isPrimitive()==true)
  				sRetVal = objClazz.getName();
	  		else if( (compClazz.isArray()==true) || (compClazz.isAssignableFrom(clsObject)) )
	  		{
	  		    Object[] objArr = (Object[])obj;
	  		    for(int i = 0; i < objArr.length; i++)
	  		    {
	  		    	if(objArr[i] != null)
	  		    	{
			  			// Only the first non-null element is inspected, so this assumes the array
			  			// is uniform.
			  			sRetVal = isObjectPrimitiveArray(objArr[i]);
			  			break;
	  		    	}
		  		}

	  		    if(sRetVal != null)
	  		    {
	  		    	sRetVal = "[" + sRetVal;
	  		    }
	  		}
  		}
	
  		return sRetVal;
  	}
    
  	// check if recursively only arrays and Object derivatives
  	public static int getObjectArrayDepth(Object obj)
  	{
  		// This gives 0 for a non-array and 1 for an array whose element type is primitive or a
  		// non-Object class. Arrays of arrays, or of Object, add 1 per level, following the first
  		// non-null element. For example, new Object[]{new int[3]} gives 2, and an Object[] whose
  		// elements are all null gives 1.
  		Class objClazz = null;
  		Class compClazz = null;
  		int iDepth = 0;
  	
  		objClazz = obj.getClass();
  		if( (objClazz != null) && (objClazz.isArray()==true) )
  		{
  			compClazz = objClazz.getComponentType();
  			// isAssignableFrom(clsObject) holds only when the component type is Object itself, so
  			// String[] counts as a single level.
  			if( (compClazz.isArray()==true) || (compClazz.isAssignableFrom(clsObject)) )
  			{
  			    Object[] objArr = (Object[])obj;
  			    for(int i = 0; i < objArr.length; i++)
  			    {
  			    	if(objArr[i] != null)
  			    	{
  			    		iDepth = getObjectArrayDepth(objArr[i]);
  			    		break;
  			    	}
  			    }
  			    
  			    iDepth = iDepth + 1;
  			}
  			else
  				iDepth = 1;
  		}
	
  		return iDepth;
  	}

  	     
}
