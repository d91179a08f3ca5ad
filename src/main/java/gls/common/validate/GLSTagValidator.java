package gls.common.validate;

/**
 * Base class of the tag validators: gives the error codes of a failed validation.
 */
public class GLSTagValidator {

  /** Error code of a mandatory tag that the message does not hold. */
  public static final int ERR_MISSING_MANDATORY_VALUE = 1;
  /** Error code of a tag whose value is not valid. */
  public static final int ERR_INVALID_VALUE = 2;

  /**
   * Validators ask for codes through these getters, so a subclass can override them.
   */
  public int getMissingMandatoryValueErrorCode() {
    return ERR_MISSING_MANDATORY_VALUE;
  }

  public int getInvalidValueErrorCode() {
    return ERR_INVALID_VALUE;
  }
}
