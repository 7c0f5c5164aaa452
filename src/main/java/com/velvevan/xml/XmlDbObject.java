package com.velvevan.xml;

import java.sql.ResultSet;
import java.util.Hashtable;

//---------------------------------------------------------------------------
/**
 *  XmlDbObject
 *
 *  Requires:  java.sql.ResultSet
 *             java.util.Hashtable
 **/
//---------------------------------------------------------------------------
public interface XmlDbObject
    extends XmlObject
{



/**
 *  getDefaultTableName
 *
 *  Returns the table name to use when none is supplied to functions
 **/
public String getDefaultTableName();



/**
 *  getColumnNames
 *
 *  Returns an array of column names
 **/
public String[] getColumnNames();



/**
 *  getSetColumns
 *
 *  Returns only the columns which have values set.
 *
 *  Returns null when no values have been set.
 **/
public Hashtable getSetColumns();



/**
 *  fromDb
 *
 *  Return true if process succeeded.  This does NOT necessarily mean the
 *  there is a valid object however, since ResultSet may have been empty.
 *  You will need to determine this with isValid();
 *
 *  Note: If we cannot get values from the ResultSet we return false.
 *
 *  @param result_set  The result set that contains column names and data.
 *  @return boolean    value indicating success/failure
 **/
public boolean fromDb(ResultSet result_set);



}  /*  end of interface XmlDbObject  */
