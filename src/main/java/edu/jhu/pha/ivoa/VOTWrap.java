package edu.jhu.pha.ivoa;

import VOTableUtil.Votable;

import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import java.io.InputStream;

/**
 * Puts a common interface over two VO-Table libraries, so callers never depend on either one.
 */
public class VOTWrap {
	
	/**
	 * The JAVOT implementation of VO-Tables.
	 */
	public static final int JAVOT = 0;
	/**
	 * The SAVOT implementation of VO-Tables - cds.savot.pull.SavotPullParser.
	 */
	public static final int SAVOT = 1;
	
	/**
	 * The default parser - SAVOT.
	 */
	public static final int DEFAULT_PARSER = SAVOT;
	
	public static final String JAVOT_STRING = "JAVOT";
	public static final String SAVOT_STRING = "SAVOT";

	public static String revision() {
		return "$Revision: 1.2 $";
	}
	
	/**
	 * Factory to create a VO-Table wrapper around an input stream. The System property VOTParser controls the type of the parser returned - values may be JAVOT or SAVOT. The default parser is SAVOT.
	 * @param votableStream the stream to take the input form.
	 * @return a VO-Table wrapper for the supplied InputStream using the type of parser specified in the VOTParser java property.  
	 * @throws Exception if the input cannot be parsed.
	 */
	public static VOTable createVOTable(InputStream votableStream) throws Exception {
		// Only a VOTParser value of "JAVOT", in any case, selects JAVOT. An unset or other value
		// gives SAVOT.
		int parser = VOTWrap.DEFAULT_PARSER;
		String parserString = System.getProperty("VOTParser");
		if (JAVOT_STRING.equalsIgnoreCase(parserString)) parser = JAVOT;
		return createVOTable(votableStream, parser);
	}

	/**
	 * Factory to create a VO-Table wrapper around an input stream.
	 * @param votableStream the stream to take the input form.
	 * @param parser the parser to parse the given input with (the return type of the method is an abstraction of the parser used).
	 * @return a VO-Table wrapper for the supplied InputStream using the given parser type, or null for an unknown parser.  
	 * @throws Exception if the input cannot be parsed.
	 */
	public static VOTable createVOTable(InputStream votableStream, int parser) throws Exception {
		// Any parser value other than JAVOT or SAVOT leaves this null, so callers must check the
		// result.
		VOTable result = null;
		switch (parser) {
			case JAVOT:
				result = new JAVOTWrap.JAVOTVOTable(Votable.unmarshal(votableStream));
				break;
			case SAVOT:
				// Parses in SavotPullEngine.FULL mode with "UTF8" encoding before wrapping the
				// result.
				result = new SAVOTWrap.SAVOTVOTable(new SavotPullParser(votableStream, SavotPullEngine.FULL, "UTF8").getVOTable());
				break;
		}
		return result;
	}
	
	
	/**
	 * A table holds nested resources. Resources hold tables, a table's data holds rows (TR), and
	 * each row holds cells (TD) whose text is returned by getPCDATA.
	 */
	public interface VOTable {
	    public abstract String getDescription();
	    public abstract Resource[] getResources();
	    public abstract Resource getResource(int num) throws IllegalArgumentException;
	    public abstract int getResourceCount();
	}

	public interface Resource {
	    public abstract String getDescription();
	    public abstract String getID();
	    public abstract String getName();
	    public abstract Resource[] getResources();
	    public abstract Resource getResource(int num) throws IllegalArgumentException;
	    public abstract int getResourceCount();
	    public abstract Table[] getTables();
	    public abstract Table getTable(int num) throws IllegalArgumentException;
	    public abstract int getTableCount();
	    public abstract String getType();
	}

	public interface Table {
	    public abstract String getDescription();
	    public abstract Field[] getFields();
	    public abstract Field getField(int num) throws IllegalArgumentException;
	    public abstract int getFieldCount();
	    public abstract String getID();
	    public abstract String getName();
	    public abstract String getRef();
	    public abstract TableData getTableData();
	}

	public interface Field {
	    public abstract String getArraySize();
	    public abstract String getDataType();
	    public abstract String getDescription();
	    public abstract String getID();
	    public abstract String getName();
	    public abstract String getPrecision();
	    public abstract String getRef();
	    public abstract String getType();
	    public abstract String getUtype();
	    public abstract String getUCD();
	    public abstract String getUnit();
	    public abstract String getWidth();
	}
	
	public interface TableData {
	    public abstract TR[] getTRs();
	    public abstract TR getTR(int num) throws IllegalArgumentException;
	    public abstract int getTRCount();
	}

	public interface TR {
	    public abstract TD[] getTDs();
	    public abstract TD getTD(int num) throws IllegalArgumentException;
	    public abstract int getTDCount();
	}

	public interface TD {
	    public abstract String getPCDATA();
	}

}
