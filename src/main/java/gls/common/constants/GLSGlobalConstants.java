package gls.common.constants;

/**
 * Global constants of the GLS common classes: logger name, delimiters, encodings, system
 * properties, internal date formats and master data column names.
 */
public final class GLSGlobalConstants {

  /** Name of the logger that all GLS classes write to. */
  public static final String GLSLOGGER = "gls";

  public static final String SEMICOLON = ";";
  public static final String DELIMPIPE = "|";
  public static final String UNDERSCORE = "_";
  public static final String ENCODING_UTF8 = "UTF-8";
  /**
   * Read once when the class is loaded, so later changes to file.separator or user.home are not
   * seen here.
   */
  public static final String FILESEPARATOR = System.getProperty("file.separator");
  public static final String USER_HOME = System.getProperty("user.home");

  /** SimpleDateFormat patterns of dates, times and timestamps inside key values. */
  public static final String DATESTAMP_INTERNAL = "yyyyMMdd";
  public static final String TIME_INTERNAL = "HHmmss";
  /**
   * Seventeen digits in all: eight of date, six of time and three of milliseconds.
   */
  public static final String TIMESTAMPMILLI_INTERNAL = "yyyyMMddHHmmssSSS";

  public static final String DEFAULT_LANGUAGE = "EN";

  /** Master data column names. */
  public static final String FLD_PRINCIPALNO = "PRINCIPALNO";
  public static final String FLD_PRINCIPALCODE = "PRINCIPALCODE";
  public static final String FLD_OWNERNO = "OWNERNO";
  public static final String FLD_OWNERCODE = "OWNERCODE";
  public static final String FLD_LOCNO = "LOCNO";
  public static final String FLD_LOCCODE = "LOCCODE";
  public static final String FLD_COUNTRYNUM = "COUNTRYNUM";
  public static final String FLD_COUNTRYA2 = "COUNTRYA2";

  /**
   * Holds constants only and is never instantiated.
   */
  private GLSGlobalConstants() {
  }
}
