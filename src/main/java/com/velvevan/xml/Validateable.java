/*
 * Interface for objects that report their validation errors as a Vector.
 */
package com.velvevan.xml;

import java.util.Vector;

public interface Validateable {
	public Vector getValidationErrors();
	public Vector getValidationErrors(boolean byref);
	public Vector getValidationErrors(boolean byref, boolean deep);	
}
