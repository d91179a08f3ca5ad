package gls.example;

import gls.common.db.DatabaseClass;
import gls.common.db.DbConnectionPool;
import gls.common.md.MasterDataMem;
import gls.common.md.validate.MDMemGLSTagValidator;
import gls.common.utils.GLSTag;
import gls.common.validate.GLSValidationException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;

/**
 * Example of the caller's part: fills the database through DbConnectionPool with schema.sql and a
 * few rows, loads MasterDataMem, looks up values and validates tags.
 */
public class MasterDataMemExample {

  public static void main(String[] args) throws Exception {
    createDatabase();
    insertRows();
    MasterDataMem clsMDMem = MasterDataMem.getInstance(false);
    System.out.println("Code of principal 2: " + clsMDMem.getValue(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBPRINCIPAL_KEY_1, "2", "PRINCIPALCODE"));
    System.out.println("Queue of " + MasterDataMem.SPDH700CURRENTQUEUE + ": " + clsMDMem.getCurrentQueue(MasterDataMem.SPDH700CURRENTQUEUE));
    clsMDMem.dumpTable(MasterDataMem.TBLOCATION);

    MDMemGLSTagValidator clsValidator = new MDMemGLSTagValidator();
    GLSTag clsTag = new GLSTag();
    clsTag.setTag("PRINCIPALCODE", "ACME");
    clsTag.setTag("COUNTRYA2", "XX");
    System.out.println("Number of principal ACME: " + clsValidator.translatePrincipalCodeToNo(clsTag, "PRINCIPALCODE"));
    try {
      // "XX" is no country, so this fails with ERR_INVALID_VALUE.
      clsValidator.validateCountryA2(clsTag, "COUNTRYA2");
    } catch (GLSValidationException ex) {
      System.out.println("Unknown country XX, error code " + ex.getErrorCode());
    }
    try {
      // The OWNERNO tag was never set, so this fails with ERR_MISSING_MANDATORY_VALUE.
      clsValidator.validateOwnerNo(clsTag, "OWNERNO");
    } catch (GLSValidationException ex) {
      System.out.println("Missing owner number, error code " + ex.getErrorCode());
    }
  }

  /**
   * Creates the tables of schema.sql through a pooled connection.
   */
  public static void createDatabase() throws Exception {
    StringBuilder sbSchema = new StringBuilder();
    // The leading slash resolves the path from the classpath root, not from this class's package.
    try (BufferedReader brSchema = new BufferedReader(new InputStreamReader(MasterDataMemExample.class.getResourceAsStream("/schema.sql"), "UTF-8"))) {
      String strLine;
      while ((strLine = brSchema.readLine()) != null) {
        // Only whole lines that start with "--" are dropped; a comment after code on the same line
        // stays.
        if (!strLine.startsWith("--")) {
          sbSchema.append(strLine).append('\n');
        }
      }
    }
    // Statements are cut at every ';', so schema.sql must hold no ';' inside a statement; blank
    // pieces, such as the one after the last ';', are skipped.
    for (String strSQL : sbSchema.toString().split(";")) {
      if (!strSQL.trim().isEmpty()) {
        execute(strSQL);
      }
    }
  }

  /**
   * Inserts the rows of the example: two principals, an owner, a location, a language, a country
   * in two languages, a sysvalue and the queue table of SPDH700-CurrentQueue.
   */
  public static void insertRows() throws Exception {
    insert("TBPRINCIPAL", "PRINCIPALNO;PRINCIPALCODE", 1, "ACME");
    insert("TBPRINCIPAL", "PRINCIPALNO;PRINCIPALCODE", 2, "GLOBEX");
    insert("TBOWNER", "OWNERNO;OWNERCODE", 10, "OWN10");
    insert("TBLOCATION", "LOCNO;LOCCODE;PRINCIPALNO;OWNERNO;COUNTRYNUM", 100, "HUB", 1, 10, "276");
    insert("TBLANGUAGE", "LANGCODE", "EN");
    insert("TBCOUNTRY", "LANGCODE;COUNTRYNUM;COUNTRYA2", "EN", "276", "DE");
    insert("TBCOUNTRY", "LANGCODE;COUNTRYNUM;COUNTRYA2", "DE", "276", "DE");
    insert("TBSYSVALUE", "LANGCODE;SYSVALUENO;SYSVALUETYPE;SYSVALUE", "EN", 1, "STATUS", "OPEN");
    // This row gives the queue that getCurrentQueue returns for SPDH700, TBEVENTQUEUE2.
    insert("TBPARAMHDR", "PARAMCODE;DFLTVALUE", MasterDataMem.SPDH700CURRENTQUEUE, "TBEVENTQUEUE2");
  }

  /**
   * Inserts one row through a pooled connection.
   *
   * @param strTable the table
   * @param strColumns the columns, delimited by semicolons
   * @param arValues the values of the columns
   */
  public static void insert(String strTable, String strColumns, Object... arValues) throws Exception {
    // Values are bound as parameters; table and column names are pasted in. insert("TBOWNER",
    // "OWNERNO;OWNERCODE", 10, "OWN10") gives "INSERT INTO TBOWNER (OWNERNO,OWNERCODE) VALUES
    // (?,?)".
    execute("INSERT INTO " + strTable + " (" + strColumns.replace(';', ',') + ") VALUES (" + String.join(",", Collections.nCopies(arValues.length, "?")) + ")", arValues);
  }

  /**
   * Runs one statement through a pooled connection.
   *
   * @param strSQL the statement
   * @param arValues the values of its parameters
   */
  public static void execute(String strSQL, Object... arValues) throws Exception {
    DatabaseClass clsDB = DbConnectionPool.getInstance().getConnection();
    try (PreparedStatement pst = clsDB.getConnection().prepareStatement(strSQL)) {
      for (int i = 0; i < arValues.length; i++) {
        // JDBC parameter indexes start at 1.
        pst.setObject(i + 1, arValues[i]);
      }
      // No commit is made, so this relies on auto-commit, which is on by default for a new JDBC
      // connection.
      pst.execute();
    } finally {
      // Given back in finally, so a failing statement does not shrink the pool.
      DbConnectionPool.getInstance().returnConnection(clsDB);
    }
  }
}
