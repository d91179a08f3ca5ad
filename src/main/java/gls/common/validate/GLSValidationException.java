package gls.common.validate;

/**
 * Thrown when a message tag fails a validation; it carries the tag name and the error code.
 */
public class GLSValidationException extends Exception {

  /**
   * Fixed so the serialized form stays compatible while the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  private final String strTagName;
  private final int iErrorCode;

  /**
   * @param strTagName the name of the tag that failed
   * @param iErrorCode the error code of the failure
   */
  public GLSValidationException(String strTagName, int iErrorCode) {
    // Tag and code go into the message, so a log shows both without calling the getters.
    super("Validation of tag " + strTagName + " failed with error code " + iErrorCode + ".");
    this.strTagName = strTagName;
    this.iErrorCode = iErrorCode;
  }

  public String getTagName() {
    return strTagName;
  }

  public int getErrorCode() {
    return iErrorCode;
  }
}
