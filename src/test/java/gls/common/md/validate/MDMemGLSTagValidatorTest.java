/*
 * Checks MDMemGLSTagValidator against a MasterDataMem holding principals, countries and sysvalues.
 * Each validation or translation reads the tag "TAG" from a GLSTag. On failure it throws
 * GLSValidationException with that tag name and a GLSTagValidator error code, and a translation
 * returns the value of the other column. Country and sysvalue rows also exist in language DE, and
 * the tests expect only rows of the default language EN to count.
 */
package gls.common.md.validate;

import static gls.example.MasterDataMemExample.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gls.common.md.MasterDataMem;
import gls.common.md.TestDatabase;
import gls.common.utils.GLSTag;
import gls.common.validate.GLSTagValidator;
import gls.common.validate.GLSValidationException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Validation and translation of tags against MasterDataMem, with queues not watched.
 */
public class MDMemGLSTagValidatorTest {

  private static MDMemGLSTagValidator clsValidator = new MDMemGLSTagValidator();

  @BeforeClass
  public static void setUp() throws Exception {
    TestDatabase.create();
    // Rows of the second language only.
    insert("TBCOUNTRY", "LANGCODE;COUNTRYNUM;COUNTRYA2", "DE", "040", "AT");
    insert("TBSYSVALUE", "LANGCODE;SYSVALUENO;SYSVALUETYPE;SYSVALUE", "DE", 2, "STATUS", "OFFEN");
    // With false as the third argument, queues are not watched, which the last test relies on. The
    // instance is not kept here, as the validator reaches MasterDataMem without being given it.
    MasterDataMem.getInstance(false, new ArrayList<String>(Arrays.asList(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBCOUNTRY, MasterDataMem.TBSYSVALUE)), false);
  }

  private static GLSTag tag(String strValue) {
    GLSTag clsTag = new GLSTag();
    clsTag.setTag("TAG", strValue);
    return clsTag;
  }

  /**
   * Asserts that the call fails with the given error code for the tag "TAG".
   */
  private static void assertFails(int iErrorCode, Validation clsValidation) {
    // The call comes in as a lambda so both the tag name and the code of the exception can be
    // checked, which @Test(expected) cannot do.
    try {
      clsValidation.run();
      fail("Validation passed");
    } catch (GLSValidationException ex) {
      assertEquals("TAG", ex.getTagName());
      assertEquals(iErrorCode, ex.getErrorCode());
    }
  }

  /**
   * Declared here because Runnable cannot throw the checked GLSValidationException.
   */
  private interface Validation {
    void run() throws GLSValidationException;
  }

  @Test
  public void acceptsKnownAndRejectsUnknownValue() throws Exception {
    clsValidator.validatePrincipalNo(tag("1"), "TAG");
    clsValidator.validatePrincipalCode(tag("GLOBEX"), "TAG");
    // Principal 9 is not in the data, so the value is invalid, not missing.
    assertFails(GLSTagValidator.ERR_INVALID_VALUE, () -> clsValidator.validatePrincipalNo(tag("9"), "TAG"));
  }

  @Test
  public void missingTagIsErrorOnlyWhenMandatory() throws Exception {
    // With false, the tag is optional and a missing tag passes. The two-argument form treats it as
    // mandatory.
    clsValidator.validatePrincipalNo(new GLSTag(), "TAG", false);
    assertFails(GLSTagValidator.ERR_MISSING_MANDATORY_VALUE, () -> clsValidator.validatePrincipalNo(new GLSTag(), "TAG"));
  }

  @Test
  public void translatesCodeAndNumber() throws Exception {
    // Code to number gives an Integer, and number to code gives a String.
    assertEquals(Integer.valueOf(1), clsValidator.translatePrincipalCodeToNo(tag("ACME"), "TAG"));
    assertEquals("GLOBEX", clsValidator.translatePrincipalNoToCode(tag("2"), "TAG"));
    assertFails(GLSTagValidator.ERR_INVALID_VALUE, () -> clsValidator.translatePrincipalCodeToNo(tag("NOBODY"), "TAG"));
  }

  @Test
  public void countryAndSysValueUseDefaultLanguage() throws Exception {
    // 276/DE exists in EN, so it passes, while 040 and status 2, found only in DE, fail as invalid
    // values.
    clsValidator.validateCountryNum(tag("276"), "TAG");
    assertEquals("276", clsValidator.translateCountryA2CodeToNum(tag("DE"), "TAG"));
    clsValidator.validateSysValueNo(tag("1"), "TAG");
    assertFails(GLSTagValidator.ERR_INVALID_VALUE, () -> clsValidator.validateCountryNum(tag("040"), "TAG"));
    assertFails(GLSTagValidator.ERR_INVALID_VALUE, () -> clsValidator.translateCountryNumToA2Code(tag("040"), "TAG"));
    assertFails(GLSTagValidator.ERR_INVALID_VALUE, () -> clsValidator.validateSysValueNo(tag("2"), "TAG"));
  }

  @Test(expected = RuntimeException.class)
  public void currentQueueThrowsWhenQueuesNotWatched() {
    // With queues not watched, asking for a current queue must throw a RuntimeException rather
    // than return a name.
    MasterDataMem.getInstance().getCurrentQueue(MasterDataMem.SPDH700CURRENTQUEUE);
  }
}
