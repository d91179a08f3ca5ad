package gls.common.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The database connection pool, one per JVM. Its settings are read from database.properties on
 * the classpath.
 */
public class DbConnectionPool {

  private static final String DB_PROPERTIES = "database.properties";

  private static DbConnectionPool instPool = null;

  private ArrayList<DatabaseClass> lstFree = new ArrayList<DatabaseClass>();

  private DbConnectionPool(Properties propDB) {
    // A missing db.poolsize gives NullPointerException and a non-number gives
    // NumberFormatException; getInstance turns both into InstantiationException. Zero or less
    // gives an empty pool whose getConnection always returns null.
    int iSize = Integer.parseInt(propDB.getProperty("db.poolsize").trim());
    for (int i = 0; i < iSize; i++) {
      // Building the pool opens no connection; each entry opens its own on first use.
      lstFree.add(new DatabaseClass(propDB.getProperty("db.driver"), propDB.getProperty("db.url"), propDB.getProperty("db.user"), propDB.getProperty("db.password")));
    }
  }

  /**
   * @return the pool, built from the settings on the first call
   * @throws InstantiationException if the settings cannot be read
   */
  public static synchronized DbConnectionPool getInstance() throws InstantiationException {
    if (instPool == null) {
      Properties propDB = new Properties();
      try (InputStream isProps = DbConnectionPool.class.getClassLoader().getResourceAsStream(DB_PROPERTIES)) {
        if (isProps == null) {
          throw new InstantiationException("Database settings " + DB_PROPERTIES + " not found on the classpath.");
        }
        propDB.load(isProps);
        // Set only after the settings were read, so a failed call leaves instPool null and the
        // next call tries again.
        instPool = new DbConnectionPool(propDB);
      } catch (IOException | RuntimeException ex) {
        throw new InstantiationException("Cannot read database settings " + DB_PROPERTIES + " (" + ex.getMessage() + ").");
      }
    }
    return instPool;
  }

  /**
   * @return a free connection of the pool, or null when all are in use
   */
  public synchronized DatabaseClass getConnection() {
    if (lstFree.isEmpty()) {
      return null;
    }
    // Taking from the end means no shifting; the entry given back last is handed out first.
    return lstFree.remove(lstFree.size() - 1);
  }

  /**
   * @param clsDB the connection that is given back to the pool
   */
  public synchronized void returnConnection(DatabaseClass clsDB) {
    // Adds without any check, so each entry taken must be given back exactly once to keep the pool
    // at its size.
    lstFree.add(clsDB);
  }
}
