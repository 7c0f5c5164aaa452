/*
 * Exercises the voclient binding end to end against a local HTTP server that serves files from
 * stubs/data. The server is started once before all tests on the port that BASE names, and it is
 * stopped after them. The tests cover the one-call fetchers, DAL queries from building to records
 * and output formats, and registry search and query building. They also cover name resolution,
 * Skybot, client state and handle validation, and the failure results. Failures are checked as
 * null strings or zero pointers, never as exceptions.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The voclient binding over the native stand-in library, against the stand-in server (VOC_SERVICE_URL, set by the pom). */
public class VOClientTest {
    /**
     * This must match the port passed to VOServer.start, because every expected URL below begins
     * with it.
     */
    static final String BASE = "http://127.0.0.1:18642";
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        System.loadLibrary("voclient");
        // The library has to be loaded before any voclient_2 call, so it is loaded here ahead of
        // all tests.
        server = standin.VOServer.start(18642, new File("stubs/data"));
    }

    @AfterClass
    public static void stop() {
        // Stops the server at once, with no grace delay.
        server.stop(0);
    }

    @Test
    public void callersAndRawFetch() throws Exception {
        // The newline on each side makes the match a whole CSV row rather than part of one.
        assertTrue(voclient_2.voc_coneCaller(BASE + "/cone?", 10, 10, 0.2, 1).contains("\nSC 0039+0957,9.9200,9.9500,15.72,galaxy\n"));
        File f = File.createTempFile("cone", ".xml");
        assertEquals(0, voclient_2.voc_coneCallerToFile(BASE + "/cone?CAT=star&", 10, 10, 0.2, 0, f.getPath()));
        // Splitting on "<TR>" gives one more piece than there are rows, hence the -1; with
        // CAT=star in the base URL, two rows come back.
        assertEquals(2, Files.readString(f.toPath()).split("<TR>").length - 1);
        assertEquals(3, voclient_2.voc_siapCaller(BASE + "/siap?", 10, 10, 0.2, 0.2, "image/png", 0).split("<TR>").length - 1);
        assertTrue(voclient_2.voc_ssapCaller(BASE + "/ssap?", 10, 10, 0.1, "", "2000", "2001").contains("spectrum?NAME=SC"));
        assertTrue(voclient_2.voc_getRawURL(BASE + "/sesame?name=M%2031", null).contains("Galaxy"));
        f.delete();
    }

    @Test
    public void dalQueryToRecordsAndOutputs() throws Exception {
        SWIGTYPE_p_DAL dal = voclient_2.voc_openSiapConnection(BASE + "/siap?");
        SWIGTYPE_p_Query q = voclient_2.voc_getSiapQuery(dal, 10, 10, 0.2, 0.2, "image/png");
        voclient_2.voc_addIntParam(q, "NAXIS", 64);
        voclient_2.voc_addFloatParam(q, "SCALE", 0.5);
        voclient_2.voc_addStringParam(q, "MODE", "a b");
        // Added parameters follow POS, SIZE and FORMAT in the order they were added, and the space
        // in "a b" is encoded as %20.
        assertEquals(BASE + "/siap?POS=10,10&SIZE=0.2&FORMAT=image/png&NAXIS=64&SCALE=0.5&MODE=a%20b",
                voclient_2.voc_getQueryString(q, 0, 1));
        SWIGTYPE_p_Query sq = voclient_2.voc_getSsapQuery(voclient_2.voc_openSsapConnection(BASE + "/ssap?"), 10, 10, 0.1, "", "2000", "2001");
        // The two time arguments become TIME=2000/2001, and the empty fourth argument adds no
        // parameter.
        assertEquals(BASE + "/ssap?POS=10,10&SIZE=0.1&TIME=2000/2001", voclient_2.voc_getQueryString(sq, 0, 0));
        SWIGTYPE_p_QResponse resp = voclient_2.voc_executeQuery(q);
        assertEquals(3, voclient_2.voc_getRecordCount(resp));
        // Field 5 is the sixth field, accessRef in the attribute list below, whose UCD getDataset
        // uses.
        assertEquals("VOX:Image_AccessReference", voclient_2.voc_getFieldAttr(resp, 5, "ucd"));
        SWIGTYPE_p_QRecord rec = voclient_2.voc_getRecord(resp, 1);
        assertEquals("name ra dec naxis format accessRef", voclient_2.voc_getAttrList(rec));
        assertEquals(6, voclient_2.voc_getAttrCount(rec));
        assertEquals(64, voclient_2.voc_intValue(voclient_2.voc_getAttribute(rec, "naxis")));
        // An attribute can be read by UCD as well as by name.
        assertEquals(10.0, voclient_2.voc_getFloatAttr(rec, "POS_EQ_RA_MAIN"), 1e-9);
        assertTrue(voclient_2.voc_getStringAttr(rec, "accessRef").endsWith("BAND=V"));
        File img = File.createTempFile("img", ".png");
        assertEquals(0, voclient_2.voc_getDataset(rec, "VOX:Image_AccessReference", img.getPath()));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(Files.readAllBytes(img.toPath()), 4));
        // The CSV holds a header line plus the three records, so it has 4 lines.
        assertEquals(4, voclient_2.voc_executeCSV(q).split("\n").length);
        assertEquals(3, voclient_2.voc_executeVOTable(q).split("<TR>").length - 1);
        // Format 2 overwrites the image file with tab-separated text, which the next line checks.
        assertEquals(0, voclient_2.voc_executeQueryAs(q, img.getPath(), 2));
        assertTrue(Files.readString(img.toPath()).startsWith("name\tra\tdec\t"));
        img.delete();
    }

    @Test
    public void registrySearchAndQuery() {
        SWIGTYPE_p_RegResult res = voclient_2.voc_regSearch("stars", "cone", 0);
        assertEquals(1, voclient_2.voc_resGetCount(res));
        assertEquals("SCAT-Stars", voclient_2.voc_resGetStr(res, "ShortName", 0));
        assertEquals(2, voclient_2.voc_resGetCount(voclient_2.voc_regSearchByService("stars galaxies", "CONE", 0)));
        SWIGTYPE_p_RegQuery rq = voclient_2.voc_regQuery("", 0);
        voclient_2.voc_regAddSearchTerm(rq, "image", 0);
        voclient_2.voc_regAddSearchTerm(rq, "spectra", 1);
        assertEquals(2, voclient_2.voc_regGetSTCount(rq));
        // orValues follows the flags of the terms present: it is 1 while spectra, added with 1,
        // remains, and it becomes 0 once only image, added with 0, is left.
        assertEquals(BASE + "/registry?keywords=image%20spectra&orValues=1", voclient_2.voc_regGetQueryString(rq));
        voclient_2.voc_regRemoveSearchTerm(rq, "spectra");
        assertEquals(BASE + "/registry?keywords=image&orValues=0", voclient_2.voc_regGetQueryString(rq));
        assertEquals("SIMG", voclient_2.voc_resGetStr(voclient_2.voc_regExecute(rq), "ShortName", 0));
        assertTrue(voclient_2.voc_regExecuteRaw(rq).contains("<TD>SIAP</TD>"));
    }

    @Test
    public void nameResolverAndSkybot() {
        SWIGTYPE_p_Sesame s = voclient_2.voc_nameResolver("m31");
        assertEquals("10.684708 41.268750", voclient_2.voc_resolverPos(s));
        assertEquals(41.26875, voclient_2.voc_resolverDEC(s), 1e-9);
        assertEquals(0.0003, voclient_2.voc_resolverRAErr(s), 1e-12);
        assertEquals("Galaxy", voclient_2.voc_resolverOtype(s));
        SWIGTYPE_p_Skybot sky = voclient_2.voc_skybot(10, 10, 1, 2460001.5, 500);
        assertEquals(3, voclient_2.voc_skybotNObjs(sky));
        assertEquals("Ceres", voclient_2.voc_skybotStrAttr(sky, "name", 0));
        assertEquals(10.35, voclient_2.voc_skybotDblAttr(sky, "ra", 0), 1e-6);
    }

    @Test
    public void clientStateAndValidation() {
        assertEquals(0, voclient_2.voc_initVOClient(""));
        SWIGTYPE_p_DAL dal = voclient_2.voc_openConeConnection(BASE + "/cone?");
        // A live handle's pointer validates as 1, and an arbitrary number gives 0.
        assertEquals(1, voclient_2.voc_validateObject((int) SWIGTYPE_p_DAL.getCPtr(dal)));
        assertEquals(0, voclient_2.voc_validateObject(12345));
        assertEquals(0, voclient_2.voc_debugLevel(2));
        // debugLevel returns the previous level: setting 2 returns 0, then setting 0 returns 2.
        assertEquals(2, voclient_2.voc_debugLevel(0));
        voclient_2.voc_closeVOClient(0);
        // Closing the client invalidates handles made before it, and calls on them then return 0.
        assertEquals(0, voclient_2.voc_validateObject((int) SWIGTYPE_p_DAL.getCPtr(dal)));
        assertEquals(0, voclient_2.voc_getServiceCount(dal));
        dal = voclient_2.voc_openConeConnection(BASE + "/cone?");
        // Aborting invalidates open handles just as closing does.
        voclient_2.voc_abortVOClient(1, "test abort");
        assertEquals(0, voclient_2.voc_validateObject((int) SWIGTYPE_p_DAL.getCPtr(dal)));
    }

    @Test
    public void errorPaths() {
        // With nothing listening on port 1 the connection fails, and an unknown path also yields
        // null.
        assertNull(voclient_2.voc_coneCaller("http://127.0.0.1:1/cone?", 10, 10, 0.2, 1));
        assertNull(voclient_2.voc_coneCaller(BASE + "/nosuch?", 10, 10, 0.2, 1));
        SWIGTYPE_p_DAL dal = voclient_2.voc_openConeConnection("http://127.0.0.1:1/cone?");
        // A failed execution returns a response whose pointer is 0 instead of throwing.
        assertEquals(0, SWIGTYPE_p_QResponse.getCPtr(voclient_2.voc_executeQuery(voclient_2.voc_getConeQuery(dal, 10, 10, 0.2))));
        dal = voclient_2.voc_openConeConnection(BASE + "/cone?");
        SWIGTYPE_p_QResponse resp = voclient_2.voc_executeQuery(voclient_2.voc_getConeQuery(dal, 10, 10, 0.2));
        // Index count is one past the last record, so the record pointer is 0 and attribute reads
        // on it return null.
        SWIGTYPE_p_QRecord past = voclient_2.voc_getRecord(resp, voclient_2.voc_getRecordCount(resp));
        assertEquals(0, SWIGTYPE_p_QRecord.getCPtr(past));
        assertNull(voclient_2.voc_getStringAttr(past, "name"));
        SWIGTYPE_p_Sesame s = voclient_2.voc_nameResolver("No Such Object");
        // An unresolved name gives a zero pointer, and resolverPos on it returns null.
        assertEquals(0, SWIGTYPE_p_Sesame.getCPtr(s));
        assertNull(voclient_2.voc_resolverPos(s));
    }
}
