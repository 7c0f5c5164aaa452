/**
 * Holds the handle from the voc_get*Query methods, used by the param adders and executors; null
 * maps to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_Query {
  private long swigCPtr;

  protected SWIGTYPE_p_Query(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_Query() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_Query obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
