/**
 * Holds the handle from voc_executeQuery, read by voc_getRecordCount, voc_getRecord and
 * voc_getFieldAttr; null maps to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_QResponse {
  private long swigCPtr;

  protected SWIGTYPE_p_QResponse(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_QResponse() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_QResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
