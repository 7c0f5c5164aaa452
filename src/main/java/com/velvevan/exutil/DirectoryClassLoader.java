/*
 * Loads classes from .class files under one root directory by mapping a dotted class name to a
 * relative file path, reading the file's bytes and defining the class. Each class it defines is
 * cached by name as a ClasspathItem, so a later load of the same name returns the cached Class and
 * isModified can compare file timestamps. Unload drops only the cache entry. Names starting with
 * java. or sun. are first offered to the system loader.
 */
package com.velvevan.exutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class DirectoryClassLoader extends DynamicClassLoader {
	protected File _dir = null ;
	protected Hashtable _loaded_classes = new Hashtable();

	public DirectoryClassLoader() {
		super();
		setDirectory(".");
	}

	public File getPath() {
		return _dir;
	}
	
	/**
	 * A null File falls back to the current directory; the String constructor treats an empty
	 * string the same way.
	 */
	public DirectoryClassLoader(File dir) {
		super();
		if (dir==null) {
			setDirectory(".");
		} else {
			_dir = dir ;
		}
	}

	public DirectoryClassLoader(String dir) {
		super();
		if (dir==null || dir.equals("")) {
			setDirectory(".");
		} else {
			setDirectory(dir);
		}
	}

	public boolean isModified(String name) {
		ClasspathItem cp = getClasspathItem(name);
		if (cp==null) return false ;
		return cp.isModified();
	}

	public void unload(String name) {
		_loaded_classes.remove(name);
	}
	
	protected ClasspathItem getClasspathItem(String name) {
		return (ClasspathItem)_loaded_classes.get(name);
	}

	public synchronized Class loadClass(String name,boolean resolve) 
		throws ClassNotFoundException {
		ClasspathItem cp = getClasspathItem(name);
		Class c = cp != null ? cp.getLoadedClass() : null ;

		// If the system loader fails, its exception is swallowed and the directory is searched
		// instead.
		if (c==null &&
		    (name.startsWith("java.") || name.startsWith("sun."))
		    ) {
			try {
				c = findSystemClass(name);
			} catch (Exception x) {}
		}
		
		if (c==null) {
			try {
				byte b[] = readBytes(name);
				// The name argument is null, so the class takes whatever name is stored in its
				// bytes instead of being checked against the requested name.
				c = defineClass(null, b, 0, b.length);
				
				ClasspathItem item = new ClasspathItem(name,getPath(name),c);
				_loaded_classes.put(name,item);
		    
			} catch (IOException err) {
				throw new ClassNotFoundException(name);
			}
		}
		
		if (resolve) resolveClass(c);
		return c ;
	}

	/**
	 * Example: root /x and name a.b.C give /x/a/b/C.class.
	 */
	public File getPath(String name) {
		String fpath = name.replace('.','/');
		File f;
		if (fpath.lastIndexOf(".class") > 0) {
			f = new File(_dir,fpath);
		} else {
			f = new File(_dir,fpath + ".class");
		}
		return f ;
	}
	
	private InputStream getInputStream(String name) 
		throws IOException {
		File f = getPath(name);
		if (f.isFile()) {
			return new FileInputStream(f);
		} else {
			return null ;
		}
	}
	
	public byte[] readBytes(String cn) 
		throws ClassNotFoundException, IOException {

		InputStream input = getInputStream(cn);
		if (input == null) {
			throw new ClassNotFoundException(cn + " could not be found");
		}
		
		try {
			// The buffer size comes from available(), and fewer than two bytes is rejected as not
			// a class.
			int len = input.available();
			if (len < 2) {
				throw new ClassNotFoundException(cn + " is not a valid class");
			}
			byte b[] = new byte[len];
			input.read(b);
			return b;
		} catch (IOException err) {
			// Read errors are rethrown unchanged, and the finally block closes the stream whether
			// or not reading succeeded.
			throw err;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception x){}
			}
		}
	}

	public String getDirectory() {
		return _dir.getPath();
	}

	public void setDirectory(String dir) {
		_dir = new File(dir);
	}


}
