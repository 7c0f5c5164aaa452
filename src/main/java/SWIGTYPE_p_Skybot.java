/**
 * Holds the handle from voc_skybot, read by voc_skybotNObjs and the attribute readers; null maps
 * to 0.
 */
@SuppressWarnings("unused")
public class SWIGTYPE_p_Skybot {
  private long swigCPtr;

  protected SWIGTYPE_p_Skybot(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_Skybot() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_Skybot obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
