/*
 * Defines the contract each classpath source fulfils: map a class name to its source file, read
 * its raw bytes, report changes, and drop cached entries.
 */
package com.velvevan.exutil;

import java.io.File;
import java.io.IOException;

public abstract class  DynamicClassLoader extends ClassLoader {
	public abstract File getPath(String name);
	public abstract File getPath();
	public abstract byte[] readBytes(String name) 
		throws ClassNotFoundException, IOException ;
	public abstract boolean isModified(String name);
	public abstract void unload(String name);
}
