/**
 * Holds the handle from voc_regQuery that search terms are added to before voc_regExecute; null
 * maps to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_RegQuery {
  private long swigCPtr;

  protected SWIGTYPE_p_RegQuery(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_RegQuery() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_RegQuery obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
