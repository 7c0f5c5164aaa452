/**
 * Exposes the client library as static methods, and each one forwards its arguments to the
 * voclientJNI call of the same name. Handle arguments are unwrapped with the wrapper's getCPtr, so
 * a null sends 0. Handle results go into a new wrapper with no check, so a 0 result still gives a
 * non-null object. Handles chain: a connection from voc_open*Connection yields a query from
 * voc_get*Query, voc_executeQuery turns that into a response, voc_getRecord gives a record and
 * voc_getAttribute gives an attribute. Registry searches, name resolution and voc_skybot follow
 * the same pattern: a result handle, then indexed getters.
 */
@SuppressWarnings("unused")
public class voclient_2 {
  /**
   * Returns the result as a String, while the ToFile form below takes the same arguments plus
   * fname and returns an int instead.
   */
  public static String voc_coneCaller(String protocol, double ra, double dec, double sr, int apos) {
    return voclientJNI.voc_coneCaller(protocol, ra, dec, sr, apos);
  }

  public static int voc_coneCallerToFile(String protocol, double ra, double dec, double sr, int apos, String fname) {
    return voclientJNI.voc_coneCallerToFile(protocol, ra, dec, sr, apos, fname);
  }

  /**
   * Same split as the cone pair: a String here, and an int from the ToFile form that also takes
   * fname.
   */
  public static String voc_siapCaller(String protocol, double ra, double dec, double sr, double dist, String fmt, int verbose) {
    return voclientJNI.voc_siapCaller(protocol, ra, dec, sr, dist, fmt, verbose);
  }

  public static int voc_siapCallerToFile(String protocol, double ra, double dec, double sr, double dist, String fmt, int verbose, String fname) {
    return voclientJNI.voc_siapCallerToFile(protocol, ra, dec, sr, dist, fmt, verbose, fname);
  }

  public static String voc_ssapCaller(String protocol, double ra, double dec, double sr, String fmt, String tmin, String tmax) {
    return voclientJNI.voc_ssapCaller(protocol, ra, dec, sr, fmt, tmin, tmax);
  }

  public static int voc_ssapCallerToFile(String protocol, double ra, double dec, double sr, String fmt, String tmin, String tmax, String fname) {
    return voclientJNI.voc_ssapCallerToFile(protocol, ra, dec, sr, fmt, tmin, tmax, fname);
  }

  /**
   * Only the long held by length crosses into voclientJNI, through getCPtr, so a null length is
   * sent as 0.
   */
  public static String voc_getRawURL(String protocol, SWIGTYPE_p_int length) {
    return voclientJNI.voc_getRawURL(protocol, SWIGTYPE_p_int.getCPtr(length));
  }

  public static int voc_validateObject(int obj) {
    return voclientJNI.voc_validateObject(obj);
  }

  public static int voc_initVOClient(String index) {
    return voclientJNI.voc_initVOClient(index);
  }

  public static void voc_closeVOClient(int status) {
    voclientJNI.voc_closeVOClient(status);
  }

  public static void voc_abortVOClient(int status, String why) {
    voclientJNI.voc_abortVOClient(status, why);
  }

  /**
   * The long from voclientJNI is wrapped as it comes; the boolean passed is true in every wrapping
   * call in this class, and no wrapper constructor reads it.
   */
  public static SWIGTYPE_p_DAL voc_openConnection(String url, int dalType) {
    return new SWIGTYPE_p_DAL(voclientJNI.voc_openConnection(url, dalType), true);
  }

  /**
   * The three typed openers differ from voc_openConnection only in taking no dalType; each returns
   * a fresh SWIGTYPE_p_DAL.
   */
  public static SWIGTYPE_p_DAL voc_openConeConnection(String url) {
    return new SWIGTYPE_p_DAL(voclientJNI.voc_openConeConnection(url), true);
  }

  public static SWIGTYPE_p_DAL voc_openSiapConnection(String url) {
    return new SWIGTYPE_p_DAL(voclientJNI.voc_openSiapConnection(url), true);
  }

  public static SWIGTYPE_p_DAL voc_openSsapConnection(String url) {
    return new SWIGTYPE_p_DAL(voclientJNI.voc_openSsapConnection(url), true);
  }

  /**
   * getCPtr reads the handle but leaves it stored, so dalObj still carries the same value after
   * this call.
   */
  public static void voc_closeConnection(SWIGTYPE_p_DAL dalObj) {
    voclientJNI.voc_closeConnection(SWIGTYPE_p_DAL.getCPtr(dalObj));
  }

  public static int voc_getServiceCount(SWIGTYPE_p_DAL dalObj) {
    return voclientJNI.voc_getServiceCount(SWIGTYPE_p_DAL.getCPtr(dalObj));
  }

  public static void voc_addServiceURL(SWIGTYPE_p_DAL dalObj, String surl) {
    voclientJNI.voc_addServiceURL(SWIGTYPE_p_DAL.getCPtr(dalObj), surl);
  }

  /**
   * index goes straight to voclientJNI with no bounds check on the Java side.
   */
  public static String voc_getServiceURL(SWIGTYPE_p_DAL dalObj, int index) {
    return voclientJNI.voc_getServiceURL(SWIGTYPE_p_DAL.getCPtr(dalObj), index);
  }

  /**
   * The query handle comes from voclientJNI given the connection's handle; a null dalObj sends 0
   * and still gets a wrapped result.
   */
  public static SWIGTYPE_p_Query voc_getQuery(SWIGTYPE_p_DAL dalObj, int queryType) {
    return new SWIGTYPE_p_Query(voclientJNI.voc_getQuery(SWIGTYPE_p_DAL.getCPtr(dalObj), queryType), true);
  }

  public static SWIGTYPE_p_Query voc_getConeQuery(SWIGTYPE_p_DAL dalObj, double ra, double dec, double sr) {
    return new SWIGTYPE_p_Query(voclientJNI.voc_getConeQuery(SWIGTYPE_p_DAL.getCPtr(dalObj), ra, dec, sr), true);
  }

  public static SWIGTYPE_p_Query voc_getSiapQuery(SWIGTYPE_p_DAL dalObj, double ra, double dec, double sr, double dist, String fmt) {
    return new SWIGTYPE_p_Query(voclientJNI.voc_getSiapQuery(SWIGTYPE_p_DAL.getCPtr(dalObj), ra, dec, sr, dist, fmt), true);
  }

  public static SWIGTYPE_p_Query voc_getSsapQuery(SWIGTYPE_p_DAL dalObj, double ra, double dec, double sr, String fmt, String tmin, String tmax) {
    return new SWIGTYPE_p_Query(voclientJNI.voc_getSsapQuery(SWIGTYPE_p_DAL.getCPtr(dalObj), ra, dec, sr, fmt, tmin, tmax), true);
  }

  /**
   * The three add*Param methods differ only in the Java type of value; each returns voclientJNI's
   * int and changes nothing in the Java wrapper.
   */
  public static int voc_addIntParam(SWIGTYPE_p_Query queryObj, String param, int value) {
    return voclientJNI.voc_addIntParam(SWIGTYPE_p_Query.getCPtr(queryObj), param, value);
  }

  public static int voc_addFloatParam(SWIGTYPE_p_Query queryObj, String param, double value) {
    return voclientJNI.voc_addFloatParam(SWIGTYPE_p_Query.getCPtr(queryObj), param, value);
  }

  public static int voc_addStringParam(SWIGTYPE_p_Query queryObj, String param, String value) {
    return voclientJNI.voc_addStringParam(SWIGTYPE_p_Query.getCPtr(queryObj), param, value);
  }

  /**
   * index and encode pass through as ints, and no encoding is done in Java.
   */
  public static String voc_getQueryString(SWIGTYPE_p_Query queryObj, int index, int encode) {
    return voclientJNI.voc_getQueryString(SWIGTYPE_p_Query.getCPtr(queryObj), index, encode);
  }

  /**
   * Of the four executors, only this one returns a handle: voc_executeCSV and voc_executeVOTable
   * return a String, and voc_executeQueryAs passes resFile and format and returns an int.
   */
  public static SWIGTYPE_p_QResponse voc_executeQuery(SWIGTYPE_p_Query queryObj) {
    return new SWIGTYPE_p_QResponse(voclientJNI.voc_executeQuery(SWIGTYPE_p_Query.getCPtr(queryObj)), true);
  }

  public static String voc_executeCSV(SWIGTYPE_p_Query queryObj) {
    return voclientJNI.voc_executeCSV(SWIGTYPE_p_Query.getCPtr(queryObj));
  }

  public static String voc_executeVOTable(SWIGTYPE_p_Query queryObj) {
    return voclientJNI.voc_executeVOTable(SWIGTYPE_p_Query.getCPtr(queryObj));
  }

  public static int voc_executeQueryAs(SWIGTYPE_p_Query queryObj, String resFile, int format) {
    return voclientJNI.voc_executeQueryAs(SWIGTYPE_p_Query.getCPtr(queryObj), resFile, format);
  }

  /**
   * voc_getRecord and voc_getFieldAttr take an int index that Java never checks against this
   * count.
   */
  public static int voc_getRecordCount(SWIGTYPE_p_QResponse respObj) {
    return voclientJNI.voc_getRecordCount(SWIGTYPE_p_QResponse.getCPtr(respObj));
  }

  public static SWIGTYPE_p_QRecord voc_getRecord(SWIGTYPE_p_QResponse respObj, int index) {
    return new SWIGTYPE_p_QRecord(voclientJNI.voc_getRecord(SWIGTYPE_p_QResponse.getCPtr(respObj), index), true);
  }

  public static String voc_getFieldAttr(SWIGTYPE_p_QResponse respObj, int index, String field) {
    return voclientJNI.voc_getFieldAttr(SWIGTYPE_p_QResponse.getCPtr(respObj), index, field);
  }

  /**
   * There are two routes to a field value: this call followed by voc_intValue, voc_floatValue or
   * voc_stringValue, or the single-call voc_get*Attr methods below, which take the record handle
   * and field name directly.
   */
  public static SWIGTYPE_p_QRAttribute voc_getAttribute(SWIGTYPE_p_QRecord recObj, String field) {
    return new SWIGTYPE_p_QRAttribute(voclientJNI.voc_getAttribute(SWIGTYPE_p_QRecord.getCPtr(recObj), field), true);
  }

  public static int voc_intValue(SWIGTYPE_p_QRAttribute attrObj) {
    return voclientJNI.voc_intValue(SWIGTYPE_p_QRAttribute.getCPtr(attrObj));
  }

  public static double voc_floatValue(SWIGTYPE_p_QRAttribute attrObj) {
    return voclientJNI.voc_floatValue(SWIGTYPE_p_QRAttribute.getCPtr(attrObj));
  }

  public static String voc_stringValue(SWIGTYPE_p_QRAttribute attrObj) {
    return voclientJNI.voc_stringValue(SWIGTYPE_p_QRAttribute.getCPtr(attrObj));
  }

  public static int voc_getIntAttr(SWIGTYPE_p_QRecord recObj, String field) {
    return voclientJNI.voc_getIntAttr(SWIGTYPE_p_QRecord.getCPtr(recObj), field);
  }

  public static double voc_getFloatAttr(SWIGTYPE_p_QRecord recObj, String field) {
    return voclientJNI.voc_getFloatAttr(SWIGTYPE_p_QRecord.getCPtr(recObj), field);
  }

  public static String voc_getStringAttr(SWIGTYPE_p_QRecord recObj, String field) {
    return voclientJNI.voc_getStringAttr(SWIGTYPE_p_QRecord.getCPtr(recObj), field);
  }

  public static String voc_getAttrList(SWIGTYPE_p_QRecord recObj) {
    return voclientJNI.voc_getAttrList(SWIGTYPE_p_QRecord.getCPtr(recObj));
  }

  public static int voc_getAttrCount(SWIGTYPE_p_QRecord recObj) {
    return voclientJNI.voc_getAttrCount(SWIGTYPE_p_QRecord.getCPtr(recObj));
  }

  /**
   * field and file go to voclientJNI as given, and the int result is returned unchanged.
   */
  public static int voc_getDataset(SWIGTYPE_p_QRecord recObj, String field, String file) {
    return voclientJNI.voc_getDataset(SWIGTYPE_p_QRecord.getCPtr(recObj), field, file);
  }

  public static int voc_debugLevel(int level) {
    return voclientJNI.voc_debugLevel(level);
  }

  /**
   * Both search methods return a RegResult handle at once, unlike voc_regQuery, whose query gets
   * search terms before voc_regExecute runs it.
   */
  public static SWIGTYPE_p_RegResult voc_regSearch(String kw, String srvtype, int max) {
    return new SWIGTYPE_p_RegResult(voclientJNI.voc_regSearch(kw, srvtype, max), true);
  }

  public static SWIGTYPE_p_RegResult voc_regSearchByService(String kw, String srvkw, int max) {
    return new SWIGTYPE_p_RegResult(voclientJNI.voc_regSearchByService(kw, srvkw, max), true);
  }

  public static SWIGTYPE_p_RegQuery voc_regQuery(String regURL, int verbose) {
    return new SWIGTYPE_p_RegQuery(voclientJNI.voc_regQuery(regURL, verbose), true);
  }

  /**
   * Adding, removing and counting terms all act behind rgqry's handle; the Java wrapper stores
   * only the long.
   */
  public static void voc_regAddSearchTerm(SWIGTYPE_p_RegQuery rgqry, String name, int logic) {
    voclientJNI.voc_regAddSearchTerm(SWIGTYPE_p_RegQuery.getCPtr(rgqry), name, logic);
  }

  public static void voc_regRemoveSearchTerm(SWIGTYPE_p_RegQuery rgqry, String name) {
    voclientJNI.voc_regRemoveSearchTerm(SWIGTYPE_p_RegQuery.getCPtr(rgqry), name);
  }

  public static int voc_regGetSTCount(SWIGTYPE_p_RegQuery rgqry) {
    return voclientJNI.voc_regGetSTCount(SWIGTYPE_p_RegQuery.getCPtr(rgqry));
  }

  public static String voc_regGetQueryString(SWIGTYPE_p_RegQuery rgqry) {
    return voclientJNI.voc_regGetQueryString(SWIGTYPE_p_RegQuery.getCPtr(rgqry));
  }

  /**
   * Wraps the result as a RegResult for the voc_resGet* readers, while voc_regExecuteRaw below
   * returns a String.
   */
  public static SWIGTYPE_p_RegResult voc_regExecute(SWIGTYPE_p_RegQuery rgqry) {
    return new SWIGTYPE_p_RegResult(voclientJNI.voc_regExecute(SWIGTYPE_p_RegQuery.getCPtr(rgqry)), true);
  }

  public static String voc_regExecuteRaw(SWIGTYPE_p_RegQuery rgqry) {
    return voclientJNI.voc_regExecuteRaw(SWIGTYPE_p_RegQuery.getCPtr(rgqry));
  }

  public static int voc_resGetCount(SWIGTYPE_p_RegResult rgres) {
    return voclientJNI.voc_resGetCount(SWIGTYPE_p_RegResult.getCPtr(rgres));
  }

  /**
   * Each voc_resGet* reader takes a name and an index and differs only in return type; the index
   * is not range-checked here.
   */
  public static String voc_resGetStr(SWIGTYPE_p_RegResult rgres, String name, int index) {
    return voclientJNI.voc_resGetStr(SWIGTYPE_p_RegResult.getCPtr(rgres), name, index);
  }

  public static double voc_resGetFloat(SWIGTYPE_p_RegResult rgres, String name, int index) {
    return voclientJNI.voc_resGetFloat(SWIGTYPE_p_RegResult.getCPtr(rgres), name, index);
  }

  public static int voc_resGetInt(SWIGTYPE_p_RegResult rgres, String name, int index) {
    return voclientJNI.voc_resGetInt(SWIGTYPE_p_RegResult.getCPtr(rgres), name, index);
  }

  /**
   * Returns one handle, and every voc_resolver* method below reads from it through resObj's
   * getCPtr.
   */
  public static SWIGTYPE_p_Sesame voc_nameResolver(String sname) {
    return new SWIGTYPE_p_Sesame(voclientJNI.voc_nameResolver(sname), true);
  }

  public static String voc_resolverPos(SWIGTYPE_p_Sesame resObj) {
    return voclientJNI.voc_resolverPos(SWIGTYPE_p_Sesame.getCPtr(resObj));
  }

  public static double voc_resolverRA(SWIGTYPE_p_Sesame resObj) {
    return voclientJNI.voc_resolverRA(SWIGTYPE_p_Sesame.getCPtr(resObj));
  }

  public static double voc_resolverDEC(SWIGTYPE_p_Sesame resObj) {
    return voclientJNI.voc_resolverDEC(SWIGTYPE_p_Sesame.getCPtr(resObj));
  }

  public static double voc_resolverRAErr(SWIGTYPE_p_Sesame resObj) {
    return voclientJNI.voc_resolverRAErr(SWIGTYPE_p_Sesame.getCPtr(resObj));
  }

  public static double voc_resolverDECErr(SWIGTYPE_p_Sesame resObj) {
    return voclientJNI.voc_resolverDECErr(SWIGTYPE_p_Sesame.getCPtr(resObj));
  }

  public static String voc_resolverOtype(SWIGTYPE_p_Sesame resObj) {
    return voclientJNI.voc_resolverOtype(SWIGTYPE_p_Sesame.getCPtr(resObj));
  }

  /**
   * All five doubles are forwarded in order, and the result is wrapped even if voclientJNI returns
   * 0.
   */
  public static SWIGTYPE_p_Skybot voc_skybot(double ra, double dec, double sr, double epoch, double site) {
    return new SWIGTYPE_p_Skybot(voclientJNI.voc_skybot(ra, dec, sr, epoch, site), true);
  }

  public static int voc_skybotNObjs(SWIGTYPE_p_Skybot sky) {
    return voclientJNI.voc_skybotNObjs(SWIGTYPE_p_Skybot.getCPtr(sky));
  }

  /**
   * The Str and Dbl readers take the same field and index pair and differ only in return type.
   */
  public static String voc_skybotStrAttr(SWIGTYPE_p_Skybot sky, String field, int index) {
    return voclientJNI.voc_skybotStrAttr(SWIGTYPE_p_Skybot.getCPtr(sky), field, index);
  }

  public static double voc_skybotDblAttr(SWIGTYPE_p_Skybot sky, String field, int index) {
    return voclientJNI.voc_skybotDblAttr(SWIGTYPE_p_Skybot.getCPtr(sky), field, index);
  }

}
