/*
 * Checks that VOTWrap's two VOTable readers read one small document the same way: resources,
 * tables, fields and cells. The reader is chosen by the SAVOT or JAVOT constant or by the
 * VOTParser system property. Both readers must refuse out-of-range indexes with the same message.
 * dump flattens the whole tree into one string so the two readers can be compared with a single
 * assert.
 */
package edu.jhu.pha.ivoa;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class VOTWrapTest
{
    /**
     * One resource with one table, two fields and two rows. The second field has no ID and the
     * first has no unit, to show how each reader reports an absent attribute.
     */
    static final String VOTABLE = "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<VOTABLE version='1.1'><DESCRIPTION>test table</DESCRIPTION>"
        + "<RESOURCE ID='r1' name='cone' type='results'><TABLE ID='t1' name='hits'>"
        + "<FIELD name='name' ID='id' datatype='char' arraysize='*' ucd='ID_MAIN'/>"
        + "<FIELD name='ra' datatype='double' unit='deg' ucd='POS_EQ_RA_MAIN'/>"
        + "<DATA><TABLEDATA><TR><TD>a</TD><TD>10.5</TD></TR><TR><TD>b</TD><TD>11.25</TD></TR>"
        + "</TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>";

    static VOTWrap.VOTable read(int parser) throws Exception {
        return VOTWrap.createVOTable(new ByteArrayInputStream(VOTABLE.getBytes(StandardCharsets.UTF_8)), parser);
    }

    /** Everything a reader walks through, as one string. */
    static String dump(VOTWrap.VOTable votable) {
        // The string starts with the resource count and a colon.
        StringBuilder b = new StringBuilder(votable.getResourceCount() + ":");
        for (VOTWrap.Resource r : votable.getResources()) {
            b.append(r.getID()).append(',').append(r.getName()).append(',').append(r.getType());
            for (VOTWrap.Table t : r.getTables()) {
                b.append('|').append(t.getID()).append(',').append(t.getName());
                for (VOTWrap.Field f : t.getFields()) {
                    b.append('|').append(f.getName()).append(',').append(f.getID()).append(',')
                     .append(f.getDataType()).append(',').append(f.getUCD()).append(',').append(f.getUnit());
                }
                for (VOTWrap.TR tr : t.getTableData().getTRs()) {
                    for (VOTWrap.TD td : tr.getTDs()) {
                        b.append('|').append(td.getPCDATA());
                    }
                }
            }
        }
        return b.toString();
    }

    @Test
    public void savotAndJavotReadTheSameTable() throws Exception {
        String expected = "1:r1,cone,results|t1,hits|name,id,char,ID_MAIN,|ra,,double,POS_EQ_RA_MAIN,deg|a|10.5|b|11.25";
        String savot = dump(read(VOTWrap.SAVOT));
        String javot = dump(read(VOTWrap.JAVOT));
        // Absent attributes may come back as null, which appends the text "null". Removing it
        // makes either form match the empty slots in expected.
        assertEquals(expected, savot.replace("null", ""));
        assertEquals(expected, javot.replace("null", ""));
        VOTWrap.Table table = read(VOTWrap.JAVOT).getResource(0).getTable(0);
        assertEquals("11.25", table.getTableData().getTR(1).getTD(1).getPCDATA());
        assertEquals("POS_EQ_RA_MAIN", table.getField(1).getUCD());
    }

    @Test
    public void parserIsChosenBySystemProperty() throws Exception {
        String old = System.getProperty("VOTParser");
        try {
            // "javot" selects JAVOT; once the property is cleared, SAVOT is used.
            System.setProperty("VOTParser", "javot");
            VOTWrap.VOTable javot = VOTWrap.createVOTable(new ByteArrayInputStream(VOTABLE.getBytes(StandardCharsets.UTF_8)));
            assertTrue(javot instanceof JAVOTWrap.JAVOTVOTable);
            System.clearProperty("VOTParser");
            VOTWrap.VOTable savot = VOTWrap.createVOTable(new ByteArrayInputStream(VOTABLE.getBytes(StandardCharsets.UTF_8)));
            assertTrue(savot instanceof SAVOTWrap.SAVOTVOTable);
            // An unknown parser number gives null instead of a table.
            assertNull(read(7));
        } finally {
            // With no earlier value, the property stays cleared, as it was above.
            if (old != null) System.setProperty("VOTParser", old);
        }
    }

    @Test
    public void badIndexIsRefused() throws Exception {
        for (int parser : new int[] {VOTWrap.SAVOT, VOTWrap.JAVOT}) {
            VOTWrap.VOTable votable = read(parser);
            VOTWrap.Table table = votable.getResource(0).getTable(0);
            // The message names the kind and the index, then the valid range from 0 to count minus
            // 1. One resource gives [0, 0].
            expectOutOfBounds(() -> votable.getResource(1), "Resource index 1 out of bounds [0, 0]");
            expectOutOfBounds(() -> table.getField(-1), "Field index -1 out of bounds [0, 1]");
            expectOutOfBounds(() -> table.getTableData().getTR(2), "TR index 2 out of bounds [0, 1]");
            expectOutOfBounds(() -> table.getTableData().getTR(0).getTD(2), "TD index 2 out of bounds [0, 1]");
        }
    }

    /**
     * A call that does not throw fails the test. Otherwise both the exception type and its exact
     * message are checked.
     */
    static void expectOutOfBounds(Runnable call, String message) {
        try {
            call.run();
            fail("expected " + message);
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
