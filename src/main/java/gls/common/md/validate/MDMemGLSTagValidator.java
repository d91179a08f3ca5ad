package gls.common.md.validate;

import gls.common.constants.GLSGlobalConstants;
import gls.common.md.MasterDataMem;
import gls.common.utils.GLSTag;
import gls.common.validate.GLSTagValidator;
import gls.common.validate.GLSValidationException;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class MDMemGLSTagValidator.  This class performs validations on message tags.
 *
 */
public class MDMemGLSTagValidator extends GLSTagValidator {

  /** String for Source Controll Tools. */
  static final String strID = "$Id $";

  /** The Constant DEFAULT_LANGUAGE_FORMAT. */
  private static final String DEFAULT_LANGUAGE_FORMAT = GLSGlobalConstants.DEFAULT_LANGUAGE + GLSGlobalConstants.SEMICOLON + "%s";
  
  
  /**
   * Validate master data entry.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param strMdTable the str md table
   * @param strMdKey the str md key
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateMasterDataEntry(GLSTag clsTag, String strTagName, String strMdTable, String strMdKey) throws GLSValidationException {
    // The tag defaults to mandatory, and the value is used without a format.
    validateMasterDataEntry(clsTag, strTagName, true, strMdTable, strMdKey);
  }
  
  /**
   * Validate master data entry.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @param strMdTable the str md table
   * @param strMdKey the str md key
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateMasterDataEntry(GLSTag clsTag, String strTagName, boolean bMandatory, String strMdTable, String strMdKey) throws GLSValidationException {
    // A null format makes buildTagValue use the raw tag value as the key.
    validateMasterDataEntry(clsTag, strTagName, null, bMandatory, strMdTable, strMdKey);
  }
  
  /**
   * Validate master data entry.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param strTagValueFormat the str tag value format
   * @param bMandatory the b mandatory
   * @param strMdTable the str md table
   * @param strMdKey the str md key
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateMasterDataEntry(GLSTag clsTag, String strTagName, String strTagValueFormat, boolean bMandatory, String strMdTable, String strMdKey) throws GLSValidationException {
    // The order matters: a missing tag is checked before any lookup. An absent optional tag
    // therefore passes without touching master data, while an absent mandatory tag reports the
    // missing-value code rather than the invalid-value code.
    if (!clsTag.tagExists(strTagName)) {
      if (bMandatory) {
        throw new GLSValidationException(strTagName, getMissingMandatoryValueErrorCode());
      }
    } else if (!existsInMasterDataMem(strMdTable, strMdKey, buildTagValue(clsTag, strTagName, strTagValueFormat))) {
      throw new GLSValidationException(strTagName, getInvalidValueErrorCode());
    }
  }
  
  /**
   * Builds the combined tag value.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param strTagValueFormat the str tag value format
   * @return the string
   */
  protected String buildTagValue(GLSTag clsTag, String strTagName, String strTagValueFormat) {
    // A blank or null format falls back to "%s", so the tag value is used unchanged. With
    // DEFAULT_LANGUAGE_FORMAT the default language and a semicolon are put in front of the value,
    // matching composite keys such as "LANGCODE;COUNTRYNUM". A value of 276 would become the
    // default language, then ";276".
    return String.format(StringUtils.defaultIfBlank(strTagValueFormat, "%s"), clsTag.getTag(strTagName));
  }
  
  /**
   * Exists in master data mem.
   *
   * @param strMdTable the str md table
   * @param strMdKey the str md key
   * @param strMdKeyValue the str md key value
   * @return true, if successful
   */
  protected boolean existsInMasterDataMem(String strMdTable, String strMdKey, String strMdKeyValue) {
    // This lookup is kept separate so that subclasses can replace it, for example with a stub that
    // does not depend on the shared MasterDataMem instance.
    return MasterDataMem.getInstance().exists(strMdTable, strMdKey, strMdKeyValue);
  }
  
  /**
   * Translate md mem value.
   *
   * @param <T> the generic type
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param strTagValueFormat the str tag value format
   * @param strMdTable the str md table
   * @param strMdKey the str md key
   * @param strMdResultField the str md result field
   * @return the t
   * @throws GLSValidationException the GLS validation exception
   */
  @SuppressWarnings({"unchecked", "boxing"})
  protected <T> T translateMDMemValue(GLSTag clsTag, String strTagName, String strTagValueFormat, String strMdTable, String strMdKey, String strMdResultField) throws GLSValidationException {
    T clsValue;
    String strMdKeyValue = buildTagValue(clsTag, strTagName, strTagValueFormat);
    // The cast is unchecked, so a stored value whose type differs from T is not caught here. A
    // ClassCastException appears only where the caller assigns the result.
    clsValue = (T)retrieveMasterDataMemValue(strMdTable, strMdKey, strMdKeyValue, strMdResultField);
    // A null result means no row matched the key value, or the result field held null. Both cases
    // are reported as an invalid tag value, the same as a failed validation. A missing tag is not
    // reported as missing here; it goes through buildTagValue and its lookup like any other value.
    if (clsValue == null) {
      throw new GLSValidationException(strTagName, getInvalidValueErrorCode());
    }
    
    return clsValue;
  }
  
  /**
   * Retrieve master data mem value.
   *
   * @param strMdTable the str md table
   * @param strMdKey the str md key
   * @param strMdKeyValue the str md key value
   * @param strMdResultField the str md result field
   * @return the object
   */
  protected Object retrieveMasterDataMemValue(String strMdTable, String strMdKey, String strMdKeyValue, String strMdResultField) {
    // This is the single place where translations read from MasterDataMem, so a subclass can
    // override it the same way as existsInMasterDataMem.
    return MasterDataMem.getInstance().getValue(strMdTable, strMdKey, strMdKeyValue, strMdResultField);
  }
  
  /**
   * Defines Principal number as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validatePrincipalNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validatePrincipalNo(clsTag, strTagName, true);
  }
  
  /**
   * Validate a Principal number.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validatePrincipalNo(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    // The principal number is validated as the plain tag value against the PRINCIPALNO key of
    // TBPRINCIPAL.
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBPRINCIPAL", "PRINCIPALNO");
  }
  
  /**
   * Translate a Principal number to a Principal code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @return the principal code
   * @throws GLSValidationException the GLS validation exception
   */
  public String translatePrincipalNoToCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    // The result field decides the returned type. A principal code is expected to be a String, and
    // the unchecked cast relies on that.
    return translateMDMemValue(clsTag, strTagName, null, "TBPRINCIPAL", "PRINCIPALNO", GLSGlobalConstants.FLD_PRINCIPALCODE);
  }
  
  /**
   * Defines Principal code as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validatePrincipalCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validatePrincipalCode(clsTag, strTagName, true);
  }
  
  /**
   * Validate a Principal code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validatePrincipalCode(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBPRINCIPAL", "PRINCIPALCODE");
  }
  
  /*
   * Translate the Principal Code to a Principal number.
   */
  public Integer translatePrincipalCodeToNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    // The stored principal number is expected to be an Integer, otherwise callers fail when they
    // use the result.
    return translateMDMemValue(clsTag, strTagName, null, "TBPRINCIPAL", "PRINCIPALCODE", GLSGlobalConstants.FLD_PRINCIPALNO);
  }
  
  /**
   * Defines the Owner number as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateOwnerNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateOwnerNo(clsTag, strTagName, true);
  }
  
  /**
   * Validate a Owner number.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateOwnerNo(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    // The owner number is looked up unformatted against the OWNERNO key of TBOWNER.
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBOWNER", "OWNERNO");
  }
  
  /**
   * Translate a Owner number to a Owner code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @return the Owner code
   * @throws GLSValidationException the GLS validation exception
   */
  public String translateOwnerNoToCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    return translateMDMemValue(clsTag, strTagName, null, "TBOWNER", "OWNERNO", GLSGlobalConstants.FLD_OWNERCODE);
  }
  
  /**
   * Defines the Owner code as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateOwnerCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateOwnerCode(clsTag, strTagName, true);
  }
  
  /**
   * Validate a Owner code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateOwnerCode(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBOWNER", "OWNERCODE");
  }
  
  /*
   * Translate the Owner Code to a Owner number.
   */
  public Integer translateOwnerCodeToNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    return translateMDMemValue(clsTag, strTagName, null, "TBOWNER", "OWNERCODE", GLSGlobalConstants.FLD_OWNERNO);
  }
  
  /**
   * Defines the Location number as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateLocationNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateLocationNo(clsTag, strTagName, true);
  }
  
  /**
   * Validate a Location number.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateLocationNo(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    // Location numbers use the LOCNO key, and the tag value is not prefixed.
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBLOCATION", "LOCNO");
  }
  
  /**
   * Translate a Location number to a Location code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @return the Location code
   * @throws GLSValidationException the GLS validation exception
   */
  public String translateLocationNoToCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    return translateMDMemValue(clsTag, strTagName, null, "TBLOCATION", "LOCNO", GLSGlobalConstants.FLD_LOCCODE);
  }
  
  /**
   * Defines the Location code as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateLocationCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateLocationCode(clsTag, strTagName, true);
  }
  
  /**
   * Validate a Location code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateLocationCode(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBLOCATION", "LOCCODE");
  }
  
  /*
   * Translate the Location Code to a Location number.
   */
  public Integer translateLocationCodeToNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    return translateMDMemValue(clsTag, strTagName, null, "TBLOCATION", "LOCCODE", GLSGlobalConstants.FLD_LOCNO);
  }
  
  /**
   * Defines the Country number as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateCountryNum(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateCountryNum(clsTag, strTagName, true);
  }
  
  /**
   * Validate a country number.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateCountryNum(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    // The key names two columns joined by a semicolon, so the tag value is first prefixed with the
    // default language through DEFAULT_LANGUAGE_FORMAT. A plain "%s" format would never match this
    // composite key.
    validateMasterDataEntry(clsTag, strTagName, DEFAULT_LANGUAGE_FORMAT, bMandatory, "TBCOUNTRY", "LANGCODE;COUNTRYNUM");
  }
  
  /*
   * Translate the Country number to a Country A2 code.
   */
  public String translateCountryNumToA2Code(GLSTag clsTag, String strTagName) throws GLSValidationException {
    // This uses the same language-prefixed key as validateCountryNum, so a number is only
    // translated for the default language's country rows.
    return translateMDMemValue(clsTag, strTagName, DEFAULT_LANGUAGE_FORMAT, "TBCOUNTRY", "LANGCODE;COUNTRYNUM", GLSGlobalConstants.FLD_COUNTRYA2);
  }
  
  /**
   * Defines the Country code as mandatory.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateCountryA2(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateCountryA2(clsTag, strTagName, true);
  }
  
  /**
   * Validate a country code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateCountryA2(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    validateMasterDataEntry(clsTag, strTagName, DEFAULT_LANGUAGE_FORMAT, bMandatory, "TBCOUNTRY", "LANGCODE;COUNTRYA2");
  }
  
  /*
   * Translate the Country Code to a Country number.
   */
  public String translateCountryA2CodeToNum(GLSTag clsTag, String strTagName) throws GLSValidationException {
    // The result is declared as String here while the number translations of the other tables
    // return Integer. The unchecked cast in translateMDMemValue only fails where the caller
    // actually uses the value as a String.
    return translateMDMemValue(clsTag, strTagName, DEFAULT_LANGUAGE_FORMAT, "TBCOUNTRY", "LANGCODE;COUNTRYA2", GLSGlobalConstants.FLD_COUNTRYNUM);
  }
  
  /**
   * Validate language code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateLanguageCode(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateLanguageCode(clsTag, strTagName, true);
  }
  
  /**
   * Validate language code.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateLanguageCode(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    // The language table is keyed by the code alone, so no language prefix is added here, unlike
    // the country and SysValue keys.
    validateMasterDataEntry(clsTag, strTagName, bMandatory, "TBLANGUAGE", "LANGCODE");
  }
  
  /**
   * Validate SysValue number.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateSysValueNo(GLSTag clsTag, String strTagName) throws GLSValidationException {
    validateSysValueNo(clsTag, strTagName, true);
  }
  
  /**
   * Validate SysValue number.
   *
   * @param clsTag the cls tag
   * @param strTagName the str tag name
   * @param bMandatory the b mandatory
   * @throws GLSValidationException the GLS validation exception
   */
  public void validateSysValueNo(GLSTag clsTag, String strTagName, boolean bMandatory) throws GLSValidationException {
    // The SysValue key is language-qualified in the same way as the country keys, so only entries
    // for the default language are accepted.
    validateMasterDataEntry(clsTag, strTagName, DEFAULT_LANGUAGE_FORMAT, bMandatory, "TBSYSVALUE", "LANGCODE;SYSVALUENO");
  }
}
