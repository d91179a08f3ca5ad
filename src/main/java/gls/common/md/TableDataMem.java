package gls.common.md;

import static gls.common.constants.GLSGlobalConstants.DELIMPIPE;
import static gls.common.constants.GLSGlobalConstants.ENCODING_UTF8;
import static gls.common.constants.GLSGlobalConstants.FILESEPARATOR;
import static gls.common.constants.GLSGlobalConstants.SEMICOLON;
import static gls.common.constants.GLSGlobalConstants.UNDERSCORE;
import static gls.common.constants.GLSGlobalConstants.USER_HOME;

import gls.common.constants.GLSGlobalConstants;
import gls.common.db.DatabaseClass;
import gls.common.utils.GLSServerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class loads a complete database table into an extremely efficient memory
 * structure. The class accepts a table name and a key. The key consists of at
 * least one column name, multiple column names have to be delimited by a
 * semicolon. The data are stored in a hashmap that allow access to every record
 * of the table.
 * <p>
 * The fieldname list is stored in a {@link java.util.HashMap}.
 * <p>
 * The data is stored in a {@link java.util.HashMap} (mpIndexes). The key of
 * this main {@link java.util.HashMap} is the key of the table. The value of
 * this main map is a {@link java.util.HashMap} too (key = key value > value =
 * {@link java.util.HashSet}). The {@link java.util.HashMap} stores all records
 * of the table which contain the key value of the field. The
 * {@link java.util.HashMap} that stores the records (in the form of an
 * {@link java.util.ArrayList}) with this key value.
 * <p>
 * The data is saved to a file. After 3600 seconds (i.e. 1 hour) the file is
 * rewritten.
 * <p>
 * If the file could not be loaded from disk the data is loaded from the
 * database with a separate thread.
 *
 */
class TableDataMem {
  final String TableDataMem_ID = "$Id: TableDataMem.java 50495 2015-12-18 12:43:59Z jdoe $"; // NOSONAR
  private Logger logLogger = Logger.getLogger(GLSGlobalConstants.GLSLOGGER);
  private static final String MDM_SER_FILE = "mdmemory.ser";
  /**
   * This marker stands for a database null in the file. A real string with this exact content
   * would be read back as null.
   */
  private static final String NULL_VALUE = "__NULL__";
  private static long lRefreshInterval = 3600000; // 1hr
  private String strTableName = null;
  private Date dtLastUpdate = new Date();
  private volatile TableDataMemThread th = null;
  private volatile HashMap<String, Integer[]> mpColumns = new HashMap<String, Integer[]>();

  /**
   * The structure of the main map is as follows: <br>
   * Key = <b>table name</b> <br>
   * Value = HashMap of indexes&nbsp;&gt;&nbsp;records
   * <p>
   * There is a default index that stores all records of the table (which could
   * have been accessed using the table name and as key value also the table
   * name). All field names specified in
   * {@link #TableDataMem(gls.common.db.DatabaseClass, String, String[], boolean)}
   * create an index, too.
   * <p>
   * The value is a nested HashMap that has as key the value of a field and as
   * its value all records (stored in an {@link java.util.ArrayList}) that have
   * this value in the dedicated field (which is the <b>key</b> of the map).
   *
   * @see java.util.ArrayList
   */
  private volatile HashMap<String, HashMap<String, HashSet<ArrayList<Object>>>> mpIndexes = new HashMap<String, HashMap<String, HashSet<ArrayList<Object>>>>();

  /**
   * The constructor loads the data of a complete table into an extremely
   * efficient memory structure. The class accepts a table name and a key. The
   * key consists of at least one column name, multiple column names have to be
   * delimited by a semicolon.
   * <p>
   * First the corresponding file is checked and, if it is recent enough, loaded
   * from disk. If the file was too old or could not be read, the data is loaded
   * directly from the database. Loading is always done by a separate thread.
   * <p>
   * If bAsThread is set, the constructor returns at once and
   * {@link gls.common.md.TableDataMem#isReady()} tells when loading has ended.
   * <b>Only if this function is true the data can be used.</b> After loading
   * the data from the database the data is written to disk again.
   * <p>
   * The field names are stored so that they can be used when accessing the
   * table keys. The working folder must exist and write access must be allowed
   * otherwise objects cannot be loaded.
   * <p>
   *
   * @param clsDB
   *          : Opened connection to the database
   * @param strTable
   *          : Table name
   * @param arKeyConstants
   *          : Keys or rather fields for which Indices are to be created.
   * @param bAsThread
   *          : If true, return without waiting for the loading thread.
   */
  public TableDataMem(DatabaseClass clsDB, String strTable, String[] arKeyConstants, boolean bAsThread) {
    strTableName = strTable;
    // The all-records index is stored under the table name as both the index name and the key
    // value. This makes keyExists and keyValueExists true for the table name.
    mpIndexes.put(strTable, new HashMap<String, HashSet<ArrayList<Object>>>());
    mpIndexes.get(strTable).put(strTable, new HashSet<ArrayList<Object>>());
    // Go through all key fields and create an index
    for (String strKeyConstant : arKeyConstants) {
      // Index names must be upper-case column names, several of them joined by semicolons, to
      // match the column map built from the metadata.
      mpIndexes.put(strKeyConstant, new HashMap<String, HashSet<ArrayList<Object>>>());
    }
    loadData(clsDB, bAsThread, false);
  }

  protected static void setRefreshInterval(long lNewRefreshInterval) {
    // The interval is static, so changing it affects the file age check of every table loaded
    // afterwards.
    TableDataMem.lRefreshInterval = lNewRefreshInterval;
  }

  /**
   * This function returns the fieldnames of the table. It may be required under
   * certain circumstances.
   *
   * @return Set of fieldnames.
   */
  protected Set<String> getFieldNames() {
    return mpColumns.keySet();
  }

  protected int getColumnPosition(String strColumn) {
    if (mpColumns.containsKey(strColumn)) {
      // Element [0] of the stored pair is the zero-based position in each record list. Element [1]
      // is the java.sql.Types code.
      return mpColumns.get(strColumn)[0];
    }
    if (logLogger.isDebugEnabled()) {
      logLogger.debug("No such column found: " + strColumn);
    }
    return -1;
  }

  /**
   * Returns all key names. The constructor created an index for these keys.
   *
   * Normally, this function should be useless.
   *
   * @return All key names.
   */
  protected Set<String> getKeys() {
    return mpIndexes.keySet();
  }

  /**
   * This function returns the list of key values of an index.
   *
   * Normally, this function should be useless.
   *
   * @param strKey
   *          : Key name
   * @return All key values. Returns 'null' as soon as the key is invalid.
   */
  protected Set<String> getKeyValues(String strKey) {
    if (keyExists(strKey)) {
      return mpIndexes.get(strKey).keySet();
    }
    if (logLogger.isDebugEnabled()) {
      logLogger.debug("This key does not exists: " + strKey);
    }
    return null;
  }

  /**
   * Checks if the key exists.
   *
   * @param strKey
   *          : Key name to be checked.
   * @return Returns always true for key = table name.
   */
  protected boolean keyExists(String strKey) {
    return mpIndexes.containsKey(strKey);
  }

  /**
   * Here we check whether the key value exists.
   * <p>
   * Note: For strKey = table name the return value is always true.
   *
   * @param strKey
   *          : Key name
   * @param strKeyValue
   *          : Key value to be checked.
   * @return Returns always true for strKey == table name.
   */
  protected boolean keyValueExists(String strKey, String strKeyValue) {
    return (keyExists(strKey) && mpIndexes.get(strKey).containsKey(strKeyValue));
  }

  /**
   * Checks if data records exist in the main hash map for the given key and the
   * corresponding key value.
   *
   * @param strKey
   *          : Key name
   * @param strKeyValue
   *          : Key value
   * @return Returns always true for strKey == table name.
   */
  protected boolean recordExists(String strKey, String strKeyValue) {
    // An index entry can exist with an empty set, so existence of the key value alone does not
    // mean there are records.
    return (keyValueExists(strKey, strKeyValue) && (mpIndexes.get(strKey).get(strKeyValue).size() > 0));
  }

  /**
   * This function returns a hash set of lists of the records that have the
   * attribute given by the key.
   *
   * @param strKey
   *          : Key name
   * @param strKeyValue
   *          : Key value
   * @return Returns always 'null' if the key or the key values are invalid.
   *         Otherwise a hash set with lists of the records.
   */
  protected HashSet<ArrayList<Object>> getRecords(String strKey, String strKeyValue) {
    try {
      // HashSet.clone copies only the set. The record lists inside are shared with the index, so
      // changing one changes the cached data. An unknown key or key value causes a
      // NullPointerException here, which ends up as a null return.
      return (HashSet<ArrayList<Object>>) mpIndexes.get(strKey).get(strKeyValue).clone();
    } catch (Exception ex) {
      if (logLogger.isDebugEnabled()) {
        logLogger.debug("Invalid key (" + strKey + ") or key value (" + strKeyValue + ") for table " + strTableName);
      }
      return null;
    }
  }

  /**
   *
   * @return Returns the date of the last loading from the database (even if the
   *         data has been loaded from the file) as date.
   */
  public Date getLastUpdateDate() {
    return dtLastUpdate;
  }

  @SuppressWarnings("rawtypes")
  private synchronized void setMaps(HashMap mpColumns, HashMap mpIndexes) {
    this.mpColumns = mpColumns;
    this.mpIndexes = mpIndexes;
    this.dtLastUpdate = new Date();
  }

  @SuppressWarnings("rawtypes")
  private void saveToFile(File fMem) {
    OutputStreamWriter osw = null;
    String strLineSeparator = System.getProperty("line.separator");
    String strFileSeparator = System.getProperty("file.separator");
    String strFilename = null;
    try {
      if (fMem == null) {
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("Invalid file parameter.");
        }
        return;
      }
      if (logLogger.isDebugEnabled()) {
        logLogger.debug("Start saving data to file " + fMem.getName());
      }
      // remember the filename
      strFilename = fMem.getAbsolutePath();
      // we create a temporary file (prefix + X)
      String strFilenameTmp = strFilename.substring(0, strFilename.lastIndexOf(strFileSeparator) + 1) + "X" + strFilename.substring(strFilename.lastIndexOf(strFileSeparator) + 1);
      File fTmp = new File(strFilenameTmp);
      // if the target file exist and is not older than 59 minutes we don't
      // create a new file
      if (fMem.exists() && (fMem.lastModified() + 60000 * 59) > dtLastUpdate.getTime()) {
        logLogger.debug("do not save: file " + strFilename + " was modified in the last minute");
        return;
      }
      if (logLogger.isDebugEnabled()) {
        logLogger.debug("Saving data to: " + strFilename);
      }
      osw = new OutputStreamWriter(new FileOutputStream(fTmp), ENCODING_UTF8);
      // Store all fields in a list
      ArrayList<String> lstSortedColumns = new ArrayList<String>(mpColumns.keySet().size());
      // Create ArrayList with exactly the number of required columns (with
      // empty "columns").
      for (int i = 0; i < mpColumns.keySet().size(); i++) {
        lstSortedColumns.add(null);
      }
      for (String strColumn : mpColumns.keySet()) {
        // Each label should have (thanks to setcolumns) an index. Due to the
        // indizes we store the "columns" in the correct positions.
        lstSortedColumns.set(mpColumns.get(strColumn)[0], strColumn);
      }
      // Since now all columns are stored in order in our ArrayList, we can
      // write them as fields to the file.
      for (int i = 0; i < lstSortedColumns.size(); i++) {
        osw.write(lstSortedColumns.get(i));
        osw.write(DELIMPIPE);
      }
      osw.write(strLineSeparator);
      // The type of the columns is also written as our second line.
      for (int i = 0; i < lstSortedColumns.size(); i++) {
        // The second header line holds the java.sql.Types code of each column. loadFromFile
        // compares it with the live metadata.
        osw.write(String.valueOf(mpColumns.get(lstSortedColumns.get(i))[1]));
        osw.write(DELIMPIPE);
      }
      osw.write(strLineSeparator);
      HashSet<ArrayList<Object>> setRecords = mpIndexes.get(strTableName).get(strTableName);
      for (ArrayList<Object> lstFields : setRecords) {
        for (int i = 0; i < lstFields.size(); i++) {
          Object obj = lstFields.get(i);
          if (obj == null) {
            // Null is written as a fixed marker because an empty field could not be told apart
            // from an empty string.
            osw.write(NULL_VALUE);
            osw.write(DELIMPIPE);
          } else {
            int iType = mpColumns.get(lstSortedColumns.get(i))[1];
            switch (iType) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
              // Date, time and timestamp values are stored as epoch milliseconds and rebuilt from
              // that number when loading.
              osw.write(GLSServerUtils.encodeChar(String.valueOf(((Date) obj).getTime()), DELIMPIPE));
              break;

            default:
              // Pipes inside a value are encoded so that the split on DELIMPIPE in loadFromFile
              // still sees the right number of fields.
              osw.write(GLSServerUtils.encodeChar(String.valueOf(obj), DELIMPIPE));
              break;
            }
            osw.write(DELIMPIPE);
          }
        }
        osw.write(strLineSeparator);
      }
      osw.close();
      // replace the old file by the new one
      // On some platforms renameTo fails when the target exists. In that case the old file is
      // deleted and the rename is tried once more. If the target did not exist and the rename
      // failed, no exception is raised.
      boolean bFileReplaced = fTmp.renameTo(fMem);
      if (!bFileReplaced) {
        if (fMem.exists()) {
          fMem.delete();
          if (!fTmp.renameTo(fMem)) {
            throw (new Exception("Unable to rename or create file to target: " + fMem.getAbsolutePath()));
          }
        }
      }
      if (logLogger.isDebugEnabled()) {
        logLogger.debug("Writing completed, file closed: " + strFilename);
      }
    } catch (Exception ex) {
      logLogger.error(ex.getClass().getSimpleName() + " occured. Unable to save data to file " + strFilename + " (" + ex.getMessage() + ")");
    } finally {
      try {
        if (osw != null) {
          osw.close();
        }
      } catch (IOException ex) {
        logLogger.error("Unable to close file " + strFilename + " (" + ex.getMessage() + ")");
      }
      if (logLogger.isDebugEnabled()) {
        logLogger.debug("End saving data to file " + strFilename);
      }
    }
  }

  /**
   * This function loads the data from the file.
   * <p>
   * First the validity of the file is checked and that corresponds to the code
   * data structures. Then each record is loaded.
   * <p>
   * 1) The file does not exist > false is returned. 2) the file is older than
   * the refresh interval => false returned Otherwise, the dates are tested:
   * <ul>
   * <li>Number of fieldnames</li>
   * <li>Conformity of field names</li>
   * <li>Number of column types</li>
   * <li>Type of the corresponding columns</li>
   * <li>All records are converted into an {@link java.util.ArrayList} and
   * entered into the hash map <i>mpIndexes</i> during loading. The ArrayList
   * stored in the hash map has the same order of the fields as the one stored
   * in File.
   * </ul>
   * <p>
   * The first two lines of the file always consist of the column names
   * (fieldnames) and their column types. They serve the data integrity.
   *
   * @param fMem
   *          : File with data
   * @param mpColumns
   *          HashMap which stores for each fieldname its column position and
   *          column type
   * @param mpIndexes
   *          Multidimensional HashMap which stores on a key the corresponding
   *          value of a column.
   * @return Returns 'true' at success, otherwise 'false'.
   * @throws java.io.IOException
   */
  private boolean loadFromFile(File fMem, HashMap<String, Integer[]> mpColumns, HashMap<String, HashMap<String, HashSet<ArrayList<Object>>>> mpIndexes) throws IOException {
    boolean bReturn = false;
    BufferedReader brIn = null;
    if (logLogger.isDebugEnabled()) {
      logLogger.debug("Start loading masterdata from file " + fMem.getName() + ".");
    }
    try {
      // check if the file exist at all
      if (!fMem.exists()) {
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("File does not exist " + fMem.getName());
        }
        return bReturn;
      }
      // If the file was stored within the refresh interval, it may be loaded
      // into the memory.
      if (fMem.lastModified() + lRefreshInterval <= new Date().getTime()) {
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("Last file( " + fMem.getName() + " ) modification passed more than one hour. Reloading data from the database is needed.");
        }
        return bReturn;
      }
      // Now all tests are done and the file can be opened.
      brIn = new BufferedReader(new InputStreamReader(new FileInputStream(fMem), ENCODING_UTF8));
      // Step directly to the first test, checking the number of columns.
      String[] arFieldNames = GLSServerUtils.split(brIn.readLine(), DELIMPIPE);
      // Any difference in column count, names or types rejects the whole file, so a changed table
      // structure always forces a reload from the database.
      if (arFieldNames.length != mpColumns.keySet().size()) {
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("Fieldname lists have a different size.");
        }
        return bReturn;
      }
      // Now that we ascertained that the File contains the same number of columns here
      // we have to compare the names. This is done also to ensure that the field are added in the right order.
      for (String strFieldName : arFieldNames) {
        if (!mpColumns.containsKey(strFieldName)) {
          if (logLogger.isDebugEnabled()) {
            logLogger.debug("Fieldname " + strFieldName + " not found.");
          }
          return bReturn;
        }
      }
      // Same number of columns and same field names, so now the second line
      // with the field types is read from the file.
      String[] arFieldTypes = GLSServerUtils.split(brIn.readLine(), DELIMPIPE);
      // The number of column types has to match the number of columns, too.
      if (arFieldTypes.length != mpColumns.keySet().size()) {
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("Column type lists have a different size.");
        }
        return bReturn;
      }
      for (int i = 0; i < arFieldTypes.length; i++) {
        int iType;
        try {
          iType = Integer.parseInt(arFieldTypes[i].trim());
        } catch (NumberFormatException ex) {
          if (logLogger.isDebugEnabled()) {
            logLogger.debug("Column type " + arFieldTypes[i] + " unknown.");
          }
          return bReturn;
        }
        // Third check if the types of the field match.
        if (mpColumns.get(arFieldNames[i])[1].intValue() != iType) {
          if (logLogger.isDebugEnabled()) {
            logLogger.debug("Column type of the field " + arFieldNames[i] + " (" + iType + ") doesn't match.");
          }
          return bReturn;
        }
      }
      // Read the data records
      String strLine;
      int iSize = mpColumns.keySet().size();
      ArrayList<Object> lstRecord;
      while ((strLine = brIn.readLine()) != null) {
        // The record is pre-filled with nulls, so columns missing at the end of a short line stay
        // null.
        lstRecord = new ArrayList<Object>(iSize);
        // Generate list and fill it with null values
        for (int i = 0; i < iSize; i++) {
          lstRecord.add(null);
        }
        // Read data records
        String[] arFields = GLSServerUtils.split(strLine, DELIMPIPE);
        int iColumn;
        int iType;
        for (int i = 0; i < arFields.length; i++) {
          // Each file column is mapped by its name to its in-memory position. The file order may
          // therefore differ from the current metadata order.
          iColumn = mpColumns.get(arFieldNames[i])[0];
          iType = mpColumns.get(arFieldNames[i])[1];
          arFields[i] = GLSServerUtils.decodeChar(arFields[i], DELIMPIPE);
          // The null marker is checked after decoding, the reverse of the order used in
          // saveToFile.
          if (arFields[i].equals(NULL_VALUE)) {
            lstRecord.set(iColumn, null);
          } else {
            switch (iType) {
            case Types.INTEGER: // NOSONAR checkstyle does not support
                                // switch/case without breaks
            case Types.SMALLINT:
              // Only INTEGER and SMALLINT, plus the date types, are converted back. Every other
              // type is restored as a String, whatever type the database returned.
              lstRecord.set(iColumn, new Integer(arFields[i]));
              break;
            case Types.DATE:
              lstRecord.set(iColumn, new java.sql.Date(Long.valueOf(arFields[i]).longValue()));
              break;
            case Types.TIME:
              lstRecord.set(iColumn, new Time(Long.valueOf(arFields[i]).longValue()));
              break;
            case Types.TIMESTAMP:
              lstRecord.set(iColumn, new Timestamp(Long.valueOf(arFields[i]).longValue()));
              break;
            default:
              lstRecord.set(iColumn, arFields[i]);
              break;
            }
          }
        }
        addRecordToMemory(mpIndexes, mpColumns, lstRecord);
      }
      bReturn = true;
    } catch (IOException | NumberFormatException ex) {
      logLogger.error(ex.getClass().getSimpleName() + " occured during load data from file (" + ex.getMessage() + ")", ex);
      // Records read before the error are dropped, so the database load does not add them again.
      mpIndexes.keySet().retainAll(Collections.singleton(strTableName));
      mpIndexes.get(strTableName).get(strTableName).clear();
    } finally {
      if (brIn != null) {
        brIn.close();
      }
    }
    return bReturn;
  }

  public void loadData(DatabaseClass clsDB, boolean bAsThread, boolean bLoadFromDB) {
    // Each call replaces th, so isReady only reports on the most recent load.
    th = new TableDataMemThread(clsDB, bLoadFromDB);
    th.start();
    // Wait for the loading thread unless the caller wants to continue at once
    if (!bAsThread) {
      // The state is polled every 5 ms until the thread ends. If the wait is interrupted, the
      // method returns while the load goes on in the background.
      while (th.getState() != Thread.State.TERMINATED) {
        try {
          Thread.sleep(5);
        } catch (InterruptedException ex) {
          logLogger.warn("Should have been sleeping. (" + ex.getMessage() + ")");
          return;
        }
      }
    }
  }

  /**
   * Inner class that loads the columns and the values of the corresponding
   * table from the database.
   *
   */
  private class TableDataMemThread extends Thread {
    private volatile boolean bFinished = false;
    private boolean bNeedSQL = false;
    private DatabaseClass clsDB = null;

    /**
     * @param clsDB
     * @param bNeedSQL
     */
    public TableDataMemThread(DatabaseClass clsDB, boolean bNeedSQL) {
      this.clsDB = clsDB;
      this.bNeedSQL = bNeedSQL;
    }

    /*
     * To start this thread an object has to be created with the start function.
     * This thread creates at first the columns list, reading the table with a
     * fetch size of 1. Then the records are loaded from the file or, if needed,
     * from the database.
     *
     * (non-Javadoc)
     *
     * @see java.lang.Thread#run()
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void run() {
      RandomAccessFile rafLock = null;
      PreparedStatement pst = null;
      String strFile = USER_HOME + FILESEPARATOR + strTableName + UNDERSCORE + MDM_SER_FILE;
      String strSQL;
      try {
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("Start loading data for table " + strTableName + ".");
          if (bNeedSQL) {
            logLogger.debug("Force reload data from database is set.");
          }
        }
        strSQL = "SELECT * from " + strTableName;
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("          SQL : " + strSQL + " ( Fetchsize = 1 )");
        }
        pst = clsDB.getConnection().prepareStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // We have only to retrieve the structure
        pst.setFetchSize(1);
        ResultSet rsTable = pst.executeQuery();
        // Get the metadata, in order to known the columns and the names
        ResultSetMetaData rsMeta = rsTable.getMetaData();
        HashMap<String, Integer[]> mpColumns = new HashMap<String, Integer[]>();
        for (int i = 0; i < rsMeta.getColumnCount(); i++) {
          // Column names are stored in upper case. Position [0] is zero-based, while JDBC columns
          // are one-based, hence i + 1.
          mpColumns.put(rsMeta.getColumnName(i + 1).toUpperCase(), new Integer[] { i, rsMeta.getColumnType(i + 1) });
        }
        if (mpColumns.isEmpty()) {
          logLogger.error("Nothing found for table " + strTableName + ".");
          rsTable.close();
          return;
        }
        // Now create the data (empty) ordered structure,
        HashMap<String, HashMap<String, HashSet<ArrayList<Object>>>> mpIndexes = new HashMap<String, HashMap<String, HashSet<ArrayList<Object>>>>();
        // the default index for all records.
        mpIndexes.put(strTableName, new HashMap<String, HashSet<ArrayList<Object>>>());
        mpIndexes.get(strTableName).put(strTableName, new HashSet<ArrayList<Object>>());
        File fMem = new File(strFile);
        if (!bNeedSQL) {
          // If the file is missing, too old or does not match the structure, the data falls back
          // to a full database read.
          bNeedSQL = !loadFromFile(fMem, mpColumns, mpIndexes);
        }
        if (bNeedSQL) {
          // Create a new recordset as the first one was only used for the structure
          rsTable.close();
          pst.close();
          // Again, we don't have to prepare, as no value can be set.
          strSQL = "SELECT * from " + strTableName;
          if (logLogger.isDebugEnabled()) {
            logLogger.debug("          SQL : " + strSQL + " ( all records )");
          }
          pst = clsDB.getConnection().prepareStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
          rsTable = pst.executeQuery();
          logLogger.debug("Fetch data for table " + strTableName);
          ArrayList<Object> lstRecord;
          int iColumn;
          int iType;
          int iSize = mpColumns.keySet().size();
          while (rsTable.next()) {
            lstRecord = new ArrayList<Object>(iSize);
            // Prepare list with null values
            for (int i = 0; i < iSize; i++) {
              lstRecord.add(null);
            }
            // Go through all attributes and retrieve the data
            for (String strColumn : mpColumns.keySet()) {
              iColumn = mpColumns.get(strColumn)[0];
              iType = mpColumns.get(strColumn)[1];
              // Columns are read by name, so the upper-cased name must be accepted by the driver.
              if (rsTable.getObject(strColumn) == null) {
                lstRecord.set(iColumn, null);
              } else {
                switch (iType) {
                case Types.CHAR: // NOSONAR cognitive complexity of methods
                                 // should not be too high
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.CLOB:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                  // Character columns are right-trimmed, so padded CHAR values match the key
                  // values built from them.
                  lstRecord.set(iColumn, GLSServerUtils.trimRight(rsTable.getString(strColumn)));
                  break;
                default:
                  lstRecord.set(iColumn, rsTable.getObject(strColumn));
                  break;
                }
              }
            }
            addRecordToMemory(mpIndexes, mpColumns, lstRecord);
          }
          // Table is in memory, not needed anymore
          rsTable.close();
          pst.close();
          pst = null;
        }
        // No data
        if (mpIndexes.get(strTableName).get(strTableName).isEmpty()) {
          return;
        }
        setMaps(mpColumns, mpIndexes);
        if (bNeedSQL) {
          // The file is only written after a database read, and only by the process that obtains
          // the lock. If the lock cannot be had, the save is skipped.
          if ((rafLock = GLSServerUtils.lockProcess("TableDataMem_" + strTableName)) != null) {
            saveToFile(fMem);
          }
        }
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("Records for " + strTableName + " loaded in memory : " + mpIndexes.get(strTableName).get(strTableName).size());
        }
      } catch (Error | IOException | ClassNotFoundException | IllegalAccessException | InstantiationException | SQLException err) {
        // bFinished is also set when an error occurs, so isReady becomes true even though the maps
        // may still be the old or empty ones.
        bFinished = true;
        logLogger.error(err.getClass().getSimpleName() + " occured (" + err.getMessage() + ").");
      } finally {
        if (pst != null) {
          try {
            pst.close();
          } catch (SQLException ex) {
            logLogger.error("Cannot close statement " + ex.getMessage() + ".");
          }
        }
        if (clsDB != null) {
          if (logLogger.isDebugEnabled()) {
            logLogger.debug("Close database connection. [" + clsDB + "]");
          }
          try {
            // The connection passed in is always closed when the thread ends. A DatabaseClass
            // reused for loadData therefore has to provide a working connection again.
            clsDB.getConnection().close();
          } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | SQLException ex) {
            logLogger.error(ex.getClass().getSimpleName() + " occured during close operation on database connection. (" + ex.getMessage() + ") [" + clsDB + "]");
          }
        }
        if (rafLock != null) {
          if (logLogger.isDebugEnabled()) {
            logLogger.debug("Process lock released.");
          }
          try {
            rafLock.close();
          } catch (IOException ex) {
            // NOSONAR do not log the entire content of local method variable
            logLogger.error("Unlocking the process failed.");
          }
        }
        bFinished = true;
        if (logLogger.isDebugEnabled()) {
          logLogger.debug("End loading data for table " + strTableName + ".");
        }
      }
    }

    /**
     * Allows at the end of the thread query whether the data was loaded if it
     * was loaded from the database or whether the function has ended and a
     * {@link gls.common.md.TableDataMem#setMaps(java.util.HashMap, java.util.HashMap)}
     * was triggered.
     *
     * @return Returns 'true' if the thread has ended.
     */
    public boolean hasFinished() {
      return bFinished;
    }
  }

  @SuppressWarnings("rawtypes")
  private void addRecordToMemory(HashMap<String, HashMap<String, HashSet<ArrayList<Object>>>> mpIndexes, HashMap<String, Integer[]> mpColumns, ArrayList<Object> lstRecord) {
    HashSet<ArrayList<Object>> setIndex;
    int iColumn;
    int iType;
    // The SimpleDateFormat is created per call and re-patterned per column, so dates, times and
    // timestamps each get their own internal format in the key text.
    SimpleDateFormat sdf = new SimpleDateFormat();
    String strKeyValue;
    // The index names always come from this object's own mpIndexes, which the constructor seeds,
    // while the records go into the maps passed in. Because setMaps installs those maps, later
    // loads keep the same index names.
    for (String strKey : this.mpIndexes.keySet()) {
      if (!mpIndexes.containsKey(strKey)) {
        mpIndexes.put(strKey, new HashMap<String, HashSet<ArrayList<Object>>>());
      }
      // Store the values of the key fields
      if (strKey.equals(strTableName)) { // This is "only" to keep the index
                                         // with all records
        mpIndexes.get(strTableName).get(strTableName).add(lstRecord);
      } else {
        // Note: a key field can be NULL. In this case this component of the
        // key is left empty, so records with NULL values in the same key
        // fields share one key value.
        String[] arKeys = GLSServerUtils.split(strKey, SEMICOLON);
        // Key values of a compound index are joined with a semicolon. The separator is only added
        // once something has been collected. Example: for index "A;B", A=1 and B=2 give "1;2", A=1
        // with B null gives "1;", and A null with B=2 gives "2".
        strKeyValue = "";
        for (String strKeyColumn : arKeys) {
          // Every key name must be an upper-case column name from the metadata, or this lookup
          // throws a NullPointerException.
          iColumn = mpColumns.get(strKeyColumn)[0];
          iType = mpColumns.get(strKeyColumn)[1];
          if (!strKeyValue.isEmpty()) {
            strKeyValue += SEMICOLON;
          }
          if (lstRecord.get(iColumn) != null) {
            switch (iType) {
            case Types.DATE:
              sdf.applyPattern(GLSGlobalConstants.DATESTAMP_INTERNAL);
              strKeyValue += sdf.format((Date) lstRecord.get(iColumn));
              break;
            case Types.TIME:
              sdf.applyPattern(GLSGlobalConstants.TIME_INTERNAL);
              strKeyValue += sdf.format((Date) lstRecord.get(iColumn));
              break;
            case Types.TIMESTAMP:
              sdf.applyPattern(GLSGlobalConstants.TIMESTAMPMILLI_INTERNAL);
              strKeyValue += sdf.format((Date) lstRecord.get(iColumn));
              break;
            default:
              strKeyValue += GLSServerUtils.trimRight(lstRecord.get(iColumn).toString());
              break;
            }
          }
        }
        // Create the "complete" map using the key value.
        if (!mpIndexes.get(strKey).containsKey(strKeyValue)) {
          mpIndexes.get(strKey).put(strKeyValue, new HashSet<ArrayList<Object>>());
        }
        // Now we can add the current record (lstRecord) to the index... Note
        // that this is a simple pointer which saves memory
        setIndex = mpIndexes.get(strKey).get(strKeyValue);
        // Add the entry into the set from all records (with this particular
        // key).
        // If the entry already exist there will be no entry.
        setIndex.add(lstRecord);
      }
    }
  }

  /**
   * This is true once the latest load has ended, whether it succeeded, failed or found no rows.
   */
  boolean isReady() {
    return th != null && th.hasFinished();
  }
}
