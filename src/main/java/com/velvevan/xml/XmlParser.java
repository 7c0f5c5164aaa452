package com.velvevan.xml;

import com.velvevan.util.Base64Codec;
import com.velvevan.util.Misc;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;
import org.xml.sax.helpers.ParserFactory;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Uses an XMLReader to parse an XML document and construct an in-memory
 * representation.
 *
 * <p> XmlParser is primarily used to parse XML documents into in-memory
 * representations which can then be manipulated by the application, but it
 * also allows applications to register "parser listeners".  These listeners
 * provide a callback mechanism which lets an application easily process XML
 * documents in a streaming manner, which may be more efficient than creating
 * in-memory representations.  For example, an application that creates mixed
 * data structures from element content should be able to register a parser
 * listener for those element types, save the newly created data structures,
 * and remove the elements from the tree when they have been processed.
 * Doing so allows the representation of the XML document in memory to be
 * only as large as is necessary for unprocessed elements and other partially
 * parsed data structures.
 */

public class XmlParser extends DefaultHandler
{
    protected String _tmp_dir = null;   //temp directory
    protected XmlElement _root_element = null;
    protected XmlElement _current_element = null;

    //A stack of CharArrayWriters for accumulating element data.  CharArrayWriters
    //are pushed on and off the stack (instead of creating new ones each time) to
    //minimize the number of new objects created and garbage collected by the JVM.
    protected Stack _writer_stack;

    protected boolean _include_locator = false;
    protected Locator _locator = null;          //sax parser locator

    protected String _parser_class = null;  //sax parser class name
    protected XMLReader _parser = null;

    //By default, entities in XML documents are expanded and treated as if
    //they are part of the document (as the specification requires).  This
    //mechanism allows external entity resolution to be disabled or
    //customized.
    protected EntityResolver _entity_resolver = null;
    protected boolean _ignore_external_entities = false;

    protected String _error_msg = null;         //last error message
    protected Exception _last_exception = null; //last exception

    protected static int MAX_DECODE_LEN = 4096;

    //list of parser listeners that are registered to be notified when specific
    //elements have been parsed
    protected Hashtable _parse_listeners = null;

    //set of SAX features that we will set
    protected Hashtable _sax_features = null;

    //set of SAX properties that we will set
    protected Hashtable _sax_properties = null;

    //this specifies whether namespace processing is turned on (default)
    protected boolean _enable_namespaces = true;

    //When this flag is true, character data before and after the content of
    //an element with mixed content is trimmed before it is included in the
    //XmlElement object.
    protected boolean _trim_mixed_content = true;

    //default value for whether the parser should throw an exception when
    //an error is encountered
    protected boolean _continue_on_error = true;

    //this vector will contain all warnings raised by the sax parser
    protected java.util.Vector _warnings;

    //this vector will contain all errors raised by the sax parser
    protected java.util.Vector _errors;


    //The following fields are static so that new XmlParser objects can pick up
    //defaults from other XmlParser objects and so that all new XmlParser objects
    //can inherit defaults specified in the configuration file.

    protected static Hashtable _default_sax_features = null;
    protected static Hashtable _default_sax_properties = null;


    protected class IgnoreExternalEntityResolver implements EntityResolver
    {
        public InputSource resolveEntity(String publicId, String systemID)
        {
            return(new InputSource(new ByteArrayInputStream("".getBytes())));
        }
    }



    //Namespace Support Addition:
    //Tracks the namespace declarations that have been encountered but have
    //not been associated with an element yet.  SAX notifies of namespace
    //declarations before it notifies of an element's start, but it is
    //necessary to know the namespaces that are declared when instantiating
    //an element.
    protected LinkedList _declared_namespaces = null;

    //Tracks the namespaces that are currently available (they've been declared
    //on the element or an ancestor), *ordered by precedence*.  Ordering is
    //necessary to get the namespace with the closest precedence.
    protected LinkedList _available_namespaces = null;


    //default (class) variable to return for default SAX parser class name
    protected static String _default_parser_class = null;

    //default (class) variable to return for default temp directory
    protected static String _default_tmp_dir = null;

    protected static boolean _default_include_locator = false;
    protected static boolean _default_ignore_entities = false;
    protected static boolean _default_continue_on_error = true;
    protected static boolean _default_trim_mixed_content = true;

    static
    {
        Config config = Config.getInstance();

        _default_parser_class = config.getDefaultParserClass();
        _default_tmp_dir = config.getDefaultTmpDirectory();
        _default_include_locator = config.getDefaultIncludeLocator();
        _default_ignore_entities = config.getDefaultIgnoreExternalEntities();
        _default_continue_on_error = config.getDefaultContinueOnError();
        _default_trim_mixed_content = config.getDefaultTrimMixedContent();
    }


    /**
     * The XmlParser class constructor.
     */
    public XmlParser()
    {
        super();
        init(null, null);
    }

    /**
     * The XmlParser class constructor.
     *
     * @param parser An XMLReader to use for parsing.
     */
    public XmlParser(XMLReader parser)
    {
        super();
        init(null, null);

        _parser = parser;
    }

    /**
     * The XmlParser class constructor.
     *
     * @param parser_class_name The SAX compliant parser class name to use to parse.
     * @see org.xml.sax.XMLReader
     * @see org.xml.sax.helpers.XMLReaderFactory
     */
    public XmlParser(String parser_class_name)
    {
        super();
        init(parser_class_name, null);
    }


    /**
     * The XmlParser class constructor.
     * @see org.xml.sax.XMLReader
     * @see org.xml.sax.helpers.XMLReaderFactory
     *
     * @param parser_class_name The SAX compliant parser class name to use to parse.
     * @param tmp_dir The "temporary" directory use when creating files to hold
     * large amounts of data removed from the memory tree.
     */
    public XmlParser(String parser_class_name, String tmp_dir)
    {
        super();
        init(parser_class_name, tmp_dir);
    }


    /**
     * Initialization method called by all constructors
     *
     * @see org.xml.sax.XMLReader
     * @see org.xml.sax.helpers.XMLReaderFactory
     *
     * @param parser_class_name The SAX compliant parser class name to use to parse.
     * @param tmp_dir The "temporary" directory use when creating files to hold
     * large amounts of data removed from the memory tree.
     */
    protected void init(String parser_class_name, String tmp_dir)
    {
        if (parser_class_name != null)
            _parser_class = parser_class_name;
        else
            _parser_class = getDefaultParserClassName();


        if (tmp_dir != null)
            _tmp_dir = tmp_dir;
        else
            _tmp_dir = getDefaultTmpDirectory();


        _include_locator = _default_include_locator;
        _ignore_external_entities = _default_ignore_entities;
        _continue_on_error = _default_continue_on_error;
        _trim_mixed_content = _default_trim_mixed_content;


        if ((_default_sax_features != null) &&
            (_default_sax_features.isEmpty() == false))
        {
            _sax_features = (Hashtable)_default_sax_features.clone();
        }

        if ((_default_sax_properties != null) &&
            (_default_sax_properties.isEmpty() == false))
        {
            _sax_properties = (Hashtable)_default_sax_properties.clone();
        }
    }


    /**
     * Sets whether external entities should be expanded during parsing.
     * <p>
     * @param b true - ignore external entities, false - expand external
     * entities (and all other entities).
     */
    public void setIgnoreExternalEntities(boolean b)
    {
        _ignore_external_entities = b;

        if (_parser == null)
            return;

        if (_ignore_external_entities == true)
            _parser.setEntityResolver(new IgnoreExternalEntityResolver());
        else
            _parser.setEntityResolver(_entity_resolver);
    }


    /**
     * Sets the SAX EntityResolver that will be used to resolve entities
     * during parsing.
     *
     * <p> Note: If the underlying SAX parser has not been created yet, then
     * the entity resolver will be saved and set when the parser is created
     * (after calling any methods which construct the parser such as parse).
     * </p>
     *
     * @param resolver the SAX EntityResolver that will be used to resolve
     * entities. A value of null means that the default EntityResolver will
     * be used to resolve any external entities.
     * @see org.xml.sax.XMLReader
     */
    public void setEntityResolver(EntityResolver resolver)
    {
        _entity_resolver = resolver;

        //if there's already a parser, just set the entity resolver
        if (_parser != null)
            _parser.setEntityResolver(_entity_resolver);
    }


    /**
     * When a value of true is passed to this method, it will cause the parser
     * to try to continue parsing an XML document after an error is encountered
     * (default behavior).  When a value of false is passed, the parser will
     * throw the SAXParseException of the first error encountered.
     *
     * @param b true to continue parsing on error (default), false to throw
     * SAXParseException on the first error encountered
     */
    public void setContinueOnError(boolean b)
    {
        _continue_on_error = b;
    }


    /**
     * Static method which sets the default value of whether the parser should
     * continue on error
     *
     * @param b true to make parser continue on error (default), false to make
     * parser throw an exception on the first error encountered
     */
    public static void setDefaultContinueOnError(boolean b)
    {
        _default_continue_on_error = b;
    }


    /**
     * When a value of true is passed to this method, it will cause the parser
     * to discard whitespace found before and after the character data of an
     * element with mixed content (that is, child elements and character data both).
     *
     * @param b true to trim whitespace in mixed content (default), false to
     * retain whitespace before and after element content
     */
    public void setTrimMixedContent(boolean b)
    {
        _trim_mixed_content = b;
    }


    /**
     * Static method which sets the default value of whether whitespace before
     * and after the character data should be trimmed in elements with mixed
     * content.
     *
     * @param b true to trim whitespace in mixed content (default), false to
     * retain whitespace before and after element content
     */
    public static void setDefaultTrimMixedContent(boolean b)
    {
        _default_trim_mixed_content = b;
    }


    /**
     * Static method to return the directory name to be used as the temporary
     * directory, or null if none was specified.
     * <p>
     *
     * @see XmlParser#setTmpDirectory(String)
     * @return The directory name used as the temporary directory
     */
    public static synchronized String getDefaultTmpDirectory()
    {
        return(_default_tmp_dir);
    }


    /**
     * Static method that may be called to set the name of the directory
     * to be used as the temporary directory.
     * <p>
     *
     * @param tmpdir The directory to be used as the temporary directory
     * @see XmlParser#getTmpDirectory()
     */
    public static synchronized void setDefaultTmpDirectory(String tmpdir)
    {
        _default_tmp_dir = tmpdir;
    }


    /**
     * Method to return the directory name used as the temporary directory.
     * <p>
     *
     * @see XmlParser#setTmpDirectory(String)
     * @return The directory name used as the temporary directory
     */
    public synchronized String getTmpDirectory()
    {
        return(_tmp_dir);
    }


    /**
     * Method that may be called to set the name of the directory to be
     * used as the temporary directory.  The temporary directory is the
     * directory that the XmlParser will create files in for element data
     * that is written to a file instead of being kept in memory.
     * <p>
     *
     * @param tmpdir The directory to be used as the temporary directory
     * @see XmlParser#getTmpDirectory()
     */
    public synchronized void setTmpDirectory(String tmpdir)
    {
        _tmp_dir = tmpdir;
    }


    /**
     * Method that may be called to return the name of the class used
     * as the default SAX parser.  The default SAX parser is the parser
     * that is used when a parser class name is not explicitly specified
     * in the constructor.
     * <p>
     *
     * @return The name of the default SAX parser class to use
     */
    public static synchronized String getDefaultParserClassName()
    {
        return(_default_parser_class);
    }


    /**
     * Static method that may be called to set the name of the class used
     * as the default SAX parser.
     * <p>
     *
     * @param name The name of the default SAX parser class to use
     */
    public static synchronized void setDefaultParserClassName(String name)
    {
        _default_parser_class = name;
    }


    /**
     * Returns the class name of the SAX Parser this XmlParser will use to
     * read XML documents.
     * <p>
     *
     * @see org.xml.sax.XMLReader
     * @see org.xml.sax.helpers.XMLReaderFactory
     * @return The name of the current SAX parser used by this XmlParser
     */
    public String getParserClassName()
    {
        return(_parser_class);
    }


    /**
     * Sets the class name of the SAX Parser this XmlParser will use to read
     * XML documents.
     * <p>
     *
     * @see org.xml.sax.XMLReader
     * @see org.xml.sax.helpers.XMLReaderFactory
     * @param name The class name of the SAX parser this XmlParser will use
     */
    public void setParserClassName(String name)
    {
        _parser_class = name;
        _parser = null;
    }


    /**
     * Method to add an XmlParserListener to this event producer.  The listener
     * is notified when an element with the given name starts and ends.
     * <p>
     *
     * @param elemName The name of the element the XmlParser should notify the
     * listener when it is encountered during the parsing process.
     * @param l An object that implements the XmlParserListener interface
     */
    public synchronized void addParserListener(String elemName, XmlParserListener l)
    {
        if ((elemName == null) || (l == null))
            return;

        if (_parse_listeners == null)
            _parse_listeners = new Hashtable();

        _parse_listeners.put(elemName, l);
    }


    /**
     * Removes the associated entry with the specified element name from
     * the parse listeners.
     *
     * @param elemName The name of the element for which the listeners
     * associated entry will be removed.
     */
    public synchronized void removeParseListener(String elemName)
    {
        if (_parse_listeners == null)
            return;

        _parse_listeners.remove(elemName);
    }


    /**
     * Creates a new XML reader object of the class returned by
     * getParserClassName.  If that class is not a SAX 2 XMLReader, a SAX 1
     * parser of that class is created and wrapped in a ParserAdapter.
     *
     * @return A new SAX 2.0 XMLReader
     * @throws Exception The reader could not be created.
     * @see org.xml.sax.XMLReader
     * @see org.xml.sax.helpers.XMLReaderFactory
     * @see org.xml.sax.helpers.ParserFactory
     * @see org.xml.sax.helpers.ParserAdapter
     * @see XmlParser#getParserClassName()
     */
    protected XMLReader createXMLReader() throws Exception
    {
        String parser_name = getParserClassName();
        try
        {
            _parser = XMLReaderFactory.createXMLReader(parser_name);
        }
        catch(SAXException e)
        {
            //We will get a SAX Exception thrown if we try to create
            //an XmlReader if the assigned parser isn't SAX2, so try to
            //create a SAX1 parser and wrap it in a ParserAdapter
            org.xml.sax.Parser parser = ParserFactory.makeParser(parser_name);
            _parser = new ParserAdapter(parser);
        }

        return(_parser);
    }


    /**
     * Returns the XMLReader to be used by the parse method or null if
     * one could not be created or configured.  If a reader was already
     * specified or has already been created, that reader is returned.
     * Otherwise a reader is created.
     *
     * @return A SAX 2.0 XMLReader, or null
     * @see org.xml.sax.XMLReader
     */
    protected XMLReader getReader()
    {
        if (_parser != null)
            return(_parser);

        try
        {
            //attempt to create a parser using the setting installed
            _parser = createXMLReader();
            if (_ignore_external_entities == true)
                _parser.setEntityResolver(new IgnoreExternalEntityResolver());
            else if (_entity_resolver != null)
                _parser.setEntityResolver(_entity_resolver);

            //checks for namespace support...
            try
            {
                _parser.setFeature("http://xml.org/sax/features/namespaces", true);
            }
            catch(SAXException se)
            {
                System.err.println(se.getMessage());
            }

            try
            {
                _parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            }
            catch(SAXException se)
            {
                System.err.println(se.getMessage());
            }

            //now set any SAX features and properties specified by the application
            setSAXFeatures(_sax_features);
            setSAXProperties(_sax_properties);

            return(_parser);
        }
        catch(org.xml.sax.SAXException se)
        {
            setLastException(se);
            setLastError(se.getMessage());
        }
        catch(NullPointerException npe)
        {
            //NullPointerException will be used to indicate that the parser
            //is null due to an error condition.
            setLastException(npe);
            setLastError("no value for the \"org.xml.sax.parser\" system property");
        }
        catch(Exception e)
        {
            setLastException(e);
            setLastError(e.getMessage());
        }

        return(null);
    }


    /**
     * Sets any SAX feature specified in the hashtable on the underlying
     * SAX parser.
     *
     * @param features The Hashtable of SAX features the XmlParser will
     * attempt to set on its SAX parser.  The keys will be Strings with
     * the feature names and the values will be Booleans indicating the
     * values to assigned to the features.
     *
     * @throws org.xml.sax.SAXNotRecognizedException A specified feature
     * is not recognized by the SAX parser.
     * @throws org.xml.sax.SAXNotSupportedException An unsupported feature
     * was specified by the SAX parser.
     */
    protected void setSAXFeatures(Hashtable features) throws SAXException
    {
        if (features == null)
            return;

        String feature_name;
        Boolean value;

        Enumeration e = features.keys();
        while(e.hasMoreElements() == true)
        {
            feature_name = (String)e.nextElement();
            value = (Boolean)features.get(feature_name);

            _parser.setFeature(feature_name, value.booleanValue());
        }
    }


    /**
     * Sets any SAX property specified on the underlying SAX parser.
     *
     * @param properties The Hashtable of SAX properties the XmlParser will
     * attempt to set on its SAX parser.  The keys will be Strings with the
     * property names and the values will be Strings with the values to be
     * assigned to the properties.
     *
     * @throws org.xml.sax.SAXNotRecognizedException A specified property
     * is not recognized by the SAX parser.
     * @throws org.xml.sax.SAXNotSupportedException An unsupported property
     * was specified by the SAX parser.
     */
    protected void setSAXProperties(Hashtable properties) throws SAXException
    {
        if (properties == null)
            return;

        if (_parser instanceof org.xml.sax.XMLReader == false)
            throw new org.xml.sax.SAXException("cannot set properties on non-SAX 2.0 parsers");

        org.xml.sax.XMLReader parser = _parser;

        String property_name;
        String value;

        Enumeration e = properties.keys();
        while(e.hasMoreElements() == true)
        {
            property_name = (String)e.nextElement();
            value = (String)properties.get(property_name);

            parser.setProperty(property_name, value);
        }
    }


    /**
     * Sets a feature on the underlying SAX parser.  If features are
     * specified before the parser is created, they will be saved and
     * set as soon as the parser is created.
     *
     * @param feature_name The name of the SAX feature to set on the parser
     * @param value The value of the feature
     * @throws org.xml.sax.SAXNotRecognizedException The feature name
     * was not recognized.
     * @throws org.xml.sax.SAXNotSupportedException Feature not supported
     */
    public void setFeature(String feature_name, boolean value) throws SAXException
    {
        if (_sax_features == null)
            _sax_features = new Hashtable();

        _sax_features.put(feature_name, new Boolean(value));

        //we'll call the SAX setFeature method even if we're saving the feature
        //so we can have the SAX parser throw an exception as soon as possible
        //if the underlying parser doesn't support the feature
        if (_parser == null)
            return;

        _parser.setFeature(feature_name, value);
    }


    /**
     * Sets a property on the underlying SAX parser.  If properties are
     * specified before the parser is created, they will be saved and
     * set as soon as the parser is created.
     *
     * @param property_name The name of the SAX property to set on the parser
     * @param value The value of the property
     * @throws org.xml.sax.SAXNotRecognizedException The property name
     * was not recognized.
     * @throws org.xml.sax.SAXNotSupportedException Property not supported
     */
    public void setProperty(String property_name, String value) throws SAXException
    {
        if (_sax_properties == null)
            _sax_properties = new Hashtable();

        _sax_properties.put(property_name, value);

        //we'll call the SAX setProperty method even if we're saving the property
        //so we can have the SAX parser throw an exception as soon as possible
        //if the underlying parser doesn't support the property
        if (_parser == null)
            return;

        _parser.setProperty(property_name, value);
    }


    /**
     * Sets a feature which will be set on every new XmlParser created
     * afterwards.  Parsers that already exist are not changed; their
     * features can be changed using the instance version of the setFeature
     * method.
     *
     * @param feature_name The name of the SAX feature to set on the parser
     * @param value The value of the feature
     */
    public static void setDefaultFeature(String feature_name, boolean value)
    {
        if (_default_sax_features == null)
            _default_sax_features = new Hashtable();

        _default_sax_features.put(feature_name, new Boolean(value));
    }


    /**
     * Sets a property which will be set on every new XmlParser created
     * afterwards.  Parsers that already exist are not changed; their
     * properties can be changed using the instance version of the
     * setProperty method.
     *
     * @param property_name The name of the SAX property to set on the parser
     * @param value The value of the property
     */
    public static void setDefaultProperty(String property_name, String value)
    {
        if (_default_sax_properties == null)
            _default_sax_properties = new Hashtable();

        _default_sax_properties.put(property_name, value);
    }


    /**
     * If the XmlParser is unable to parse a file, it will set an error message
     * describing the problem.  This method can be called by an application to
     * query the message (if there is one).
     *
     * @return A String with an error message if there is one; null otherwise
     */
    public String getLastError()
    {
        return(_error_msg);
    }


    /**
     * Clears the XmlParser error buffer.
     *
     * @see #getLastError()
     */
    public void clearLastError()
    {
        _error_msg = null;
    }


    /**
     * This method can be called by an application to set the error message
     * (the value that will be saved and returned by getLastError).
     *
     * @param msg Error message for the parser to return from getLastError()
     * @see #getLastError()
     */
    public void setLastError(String msg)
    {
        _error_msg = msg;
    }


    /**
     * If the XmlParser is unable to parse a file an exception (or error
     * condition) may be thrown or occur, causing the parser to catch and
     * save the exception.
     * <p>
     *
     * This method is included as an alternative to parsing errors and
     * catching exceptions when a parse fails.  Basically if a parse fails
     * for some reason, this method can be called by an application to get
     * the exception encountered when the parse failed.
     *
     * @return An Exception if one has been saved; null otherwise
     *
     * @see #getLastError()
     * @see #clearLastError()
     */
    public Exception getLastException()
    {
        return(_last_exception);
    }


    /**
     * This method can be called by an application to set the last parsing
     * exception (the value that will be saved and returned by getLastException).
     *
     * @see #getLastException()
     */
    public void setLastException(Exception e)
    {
        _last_exception = e;
    }


    /**
     * Parses an XML document file and returns an in-memory representation
     * of the document consisting of an XmlElement tree.  If the file is
     * null, does not exist, is not a regular file or cannot be read, null
     * is returned and the last error and exception are set.
     *
     * @param file The XML document file to be parsed
     * @return An XmlElement representing the root of the new XmlElement tree,
     * or null
     */
    public XmlElement parse(File file)
    {
        if (file == null)
        {
            NullPointerException npe;

            npe = new NullPointerException("File is null");
            setLastException(npe);
            setLastError(npe.getMessage());

            return(null);
        }

        if (file.isFile() == false)
        {
            String msg;

            if (file.exists() == false)
            {
                msg = file.getPath() + " does not exist";
                setLastError(msg);
                setLastException(new java.io.FileNotFoundException(msg));
            }
            else
            {
                msg = file.getPath() + " is not a regular file";
                setLastError(msg);
                setLastException(new java.io.IOException(msg));
            }

            return(null);
        }

        File xmldoc = file.getAbsoluteFile();

        InputStream fis = null;
        try
        {
            fis = new java.io.FileInputStream(xmldoc);
        }
        catch(java.io.IOException e)
        {
            setLastException(e);
            setLastError(e.getMessage());
            return(null);
        }

        try
        {
            InputSource is = new InputSource(fis);
            is.setSystemId(xmldoc.toURL().toString());
            clearLastError();

            XmlElement root = parse(is);
            fis.close();

            return(root);
        }
        catch(Exception e)
        {
            setLastException(e);
            setLastError(e.getMessage());
        }

        return(null);
    }


    /**
     * Parses an XML document and returns an in-memory representation of the
     * document consisting of an XmlElement tree.
     *
     * @param reader A Reader to use to read the XML document.
     * @return An XmlElement representing the root of the new XmlElement tree
     */
    public XmlElement parse(Reader reader)
    {
        return(parse(new InputSource(reader)));
    }


    /**
     * Parses an XML document and returns an in-memory representation of the
     * document consisting of an XmlElement tree.
     * <p>
     *
     * @param is An InputStream to use to read the XML document.
     * @return An XmlElement representing the root of the new XmlElement tree
     */
    public XmlElement parse(InputStream is)
    {
        return(parse(new InputSource(is)));
    }


    /**
     * Parses an XML document and returns an in-memory representation of the
     * document consisting of an XmlElement tree.  The input source can be
     * specified by the application by creating an InputSource containing a
     * character stream, byte stream, or system identifier (URI) (see the
     * SAX InputSource class for more details).
     * <p>
     *
     * @param source The SAX InputSource to use when parsing the document.
     * @return An XmlElement representing the root of the new XmlElement tree
     */
    public XmlElement parse(InputSource source)
    {
        XMLReader parser = null;
        if ((parser = getReader()) == null)
            return(null);

        initParse();

        parser.setContentHandler(this);
        parser.setErrorHandler(this);

        try
        {
            //parse the file...
            parser.parse(source);
        }
        catch(Exception e)
        {
            //if an exception occurs then we need to return null
            parseError(e);
        }

        return(_root_element);
    }


    /**
     * Parses an XML document generated by a SaxEventProducer and returns an
     * in-memory representation of the document consisting of an XmlElement tree.
     *
     * @param producer A SaxEventProducer used to generate SAX events that will
     * be parsed to create an in-memory XmlElement document.
     * @return An XmlElement representing the root of the new XmlElement tree
     */
    public XmlElement parse(SaxEventProducer producer)
    {
        if (producer == null)
            return(null);

        initParse();

        producer.setContentHandler(this);

        try
        {
            producer.start();
        }
        catch(Exception e)
        {
            //if an exception occurs then we need to return null
            parseError(e);
        }

        return(_root_element);
    }


    /**
     * Called when parsing errors occur.
     */
    protected void parseError(Exception e)
    {
        setLastException(e);

        if (_locator != null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append(e.getMessage());
            buf.append(" (").append("line: ").append(_locator.getLineNumber());
            buf.append(", col: ").append(_locator.getColumnNumber()).append(")");
            setLastError(buf.toString());
        }
        else
        {
            setLastError(e.getMessage());
        }
        _root_element = null;
    }


    /**
     * Does initial setup before starting to parse an XML document.
     */
    protected void initParse()
    {
        //init these
        _current_element = null;
        _root_element = null;

        if (_writer_stack == null)
        {
            //push a few writers onto a stack so that we don't hem and haw
            //later about whether to create a new one
            _writer_stack = new Stack();
            _writer_stack.push(new CharArrayWriter(256));
            _writer_stack.push(new CharArrayWriter(256));
            _writer_stack.push(new CharArrayWriter(256));
            _writer_stack.push(new CharArrayWriter(256));
        }

        //Namespace support addition: This keeps track of the current namespaces.
        if (_declared_namespaces == null)
        {
            _declared_namespaces = new LinkedList();
            _available_namespaces = new LinkedList();
        }
        else
        {
            _declared_namespaces.clear();
            _available_namespaces.clear();
        }

        //clear any warnings
        if (_warnings != null)
            _warnings.removeAllElements();

        //clear errors
        if (_errors != null)
            _errors.removeAllElements();


        //add the default xml namespace -- this is a special "reserved" namespace
        _available_namespaces.add(XmlNamespace.XML_NAMESPACE);
    }


    /**
     * Parses an XML document given in a string and returns an in-memory
     * representation of the document consisting of an XmlElement tree.
     *
     * @param xmlstr A String containing an XML document.
     * @return An XmlElement representing the root of the new XmlElement tree
     */
    public XmlElement parse(String xmlstr)
    {
        return(parse(new StringReader(xmlstr)));
    }


    /**
     * This method is called by the SAX parser when a new element has been
     * encountered.  It's in this method where data structures to be mirrored
     * in the XmlElement tree are created and maintained.
     *
     * @param namespaceURI The namespace associated with the element (can be "")
     * @param localName The name of the element (not fully qualified by the namespace)
     * @param qName The fully-qualified name of the element (includes the namespace)
     * @param attrs The attributes attached to the element. If there are
     * no attributes, it shall be an empty Attributes object.
     * @throws org.xml.sax.SAXException When there's a parsing problem
     * @see #endElement
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
    {
        if ((namespaceURI != null) && (namespaceURI.length() > 0))
        {
            String prefix = "";

            if (!localName.equals(qName))
                prefix = qName.substring(0, qName.indexOf(":"));

            XmlNamespace ns = XmlNamespace.getNamespace(prefix, namespaceURI);
            _current_element = new XmlElement(_current_element, localName, ns);
        }
        else
        {
            _current_element = new XmlElement(_current_element, qName);
        }


        //Namespace support addition: We need to add any namespaces and set any
        //attributes and their namespaces to anything declared on this element.
        Iterator it = _declared_namespaces.iterator();
        XmlNamespace ns;
        while(it.hasNext() == true)
        {
            //remove from the list of declared namespaces and add to the list
            //of available namespaces
            ns = (XmlNamespace)it.next();
            it.remove();
            _available_namespaces.addFirst(ns);

            //we need to add the namespace to this element
            _current_element.addDeclaredNamespace(ns);
        }


        //creates attributes and adds them to the current XmlElement
        String filename = null;
        boolean is_file_in_base64 = false;
        if (attrs.getLength() > 0)
        {
            XmlAttributeList list = new XmlAttributeList();

            String name;
            String qname;
            String value;

            for(int i = 0; i < attrs.getLength(); i++)
            {
                name = attrs.getLocalName(i);
                qname = attrs.getQName(i);
                value = attrs.getValue(i);

                if (!name.equals(qname))
                    list.add(name, getNamespace(qname.substring(0, qname.indexOf(":"))), value);
                else
                     list.add(name, value);


                //We want to be efficient when adding attributes to the list.
                //If an attribute in the tbf namespace has been encountered then
                //store its value locally rather than calling the getValues method
                //of the XmlAttributeList object.
                if (qname.startsWith("tbf:") == true)
                {
                    if ((qname.equals("tbf:filename") == true))
                        filename = value;
                    else if ((value.equalsIgnoreCase("base64") == true) && (qname.equals("tbf:encoding") == true))
                        is_file_in_base64 = true;
                }
            }

            _current_element.setAttributeList(list);
        }

        if (_include_locator && _locator != null)
        {
            _current_element.setLocator(new XmlLocator(_locator.getPublicId(),
                                                       _locator.getSystemId(),
                                                       _locator.getLineNumber(),
                                                       _locator.getColumnNumber()));
        }

        if (_root_element == null)
            _root_element = _current_element;


        UserData user_data = new UserData();
        if (filename != null)
        {
            //create a new output file
            if (_tmp_dir == null)
                throw new SAXException("couldn't create output file.");

            //If an IOException is thrown by createUniqueFile, it means that a
            //file could not be created.  The most likely cause is that the tmp
            //directory does not exist or does not have write permissions.
            try
            {
                if (isInsideDirectory(_tmp_dir, filename) == false)
                    throw new SAXException("couldn't create output file.");

                user_data.filename = Misc.createUniqueFile(_tmp_dir, filename);
            }
            catch(IOException e)
            {
                throw new SAXException("couldn't create output file.");
            }
        }


        user_data.is_base64 = is_file_in_base64;
        _current_element.setUserData(user_data);

        //if there are any registered parser listeners
        if ((_parse_listeners != null) && (_parse_listeners.isEmpty() == false))
        {
            //is there a parser listener for this element type?
            XmlParserListener l = (XmlParserListener)_parse_listeners.get(qName);
            if (l != null)
            {
                //notify the listener that an element has started
                l.startElement(new XmlParserEvent(this, qName, _current_element));
            }
        }
    }


    /**
     * Returns true if the given relative file name resolves to a location
     * within the given directory.
     */
    private static boolean isInsideDirectory(String dir, String name) throws IOException
    {
        if (new File(name).isAbsolute() == true)
            return(false);

        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        for(File f = target.getParentFile(); f != null; f = f.getParentFile())
        {
            if (f.equals(base) == true)
                return(true);
        }

        return(false);
    }


    /**
     * Getter method for obtaining the XmlNamespace for a namespace declared on
     * this element or one of its ancestors, given the prefix for that namespace.
     * <p>
     */
    protected XmlNamespace getNamespace(String nsprefix)
    {
        Iterator it = _available_namespaces.iterator();
        XmlNamespace ns;

        while(it.hasNext() == true)
        {
            ns = (XmlNamespace)it.next();
            if (nsprefix.equals(ns.getPrefix()) == true)
                return(ns);
        }

        return(XmlNamespace.NONE);
    }


    /**
     * This method allows the XmlParser to receive character data for the
     * current XmlElement.
     *
     * @param ch A character array containing the character data for the
     * current element.
     * @param start The offset in the buffer where the data begin.
     * @param length The number of data or ignorable data characters.
     * @throws org.xml.sax.SAXException When there's a parsing problem
     * @see #startElement
     * @see #endElement
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        //Since ignorableWhitespace vs characters seems to be a crap shoot when
        //it comes down to white space, we're just going to have to store any
        //character data.


        UserData user_data = (UserData)_current_element.getUserData();
        if (user_data == null)
            return;

        //We do lazy-instantiation of the data buffer, only creating a
        //CharArrayWriter when character data is actually encountered.
        if ((user_data.data_buf == null) && (user_data.stream == null))
        {
            if (user_data.filename == null)
            {
                if (_writer_stack.empty() == true)
                {
                    user_data.data_buf = new CharArrayWriter(length);
                }
                else
                {
                    CharArrayWriter caw = (CharArrayWriter)_writer_stack.pop();
                    caw.reset();
                    user_data.data_buf = caw;
                }
            }
            else   //else create an output file
            {
                if (user_data.is_base64 == true)
                {
                    user_data.decode_buf = new StringBuffer(80);

                    try
                    {
                        user_data.stream = new FileOutputStream(user_data.filename);
                    }
                    catch(IOException e)
                    {
                        throw new SAXException("couldn't create output file.");
                    }
                }
                else
                {
                    try
                    {
                        user_data.data_buf = new FileWriter(user_data.filename);
                    }
                    catch(IOException e)
                    {
                        throw new SAXException("couldn't create output file.");
                    }
                }
            }
        }



        try
        {
            if (user_data.stream != null)
                decode(user_data, ch, start, length);
            else
                user_data.data_buf.write(ch, start, length);
        }
        catch(IOException ioe)
        {
            throw new SAXException(ioe);
        }
    }


    /**
     * This method allows the XmlParser to receive ignorable whitespace character
     * data for the current XmlElement.  Ignorable whitespace is discarded;
     * whitespace that arrives through the characters callback is trimmed in
     * the endElement callback if trimming is on.
     *
     * @param ch A character array containing the character data for the
     * current element.
     * @param start The offset in the array where the data begin.
     * @param length The number of data or ignorable data characters.
     * @throws org.xml.sax.SAXException When there's a parsing problem
     * @see #endElement
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }


    /**
     * This method is called by the SAX parser when the end of an element has
     * been encountered.  It stores the character data received for the
     * element in the current XmlElement and releases the data buffer.
     *
     * @param namespaceURI The namespace associated with the element (can be "")
     * @param localName The name of the element (not fully qualified by the namespace)
     * @param qName The fully-qualified name of the element (includes the namespace)
     * @throws org.xml.sax.SAXException When there's a parsing problem
     * @see #startElement
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        UserData user_data = (UserData)_current_element.getUserData();
        if (user_data == null)
        {
            _current_element = _current_element.getParent();
            return;
        }


        int num_children = _current_element.getNumChildren();
        if ((user_data.data_buf == null) &&
            (user_data.filename == null) &&
            (num_children == 0))
        {
            _current_element.setEmptyTag(true);
        }


        //The data buffer will be null if no character data was registered
        if ((user_data.data_buf != null) && (user_data.filename == null))
        {
            CharArrayWriter caw = (CharArrayWriter)user_data.data_buf;
            char[] buf = caw.toCharArray();

            //add the buffer to the list of free buffers
            _writer_stack.push(caw);


            //element character data whitespace trimming
            //If an element has mixed content (characters and children), and if
            //trimming is on, then trim the whitespace before and after the
            //character data.
            if ((_trim_mixed_content == false) || (num_children == 0))
                _current_element.setData(buf);
            else
            {
                int i = 0;
                int j = buf.length - 1;

                while((i <= j) && (Character.isWhitespace(buf[i]) == true))
                    i++;

                while((j > i) && (Character.isWhitespace(buf[j]) == true))
                    j--;

                _current_element.setData(buf, i, j - i + 1);
            }
        }
        else if (user_data.filename != null)
        {
            if (user_data.stream != null)
            {
                decode(user_data);

                try
                {
                    user_data.stream.close();
                }
                catch(IOException ioe)
                {
                    throw new SAXException(ioe);
                }

                user_data.stream = null;
                user_data.decode_buf = null;
            }
            else if (user_data.data_buf != null)
            {
                try
                {
                    user_data.data_buf.close();
                }
                catch(IOException ioe)
                {
                    throw new SAXException(ioe);
                }

                user_data.data_buf = null;
            }

            _current_element.setData(user_data.filename);
            _current_element.setIsFile(true);
            _current_element.setDeleteFileOnFinalize(true);

            user_data.filename = null;
        }
        else if (_current_element.getNumChildren() == 0)
        {
            _current_element.setData("");       //set empty character data
        }
        else       //clear any previously set character data
        {
            _current_element.setData((String)null);
        }
        _current_element.setUserData(null);

        XmlElement parent_element = _current_element.getParent();

        //If the current element is being processed by a parser listener, notify
        //the listener that the element has ended
        if ((_parse_listeners != null) && (_parse_listeners.isEmpty() == false))
        {
            //is there a parser listener for this element type?
            XmlParserListener l = (XmlParserListener)_parse_listeners.get(qName);
            if (l != null)
            {
                XmlParserEvent e = new XmlParserEvent(this, qName, _current_element);

                //The listener controls through the event whether the element
                //is removed from the parent element.  By default it's removed.
                l.endElement(e);

                if ((parent_element != null) && (e.getRemoveFromParent() == true))
                {
                    parent_element.removeChild(_current_element);
                }
            }
        }


        //Namespace support addition: Remove any namespaces these elements
        //declared from the available namespaces.
        _available_namespaces.remove(_current_element.getDeclaredNamespaces());


        //If the current element has a parent, we want the parent to be the
        //current element before we return to the caller.  If not, then the
        //parse is done and we'll be returning the root element so set the
        //current element to null.
        _current_element = parent_element;
    }


    /**
     * Helper method for decoding base64 input stream
     */
    protected void decode(UserData user_data, char[] ch, int start, int length) throws SAXException
    {
        if ((ch == null) || (length < 1) || (user_data.stream == null))
            return;

        //ignore non-base64 whitespace
        char c;
        for(int i = start; i < start+length; i++)
        {
            c = ch[i];
            if ((c != '\n') && (c != '\r') && (c != '\t') && (c != ' '))
                user_data.decode_buf.append(c);
        }

        if (user_data.decode_buf.length() < MAX_DECODE_LEN)
            return;

        String str = user_data.decode_buf.toString();
        user_data.decode_buf.setLength(0);

        if (str.length() > MAX_DECODE_LEN)
        {
            user_data.decode_buf.append(str.substring(MAX_DECODE_LEN));
            str = str.substring(0, MAX_DECODE_LEN);
        }


        try
        {
            Base64Codec.decode(str.getBytes(), user_data.stream);
        }
        catch(IOException ioe)
        {
            throw new SAXException(ioe);
        }
    }


    /**
     * Helper method for decoding base64 input stream
     */
    protected void decode(UserData user_data) throws SAXException
    {
        if ((user_data.stream == null) || (user_data.decode_buf == null))
            return;

        if (user_data.decode_buf.length() < 1)
            return;

        try
        {
            Base64Codec.decode(user_data.decode_buf.toString().getBytes(),
                               user_data.stream);

            user_data.decode_buf.setLength(0);
        }
        catch(IOException ioe)
        {
            throw new SAXException(ioe);
        }
    }


    /**
     * Callback method for namespace declarations.
     * <p>
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        XmlNamespace ns = XmlNamespace.getNamespace(prefix, uri);

        //add the namespace to the list of declared namespaces
        _declared_namespaces.add(ns);
    }


    /**
     * Callback method for the end of a namespace declaration's scope.
     * <p>
     */
    public void endPrefixMapping(String prefix) throws SAXException
    {
        Iterator it = _available_namespaces.iterator();
        XmlNamespace ns;
        while(it.hasNext() == true)
        {
            ns = (XmlNamespace)it.next();
            if (prefix.equals(ns.getPrefix()) == true)
            {
                //remove the first namespace found with the prefix
                it.remove();
                break;
            }
        }
    }


    /**
     * SAX2 error handler to report recoverable errors.
     * <p>
     *
     * @param exception Information about the error
     * @throws SAXParseException The reported error, when the parser is not
     * set to continue on error
     */
    public void error(SAXParseException exception) throws SAXParseException
    {
        if (_errors == null)
            _errors = new java.util.Vector();

        _errors.addElement(exception);

        if (_continue_on_error == false)
            throw exception;
    }


    /**
     * Method to return all error SAXParseExceptions that were raised by the
     * parser while invoking the parse method.
     *
     * @return A java.util.Vector containing a SAXParseException reference for
     * each error that the sax parser raised while invoking the parse method.
     */
    public java.util.Vector getErrors()
    {
        return(_errors);
    }


    /**
     * SAX2 error handler to report warnings.
     * <p>
     *
     * @param exception Information about the warning
     */
    public void warning(SAXParseException exception)
    {
        if (_warnings == null)
            _warnings = new java.util.Vector();

        _warnings.addElement(exception);
    }


    /**
     * Method to return all warning SAXParseExceptions that were raised by the
     * parser while invoking the parse method.
     *
     * @return A java.util.Vector containing a SAXParseException reference for
     * each warning that the sax parser raised while invoking the parse method.
     */
    public java.util.Vector getWarnings()
    {
        return(_warnings);
    }


    /**
     * Return the current document locator for parser callbacks.
     * <p>
     *
     * @return The document locator being used by the parser callbacks.
      */
    public Locator getDocumentLocator()
    {
        return(_locator);
    }


    /**
     * Receive a Locator object for document events.
     * <p>
     *
     * This method overrides the DefaultHandler class method and is called by
     * the sax parser to supply the locator for the document being parsed.
     * The locator is used to set the element locator field when the
     * _include_locator field has been set to true, and to add the position
     * to parse error messages.
     *
     * @param locator A locator for all SAX document events.
      */
    public void setDocumentLocator(Locator locator)
    {
        _locator = locator;
    }


    /**
     * Interface to access the value of _include_locator field.
     * <p>
     *
     * If this returns true, it means the XmlParser is including locator
     * information for elements when creating the in-memory representation
     * of the document being parsed.
     */
    public boolean getIncludeLocator()
    {
        return(_include_locator);
    }


    /**
     * Set the value of the _include_locator field.
     * <p>
     *
     * This method is used to indicate whether the XmlParser should store
     * the locator information (public id, system id, line and column) for
     * each element when creating the in-memory representation of the
     * document.
     */
    public void setIncludeLocator(boolean include_locator)
    {
        _include_locator = include_locator;
    }


    class UserData
    {
        boolean is_base64 = false;
        String filename = null;
        Writer data_buf = null;
        FileOutputStream stream = null;
        StringBuffer decode_buf = null;
    }
}
