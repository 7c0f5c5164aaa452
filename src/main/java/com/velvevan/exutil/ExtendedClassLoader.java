/*
 * Loads classes by first asking the loader that loaded ExtendedClassLoader itself, then trying an
 * ordered list of directory and jar sources built from classpath strings. Each source is a
 * DynamicClassLoader used only to read raw bytes; this class defines the class itself and records
 * it in a name-keyed cache of ClasspathItem entries. When the reload flag is set, a cached class
 * whose file has changed is dropped and loaded again. XmlObject subtypes that the parent returns
 * from outside the com.velvevan. packages are rejected, so a source here can define them instead.
 */
package com.velvevan.exutil;

import com.velvevan.util.Misc;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class ExtendedClassLoader extends ClassLoader {

	protected boolean _reload_if_modified = false;
	protected Vector _loaders = new Vector();
	protected Hashtable _loaded_classes = new Hashtable();
	protected ClassLoader _parent ;

	/**
	 * These hold lookups of this class and XmlObject, filled on first use through classForName.
	 */
	static Class extendedClassLoaderClass, xmlObjectClass ;

	public ExtendedClassLoader() {
		// Passing null makes the bootstrap loader the formal parent; loadClass is overridden and
		// delegates explicitly to the _parent set in init.
		super(null);
		init();
	}

	protected void init() {
		Class tmp = extendedClassLoaderClass ;
		if (tmp==null) { tmp = extendedClassLoaderClass = classForName("com.velvevan.exutil.ExtendedClassLoader"); }
		_parent =  tmp.getClassLoader();
		// Every constructor runs this method, so the JVM's own java.class.path entries are added
		// before any path given to a constructor.
		String path = System.getProperty("java.class.path");
		String delimiter = Misc.getPathSeparator();
		init(Misc.splitDelimitedString(path,delimiter));
	}
	
	public ExtendedClassLoader(String path) {
		super(null);
		init();
		String delimiter = Misc.getPathSeparator();
		String[] classpaths = Misc.splitDelimitedString(path,delimiter);
		init(classpaths);
	}

	public ExtendedClassLoader(Vector classpaths) {
		super(null);
		init();
		if (classpaths==null) return;
		String tmp[] = new String[classpaths.size()];
		classpaths.copyInto(tmp);
		init(tmp);
	}

	/**
	 * An entry may carry a flag after a semicolon. 'lib.jar;true' adds lib.jar, while
	 * 'lib.jar;false' or any text other than true (case ignored) skips it. An entry that starts
	 * with a semicolon has index 0 and is added whole.
	 */
	protected void init(String classpaths[]) {
		if (classpaths==null) return;
		int num_items = classpaths.length;
		if (num_items < 1) return;

		String cp ;
		int idx ;
		for (int i = 0 ; i < num_items ; i++) {
			cp = classpaths[i];
			idx = cp.indexOf(";");
			if (idx > 0) {
				if (new Boolean(cp.substring(idx+1)).booleanValue())
					addClasspath(cp.substring(0,idx));
			} else {
				addClasspath(cp);
			}
		}
	}

	/**
	 * A file becomes a jar source and a directory becomes a directory source. A path that is
	 * already registered, or one that is neither a file nor a directory, is ignored.
	 */
	public void addClasspath(String path) {
		if (path==null) return;
		DynamicClassLoader cl = findLoader(path);
		if (cl!=null) return;
		File f = new File(path);
		if (f.isFile()) {
			cl = new JarClassLoader(f);
		} else if (f.isDirectory()) {
			cl = new DirectoryClassLoader(f);
		} else {
			return ;
		}
		addLoader(cl);
	}

	/**
	 * Only the first loader whose root equals the path is removed; an unknown path leaves the list
	 * unchanged.
	 */
	public void removeClasspath(String path) {
		File f ;
		int num_items = getNumLoaders();
		for (int i = 0 ; i < num_items ; i++) {
			f = getLoaderAt(i).getPath();
			if (f!=null && f.equals(new File(path))) {
				_loaders.removeElementAt(i);
				return;
			}
		}
	}

	protected int getNumLoaders() {
		return _loaders.size();
	}
	protected DynamicClassLoader getLoaderAt(int idx) {
		if (idx > getNumLoaders()) return null;
		return (DynamicClassLoader) _loaders.elementAt(idx);
	}

	/**
	 * File.equals compares path strings, so a relative and an absolute form of the same location
	 * count as different entries.
	 */
	protected DynamicClassLoader findLoader(String path) {
		File tf = new File(path);
		int num_items = getNumLoaders();
		for (int i = 0 ; i < num_items ; i++) {
			DynamicClassLoader cl = getLoaderAt(i);
			File f = cl.getPath();
			if (f!=null && f.equals(tf)) {
				return cl ;
			}
		}
		return null;
	}

	protected void addLoader(DynamicClassLoader cl) {
		_loaders.addElement(cl);
	}

	public boolean isModified(String name) {
		ClasspathItem cp = getClasspathItem(name);
		if (cp==null) return false ;
		return cp.isModified();
	}
	
	/**
	 * The next load of any name can no longer find a cached entry.
	 */
	public void clear() {
		_loaded_classes.clear();
	}
	
	public synchronized Class loadClass(String name,boolean resolve) 
		throws ClassNotFoundException {
		
		ClasspathItem cp = getClasspathItem(name);
		Class c = cp != null ? cp.getLoadedClass() : null ;
		if (c != null) {
			// class is already loaded, check to see if it needs to be reloaded
			if (_reload_if_modified && cp.isModified()) {
				unload(name);
				c = null ;
			}
		} else {
			// see if the parent will load the class
			try {
				// Any exception from the parent is swallowed, so the sources here are tried next.
				c = _parent.loadClass(name);
				if (c != null) {
					Class xc = xmlObjectClass ;
					if (xc==null) {
						xc = xmlObjectClass = classForName("com.velvevan.xml.XmlObject");
					}
					// Example: a com.other.Foo that extends XmlObject is discarded even though the
					// parent found it, while com.velvevan.Bar is kept.
					if (xc.isAssignableFrom(c) && !c.getName().startsWith("com.velvevan."))
						c = null ;
				}
			} catch (Exception exc) {}
		}
		
		if (c!=null) return c;

		int num_items = getNumLoaders();
		if (num_items < 1) {
			throw new ClassNotFoundException(name);
		}

		// Sources are tried in the order they were added, and the first one whose bytes define a
		// class wins. An exception from reading or defining moves on to the next source.
		for (int i = 0 ; i < num_items ; i++) {
			DynamicClassLoader loader = getLoaderAt(i);	
			try {
				byte b[] = loader.readBytes(name);
				// The expected name is passed here, so defineClass rejects bytes that describe a
				// differently named class.
				c = defineClass(name, b, 0, b.length);

				ClasspathItem item = new ClasspathItem(name,loader.getPath(name),c);
				_loaded_classes.put(name,item);

				if (resolve) {
					resolveClass(c);
				}
				return c ;
				
			} catch (Exception err) {
				// try the next loader
			}

		}
		throw new ClassNotFoundException(name);
	}

	/**
	 * Repeats the source search without the parent, cache or resolve steps, so classes defined
	 * here are not recorded for isModified or unload.
	 */
	public Class findClass(String name) 
		throws ClassNotFoundException {

		int num_items = getNumLoaders();
		for (int i = 0 ; i < num_items ; i++) {
			DynamicClassLoader loader = getLoaderAt(i);	
			try {
				byte b[] = loader.readBytes(name);
				Class c = defineClass(name, b, 0, b.length);
				return c ;
			} catch (Exception err) {
				// try the next classloader
			}
		}

		throw new ClassNotFoundException(name);
		
	}

	public void unload(String name) {
		_loaded_classes.remove(name);
	}
	
	protected ClasspathItem getClasspathItem(String name) {
		return (ClasspathItem)_loaded_classes.get(name);
	}
	

	/**
	 * Turns a missing class into NoClassDefFoundError, so the static lookups need no
	 * checked-exception handling.
	 */
	static Class classForName( String classname ) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage() ) ;
		}
	}
	
}
