/*
 * Adapts the VOTableUtil object model to the VOTWrap interfaces, so callers can walk a parsed
 * VOTable as VOTable, Resource, Table, TableData, TR and TD wrappers plus Field descriptors.
 * JAVOTVOTable is the public entry point. Each wrapper holds one library object and builds child
 * wrappers when asked, either all at once through the static array helpers or one at a time by
 * index. Nothing is cached, so every call makes new wrappers that read through to the live library
 * model. All wrapper constructors reject null through the shared base class, and every indexed
 * getter uses the same bounds check and exception type.
 */
package edu.jhu.pha.ivoa;

import VOTableUtil.Data;
import VOTableUtil.Field;
import VOTableUtil.Resource;
import VOTableUtil.Table;
import VOTableUtil.Tabledata;
import VOTableUtil.Td;
import VOTableUtil.Tr;
import VOTableUtil.Votable;

import java.util.Vector;

class JAVOTWrap
{
    /**
     * Wraps each element of a raw Vector in order, and a null Vector gives an empty array rather
     * than null. Every element must be a Field, or the cast throws ClassCastException. It must
     * also be non-null, or the wrapper constructor throws IllegalArgumentException. The four
     * helpers below follow the same pattern for their own element types.
     */
    protected static VOTWrap.Field[] getFields(Vector fields) {
        VOTWrap.Field[] result = new VOTWrap.Field[0];
        if (fields != null) {
            int len = fields.size();
            result = new VOTWrap.Field[len];
            for (int i = 0; i < len; i++) {
                result[i] = new JAVOTField((Field)fields.get(i));
            }
        }
        return result;
    }

    /**
     * Used by JAVOTTR.getTDs, and every element must be a Td.
     */
    protected static VOTWrap.TD[] getTDs(Vector tds) {
        VOTWrap.TD[] result = new VOTWrap.TD[0];
        if (tds != null) {
            int len = tds.size();
            result = new VOTWrap.TD[len];
            for (int i = 0; i < len; i++) {
                result[i] = new JAVOTTD((Td)tds.get(i));
            }
        }
        return result;
    }

    /**
     * Used by JAVOTTableData.getTRs, and every element must be a Tr.
     */
    protected static VOTWrap.TR[] getTRs(Vector trs) {
        VOTWrap.TR[] result = new VOTWrap.TR[0];
        if (trs != null) {
            int len = trs.size();
            result = new VOTWrap.TR[len];
            for (int i = 0; i < len; i++) {
                result[i] = new JAVOTTR((Tr)trs.get(i));
            }
        }
        return result;
    }

    /**
     * Used by JAVOTResource.getTables, and every element must be a Table.
     */
    protected static VOTWrap.Table[] getTables(Vector tables) {
        VOTWrap.Table[] result = new VOTWrap.Table[0];
        if (tables != null) {
            int len = tables.size();
            result = new VOTWrap.Table[len];
            for (int i = 0; i < len; i++) {
                result[i] = new JAVOTTable((Table)tables.get(i));
            }
        }
        return result;
    }

    /**
     * Serves both the document and nested resources, and every element must be a Resource.
     */
    protected static VOTWrap.Resource[] getResources(Vector
                                                     resources)
    {
        VOTWrap.Resource[] result = new VOTWrap.Resource[0];
        if (resources != null) {
            int len = resources.size();
            result = new VOTWrap.Resource[len];
            for (int i = 0; i < len; i++) {
                result[i] = new JAVOTResource((Resource)resources.get(i));
            }
        }
        return result;
    }

    /**
     * Public entry point wrapping a whole document; its children are reached either all at once
     * through getResources or one by one through the indexed getter.
     */
    public static class JAVOTVOTable extends JAVOTWrapClass implements VOTWrap.VOTable
    {
        protected Votable _votable;
        /**
         * Given null, this throws IllegalArgumentException with the message "Trying to wrap null
         * Votable".
         */
        public JAVOTVOTable(Votable votable) throws IllegalArgumentException { 
            super(votable, "Votable");
            _votable = votable;
        }
        public String getDescription() {
            return _votable.getDescription();
        }
        public VOTWrap.Resource[] getResources() {
            return JAVOTWrap.getResources(_votable.getResource());
        }
        public VOTWrap.Resource getResource(int index) throws IllegalArgumentException {
            // Valid indices run from 0 to count minus 1. With 3 resources, index 3 fails because 3
            // > 2, and the message reads "Resource index 3 out of bounds [0, 2]". With no
            // resources, max is -1 and every index fails.
            if ((index < 0) || (index > (getResourceCount() - 1))) {
                throw new JAVOTWrapIndexOutOfBoundsException("Resource",
                                                             index, (getResourceCount() - 1));
            }
            // Each call makes a new wrapper. If the library yields null here, the constructor
            // throws IllegalArgumentException, while the bounds failure above is an unchecked
            // ArrayIndexOutOfBoundsException subclass.
            return new JAVOTResource(_votable.getResourceAt(index));
        }
        public int getResourceCount() {
            return _votable.getResourceCount();
        }
    }

    public static String revision() { return "$Revision: 1.1 $"; }
    
    /**
     * Resources nest: a resource exposes child resources and its own tables, each as a full array
     * or by index, under the same 0 to count-minus-1 rule.
     */
    protected static class JAVOTResource extends JAVOTWrapClass
        implements VOTWrap.Resource
    {
        protected Resource _resource;
        public JAVOTResource(Resource resource) throws IllegalArgumentException { 
            super(resource, "Resource");
            _resource = resource;
        }
        public String getDescription() {
            return _resource.getDescription();
        }
        public String getID() {
            return _resource.getId();
        }
        public String getName() {
            return _resource.getName();
        }
        public VOTWrap.Resource[] getResources() {
            return JAVOTWrap.getResources(_resource.getResource());
        }
        public VOTWrap.Resource getResource(int index) throws IllegalArgumentException {
            if ((index < 0) || (index > (getResourceCount() - 1))) {
                throw new JAVOTWrapIndexOutOfBoundsException("Resource",
                                                             index, (getResourceCount() - 1));
            }
            return new JAVOTResource(_resource.getResourceAt(index));
        }
        public int getResourceCount() {
            return _resource.getResourceCount();
        }
        public VOTWrap.Table[] getTables() {
            return JAVOTWrap.getTables(_resource.getTable());
        }
        public VOTWrap.Table  getTable(int index) throws IllegalArgumentException {
            // Same bounds rule as for resources, reported under the label "Table".
            if ((index < 0) || (index > (getTableCount() - 1))) {
                throw new JAVOTWrapIndexOutOfBoundsException("Table",
                                                             index, (getTableCount() - 1));
            }
            return new JAVOTTable(_resource.getTableAt(index));
        }
        public int getTableCount() {
            return _resource.getTableCount();
        }
        public String getType() {
            return _resource.getType();
        }
    }

    /**
     * Exposes a table's column descriptors, its identifying attributes and, if present, its row
     * data.
     */
    protected static class JAVOTTable extends JAVOTWrapClass
        implements VOTWrap.Table
    {
        protected Table _table;
        public JAVOTTable(Table table) throws IllegalArgumentException { 
            super(table, "Table");
            _table = table;
        }
        public String getDescription() {
            return _table.getDescription();
        }
        public VOTWrap.Field[] getFields() {
            return JAVOTWrap.getFields(_table.getField());
        }
        public VOTWrap.Field  getField(int index) throws IllegalArgumentException { 
            // Same bounds rule, so a table with 4 fields accepts indices 0 to 3 and reports max 3.
            if ((index < 0) || (index > (getFieldCount() - 1))) {
                throw new JAVOTWrapIndexOutOfBoundsException("Field",
                                                             index, (getFieldCount() - 1));
            }
            return new JAVOTField(_table.getFieldAt(index));
        }
        public int getFieldCount() {
            return _table.getFieldCount();
        }
        public String getID() {
            return _table.getId();
        }
        public String getName() {
            return _table.getName();
        }
        public String getRef() {
            return _table.getRef();
        }
        /**
         * Returns null, not an empty wrapper, when the table has no data or its Data is in any
         * form other than TABLEDATA, so callers must check before reading rows. The null test on
         * getData also covers hasData reporting true while no Data object exists.
         */
        public VOTWrap.TableData getTableData() {
            VOTWrap.TableData result = null;
            if (_table.hasData()) {
                Data data = _table.getData();
                if ((data != null) && data.isTabledata()) {
                    result = new JAVOTTableData(data.getTabledata());
                }
            }
            return result;
        }
    }

    /**
     * Each getter hands back the library's attribute string unchanged, with no parsing of sizes,
     * widths or precision.
     */
    protected static class JAVOTField extends JAVOTWrapClass
        implements VOTWrap.Field
    {
        protected Field _field;
        public JAVOTField(Field field) throws IllegalArgumentException { 
            super(field, "Field");
            _field = field;
        }
        public String getArraySize() {
            return _field.getArraysize();
        }
        public String getDataType() {
            return _field.getDatatype();
        }
        public String getDescription() {
            return _field.getDescription();
        }
        public String getID() {
            return _field.getId();
        }
        public String getName() {
            return _field.getName();
        }
        public String getPrecision() {
            return _field.getPrecision();
        }
        public String getRef() {
            return _field.getRef();
        }
        public String getType() {
            return _field.getType();
        }
        public String getUtype() {
            return null;
        }
        public String getUCD() {
            return _field.getUcd();
        }
        public String getUnit() {
            return _field.getUnit();
        }
        public String getWidth() {
            return _field.getWidth();
        }
    }

    /**
     * Gives access to the rows of a TABLEDATA block.
     */
    protected static class JAVOTTableData extends JAVOTWrapClass
        implements VOTWrap.TableData
    {
        protected Tabledata _tableData;
        public JAVOTTableData(Tabledata tableData) throws IllegalArgumentException { 
            super(tableData, "Tabledata");
            _tableData = tableData;
        }
        public VOTWrap.TR[] getTRs() {
            return JAVOTWrap.getTRs(_tableData.getTr());
        }
        public VOTWrap.TR   getTR(int index) throws IllegalArgumentException {
            // A block with 10 rows accepts indices 0 to 9, and index 10 reports "TR index 10 out
            // of bounds [0, 9]".
            if ((index < 0) || (index > (getTRCount() - 1))) {
                throw new JAVOTWrapIndexOutOfBoundsException("TR",
                                                             index, (getTRCount() - 1));
            }
            return new JAVOTTR(_tableData.getTrAt(index));
        }
        public int     getTRCount() {
            return _tableData.getTrCount();
        }
    }

    /**
     * One row, whose cells are read in column order by index or as a whole array.
     */
    protected static class JAVOTTR extends JAVOTWrapClass
        implements VOTWrap.TR
    {
        protected Tr _tr;
        public JAVOTTR(Tr tr) throws IllegalArgumentException { 
            super(tr, "Tr");
            _tr = tr;
        }
        public VOTWrap.TD[]    getTDs() {
            return JAVOTWrap.getTDs(_tr.getTd());
        }
        public VOTWrap.TD      getTD(int index) throws IllegalArgumentException { 
            if ((index < 0) || (index > (getTDCount() - 1))) {
                throw new JAVOTWrapIndexOutOfBoundsException("TD",
                                                             index, (getTDCount() - 1));
            }
            return new JAVOTTD(_tr.getTdAt(index));
        }
        public int     getTDCount() {
            return _tr.getTdCount();
        }
    }

    /**
     * One cell; getPCDATA returns its text exactly as the library holds it.
     */
    protected static class JAVOTTD extends JAVOTWrapClass
        implements VOTWrap.TD
    {
        protected Td _td;
        public JAVOTTD(Td td) throws IllegalArgumentException { 
            super(td, "Td");
            _td = td;
        }
        public String  getPCDATA() {
            return _td.getPCDATA();
        }
    }

    /**
     * Base of every wrapper here. It keeps no state and only refuses a null wrapped object, naming
     * the given type label in the message, for example "Trying to wrap null Table". Subclasses
     * keep their own typed reference after calling it.
     */
    protected abstract static class JAVOTWrapClass
    {
        public JAVOTWrapClass(Object o, String type)
            throws IllegalArgumentException
        { 
            super();
            if (o == null) {
                throw new IllegalArgumentException("Trying to wrap null " + type);
            }
        }
    }
    /**
     * Because this extends ArrayIndexOutOfBoundsException, it is unchecked, and code catching
     * IndexOutOfBoundsException also catches it. The max argument is the highest valid index,
     * which is the count minus one.
     */
    protected static class JAVOTWrapIndexOutOfBoundsException
        extends ArrayIndexOutOfBoundsException
    {
        public JAVOTWrapIndexOutOfBoundsException(String arrayType, int index, int max)
        {
            super(arrayType + " index " + index +
                  " out of bounds [0, " + max + "]");
        }
    }
}
