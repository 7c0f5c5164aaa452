/**
 * Holds the handle from the registry searches and voc_regExecute, read by the voc_resGet* methods;
 * null maps to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_RegResult {
  private long swigCPtr;

  protected SWIGTYPE_p_RegResult(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_RegResult() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_RegResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
