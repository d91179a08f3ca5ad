package gls.common.md;

import gls.common.db.DatabaseClass;
import gls.common.db.DbConnectionPool;
import gls.example.MasterDataMemExample;

import java.io.File;
import java.sql.Statement;

/**
 * Test helper: the example's database, with no cache files in user.home.
 */
public final class TestDatabase {

  private TestDatabase() {
  }

  public static void create() throws Exception {
    File fHome = new File(System.getProperty("user.home"));
    fHome.mkdirs();
    for (File fCache : fHome.listFiles()) {
      if (fCache.getName().endsWith("_mdmemory.ser")) {
        fCache.delete();
      }
    }
    MasterDataMemExample.createDatabase();
    MasterDataMemExample.insertRows();
  }

  /**
   * Runs a statement that takes no values.
   */
  public static void execute(String strSQL) throws Exception {
    DatabaseClass clsDB = DbConnectionPool.getInstance().getConnection();
    try (Statement stmt = clsDB.getConnection().createStatement()) {
      stmt.execute(strSQL);
    } finally {
      DbConnectionPool.getInstance().returnConnection(clsDB);
    }
  }
}
