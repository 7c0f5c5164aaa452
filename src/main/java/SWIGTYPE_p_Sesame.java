/**
 * Holds the handle from voc_nameResolver, read by the voc_resolver* methods; getCPtr maps a null
 * wrapper to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_Sesame {
  private long swigCPtr;

  protected SWIGTYPE_p_Sesame(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_Sesame() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_Sesame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
