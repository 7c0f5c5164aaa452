/**
 * Holds the handle from voc_getRecord, passed to the attribute getters and voc_getDataset; getCPtr
 * maps a null wrapper to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_QRecord {
  private long swigCPtr;

  protected SWIGTYPE_p_QRecord(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_QRecord() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_QRecord obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
