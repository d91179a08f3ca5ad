package gls.common.md;

import gls.example.MasterDataMemExample;

import java.io.File;

/**
 * Test helper: the example's database, with no cache files in user.home.
 */
public final class TestDatabase {

  private TestDatabase() {
  }

  public static void create() throws Exception {
    File fHome = new File(System.getProperty("user.home"));
    // user.home may name a directory that does not exist yet.
    fHome.mkdirs();
    for (File fCache : fHome.listFiles()) {
      // Old cache files in user.home would otherwise be read in place of the fresh database.
      if (fCache.getName().endsWith("_mdmemory.ser")) {
        fCache.delete();
      }
    }
    MasterDataMemExample.createDatabase();
    MasterDataMemExample.insertRows();
  }
}
