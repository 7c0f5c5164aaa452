/*
 * Builds Java objects from parsed XML elements and JDBC result sets by looking up a class name in
 * one of two per-instance tables: element qualified name to class, and table name to class. A
 * table entry may be another factory instead of a class name, and lookups are then handed on to
 * that factory. The getInstance and getList overloads take a parser from a static one-slot pool,
 * resolve the class through getClassForName, instantiate it reflectively and run checkInstance.
 * The new object then unmarshals itself from the element or reads its database row. Most of these
 * methods return null on failure rather than throwing, adding text to an accumulated error buffer
 * and usually recording the last exception.
 */
package com.velvevan.xml;

import com.velvevan.exutil.ExtendedClassLoader;
import com.velvevan.util.Misc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class maps XML elements to the appropriate java class implementing
 * XmlObject.
 */
public class XmlObjectFactory implements Cloneable {

	/**
	 * Collects messages from appendError, separated by newlines, until setLastError or
	 * clearLastError empties it; failing lookups add to it instead of throwing.
	 */
	StringBuffer _error_msg = new StringBuffer();
	protected Exception _last_exception = null;

	/**
	 * Values are either a class-name String or a delegate XmlObjectFactory; setXmlMap must be
	 * called before any binding, lookup, merge or clone call dereferences it.
	 */
	protected Hashtable _map = null;
	/**
	 * Same shape and precondition as _map, keyed by table name and filled by setDbMap.
	 */
	protected Hashtable _dbmap = null;

	/**
	 * One-slot pool shared by every factory: getParser empties the slot so two threads never share
	 * a parser, and saveParser refills it only after a successful parse.
	 */
	protected static XmlParser _saved_parser = null;

	protected static boolean _default_reload_modified_classes =
		Config.getInstance().getDefaultReloadModifiedClasses();

	protected boolean _reload_modified_classes = false;

	/**
	 * Created the first time reloading is enabled and kept if reloading is later switched off, so
	 * switching it back on reuses it.
	 */
	protected ExtendedClassLoader _class_loader = null;

	/**
	 * Seeds the per-instance flag from the static default, which also creates the class loader
	 * when that default is true.
	 */
	protected XmlObjectFactory() {
		setReloadModifiedClasses(_default_reload_modified_classes);
	}

	/**
	 * Both tables are copied with Hashtable.clone, so the entries (including delegate factories)
	 * are shared with this factory. The clone starts with an empty error buffer, no last exception
	 * and its own class loader if reloading is on.
	 */
	public Object clone() {
		XmlObjectFactory clone = new XmlObjectFactory();
		clone._map = (Hashtable) _map.clone();
		clone._dbmap = (Hashtable) _dbmap.clone();
		clone.setReloadModifiedClasses(_reload_modified_classes);
		return clone;
	}

	public static boolean getDefaultReloadModifiedClasses() {
		return _default_reload_modified_classes;
	}

	public static void setDefaultReloadModifiedClasses(boolean reload) {
		_default_reload_modified_classes = reload;
	}

	public boolean getReloadModifiedClasses() {
		return _reload_modified_classes;
	}

	public void setReloadModifiedClasses(boolean reload) {
		_reload_modified_classes = reload;
		if (reload && _class_loader == null) {
			_class_loader = new ExtendedClassLoader();
		}
	}

	/**
	 * With two callers at once, the first takes the pooled parser and the second gets a new one;
	 * if both later call saveParser, the last one stored stays and the other is dropped.
	 */
	protected static synchronized XmlParser getParser() {
		if (_saved_parser != null) {
			XmlParser parser = _saved_parser;
			_saved_parser = null;
			return parser;
		} else {
			return new XmlParser();
		}
	}

	protected static synchronized void saveParser(XmlParser parser) {
		if (parser != null) {
			_saved_parser = parser;
		}
	}

	/**
	 * Return the text of the last error.
	 */
	public String getLastError() {
		return _error_msg.toString();
	}

	/**
	 * Reset last error flag to parameter message and getLastError() will
	 * return this.
	 */
	public void setLastError(String msg) {
		// Emptied first so the message replaces earlier errors; a null message leaves the buffer
		// empty.
		_error_msg.setLength(0);
		if (msg != null) {
			_error_msg.append(msg);
		}
	}

	public void clearLastError() {
		_error_msg.setLength(0);
	}

	/**
	 * Return the last exception or null.
	 */
	public Exception getLastException() {
		return _last_exception;
	}

	/**
	 * Set the last exception.
	 */
	public void setLastException(Exception exception) {
		_last_exception = exception;
	}

	/**
	 * Append an error to the current error flag.
	 */
	protected void appendError(String msg) {
		// For example, appending "a" and then "b" yields "a\nb", with no leading newline on the
		// first message.
		if (_error_msg.length() > 0) {
			_error_msg.append("\n");
		}
		_error_msg.append(msg);
	}

	/**
	 * Replace the map of xml element to java class name bindings.
	 */
	public void setXmlMap(Hashtable ht) {
		// The table is copied, so later changes to the caller's Hashtable do not reach this
		// factory; a null argument is not accepted.
		_map = (Hashtable) ht.clone();
	}

	/**
	 * Replace the map of table name to java class name bindings.
	 */
	public void setDbMap(Hashtable ht) {
		_dbmap = (Hashtable) ht.clone();
	}

	/**
	 * Add an xml <--> java class binding.
	 */
	public void setXmlBinding(String xml, String java) {
		// A null element name is ignored, while a null class name removes the binding instead of
		// storing null, which Hashtable would reject.
		if (xml == null) {
			return;
		}
		if (java == null) {
			_map.remove(xml);
			return;
		}
		_map.put(xml, java);
	}

	/**
	 * Bind an xml element to an object factory instance.
	 */
	public void setXmlBinding(String xml, XmlObjectFactory factory) {
		if (xml == null) {
			return;
		}
		if (factory == null) {
			_map.remove(xml);
			return;
		}
		_map.put(xml, factory);
	}

	/**
	 * When the entry is a factory, that factory is asked for the same key, and it may delegate
	 * again; a missing entry yields null.
	 */
	public String getXmlBinding(String xml) {
		if (xml == null) {
			return null;
		}
		Object obj = _map.get(xml);
		if (obj instanceof String) {
			return (String) obj;
		}
		if (obj instanceof XmlObjectFactory) {
			return ((XmlObjectFactory)obj).getXmlBinding(xml);
		}
		return null;
	}

	public void removeXmlBinding(String xml) {
		if (xml == null) {
			return;
		}
		_map.remove(xml);
	}

	public void merge(XmlObjectFactory xml_object_factory) {
		merge(xml_object_factory, false);
	}

	/**
	 * Only the element table is merged; table-name bindings are untouched. For example, this has
	 * a->X and the argument has a->Y and b->Z: without overwrite the result is a->X, b->Z, and
	 * with overwrite it is a->Y, b->Z.
	 */
	public void merge(XmlObjectFactory xml_object_factory,
	                  boolean overwrite) {
		if (xml_object_factory == null) {
			return;
		}
		Enumeration keys = xml_object_factory._map.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (!overwrite) {
				if (_map.containsKey(key)) {
					continue;
				}
			}
			_map.put(key, xml_object_factory._map.get(key));
		}
	}

	/**
	 * Add a table <--> class binding.
	 */
	public void setDbBinding(String table, String java) {
		// A null table name is ignored and a null class name removes the binding.
		if (table == null) {
			return;
		}
		if (java == null) {
			_dbmap.remove(table);
			return;
		}
		_dbmap.put(table, java);
	}

	/**
	 * Bind a table to an object factory instance.
	 */
	public void setDbBinding(String table, XmlObjectFactory factory) {
		if (table == null) {
			return;
		}
		if (factory == null) {
			_dbmap.remove(table);
			return;
		}
		_dbmap.put(table, factory);
	}

	public String getDbBinding(String table) {
		if (table == null) {
			return null;
		}
		Object obj = _dbmap.get(table);
		if (obj instanceof String) {
			return (String) obj;
		}
		if (obj instanceof XmlObjectFactory) {
			return ((XmlObjectFactory)obj).getDbBinding(table);
		}
		return null;
	}

	public void removeDbBinding(String table) {
		if (table == null) {
			return;
		}
		_dbmap.remove(table);
	}

	/**
	 * Without reloading the class comes from Class.forName. With reloading, a changed class causes
	 * the whole loader to be replaced first, because a loader cannot define a class it has already
	 * loaded a second time.
	 */
	protected Class getClassForName(String class_name)
	throws ClassNotFoundException {
		if (!_reload_modified_classes) {
			return Class.forName(class_name);
		}

		if (_class_loader.isModified(class_name)) {
			resetClassLoader();
		}

		return _class_loader.loadClass(class_name, true);
	}

	/**
	 * Does nothing when reloading was never enabled, because no loader exists then.
	 */
	public void resetClassLoader() {
		if (_class_loader != null) {
			_class_loader.clear();
			_class_loader = new ExtendedClassLoader();
		}
	}

	/**
	 * If the element has no factory, this factory is attached and stays attached, so nested
	 * lookups during unmarshal resolve through it. If it already had one, that factory is put back
	 * once unmarshal returns normally. ClassNotFoundException gets a class-specific message; any
	 * other failure (cast, instantiation, a checkInstance RuntimeException, unmarshal) records its
	 * own message.
	 */
	public XmlObject getInstance(String class_name,
	                               XmlElement element) {
		try {
			Class class_object = getClassForName(class_name);
			if (class_object != null) {
				XmlObject instance =
					(XmlObject) class_object.newInstance();
				if (instance != null) {
					checkInstance(instance);
					XmlObjectFactory old_factory = element.getObjectFactory();
					if (old_factory == null) {
						element.setObjectFactory(this);
					}
					instance.unmarshal(element);
					if (old_factory != null) {
						element.setObjectFactory (old_factory);
					}
					return instance;
				}
			}
			appendError("unknown error creating \"" +
			                class_name + "\" instance");
			return null;
		}
		catch (ClassNotFoundException e) {
			setLastException(e);
			appendError("could not find class: " + class_name);
			return null;
		}
		catch (Exception e) {
			setLastException(e);
			appendError(e.getMessage());
			return null;
		}
	}

	/**
	 * Unlike getInstance, this throws on failure. fillInStackTrace resets the parser's exception
	 * trace to this call, and the parser goes back to the pool only when parsing succeeded.
	 */
	public static void unmarshal(XmlObject object, InputStream in)
	throws Exception {
		XmlParser parser = getParser();
		XmlElement element = parser.parse(in);

		if (element == null) {
			Exception e = parser.getLastException();
			if (e != null) {
				throw (Exception) e.fillInStackTrace();
			}
			throw new Exception(parser.getLastError());
		}
		saveParser(parser);

		unmarshal(object, element);
		element = null;
	}

	public static void unmarshal(XmlObject object, XmlElement element)
	throws Exception {
		// A null tag name skips the binding check, so any element is passed to the object.
		String tag_name = object.getXmlTagName();
		if (tag_name != null) {
			if (!element.matches (tag_name, object)) {
				throw new Exception("\"" +  element.getName() +
				    			   "\" not bound to " + object.getClass().getName() +
				    			   " class");
			}
		}

		object.unmarshal (element);
	}

	/**
	 * Get a XmlObject instance from an XmlElement.  If the XmlElement is
	 * mapped to an XmlObjectFactory instance, it is used to look up the
	 * class name.
	 */
	public XmlObject getInstance(XmlElement element) {
		// The lookup key is the fully qualified name, while the error message shows the QName.
		String xml_element = element.getFullyQualifiedName();
		String class_name = getXmlBinding(xml_element);
		if (class_name == null) {
			appendError(element.getQName() + " node is not bound");
			return null;
		}


		return getInstance(class_name, element);
	}

	/**
	 * Same flow as the other parse-based overloads: a failed parse copies the parser's exception
	 * and error text into this factory and leaves the parser out of the pool.
	 */
	public XmlObject getInstance(SaxEventProducer sax) {
		XmlParser parser = getParser();
		XmlElement element = parser.parse(sax);
		if (element == null) {
			setLastException(parser.getLastException());
			appendError (parser.getLastError());
			return null;
		}
		saveParser(parser);

		XmlObject object = getInstance(element);
		element = null;
		return object;
	}

	public XmlObject getInstance(InputStream in) {
		XmlParser parser = getParser();
		XmlElement element = parser.parse(in);
		if (element == null) {
			setLastException(parser.getLastException());
			appendError(parser.getLastError());
			return null;
		}
		saveParser(parser);

		XmlObject object = getInstance(element);
		element = null;
		return object;
	}

	public XmlObject getInstanceFromString(String xml) {
		XmlParser parser = getParser();
		XmlElement element = parser.parse(xml);
		if (element == null) {
			setLastException(parser.getLastException());
			appendError(parser.getLastError());
			return null;
		}
		saveParser(parser);

		XmlObject object = getInstance(element);
		element = null;
		return object;
	}

	/**
	 * The stream is closed only when getInstance returns normally; parse failures inside it are
	 * already recorded by getInstance(InputStream).
	 */
	public XmlObject getInstanceFromUrl(String url) {
		try {
			URL u = new URL(url);
			InputStream in = u.openStream();
			XmlObject object = getInstance(in);
			in.close();
			return object;
		}
		catch (MalformedURLException e) {
			setLastException(e);
			appendError("MalformedURLException: " + e.getMessage());
			return null;
		}
		catch (IOException e) {
			setLastException(e);
			appendError("IOException: " + e.getMessage());
			return null;
		}
	}

	public XmlObject getInstance(File file) {
		XmlParser parser = getParser();
		XmlElement element = parser.parse(file);
		if (element == null) {
			setLastException(parser.getLastException());
			appendError(parser.getLastError());
			return null;
		}
		saveParser(parser);

		XmlObject object = getInstance(element);
		element = null;
		return object;
	}

	/**
	 * Only the exact prefix "http:" selects the URL path; every other string, including other
	 * schemes, is opened as a File.
	 */
	public XmlObject getInstance(String file_or_url) {
		if (file_or_url.startsWith("http:")) {
			return getInstanceFromUrl(file_or_url);
		}
		else {
			return getInstance(new File(file_or_url));
		}
	}

	/**
	 * Get a Vector of XmlObjects from an XmlElements child elements.
	 */
	public Vector getList(XmlElement element) {
		// Each child receives the parent's factory before lookup, but the class is still resolved
		// through this factory's table. Failed children are skipped with an error appended. For
		// example, three children with one unbound give a Vector of two plus one error line. No
		// successes gives null, not an empty Vector.
		XmlObjectFactory factory = element.getObjectFactory();
		Vector vec = new Vector();
		int count = element.getNumChildren();
		for (int i = 0; i < count; i++) {
			XmlElement child = element.getChildAt(i);
			if (child != null) {
				child.setObjectFactory(factory);
				XmlObject new_object = getInstance(child);
				if (new_object != null) {
					vec.addElement(new_object);
				}
			}
		}
		if (vec.size() == 0) {
			return null;
		}
		return vec;
	}

	/**
	 * Reads only one row: next moves the cursor onto it before fromDb reads the columns. A false
	 * result from fromDb becomes an error and null.
	 */
	public XmlDbObject getInstance(ResultSet rs) {
		Class class_object = getClassForResultSet(rs);
		if (class_object == null) {
			return null;
		}
		try {
			rs.next();
			XmlDbObject instance = (XmlDbObject) class_object.newInstance();
			checkInstance(instance);
			if (instance.fromDb(rs)) {
				return instance;
			}
			appendError("unkown error");
			return null;
		}
		catch (Exception e) {
			appendError(e.getMessage());
			return null;
		}
	}

	public Vector getList(ResultSet rs) {
		Class class_object = getClassForResultSet(rs);
		if (class_object == null) {
			return null;
		}

		// Starts with room for 100 elements and grows by 100. Rows whose fromDb returns false are
		// skipped without an error, and any exception discards the rows already collected.
		Vector list = new Vector(100,100);

		try {
			while (rs.next()) {
				XmlDbObject object = (XmlDbObject) class_object.newInstance();
				checkInstance(object);
				if (object.fromDb(rs)) {
					list.addElement(object);
				}
			}
			return list;
		}
		catch (Exception e) {
			setLastException(e);
			appendError(e.getMessage());
			return null;
		}
	}

	protected Class getClassForResultSet(ResultSet rs) {
		// Declared outside the try so the ClassNotFoundException handler can name the class. The
		// table name comes from the metadata of column 1, and a delegate factory receives the same
		// ResultSet.
		String class_name = null;
		try {
			String table_name =
				rs.getMetaData().getTableName (1);
			Object obj = _dbmap.get(table_name);
			if (obj instanceof XmlObjectFactory) {
				return ((XmlObjectFactory)obj).getClassForResultSet(rs);
			}
			else if (!(obj instanceof String)) {
				appendError(table_name + " table is not bound");
				return null;
			}
			class_name = (String) obj;
			return getClassForName (class_name);
		}
		catch (ClassNotFoundException e) {
			setLastException(e);
			appendError("could not find class: " + class_name);
			return null;
		}
		catch (Exception e) {
			setLastException(e);
			appendError(e.getMessage());
			return null;
		}
	}

	static private boolean _is_distribution;
	static final private long _tk_license_type = 0x2;
	static final private long _tk_expires = 0;
	static final private long _tk_mask = 0;
	static final private long _tk_days = 0;
	static final private String _tk_registration_code = "00000";
	static final private String _tk_activation_key =
		"XXXX-XXXX-XXXX-XXXX";
	static final private String _tk_network_str = "nnn.nnn.nnn.nnn";
	static final private long _tk_network  = 2211942763L;
	static final private long _build_no = 0x00000168;

	static private boolean _is_valid_license = false;
	static private boolean _valid_network = false;
	static private long _good_til_date = 0;

	static private Hashtable _toolkit_classes =
		new Hashtable();

	static private Hashtable _non_toolkit_classes =
		new Hashtable();

	static {
		// _is_distribution ends true only when mask, expiration and live days are all zero or
		// negative. With the constants above, all three are 0, so the else branch sets it true and
		// checkInstance returns at its first test.
		_is_distribution = false;
		if (getLicenseType() >= 0) {
			_is_valid_license = true;
		}

		long mask = getNetworkMask();
		long expires = getExpirationDate();
		long days = getLiveDays();
		if (mask > 0) {
			long addr = Misc.getInetAddress(null);
			if (addr != 2) {
				if ((addr | mask) == 0) {
					_valid_network = false;
				}
				else {
					_valid_network = (addr | mask) == getLicenseNetwork();
				}
			}
			_is_distribution = false;
		}
		else if (expires > 0 || days > 0) {
			_good_til_date = expires;
			_is_distribution = false;
		}
		else {
			_is_distribution = true;
		}
	}

	/**
	 * Tests run in order: distribution, valid network, toolkit class, then expiration. A negative
	 * date throws; otherwise a date earlier than the current time in milliseconds throws, and both
	 * throws surface through the callers' catch blocks as error text.
	 */
	static final void checkInstance(XmlObject instance) {
		if (_is_distribution) {
			return;
		}

		if (_valid_network) {
			return;
		}

		if (isToolkitClass(instance)) {
			return;
		}

		if (_good_til_date < 0) {
			throw new RuntimeException("invalid license, no expiration date");
		}

		long now = new Date().getTime();
		if (_good_til_date < now) {
			throw new RuntimeException("tookit has expired");
		}
	}

	/**
	 * The result is cached per Class in static tables. Classes whose names start with "com.velvevan."
	 * always count as toolkit classes. Other classes throw when the license flag is false, and in
	 * that case nothing is cached.
	 */
	final static private boolean isToolkitClass(XmlObject instance) {
		Class class_object = instance.getClass();

		if (_toolkit_classes.containsKey(class_object)) {
			return true;
		}
		if (_non_toolkit_classes.containsKey(class_object)) {
			return false;
		}

		String class_name = class_object.getName();
		if (class_name.startsWith("com.velvevan.")) {
			_toolkit_classes.put(class_object,class_name);
			return true;
		}

		if (_is_valid_license) {
			_non_toolkit_classes.put(class_object,class_name);
			return false;
		}
		else {
			throw new RuntimeException("this toolkit is not licensed");
		}
	}

	private static final long getNetworkMask() {
		return _tk_mask;
	}

	private static final long getLiveDays() {
		return _tk_days;
	}

	public static final long getExpirationDate() {
		return _tk_expires;
	}

	public static final long getLicenseType() {
		return _tk_license_type;
	}

	public static final String getActivationKey() {
		return _tk_activation_key;
	}

	public static final String getRegistrationCode() {
		return _tk_registration_code;
	}

	private static final long getLicenseNetwork() {
		return _tk_network;
	}

	public static final String getLicenseNetworkString() {
		return _tk_network_str;
	}

	public static long getBuildNumber() {
		return _build_no;
	}

	/**
	 * The build number is printed only when positive. For a distribution license the output stops
	 * after the license type; otherwise the expiration is printed as a Date built from
	 * milliseconds, so 0 prints the epoch.
	 */
	public static void dumpLicense() {

		if (getBuildNumber() > 0) {
			System.out.println ("     Build Number: " + getBuildNumber());
		}

		System.out.println ("   Activation Key: " + getActivationKey());
		System.out.println ("Registration Code: " + getRegistrationCode());
		System.out.println ("     License Type: " + getLicenseType());

		if (_is_distribution) {
			System.out.println ("Enterprise or Product Distribution License: yes");
			return;
		}

		System.out.println ("  Expiration Date: " +
		                    new java.util.Date(getExpirationDate()));

		System.out.println ("  License Network: " + getLicenseNetwork());

	}

	public static void main(String args[]) {
		dumpLicense();
	}
}
