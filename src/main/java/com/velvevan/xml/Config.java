/*
 * Loads the toolkit's settings once into a shared Properties and answers typed getters, each with
 * a built-in default. getInstance builds the single Config on its first call. The constructor
 * reads the file named by the system property if that is set, and the class-path resource
 * otherwise. Any read failure is printed to stderr and leaves the properties empty, so every
 * getter falls back to its default. Present values are trimmed before use, and
 * setDefaultEnableProlog changes only the in-memory copy.
 */
package com.velvevan.xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The toolkit's settings. Each setting has a default; a properties file
 * overrides it. The file is the one named by the system property
 * "com.velvevan.config", or else "velvevan.properties" on the class path.
 * Keys are the PROP constants below and, for DomOutputStream,
 * "com.velvevan.dom.default-dom-implementation".
 */
public class Config {

	public static final String CONFIG_FILE_PROP = "com.velvevan.config";
	public static final String CONFIG_RESOURCE = "velvevan.properties";

	public static final String PARSER_CLASS_PROP = "com.velvevan.xml.default-parser-class";
	public static final String TMP_DIRECTORY_PROP = "com.velvevan.xml.default-tmp-directory";
	public static final String INCLUDE_LOCATOR_PROP = "com.velvevan.xml.default-include-locator";
	public static final String IGNORE_EXTERNAL_ENTITIES_PROP = "com.velvevan.xml.default-ignore-external-entities";
	public static final String CONTINUE_ON_ERROR_PROP = "com.velvevan.xml.default-continue-on-error";
	public static final String TRIM_MIXED_CONTENT_PROP = "com.velvevan.xml.default-trim-mixed-content";
	public static final String ENABLE_PROLOG_PROP = "com.velvevan.xml.default-enable-prolog";
	public static final String ENCODER_CLASS_PROP = "com.velvevan.xml.default-encoder-class";
	public static final String RELOAD_MODIFIED_CLASSES_PROP = "com.velvevan.xml.default-reload-modified-classes";

	/**
	 * Null until the first getInstance call creates it.
	 */
	protected static Config _instance = null;

	protected Properties _properties = new Properties();

	protected Config() {
		InputStream in = null;
		try {
			// The system property wins outright: if it names a missing file, the exception is
			// reported and the class-path resource is not tried.
			String file = System.getProperty(CONFIG_FILE_PROP);
			if (file != null) {
				in = new FileInputStream(file);
			}
			else {
				in = Config.class.getClassLoader().getResourceAsStream(CONFIG_RESOURCE);
			}
			// A resource not found on the class path gives null here, which leaves the defaults in
			// force and prints no message.
			if (in != null) {
				_properties.load(in);
			}
		}
		catch (Exception e) {
			System.err.println("settings file not read: " + e.getMessage());
		}
		finally {
			// Closing in finally releases the stream even when load fails; an error from close
			// itself is ignored.
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Synchronized so that two threads making the first call still end up sharing a single
	 * instance.
	 */
	public static synchronized Config getInstance() {
		if (_instance == null) {
			_instance = new Config();
		}
		return _instance;
	}

	/** The value set in the properties file, or null. */
	public String getProperty(String name) {
		return _properties.getProperty(name);
	}

	protected String getProperty(String name, String default_value) {
		String value = getProperty(name);
		// Only a value that is present is trimmed, so " /data " becomes "/data" while the default
		// is returned exactly as passed.
		return value == null ? default_value : value.trim();
	}

	protected boolean getBoolean(String name, boolean default_value) {
		String value = getProperty(name);
		// Boolean.valueOf accepts only "true" in any case, so "1" or "yes" reads false, unlike
		// Misc.parseBoolean.
		return value == null ? default_value : Boolean.valueOf(value.trim()).booleanValue();
	}

	public String getDefaultParserClass() {
		return getProperty(PARSER_CLASS_PROP, "org.apache.xerces.parsers.SAXParser");
	}

	public String getDefaultTmpDirectory() {
		// The fallback is the JVM's java.io.tmpdir, read at the time of each call.
		return getProperty(TMP_DIRECTORY_PROP, System.getProperty("java.io.tmpdir"));
	}

	public boolean getDefaultIncludeLocator() {
		return getBoolean(INCLUDE_LOCATOR_PROP, false);
	}

	public boolean getDefaultIgnoreExternalEntities() {
		return getBoolean(IGNORE_EXTERNAL_ENTITIES_PROP, false);
	}

	public boolean getDefaultContinueOnError() {
		return getBoolean(CONTINUE_ON_ERROR_PROP, true);
	}

	public boolean getDefaultTrimMixedContent() {
		return getBoolean(TRIM_MIXED_CONTENT_PROP, true);
	}

	public boolean getDefaultEnableProlog() {
		return getBoolean(ENABLE_PROLOG_PROP, true);
	}

	public void setDefaultEnableProlog(boolean enable) {
		// Nothing is written back to the file; later calls on the shared instance see the new
		// value.
		_properties.setProperty(ENABLE_PROLOG_PROP, String.valueOf(enable));
	}

	public String getDefaultEncoderClass() {
		return getProperty(ENCODER_CLASS_PROP, "com.velvevan.xml.XmlUTF8Encoder");
	}

	public boolean getDefaultReloadModifiedClasses() {
		return getBoolean(RELOAD_MODIFIED_CLASSES_PROP, false);
	}
}
