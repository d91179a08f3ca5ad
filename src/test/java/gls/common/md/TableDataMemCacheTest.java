/*
 * Checks the per-table cache files TABLE_mdmemory.ser that MasterDataMem writes to user.home. A
 * refresh with checkMasterData takes a table from its file rather than the database, and the file
 * gives back nulls, pipes, escape-like text and integers unchanged. A table whose columns changed
 * is read from the database again. Tests share one instance, so the owner column added by one test
 * stays for the rest of the class.
 */
package gls.common.md;

import static gls.example.MasterDataMemExample.execute;
import static gls.example.MasterDataMemExample.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cache file of TableDataMem, as MasterDataMem's refresh (checkMasterData) reads it.
 */
public class TableDataMemCacheTest {

  private static MasterDataMem clsMDMem;

  @BeforeClass
  public static void setUp() throws Exception {
    TestDatabase.create();
    // ARTICLENO holds a pipe and ARTTYPE text shaped like encodeChar's escape sequences. Both must
    // come back from the file unchanged.
    insert("TBARTICLE", "PRINCIPALNO;ARTICLENO;SHORTDSCR;BARCARTICLEFLAG;ARTTYPE", 1, "A|1", null, "Y", "PAL%7C%25");
    clsMDMem = MasterDataMem.getInstance(false, new ArrayList<String>(Arrays.asList(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBOWNER, MasterDataMem.TBARTICLE)), false);
  }

  @Test
  public void refreshWithinIntervalReadsTheFile() throws Exception {
    // getInstance has already written the file of TBPRINCIPAL.
    assertTrue(new File(System.getProperty("user.home"), "TBPRINCIPAL_mdmemory.ser").isFile());
    insert("TBPRINCIPAL", "PRINCIPALNO;PRINCIPALCODE", 3, "INITECH");
    clsMDMem.checkMasterData();
    // Principal 3 was inserted after the file was written. Its absence, with principal 2 still
    // present, shows the refresh read the file.
    assertFalse(clsMDMem.exists(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBPRINCIPAL_KEY_1, "3"));
    assertTrue(clsMDMem.exists(MasterDataMem.TBPRINCIPAL, MasterDataMem.TBPRINCIPAL_KEY_1, "2"));
  }

  @Test
  public void fileKeepsNullsPipesAndIntegers() throws Exception {
    Date dtBefore = clsMDMem.getLastUpdateTime(MasterDataMem.TBARTICLE);
    execute("DELETE FROM TBARTICLE");
    // The sleep keeps the new update time strictly after dtBefore.
    Thread.sleep(5);
    clsMDMem.checkMasterData();
    // Read back from the file alone, as the row is gone from the database.
    assertTrue(clsMDMem.getLastUpdateTime(MasterDataMem.TBARTICLE).after(dtBefore));
    // The key value splits only at the semicolon, so the pipe stays inside the article number.
    // SHORTDSCR comes back null, not empty.
    assertEquals(Arrays.asList((Object) 1, "A|1", null, "Y", "PAL%7C%25"),
        clsMDMem.getRecord(MasterDataMem.TBARTICLE, MasterDataMem.TBARTICLE_KEY1, "1;A|1", "PRINCIPALNO;ARTICLENO;SHORTDSCR;BARCARTICLEFLAG;ARTTYPE"));
  }

  @Test
  public void changedStructureLoadsFromDatabase() throws Exception {
    // Adding a column makes the file no longer match the table, so the refresh loads TBOWNER, with
    // owner 12 and OWNERNAME, from the database.
    execute("ALTER TABLE TBOWNER ADD COLUMN OWNERNAME VARCHAR(40)");
    insert("TBOWNER", "OWNERNO;OWNERCODE;OWNERNAME", 12, "OWN12", "Owner twelve");
    clsMDMem.checkMasterData();
    assertEquals("Owner twelve", clsMDMem.getValue(MasterDataMem.TBOWNER, MasterDataMem.TBOWNER_KEY_1, "12", "OWNERNAME"));
  }
}
