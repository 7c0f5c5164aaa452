/*
 * Records one loaded class with its name, the file it came from, and that file's modification time
 * as captured at construction, so a loader can later ask whether the file has changed since.
 */
package com.velvevan.exutil;

import java.io.File;

public class ClasspathItem {
	protected File _path = null;
	protected Class _class = null;
	protected String _name = null;
	protected long _last_modified = -1;
	
	public ClasspathItem(String name,File path,Class cls) {
		_name = name ;
		_path = path ;
		_class = cls ;
		syncLastModified();
	}

	public Class getLoadedClass() {
		return _class;
	}

	public File getPath() {
		return _path;
	}

	public String getName() {
		return _name;
	}

	/**
	 * A null path never reports a change. Otherwise any timestamp newer than the recorded one
	 * counts as a change, so calling syncLastModified afterwards clears the flag.
	 */
	public boolean isModified() {
		if (_path==null) return false;
		return (_path.lastModified() > _last_modified);
	}

	public long getLastModified() {
		return _last_modified;
	}

	public void setLastModified(long last_modified) {
		_last_modified = last_modified;
	}
	
	public void syncLastModified() {
		if (_path==null) {
			_last_modified = -1;
			return;
		}
		_last_modified = _path.lastModified();
	}
	
}
