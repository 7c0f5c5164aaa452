/**
 * Example of the voclient binding: a cone call, a DAL query read record by record, a registry search,
 * a name resolution and a Skybot query against the services at VOC_SERVICE_URL.
 */
public class VOClientExample {
    public static void main(String[] args) {
        System.loadLibrary("voclient");
        // Each service path is appended to this value, so "/cone?" becomes base + "/cone?".
        String base = System.getenv("VOC_SERVICE_URL");
        // A nonzero result ends main with the hint on stderr, before any service is called.
        if (voclient_2.voc_initVOClient("") != 0) {
            System.err.println("VOC_SERVICE_URL must name the services, e.g. http://127.0.0.1:8642");
            return;
        }

        System.out.println("Cone search (CSV):");
        // The arguments are RA 10, Dec 10 and a 0.2-degree radius; the final 1 asks for CSV text,
        // while the test's 0 gives VOTable rows.
        System.out.print(voclient_2.voc_coneCaller(base + "/cone?", 10.0, 10.0, 0.2, 1));

        SWIGTYPE_p_DAL dal = voclient_2.voc_openConeConnection(base + "/cone?");
        SWIGTYPE_p_Query query = voclient_2.voc_getConeQuery(dal, 10.0, 10.0, 0.3);
        // CAT=star is added to the query before the query string is built, so it appears in the
        // printed URL.
        voclient_2.voc_addStringParam(query, "CAT", "star");
        System.out.println("\nDAL query " + voclient_2.voc_getQueryString(query, 0, 1));
        SWIGTYPE_p_QResponse resp = voclient_2.voc_executeQuery(query);
        // Records are indexed from 0 to count-1; the test shows that index count returns a null
        // record.
        for (int i = 0; i < voclient_2.voc_getRecordCount(resp); i++) {
            SWIGTYPE_p_QRecord rec = voclient_2.voc_getRecord(resp, i);
            System.out.printf("  %-14s ra %8.4f dec %8.4f mag %5.2f%n", voclient_2.voc_getStringAttr(rec, "name"),
                    voclient_2.voc_getFloatAttr(rec, "POS_EQ_RA_MAIN"), voclient_2.voc_getFloatAttr(rec, "POS_EQ_DEC_MAIN"),
                    voclient_2.voc_getFloatAttr(rec, "mag"));
        }
        // The connection is closed only after every record has been read.
        voclient_2.voc_closeConnection(dal);

        System.out.println("\nRegistry search \"catalogue\":");
        SWIGTYPE_p_RegResult res = voclient_2.voc_regSearch("catalogue", "", 0);
        for (int i = 0; i < voclient_2.voc_resGetCount(res); i++)
            System.out.println("  " + voclient_2.voc_resGetStr(res, "ShortName", i) + "  "
                    + voclient_2.voc_resGetStr(res, "ServiceURL", i));

        SWIGTYPE_p_Sesame sesame = voclient_2.voc_nameResolver("M 31");
        System.out.println("\nM 31: " + voclient_2.voc_resolverPos(sesame) + " (" + voclient_2.voc_resolverOtype(sesame) + ")");

        System.out.println("\nSolar-system objects within 1 degree of 10 +10 at JD 2460001.5:");
        SWIGTYPE_p_Skybot sky = voclient_2.voc_skybot(10.0, 10.0, 1.0, 2460001.5, 500);
        for (int i = 0; i < voclient_2.voc_skybotNObjs(sky); i++)
            System.out.printf("  %-8s ra %8.4f dec %8.4f%n", voclient_2.voc_skybotStrAttr(sky, "name", i),
                    voclient_2.voc_skybotDblAttr(sky, "ra", i), voclient_2.voc_skybotDblAttr(sky, "dec", i));
        // After this call, the test shows that handles from the session no longer validate.
        voclient_2.voc_closeVOClient(0);
    }
}
