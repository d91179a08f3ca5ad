package gls.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One database connection with its settings. The connection is opened when it is first asked
 * for, and opened again once it has been closed.
 */
public class DatabaseClass {

  private String strDriver;
  private String strUrl;
  private String strUser;
  private String strPassword;
  private Connection conDB = null;

  /**
   * Package-private, so only classes of gls.common.db, such as DbConnectionPool, create it.
   */
  DatabaseClass(String strDriver, String strUrl, String strUser, String strPassword) {
    this.strDriver = strDriver;
    this.strUrl = strUrl;
    this.strUser = strUser;
    this.strPassword = strPassword;
  }

  /**
   * @return the open connection; a new one if there was none or the last one was closed
   * @throws SQLException if the database refuses the connection
   * @throws ClassNotFoundException if the driver class is not on the classpath
   * @throws InstantiationException if the driver cannot be loaded
   * @throws IllegalAccessException if the driver cannot be loaded
   */
  public synchronized Connection getConnection() throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    // Opens a new connection when the old one was closed as well as when there was none;
    // synchronized so two threads never both open one.
    if (conDB == null || conDB.isClosed()) {
      Class.forName(strDriver);
      conDB = DriverManager.getConnection(strUrl, strUser, strPassword);
    }
    return conDB;
  }

  /**
   * @return a new DatabaseClass with the same settings and a connection of its own
   */
  public DatabaseClass getCopy() {
    // The open connection is not passed on, so the copy opens its own on its first getConnection.
    return new DatabaseClass(strDriver, strUrl, strUser, strPassword);
  }
}
