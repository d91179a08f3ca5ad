/*
 * Builds one MasterDataMem in setUp for principals, owners and locations and checks it through key
 * lookups, the deprecated lookups without a key name, right-trimming of padded CHAR values,
 * current queue names, reload and dumpTable's log lines. The data is the example's rows plus
 * location 101. Every test shares the one instance. reloadBringsInNewRow adds owner 11, so any
 * test that counted owner rows would depend on run order.
 */
package gls.common.md;

import static gls.example.MasterDataMemExample.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import gls.common.constants.GLSGlobalConstants;

/**
 * Loading, lookups, queues, refresh and dump of MasterDataMem, with queues watched.
 */
public class MasterDataMemTest {

  /**
   * The tests compare loaded tables as sets, so the order of this list is not checked.
   */
  private static final List<String> TABLES = Arrays.asList(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBOWNER, MasterDataMem.TBLOCATION);
  private static MasterDataMem clsMDMem;

  @BeforeClass
  public static void setUp() throws Exception {
    // Deletes the cache files in user.home and runs schema.sql and the example rows. The rows seen
    // below are principals 1 and 2, owner 10, location 100 HUB, plus location 101 added next.
    TestDatabase.create();
    // COUNTRYNUM is CHAR(3): the database pads "40" to "40 ".
    insert("TBLOCATION", "LOCNO;LOCCODE;PRINCIPALNO;OWNERNO;COUNTRYNUM", 101, "DEPOT", 1, 10, "40");
    // The third argument is true here, which the class comment calls queues watched.
    // getCurrentQueue needs it, as the validator test expects a RuntimeException when it is false.
    clsMDMem = MasterDataMem.getInstance(false, new ArrayList<String>(TABLES), true);
  }

  @Test
  public void loadsTheListedTables() {
    assertTrue(clsMDMem.isReady());
    assertEquals(new HashSet<String>(TABLES), clsMDMem.getLoadedTables());
    // The lower-case table name still matches. The key set holds the table name itself next to the
    // key columns.
    assertEquals(new HashSet<String>(Arrays.asList("TBOWNER", "OWNERNO", "OWNERCODE")), clsMDMem.getLoadedKeys("tbowner"));
    // Key 1 of TBPRINCIPAL takes the principal number: "2" gives GLOBEX.
    assertEquals("GLOBEX", clsMDMem.getValue(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBPRINCIPAL_KEY_1, "2", GLSGlobalConstants.FLD_PRINCIPALCODE));
  }

  @Test
  public void looksUpByCompositeKey() {
    String strKey = MasterDataMem.TBLOCATION_KEY_3;
    // Composite key values are joined by semicolons. "1;10" matches both locations, each inserted
    // with principal 1 and owner 10, while "2;10" matches none.
    assertTrue(clsMDMem.exists(MasterDataMem.TBLOCATION, strKey, "1;10"));
    assertFalse(clsMDMem.exists(MasterDataMem.TBLOCATION, strKey, "2;10"));
    // The column list is semicolon-delimited and the result keeps its order, with LOCNO as an
    // Integer.
    assertEquals(Arrays.asList(100, "HUB"), clsMDMem.getRecord(MasterDataMem.TBLOCATION, MasterDataMem.TBLOCATION_KEY_2, "HUB", "LOCNO;LOCCODE"));
    assertEquals(Arrays.asList((Object) "DEPOT"), clsMDMem.getValues(MasterDataMem.TBLOCATION, MasterDataMem.TBLOCATION_KEY_1, "101", "LOCCODE"));
    HashSet<List<Object>> setExpected = new HashSet<List<Object>>();
    setExpected.add(Arrays.asList((Object) 100, "HUB"));
    setExpected.add(Arrays.asList((Object) 101, "DEPOT"));
    assertEquals(setExpected, new HashSet<List<Object>>(clsMDMem.getRecords(MasterDataMem.TBLOCATION, strKey, "1;10", "LOCNO;LOCCODE")));
    assertEquals(setExpected, new HashSet<List<Object>>(clsMDMem.getAllRecords(MasterDataMem.TBLOCATION, "LOCNO;LOCCODE")));
    // A key value without rows gives null, not an empty list.
    assertNull(clsMDMem.getRecords(MasterDataMem.TBLOCATION, strKey, "2;10", "LOCNO"));
  }

  @Test
  @SuppressWarnings("deprecation")
  public void oldKeysFindRowByLaterKey() {
    // The deprecated calls take no key name and still find rows whose value matches a key other
    // than the first: a composite key here, a code below.
    assertTrue(clsMDMem.exist(MasterDataMem.TBLOCATION, "1;10"));
    assertFalse(clsMDMem.exist(MasterDataMem.TBLOCATION, "2;10"));
    assertEquals(100, clsMDMem.getValue(MasterDataMem.TBLOCATION, "HUB", "LOCNO"));
    assertEquals(Arrays.asList((Object) 101, "DEPOT"), clsMDMem.getValues(MasterDataMem.TBLOCATION, "DEPOT", "LOCNO;LOCCODE"));
    // With no column list, the row comes back as [1, ACME].
    assertEquals(Arrays.asList((Object) 1, "ACME"), clsMDMem.getRecord(MasterDataMem.TBPRINCIPAL, "ACME"));
    assertEquals(2, clsMDMem.getRecords(MasterDataMem.TBLOCATION, "1;10").size());
    assertNull(clsMDMem.getRecord(MasterDataMem.TBPRINCIPAL, "NOBODY"));
  }

  @Test
  public void charValuesAreTrimmedAndUnknownColumnGivesNull() {
    // COUNTRYNUM of location 101 is stored as "40 ", yet key 4 finds it by "40" and getValue
    // returns "40", so the padding is dropped.
    assertTrue(clsMDMem.exists(MasterDataMem.TBLOCATION, MasterDataMem.TBLOCATION_KEY_4, "40"));
    assertEquals("40", clsMDMem.getValue(MasterDataMem.TBLOCATION, MasterDataMem.TBLOCATION_KEY_1, "101", GLSGlobalConstants.FLD_COUNTRYNUM));
    // An unknown column gives null. In getValues, one unknown column among known ones makes the
    // whole result null.
    assertNull(clsMDMem.getValue(MasterDataMem.TBLOCATION, MasterDataMem.TBLOCATION_KEY_1, "101", "NOSUCHCOLUMN"));
    assertNull(clsMDMem.getValues(MasterDataMem.TBLOCATION, MasterDataMem.TBLOCATION_KEY_1, "101", "LOCCODE;NOSUCHCOLUMN"));
    assertNull(clsMDMem.getAllRecords(MasterDataMem.TBLOCATION, "NOSUCHCOLUMN"));
  }

  @Test
  public void queueIsDefaultOrFromParamTable() {
    // SPDH700 takes TBEVENTQUEUE2 from its TBPARAMHDR row. SPST500 has no row, yet gives
    // TBSTATQUEUE1. An unknown name gives an empty string, not null.
    assertEquals("TBEVENTQUEUE2", clsMDMem.getCurrentQueue(MasterDataMem.SPDH700CURRENTQUEUE));
    assertEquals("TBSTATQUEUE1", clsMDMem.getCurrentQueue(MasterDataMem.SPST500CURRENTQUEUE));
    assertEquals("", clsMDMem.getCurrentQueue("NO-SUCH-QUEUE"));
  }

  @Test
  public void reloadBringsInNewRow() throws Exception {
    // Taken before the insert. The 5 ms sleep keeps the new update time strictly after it.
    Date dtBefore = clsMDMem.getLastUpdateTime(MasterDataMem.TBOWNER);
    insert("TBOWNER", "OWNERNO;OWNERCODE", 11, "OWN11");
    Thread.sleep(5);
    clsMDMem.reloadData("tbowner", false);
    assertEquals("OWN11", clsMDMem.getValue(MasterDataMem.TBOWNER, MasterDataMem.TBOWNER_KEY_1, "11", GLSGlobalConstants.FLD_OWNERCODE));
    assertTrue(clsMDMem.getLastUpdateTime(MasterDataMem.TBOWNER).after(dtBefore));
  }

  @Test
  public void reloadOfTableNotInMemoryThrows() {
    try {
      // TBCOUNTRY was not in the list given to getInstance, so the reload is refused with this
      // exact message.
      clsMDMem.reloadData(MasterDataMem.TBCOUNTRY, false);
      fail("TBCOUNTRY is not loaded");
    } catch (Exception ex) {
      assertEquals("Table <TBCOUNTRY> doesn't exist in memory.", ex.getMessage());
    }
  }

  @Test
  public void dumpLogsEachRecordOfEachIndex() {
    // dumpTable writes to the gls logger, so an appender on it captures the lines. The finally
    // block removes it again so other tests' logging does not land in this writer.
    StringWriter swLog = new StringWriter();
    WriterAppender appLog = new WriterAppender(new SimpleLayout(), swLog);
    Logger.getLogger(GLSGlobalConstants.GLSLOGGER).addAppender(appLog);
    try {
      clsMDMem.dumpTable(MasterDataMem.TBPRINCIPAL);
    } finally {
      Logger.getLogger(GLSGlobalConstants.GLSLOGGER).removeAppender(appLog);
    }
    // The count below splits on the escaped line prefix. The number of parts minus one is the
    // number of dump lines.
    String strLog = swLog.toString();
    // Three indexes (all records, PRINCIPALNO, PRINCIPALCODE) of two records.
    assertEquals(6, strLog.split("Dump table \\(TBPRINCIPAL > ").length - 1);
    // Each line names the table, the index and the key value, then the row.
    assertTrue(strLog.contains("Dump table (TBPRINCIPAL > PRINCIPALCODE > ACME): [1, ACME]"));
    assertTrue(strLog.contains("Dump table (TBPRINCIPAL > PRINCIPALNO > 2): [2, GLOBEX]"));
  }
}
