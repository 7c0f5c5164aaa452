/*
 * Maps XmlDbObject instances to SQL SELECT, INSERT, UPDATE and DELETE statements over one JDBC
 * connection. The connection is opened lazily: each data method calls connect when no connection
 * is held, and connect loads the driver either from the normal classpath or through an
 * ExtendedClassLoader pointed at an extra classpath. Each public data method checks its arguments,
 * falls back to the object's default table name, and hands off to a protected execute method that
 * builds SQL text from the object's set columns and binds values through setParams. Failures are
 * reported through the shared _exception and _error_msg fields while the method returns null, 0 or
 * false, so callers check getLastError or getLastException after such a result.
 */
package com.velvevan.sql;

import com.velvevan.exutil.ExtendedClassLoader;
import com.velvevan.xml.XmlDbObject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DbConnection {


    /**
     * Preset messages put into _error_msg when an argument or content check fails before any SQL
     * is built; in those cases _exception is left null.
     */
    public static String NOT_CONNECTED = "not connected";
    public static String NULL_KEY_OBJECT = "key object is null";
    public static String NULL_INSERT_OBJECT = "insert object is null";
    public static String NULL_UPDATE_OBJECT = "update object is null";
    public static String CLASS_MISMATCH = "key/values class mismatch";
    public static String EMPTY_OBJECT = "object is empty";

    /**
     * Connection settings given to the constructors; a non-null _driver_classpath makes connect
     * load the driver through _loader instead of Class.forName.
     */
    protected String		_jdbc_driver = null;
    protected String		_driver_classpath = null;
    protected String		_url = null;
    protected String		_userid = null;
    protected String		_password = null;


    /**
     * Outcome of the most recent failing step. Each operation clears _exception at its start, but
     * _error_msg is only overwritten on failure or reset by insert, update and delete, so after a
     * successful select or connect it can still hold an older message.
     */
    protected String		_error_msg = null;
    protected Exception _exception = null;
    /**
     * Null until connect succeeds or the Connection constructor supplies one; close sets it back
     * to null, so the next data call connects again.
     */
    protected Connection _connection = null;

    /**
     * Created on the first connect that needs it and then kept, so each later connect adds
     * _driver_classpath to the same loader again.
     */
    protected ExtendedClassLoader _loader = null;
    /**
     * Set only when the driver came through _loader; whether it is null decides which way connect
     * opens the connection.
     */
    protected Driver _driver = null;

    /**
     * Class object of byte[], used by the statement builders to leave byte array values out of
     * WHERE clauses.
     */
    protected static Class _byte_array_class;

    static {
        _byte_array_class = (new byte[0]).getClass();
    }

    public DbConnection(String jdbc_driver, String url, String userid, String password){

        _jdbc_driver = jdbc_driver;
        _url = url;
        _userid = userid;
        _password = password;
    }

    public DbConnection(String jdbc_driver,
                        String driver_classpath,
                        String url,
                        String userid,
                        String password){

        _jdbc_driver = jdbc_driver;
        _driver_classpath = driver_classpath;
        _url = url;
        _userid = userid;
        _password = password;
    }

    /**
     * Uses a connection opened elsewhere. No driver settings are stored, so after close the lazy
     * connect in the data methods has no driver name to load and returns false.
     */
    public DbConnection(Connection connection){
        _connection = connection;
    }

    public Exception getLastException(){
        return _exception;
    }

    public String getLastError(){
        return _error_msg;
    }

    /**
     * Clears _exception but not _error_msg, loads the driver, then opens the connection; the first
     * failing step stores its exception and message and makes the method return false.
     */
    public boolean connect() {
        _exception = null;

        if(_driver_classpath != null){
            // Use extended classloader to load the driver

            try {
                if(_loader == null){
                    _loader = new ExtendedClassLoader((Vector) null);
                }

                _loader.addClasspath(_driver_classpath);

                // Load the driver class without resolving it, then instantiate it
                Class metaclass = _loader.loadClass(_jdbc_driver,false);
                // newInstance needs a public no-argument constructor on the driver class.
                _driver = (Driver) metaclass.newInstance();
            } catch(Exception e){
                _exception = e;
                _error_msg = e.getMessage();
                return false;
            }
        } else {
            // use classpath to load the driver class
            try {
                // Loading the class lets the driver register itself with DriverManager; _driver
                // stays null, which selects the DriverManager path below.
                Class.forName(_jdbc_driver);
            } catch(Exception e) {
                _exception = e;
                _error_msg = e.getMessage();
                return false;
            }
        }

        // Establish connection

        try {
            if(_driver != null){
                // DriverManager skips drivers that this class's loader cannot see, so the
                // driver loaded through the extended class loader is asked directly
                Properties info = new Properties();
                if(_userid != null) info.put("user", _userid);
                if(_password != null) info.put("password", _password);
                _connection = _driver.connect(_url, info);
                // Driver.connect returns null instead of throwing when it does not accept the URL,
                // so that case is turned into an SQLException to reach the shared error handling.
                if(_connection == null) throw new SQLException("No suitable driver found for " + _url);
            } else {
                _connection = DriverManager.getConnection(_url, _userid, _password);
            }
        } catch(SQLException sqle){
            _exception = sqle;
            _error_msg = sqle.getMessage();
            return false;
        }

        return true;
    }

    public Connection getConnection(){
        return _connection;
    }

    /**
     * Returns true when nothing is open. The reference is cleared only after a successful close;
     * if close throws, _connection is kept and false is returned.
     */
    public boolean close() {
        if(_connection == null){
            return true;
        }

        _exception = null;

        try {
            _connection.close();
            _connection = null;
        } catch(SQLException sqle){
            _exception = sqle;
            _error_msg = sqle.getMessage();
            return false;
        }

        return true;
    }

    public XmlDbObject select(XmlDbObject key_object){
        return select(key_object, null);
    }

    /**
     * Returns only the first matching row, as a new instance of key_object's own class, so that
     * class needs a public no-argument constructor. A null result means no row matched, a failed
     * check or an exception; only the last of these leaves _exception non-null.
     */
    public XmlDbObject select(XmlDbObject key_object, String tables){

        XmlDbObject	object;

        // When the lazy connect fails, its exception and message are already stored, so nothing
        // more is set here.
        if(_connection == null && !connect()){
            return null;
        }

        _exception = null;

        if(key_object == null){
            _error_msg = NULL_KEY_OBJECT;
            return null;
        }

        if(tables == null){
            // The tables text is placed verbatim after FROM in the built SQL.
            tables = key_object.getDefaultTableName();
        }

        try{

            Statement s = executeSelect(key_object, tables);
            ResultSet rs = s.getResultSet();

            if(!rs.next()){
                s.close();
                return null;
            }

            object = (XmlDbObject) key_object.getClass().newInstance();
            object.fromDb(rs);

            s.close();

            return object;
        } catch(Exception e){
            _exception = e;
            _error_msg = e.getMessage();
            return null;
        }
    }

    public Vector selectAll(XmlDbObject key_object){
        return selectAll(key_object, null);
    }

    public Vector selectAll(XmlDbObject key_object, String tables){

        XmlDbObject	object;

        if(_connection == null && !connect()){
            return null;
        }

        _exception = null;

        if(key_object == null){
            _error_msg = NULL_KEY_OBJECT;
            return null;
        }

        if(tables == null){
            tables = key_object.getDefaultTableName();
        }

        Class objectClass = key_object.getClass();
        // Starts with room for 100 objects and grows by 100 at a time.
        Vector results = new Vector(100,100);

        try{

            Statement s = executeSelect(key_object, tables);

            ResultSet rs = s.getResultSet();

            // Walks each result set the statement produced, for queries that return more than one;
            // getMoreResults returning false ends the loop, including when the next result is an
            // update count rather than rows.
            while (rs != null) {

                while(rs.next()){
                    object = (XmlDbObject) objectClass.newInstance();
                    // Rows for which fromDb returns false are dropped instead of added.
                    if(object.fromDb(rs)){
                        results.addElement(object);
                    }
                }

                if(s.getMoreResults() == false){
                    break;
                }

                rs = s.getResultSet();
            }

            s.close();

            return results;

        } catch(Exception e){
            _exception = e;
            _error_msg = e.getMessage();
            return null;
        }


    }

    public int insert(XmlDbObject values_object){
        return insert(values_object, null);
    }

    public int insert(XmlDbObject values_object, String tables){

        if(_connection == null && !connect()){
            return 0;
        }

        _exception = null;

        if(values_object == null){
            _error_msg = NULL_INSERT_OBJECT;
            return 0;
        }

        if(tables == null){
            tables = values_object.getDefaultTableName();
        }

        try{
            // Cleared so that success leaves no message; executeInsertStatement can still set
            // EMPTY_OBJECT and return 0 without an exception.
            _error_msg = null;
            return executeInsertStatement(values_object, tables);
        } catch(Exception e){
            _exception = e;
            _error_msg = e.getMessage();
            return 0;
        }

    }

    public int update(XmlDbObject key_object, XmlDbObject values_object){
        return update(key_object, values_object, null);
    }

    public int update(XmlDbObject key_object, XmlDbObject values_object, String tables){

        if(_connection == null && !connect()){
            return 0;
        }

        _exception = null;

        if(key_object == null){
            _error_msg = NULL_KEY_OBJECT;
            return 0;
        }

        if(values_object == null){
            _error_msg = NULL_UPDATE_OBJECT;
            return 0;
        }

        // Exact class equality: an instance of a subclass passed as either argument is rejected.
        if(key_object.getClass() != values_object.getClass()){
            _error_msg = CLASS_MISMATCH;
            return 0;
        }

        if(tables == null){
            tables = key_object.getDefaultTableName();
        }

        try{
            _error_msg = null;
            return executeUpdateStatement(key_object, values_object, tables);
        } catch(Exception e){
            _exception = e;
            _error_msg = e.getMessage();
            return 0;
        }

    }

    public int delete(XmlDbObject key_object){
        return delete(key_object, null);
    }

    public int delete(XmlDbObject key_object, String tables){

        if(_connection == null && !connect()){
            return 0;
        }

        _exception = null;

        if(key_object == null){
            _error_msg = NULL_KEY_OBJECT;
            return 0;
        }

        if(tables == null){
            tables = key_object.getDefaultTableName();
        }

        try{
            _error_msg = null;
            return executeDeleteStatement(key_object, tables);
        } catch(Exception e){
            _exception = e;
            _error_msg = e.getMessage();
            return 0;
        }

    }

    /**
     * Builds and runs the query and returns the open statement, so the caller reads its ResultSet
     * and closes it. Example: table users, no column names, set columns {id=5, photo=byte[]} gives
     * SELECT * FROM users WHERE id=? with params [5].
     */
    protected Statement executeSelect(XmlDbObject key_object, String tables)
            throws SQLException{

        String[] column_names = key_object.getColumnNames();

        Hashtable key_values = key_object.getSetColumns();

        StringBuffer buff = new StringBuffer();

        if(column_names == null || column_names.length < 1) {
            buff.append("SELECT * ");
        } else {
            buff.append("SELECT ");
            buff.append(getColumnNamesSql(column_names));
        }

        buff.append(" FROM ");
        buff.append(tables);

        // No set columns means an unfiltered query through a plain Statement.
        if(key_values == null || key_values.size() < 1){
            Statement s = _connection.createStatement();
            s.execute(buff.toString());
            return s;
        }

        Vector params = new Vector();
        String key_name;
        Object key_value;
        Enumeration e = key_values.keys();
        PreparedStatement ps;

        // Byte array values are left out of the where clause

        while(e.hasMoreElements()){
            key_name = (String) e.nextElement();
            key_value = key_values.get(key_name);

            if(key_value == null){
                continue;
            }

            if(_byte_array_class.isInstance(key_value)){
                continue;
            }

            // params doubles as the first-condition flag. Placeholders and params are appended in
            // the same pass, so their order matches, whatever order the Hashtable enumerates its
            // keys in.
            if(params.size() == 0){
                buff.append(" WHERE ");
            } else {
                buff.append(" AND ");
            }
            buff.append(key_name);
            buff.append("=?");
            params.addElement(key_value);
        }

        // Every key value was null or a byte array, so no WHERE was written and a plain Statement
        // runs the unfiltered query.
        if(params.size() == 0){
            Statement s = _connection.createStatement();
            s.execute(buff.toString());
            return s;
        }

        ps = _connection.prepareStatement(buff.toString());

        setParams(ps, params);

        ps.execute();

        return ps;
    }

    /**
     * Example: set columns {id=5, name=a} on users gives INSERT INTO users (id,name) VALUES(?,?)
     * with params [5,a], the column order following the Hashtable's enumeration. Byte arrays are
     * not filtered here and are bound through setObject. Returns the driver's affected-row count.
     */
    protected int executeInsertStatement(XmlDbObject values_object, String tables)
            throws SQLException{
        Hashtable	values = values_object.getSetColumns();

        if(values == null || values.size() < 1){
            _error_msg = EMPTY_OBJECT;
            return 0;
        }

        StringBuffer buff = new StringBuffer("INSERT INTO ");

        buff.append(tables);
        buff.append(" (");

        Vector params = new Vector();
        String column_name;
        Object column_value;
        Enumeration e = values.keys();
        PreparedStatement ps;

        boolean first = true;

        while(e.hasMoreElements()){
            column_name = (String) e.nextElement();
            column_value = values.get(column_name);

            if(column_value == null){
                continue;
            }

            if(first == true){
                first=false;
            } else {
                buff.append(",");
            }

            buff.append(column_name);

            params.addElement(column_value);
        }

        buff.append(") VALUES(");

        int n_params = params.size();

        // One placeholder per collected value, comma-separated after the first, so the count
        // always equals params.size().
        for(int loop=0;loop<n_params;loop++){
            if(loop == 0){
                buff.append("?");
            } else {
                buff.append(",?");
            }
        }

        buff.append(")");

        ps = _connection.prepareStatement(buff.toString());

        setParams(ps, params);

        int status = ps.executeUpdate();

        ps.close();

        return status;
    }

    /**
     * SET placeholders are written before WHERE placeholders and params is filled in that same
     * order, so one setParams call binds both. Example: values {name=x}, key {id=5} on users gives
     * UPDATE users SET name=? WHERE id=? with params [x,5].
     */
    protected int executeUpdateStatement(XmlDbObject key_object, XmlDbObject values_object, String tables)
            throws SQLException{

        Hashtable	values = values_object.getSetColumns();

        if(values == null || values.size() < 1){
            _error_msg = EMPTY_OBJECT;
            return 0;
        }

        StringBuffer buff = new StringBuffer("UPDATE ");

        buff.append(tables);

        Vector params = new Vector();
        String column_name;
        Object column_value;
        Enumeration e = values.keys();
        PreparedStatement ps;

        boolean first = true;

        while(e.hasMoreElements()){
            column_name = (String) e.nextElement();
            column_value = values.get(column_name);

            if(column_value == null){
                continue;
            }

            if(first == true){
                buff.append(" SET ");
                first=false;
            } else {
                buff.append(", ");
            }

            buff.append(column_name);
            buff.append("=?");

            params.addElement(column_value);
        }

        // When no key column survives the null and byte array filtering, no WHERE clause is
        // written and the update applies to every row of the table.
        Hashtable	key_values = key_object.getSetColumns();

        e = key_values.keys();

        first = true;

        while(e.hasMoreElements()){
            column_name = (String) e.nextElement();
            column_value = key_values.get(column_name);

            if(column_value == null){
                continue;
            }

            // Byte array values are left out of the where clause

            if(_byte_array_class.isInstance(column_value)){
                continue;
            }

            if(first == true){
                buff.append(" WHERE ");
                first=false;
            } else {
                buff.append(" AND ");
            }

            buff.append(column_name);
            buff.append("=?");
            params.addElement(column_value);
        }

        ps = _connection.prepareStatement(buff.toString());

        setParams(ps, params);

        int status = ps.executeUpdate();

        ps.close();

        return status;
    }

    protected int executeDeleteStatement(XmlDbObject key_object, String tables)
            throws SQLException{

        Hashtable key_values = key_object.getSetColumns();

        StringBuffer buff = new StringBuffer("DELETE FROM " + tables);

        // With no set key columns the statement is a bare DELETE FROM over the tables text, which
        // removes every row.
        if(key_values == null || key_values.size() < 1){
            Statement s = _connection.createStatement();
            int st = s.executeUpdate(buff.toString());
            s.close();
            return st;
        }

        Vector params = new Vector();
        String key_name;
        Object key_value;
        Enumeration e = key_values.keys();
        PreparedStatement ps;

        boolean first=true;

        // Byte array values are left out of the where clause

        while(e.hasMoreElements()){
            key_name = (String) e.nextElement();
            key_value = key_values.get(key_name);

            if(key_value == null){
                continue;
            }

            if(_byte_array_class.isInstance(key_value)){
                continue;
            }

            if(first == true){
                buff.append(" WHERE ");
                first = false;
            } else {
                buff.append(" AND ");
            }
            buff.append(key_name);
            buff.append("=?");
            params.addElement(key_value);
        }

        // Every key value was null or a byte array, so, as above, the DELETE runs without a WHERE
        // clause.
        if(params.size()==0){
            Statement s = _connection.createStatement();
            int st = s.executeUpdate(buff.toString());
            s.close();
            return st;
        }

        ps = _connection.prepareStatement(buff.toString());

        setParams(ps, params);

        int status = ps.executeUpdate();

        ps.close();

        return status;

    }

    /**
     * Binds params to placeholders 1 to n in order, choosing the typed setter by runtime class.
     * java.util.Date values, including java.sql subclasses such as Timestamp, are sent as
     * Timestamps with the same milliseconds. A null entry is skipped and its placeholder left
     * unbound; the builders in this class never add nulls.
     */
    protected void setParams(PreparedStatement ps, Vector params)
            throws SQLException {
        int n_params = params.size();

        Object param;

        for(int i=0;i<n_params;i++){
            param = params.elementAt(i);
            if(param instanceof String){
                ps.setString(i+1, (String) param);
            } else if(param instanceof Integer){
                ps.setInt(i+1, ((Integer) param).intValue());
            } else if(param instanceof Float){
                ps.setFloat(i+1, ((Float) param).floatValue());
            } else if(param instanceof Date){
                ps.setTimestamp(i+1, new Timestamp(((Date) param).getTime()));
            } else if(param instanceof Boolean){
                ps.setBoolean(i+1, ((Boolean) param).booleanValue());
            } else if(param instanceof Double){
                ps.setDouble(i+1, ((Double) param).doubleValue());
            } else if(param instanceof Short){
                ps.setShort(i+1, ((Short) param).shortValue());
            } else if(param instanceof Long){
                ps.setLong(i+1, ((Long) param).longValue());
            } else if(param instanceof BigDecimal){
                ps.setBigDecimal(i+1, (BigDecimal) param);
            } else if(param != null){
                // Any other type, such as a byte array from insert or update SET values, is left
                // to the driver's setObject mapping.
                ps.setObject(i+1, param);
            }
        }
    }

    /**
     * Joins names with commas and no spaces: {id, name} gives id,name. An empty array gives an
     * empty string, but executeSelect only calls this with at least one name.
     */
    protected String getColumnNamesSql(String[] column_names){
        StringBuffer buff = new StringBuffer();
        int n_names = column_names.length;
        for(int i=0;i<n_names;i++){
            buff.append(column_names[i]);
            if(i < (n_names -1)){
                buff.append(",");
            }
        }

        return buff.toString();
    }

}
