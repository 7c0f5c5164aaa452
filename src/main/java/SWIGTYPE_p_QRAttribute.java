/**
 * Holds the handle from voc_getAttribute, read by voc_intValue, voc_floatValue and
 * voc_stringValue; a null wrapper gives 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_QRAttribute {
  private long swigCPtr;

  protected SWIGTYPE_p_QRAttribute(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_QRAttribute() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_QRAttribute obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
