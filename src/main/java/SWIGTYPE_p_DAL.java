/**
 * Holds an opaque handle as a long, which getCPtr hands to voclientJNI; a null wrapper maps to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_DAL {
  private long swigCPtr;

  protected SWIGTYPE_p_DAL(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_DAL() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_DAL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
