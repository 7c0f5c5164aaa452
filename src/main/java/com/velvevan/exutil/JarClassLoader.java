/*
 * Reads class bytes out of a single jar or zip archive and defines them. Each defined class is
 * cached by name as a ClasspathItem whose tracked file is the archive itself, so a change to the
 * jar marks every cached class as modified. Names starting with java. or sun. are first offered to
 * the system loader.
 */
package com.velvevan.exutil;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class JarClassLoader extends DynamicClassLoader {

	protected File _jar = null ;
	protected Hashtable _loaded_classes = new Hashtable();

	public JarClassLoader(String pathname) {
		super();
		_jar = new File(pathname);
	}
		
	public JarClassLoader(File jar) {
		super();
		_jar = jar;
	}
		
	public File getPath() {
		return _jar;
	}

	public File getPath(String name) {
		return _jar ;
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
		if (c==null &&
		    (name.startsWith("java.") || name.startsWith("sun."))
		    ) {
			try {
				c = findSystemClass(name);
			} catch (Exception x) {}
		}
		
		if (c==null) {
			byte b[] = null ;
			try {
				b  = readBytes(name);
			} catch (IOException err) {
				// An IO failure becomes ClassNotFoundException carrying the error's text. A
				// missing entry yields null bytes and an exception whose message is the plain
				// name.
				throw new ClassNotFoundException(err.toString());
			}
			if (b != null) {
				c = defineClass(null, b, 0, b.length);
				
				ClasspathItem item = new ClasspathItem(name,_jar,c);
				_loaded_classes.put(name,item);
			} else {
				throw new ClassNotFoundException(name);
			}
		}

		if (resolve) {
			resolveClass(c);
		}
		
		return c ;
	}

	/**
	 * The archive is opened afresh on each call and closed in finally, so no file handle is held
	 * between loads. Returns null instead of throwing when the archive, the name or the entry is
	 * missing.
	 */
	public byte[] readBytes(String cn) 
		throws ClassNotFoundException, IOException {

		if (_jar == null || cn == null) return null;
		
		java.util.zip.ZipFile zf = null ;
		java.io.InputStream in = null ;
		try {
			zf = new java.util.zip.ZipFile(_jar);

			// Example: a.b.C looks up the entry a/b/C.class.
			java.util.zip.ZipEntry ze = zf.getEntry(cn.replace('.','/')+".class");
			if (ze==null) return null ;

			// The buffer is sized from the entry's recorded size. The loop keeps reading until
			// that many bytes arrive, because one read may return fewer. An early end of stream
			// raises EOFException, which the catch below turns into the generic IOException.
			byte[] b = new byte[(int) ze.getSize()];
			in = zf.getInputStream(ze);
			int offset = 0, num = (int) ze.getSize();
			
			while (offset < num) {
				int n = in.read(b,offset,num - offset);
				if (n < 0) throw new java.io.EOFException();
				offset += n;
			}
			return b;

		} catch (java.util.zip.ZipException exc) {
			throw new ClassNotFoundException("ZipException: " + exc.getMessage());
		} catch (java.io.IOException err) {
			throw new IOException("(readClass() IOException)");
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException exc) {};
			}
			if (zf != null) {
				try { zf.close(); } catch (IOException exc) {};
			}
		}
	}
}
