/*
 * Adapts the cds.savot model classes to the same VOTWrap interfaces, so a document read through
 * that library can be walked with VOTable, Resource, Table, TableData, TR, TD and Field wrappers.
 * SAVOTVOTable is the public entry point, and each wrapper holds one model object. Child wrappers
 * are created on every call, through the static array helpers or by index, with no caching. Child
 * collections arrive as set objects that may be null, and each count method maps a null set to
 * zero so the bounds checks stay consistent. The shared base class rejects null wrapped objects.
 */
package edu.jhu.pha.ivoa;

import cds.savot.model.FieldSet;
import cds.savot.model.ResourceSet;
import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTD;
import cds.savot.model.SavotTR;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.model.TableSet;

class SAVOTWrap
{
    public static String revision() { return "$Revision: 1.1 $"; }
    
    /**
     * Converts a FieldSet into wrappers in item order. A null set gives an empty array, never
     * null. Each item is a SavotField, and a null item throws IllegalArgumentException from
     * the wrapper constructor.
     */
    protected static VOTWrap.Field[] getFields(FieldSet fields) {
        VOTWrap.Field[] result = new VOTWrap.Field[0];
        if (fields != null) {
            int len = fields.getItemCount();
            result = new VOTWrap.Field[len];
            for (int i = 0; i < len; i++) {
                result[i] = new SAVOTField(fields.getItemAt(i));
            }
        }
        return result;
    }

    /**
     * Same pattern as getFields for cells: a null set gives an empty array, and a null item makes
     * the wrapper constructor throw.
     */
    protected static VOTWrap.TD[] getTDs(TDSet tds) {
        VOTWrap.TD[] result = new VOTWrap.TD[0];
        if (tds != null) {
            int len = tds.getItemCount();
            result = new VOTWrap.TD[len];
            for (int i = 0; i < len; i++) {
                result[i] = new SAVOTTD(tds.getItemAt(i));
            }
        }
        return result;
    }

    /**
     * Same pattern for rows, used by SAVOTTableData.getTRs.
     */
    protected static VOTWrap.TR[] getTRs(TRSet trs) {
        VOTWrap.TR[] result = new VOTWrap.TR[0];
        if (trs != null) {
            int len = trs.getItemCount();
            result = new VOTWrap.TR[len];
            for (int i = 0; i < len; i++) {
                result[i] = new SAVOTTR(trs.getItemAt(i));
            }
        }
        return result;
    }

    /**
     * Same pattern for tables, used by SAVOTResource.getTables.
     */
    protected static VOTWrap.Table[] getTables(TableSet tables) {
        VOTWrap.Table[] result = new VOTWrap.Table[0];
        if (tables != null) {
            int len = tables.getItemCount();
            result = new VOTWrap.Table[len];
            for (int i = 0; i < len; i++) {
                result[i] = new SAVOTTable(tables.getItemAt(i));
            }
        }
        return result;
    }

    /**
     * Serves both the document and nested resources, with the same null-set and null-item rules as
     * the other helpers.
     */
    protected static VOTWrap.Resource[] getResources(ResourceSet
                                                     resources)
    {
        VOTWrap.Resource[] result = new VOTWrap.Resource[0];
        if (resources != null) {
            int len = resources.getItemCount();
            result = new VOTWrap.Resource[len];
            for (int i = 0; i < len; i++) {
                result[i] = new SAVOTResource(resources.getItemAt(i));
            }
        }
        return result;
    }

    /**
     * Public entry point wrapping a whole document; its resources are reached as an array or by
     * index.
     */
    public static class SAVOTVOTable extends SAVOTWrapClass implements VOTWrap.VOTable
    {
        protected SavotVOTable _votable;
        public SAVOTVOTable(SavotVOTable votable) throws IllegalArgumentException { 
            super(votable, "SavotVOTable");
            _votable = votable;
        }
        public String getDescription() {
            return _votable.getDescription();
        }
        public VOTWrap.Resource[] getResources() {
            return SAVOTWrap.getResources(_votable.getResources());
        }
        public VOTWrap.Resource getResource(int index) throws IllegalArgumentException {
            // Because getResourceCount reports 0 for a null set, this check rejects every index in
            // that case, so the getItemAt call below only runs when the set exists. With 2
            // resources, index -1 reports "Resource index -1 out of bounds [0, 1]".
            if ((index < 0) || (index > (getResourceCount() - 1))) {
                throw new SAVOTWrapIndexOutOfBoundsException("Resource",
                                                             index, (getResourceCount() - 1));
            }
            // The set is fetched again rather than kept from the check, so this reads the model as
            // it is at this moment.
            return new SAVOTResource(_votable.getResources().getItemAt(index));
        }
        public int getResourceCount() {
            ResourceSet resources = _votable.getResources();
            // A missing resource set counts as empty, which keeps the indexed getter from
            // dereferencing null.
            return (resources == null) ? 0 : resources.getItemCount();
        }
    }

    /**
     * A resource exposes nested resources and its tables, each guarded by a count that treats a
     * missing set as zero.
     */
    protected static class SAVOTResource extends SAVOTWrapClass
        implements VOTWrap.Resource
    {
        protected SavotResource _resource;
        public SAVOTResource(SavotResource resource) throws IllegalArgumentException { 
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
            return SAVOTWrap.getResources(_resource.getResources());
        }
        public VOTWrap.Resource getResource(int index) throws IllegalArgumentException {
            // Same guard as in SAVOTVOTable: a null set gives count 0, so every index is rejected
            // before getResources is dereferenced.
            if ((index < 0) || (index > (getResourceCount() - 1))) {
                throw new SAVOTWrapIndexOutOfBoundsException("Resource",
                                                             index, (getResourceCount() - 1));
            }
            return new SAVOTResource(
                                  _resource.getResources().getItemAt(index));
        }
        public int getResourceCount() {
            ResourceSet resources = _resource.getResources();
            return (resources == null) ? 0 : resources.getItemCount();
        }
        public VOTWrap.Table[] getTables() {
            return SAVOTWrap.getTables(_resource.getTables());
        }
        public VOTWrap.Table  getTable(int index) throws IllegalArgumentException {
            // With a null table set the count is 0 and max is -1, so any index throws before
            // getTables().getItemAt is reached.
            if ((index < 0) || (index > (getTableCount() - 1))) {
                throw new SAVOTWrapIndexOutOfBoundsException("Table",
                                                             index, (getTableCount() - 1));
            }
            return new SAVOTTable(_resource.getTables().getItemAt(index));
        }
        public int getTableCount() {
            TableSet tables = _resource.getTables();
            return (tables == null) ? 0 : tables.getItemCount();
        }
        public String getType() {
            return _resource.getType();
        }
    }

    /**
     * Exposes a table's fields, identifying attributes and optional row data.
     */
    protected static class SAVOTTable extends SAVOTWrapClass
        implements VOTWrap.Table
    {
        protected SavotTable _table;
        public SAVOTTable(SavotTable table) throws IllegalArgumentException { 
            super(table, "Table");
            _table = table;
        }
        public String getDescription() {
            return _table.getDescription();
        }
        public VOTWrap.Field[] getFields() {
            return SAVOTWrap.getFields(_table.getFields());
        }
        public VOTWrap.Field  getField(int index) throws IllegalArgumentException { 
            // The field count treats a null FieldSet as zero, so this check also protects the
            // getFields().getItemAt call below.
            if ((index < 0) || (index > (getFieldCount() - 1))) {
                throw new SAVOTWrapIndexOutOfBoundsException("Field",
                                                             index, (getFieldCount() - 1));
            }
            return new SAVOTField(_table.getFields().getItemAt(index));
        }
        public int getFieldCount() {
            FieldSet fields = _table.getFields();
            return (fields == null) ? 0 : fields.getItemCount();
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
         * Returns null when the table has no DATA element or its DATA has no TABLEDATA, so callers
         * must check before reading rows.
         */
        public VOTWrap.TableData getTableData() {
            VOTWrap.TableData result = null;
            SavotData data = _table.getData();
            if (data != null) {
                SavotTableData tableData = data.getTableData();
                if (tableData != null) {
                    result = new SAVOTTableData(tableData);
                }
            }
            return result;
        }
    }

    /**
     * Each getter passes the model's attribute string through unchanged, utype included.
     */
    protected static class SAVOTField extends SAVOTWrapClass
        implements VOTWrap.Field
    {
        protected SavotField _field;
        public SAVOTField(SavotField field) throws IllegalArgumentException { 
            super(field, "Field");
            _field = field;
        }
        public String getArraySize() {
            return _field.getArraySize();
        }
        public String getDataType() {
            return _field.getDataType();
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
            return _field.getUtype();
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

    protected static class SAVOTTableData extends SAVOTWrapClass
        implements VOTWrap.TableData
    {
        protected SavotTableData _tableData;
        public SAVOTTableData(SavotTableData tableData) throws IllegalArgumentException { 
            super(tableData, "Tabledata");
            _tableData = tableData;
        }
        public VOTWrap.TR[] getTRs() {
            return SAVOTWrap.getTRs(_tableData.getTRs());
        }
        public VOTWrap.TR   getTR(int index) throws IllegalArgumentException {
            // A block with 10 rows accepts 0 to 9, and with a null row set every index fails,
            // which keeps getTRs().getItemAt from running on null.
            if ((index < 0) || (index > (getTRCount() - 1))) {
                throw new SAVOTWrapIndexOutOfBoundsException("TR",
                                                             index, (getTRCount() - 1));
            }
            return new SAVOTTR(_tableData.getTRs().getItemAt(index));
        }
        public int     getTRCount() {
            TRSet trs = _tableData.getTRs();
            return (trs == null) ? 0 : trs.getItemCount();
        }
    }

    /**
     * One row; its cells come from the model's TD set, which may be null and then counts as zero.
     */
    protected static class SAVOTTR extends SAVOTWrapClass
        implements VOTWrap.TR
    {
        protected SavotTR _tr;
        public SAVOTTR(SavotTR tr) throws IllegalArgumentException { 
            super(tr, "Tr");
            _tr = tr;
        }
        public VOTWrap.TD[]    getTDs() {
            return SAVOTWrap.getTDs(_tr.getTDs());
        }
        public VOTWrap.TD      getTD(int index) throws IllegalArgumentException { 
            if ((index < 0) || (index > (getTDCount() - 1))) {
                throw new SAVOTWrapIndexOutOfBoundsException("TD",
                                                             index, (getTDCount() - 1));
            }
            return new SAVOTTD(_tr.getTDs().getItemAt(index));
        }
        public int     getTDCount() {
            TDSet tds = _tr.getTDs();
            return (tds == null) ? 0 : tds.getItemCount();
        }
    }

    protected static class SAVOTTD extends SAVOTWrapClass
        implements VOTWrap.TD
    {
        protected SavotTD _td;
        public SAVOTTD(SavotTD td) throws IllegalArgumentException { 
            super(td, "Td");
            _td = td;
        }
        /**
         * Maps the interface's PCDATA accessor onto the cell's content string.
         */
        public String  getPCDATA() {
            return _td.getContent();
        }
    }

    /**
     * Base of every wrapper here. It keeps no state and only refuses null, naming the type label
     * in the message, as in "Trying to wrap null Tabledata".
     */
    protected abstract static class SAVOTWrapClass
    {
        public SAVOTWrapClass(Object o, String type)
            throws IllegalArgumentException
        { 
            super();
            if (o == null) {
                throw new IllegalArgumentException("Trying to wrap null " + type);
            }
        }
    }
    /**
     * This is an unchecked ArrayIndexOutOfBoundsException subclass, and max is the highest valid
     * index, which is the count minus one.
     */
    protected static class SAVOTWrapIndexOutOfBoundsException
        extends ArrayIndexOutOfBoundsException
    {
        public SAVOTWrapIndexOutOfBoundsException(String arrayType, int index, int max)
        {
            super(arrayType + " index " + index +
                  " out of bounds [0, " + max + "]");
        }
    }
}
