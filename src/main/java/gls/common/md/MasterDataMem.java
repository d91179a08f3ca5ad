/*
 * Keeps selected database tables in memory as one shared instance and answers lookups by a named
 * key, a key value and a semicolon-separated list of result column names. Construction works in a
 * fixed order. When queues are watched it first reads the queue table names from TBPARAMHDR. It
 * then builds one TableDataMem per requested table, each with its own copy of a pooled connection
 * and the keys to index. Last, it starts two daemon timers that re-read the queue parameters every
 * 30 seconds and reload every table every hour. The synchronized lookup methods map column names
 * to positions and project the first or all matching records onto the requested columns. The
 * deprecated overloads that take no key try a fixed per-table list of older keys in order.
 */
package gls.common.md;

import gls.common.constants.GLSGlobalConstants;
import gls.common.db.DatabaseClass;
import gls.common.db.DbConnectionPool;
import gls.common.utils.GLSServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Instances come only from the private constructor, and getInstance keeps the first one built;
 * each table store sits in mpMasterDataMem under the table-name constant below.
 */
public class MasterDataMem {

    static final String strMasterDataMem_ID = "$Id: MasterDataMem.java 50495 2015-12-18 12:43:59Z devuser $";

    /**
     * Written once under the class lock in getInstance; volatile so that the unlocked first null
     * check in getInstance sees a fully built instance.
     */
    private static volatile MasterDataMem instMDMem = null;
    /**
     * Overwritten by the constructor argument; when false, mpQueues stays null, no queue timer is
     * scheduled, getCurrentQueue throws and isReady ignores bQueuesReady.
     */
    private boolean bWatchQueues = true;
    /**
     * Queue param codes; with bWatchQueues as true each one is mapped to a hard coded default queue table on construction
     */
    public static final String SPDH700CURRENTQUEUE = "SPDH700-CurrentQueue";
    public static final String SPDH700QUEUE3_4 = "SPDH700-Queue3-4";
    public static final String SPDH700QUEUE5_6 = "SPDH700-SlowInQueue";
    public static final String SPST500CURRENTQUEUE = "SPST500-CurrentQueue";
    public static final String SPFI225CURRENTQUEUE = "SPFI225-CurrentQueue";
    public static final String SPLP010CURRENTQUEUE = "SPLP010-CurrentQueue";

    /**
     * Each table below has a name constant, key constants and a key array; a key is one or more
     * column names joined by semicolons, e.g. TBEVENTCODE_KEY_1 combines PRINCIPALNO, EVTCODENO
     * and REASONNO, and the array is what the constructor hands to TableDataMem for that table.
     */
    public static final String TBPRINCIPAL = "TBPRINCIPAL";
    public static final String TBPRINCIPAL_KEY_1 = "PRINCIPALNO";
    public static final String TBPRINCIPAL_KEY_2 = "PRINCIPALCODE";
    private String[] arPrincipal = {TBPRINCIPAL_KEY_1,TBPRINCIPAL_KEY_2 };

    public static final String TBOWNER = "TBOWNER";
    public static final String TBOWNER_KEY_1 = "OWNERNO";
    public static final String TBOWNER_KEY_2 = "OWNERCODE";
    private String[] arOwner = {TBOWNER_KEY_1, TBOWNER_KEY_2};

    public static final String TBLOCATION = "TBLOCATION";
    public static final String TBLOCATION_KEY_1 = "LOCNO";
    public static final String TBLOCATION_KEY_2 = "LOCCODE";
    /**
     * Though deprecated, this key is still listed in arLocation, so TBLOCATION is still indexed by
     * it and the old-key lookups still try it third.
     */
    @Deprecated
    public static final String TBLOCATION_KEY_3 = "PRINCIPALNO;OWNERNO";
    public static final String TBLOCATION_KEY_4 = "COUNTRYNUM";
    public static final String TBLOCATION_KEY_5 = "OWNERNO";
    /**
     * Five keys are indexed for TBLOCATION, but arLocationOldKeys lists only the first three, so
     * keyless deprecated lookups never reach COUNTRYNUM or OWNERNO.
     */
    private String[] arLocation = {TBLOCATION_KEY_1,TBLOCATION_KEY_2,TBLOCATION_KEY_3,TBLOCATION_KEY_4,TBLOCATION_KEY_5};

    public static final String TBEVENTCODE = "TBEVENTCODE";
    public static final String TBEVENTCODE_KEY_1 = "PRINCIPALNO;EVTCODENO;REASONNO";
    /**
     * TBTASKEVTPROP below uses the same column list as this key but has no old-key entry, so it is
     * reachable only through the keyed lookups.
     */
    private String[] arEventCode = {TBEVENTCODE_KEY_1};

    public static final String TBTASKEVTPROP = "TBTASKEVTPROP";
    public static final String TBTASKEVTPROP_KEY_1 = "PRINCIPALNO;EVTCODENO;REASONNO";
    private String[] arTaskEvtProp = {TBTASKEVTPROP_KEY_1};

    public static final String TBEVENTDSCR = "TBEVENTDSCR";
    public static final String TBEVENTDSCR_KEY_1 = "PRINCIPALNO;LANGCODE;EVTCODENO";
    public static final String TBEVENTDSCR_KEY_2 = "PRINCIPALNO;LANGCODE;EVTSNAME";
    private String[] arEventDscr = {TBEVENTDSCR_KEY_1,TBEVENTDSCR_KEY_2};

    public static final String TBEVENTGROUP = "TBEVENTGROUP";
    public static final String TBEVENTGROUP_KEY_1 = "PRINCIPALNO;EVTGRPTYPE;EVTGRP";
    /**
     * The shorter key is the longer one without EVTGRP, so one value under it can match several
     * groups; getRecords returns them all, while getRecord and getValue keep one arbitrary match.
     */
    public static final String TBEVENTGROUP_KEY_2 = "PRINCIPALNO;EVTGRPTYPE";
    private String[] arEventGroup = {TBEVENTGROUP_KEY_1,TBEVENTGROUP_KEY_2};

    public static final String TBEVENTREASON = "TBEVENTREASON";
    public static final String TBEVENTREASON_KEY_1 = "PRINCIPALNO;LANGCODE;REASONNO";
    public static final String TBEVENTREASON_KEY_2 = "PRINCIPALNO;LANGCODE;REASONCODE";
    private String[] arEventReason = {TBEVENTREASON_KEY_1,TBEVENTREASON_KEY_2};

    public static final String TBSYSVALUEGROUP = "TBSYSVALUEGROUP";
    public static final String TBSYSVALUEGROUP_KEY_1 = "SYSGRPTYPE;SYSVALUENO1";
    public static final String TBSYSVALUEGROUP_KEY_2 = "SYSGRPTYPE";
    private String[] arSysValueGroup = {TBSYSVALUEGROUP_KEY_1,TBSYSVALUEGROUP_KEY_2};

    public static final String TBSYSVALUE = "TBSYSVALUE";
    public static final String TBSYSVALUE_KEY_1 = "LANGCODE;SYSVALUENO";
    public static final String TBSYSVALUE_KEY_2 = "LANGCODE;SYSVALUETYPE";
    public static final String TBSYSVALUE_KEY_3 = "LANGCODE;SYSVALUE";
    public static final String TBSYSVALUE_KEY_4 = "LANGCODE;SYSVALUETYPE;SYSVALUE";
    private String[] arSysValue = {TBSYSVALUE_KEY_1,TBSYSVALUE_KEY_2,TBSYSVALUE_KEY_3,TBSYSVALUE_KEY_4};

    public static final String TBCOUNTRY = "TBCOUNTRY";
    public static final String TBCOUNTRY_KEY_1 = "LANGCODE;COUNTRYNUM";
    public static final String TBCOUNTRY_KEY_2 = "LANGCODE;COUNTRYA2";
    /**
     * LANGCODE alone indexes every country of one language, so getRecords with this key returns
     * the whole country list for that language.
     */
    public static final String TBCOUNTRY_KEY_3 = "LANGCODE";
    private String[] arCountry = {TBCOUNTRY_KEY_1,TBCOUNTRY_KEY_2,TBCOUNTRY_KEY_3};

    public static final String TBTEXTVALUE = "TBTEXTVALUE";
    public static final String TBTEXTVALUE_KEY_1 = "LANGCODE;TEXTVALUENO";
    public static final String TBTEXTVALUE_KEY_2 = "LANGCODE";
    private String[] arTextValue = {TBTEXTVALUE_KEY_1,TBTEXTVALUE_KEY_2};

    public static final String TBLANGUAGE = "TBLANGUAGE";
    public static final String TBLANGUAGE_KEY_1 = "LANGCODE";
    private String[] arLanguage = {TBLANGUAGE_KEY_1};

    public static final String TBLUTYPE = "TBLUTYPE";
    public static final String TBLUTYPE_KEY_1 = "PRINCIPALNO;LUTYPENO;LANGCODE";
    public static final String TBLUTYPE_KEY_2 = "PRINCIPALNO;LANGCODE";
    private String[] arLUType = {TBLUTYPE_KEY_1,TBLUTYPE_KEY_2};

    public static final String TBARTICLE = "TBARTICLE";
    public static final String TBARTICLE_KEY1 = "PRINCIPALNO;ARTICLENO";
    public static final String TBARTICLE_KEY2 = "SHORTDSCR";
    public static final String TBARTICLE_KEY3 = "BARCARTICLEFLAG";
    public static final String TBARTICLE_KEY4 = "PRINCIPALNO;ARTTYPE;SHORTDSCR";
    public static final String TBARTICLE_KEY5 = "ARTTYPE";
    private String[] arArticle = {TBARTICLE_KEY1,TBARTICLE_KEY2,TBARTICLE_KEY3,TBARTICLE_KEY4,TBARTICLE_KEY5};

    public static final String TBARTICLEINFO = "TBARTICLEINFO";
    public static final String TBARTICLEINFO_KEY1 = "PRINCIPALNO;ARTICLENO;ARTINFOID";
    /**
     * ARTINFOID without principal or article number can match rows of many articles, as can
     * SHORTDSCR and ARTTYPE for TBARTICLE.
     */
    public static final String TBARTICLEINFO_KEY2 = "ARTINFOID";
    public static final String TBARTICLEINFO_KEY3 = "PRINCIPALNO;ARTICLENO";
    private String[] arArticleInfo = {TBARTICLEINFO_KEY1,TBARTICLEINFO_KEY2,TBARTICLEINFO_KEY3};

    public static final String TBZIPFORMAT = "TBZIPFORMAT";
    public static final String TBZIPFORMAT_KEY1 = "COUNTRYNUM";
    private String[] arZipFormat = {TBZIPFORMAT_KEY1};

    public static final String TBVERSION = "TBVERSION";
    public static final String TBVERSION_KEY1 = "TABLENAME;VERSIONSTATE";
    private String[] arVersion = {TBVERSION_KEY1};

    public static final String TBITEMCOMB = "TBITEMCOMB";
    public static final String TBITEMCOMB_KEY1 = "PRINCIPALNO;COMBTYPE";
    private String[] arItemComb = {TBITEMCOMB_KEY1};

    public static final String TBOBJECTTYPE = "TBOBJECTTYPE";
    public static final String TBOBJECTTYPE_KEY1 = "OBJECTTYPE";
    private String[] arObjectType = {TBOBJECTTYPE_KEY1};

    public static final String TBNDI = "TBNDI";
    public static final String TBNDI_KEY1 = "NDITYPE";
    public static final String TBNDI_KEY2 = "NOSYS";
    private String[] arNDI = {TBNDI_KEY1,TBNDI_KEY2};

    public static final String TBNOSYS = "TBNOSYS";
    public static final String TBNOSYS_KEY1 = "NOSYS";
    public static final String TBNOSYS_KEY2 = "REFTYPE";
    private String[] arNoSys = {TBNOSYS_KEY1,TBNOSYS_KEY2};

    public static final String TBARTICLEDSCR = "TBARTICLEDSCR";
    public static final String TBARTICLEDSCR_KEY1 = "ARTICLENO;LANGCODE;PRINCIPALNO";
    private String[] arArticleDscr = {TBARTICLEDSCR_KEY1};

    /* "Old Keys" */
    @Deprecated
    private String[] arPrincipalOldKeys = {"PRINCIPALNO","PRINCIPALCODE"};
    @Deprecated
    private String[] arOwnerOldKeys = {"OWNERNO","OWNERCODE"};
    @Deprecated
    private String[] arLocationOldKeys = {"LOCNO","LOCCODE","PRINCIPALNO;OWNERNO"};
    @Deprecated
    private String[] arEventCodeOldKeys = {TBEVENTCODE_KEY_1};
    @Deprecated
    private String[] arEventDscrOldKeys = {TBEVENTDSCR_KEY_1,TBEVENTDSCR_KEY_2};
    @Deprecated
    private String[] arEventGroupOldKeys = {TBEVENTGROUP_KEY_1,TBEVENTGROUP_KEY_2};
    @Deprecated
    private String[] arEventReasonOldKeys = {TBEVENTREASON_KEY_1,TBEVENTREASON_KEY_2};
    @Deprecated
    private String[] arSysValueGroupOldKeys = {TBSYSVALUEGROUP_KEY_1,TBSYSVALUEGROUP_KEY_2};
    @Deprecated
    private String[] arSysValueOldKeys = {TBSYSVALUE_KEY_1,TBSYSVALUE_KEY_2,TBSYSVALUE_KEY_3,TBSYSVALUE_KEY_4};
    @Deprecated
    private String[] arCountryOldKeys = {TBCOUNTRY_KEY_1,TBCOUNTRY_KEY_2,TBCOUNTRY_KEY_3};
    @Deprecated
    private String[] arTextValueOldKeys = {TBTEXTVALUE_KEY_1,TBTEXTVALUE_KEY_2};
    @Deprecated
    private String[] arLanguageOldKeys = {TBLANGUAGE_KEY_1};
    @Deprecated
    private String[] arLUTypeOldKeys = {TBLUTYPE_KEY_1,TBLUTYPE_KEY_2};

    /**
     * Both timers are created once by the constructor as daemon timers, so they do not keep the
     * JVM alive.
     */
    private Timer timMasterData = null;
    private Timer timQueue = null;
    private Logger logLogger = Logger.getLogger(GLSGlobalConstants.GLSLOGGER);

    /**
     * Master-data reload period in milliseconds: 3600000 ms is one hour, used both as the first
     * delay and as the repeat interval.
     */
    private long lDelay = 3600000L;
    /**
     * Queue-parameter re-read period: 30000 ms, or 30 seconds, again as both first delay and
     * interval.
     */
    private long lQueueDelay = 30000L;

    /**
     * Table name to in-memory store; entries are added only in the constructor, then read by the
     * lookups and walked by checkMasterData and isReady.
     */
    private HashMap<String, TableDataMem> mpMasterDataMem = null;
    /**
     * Table name to the ordered fallback keys used by the deprecated keyless lookups.
     */
    private HashMap<String, String[]> mpOldKeys = null;
    /**
     * Queue param code to current queue table name; the keys are fixed at construction and
     * checkQueueData only replaces values.
     */
    private TreeMap<String,String> mpQueues = null;
    /**
     * Set in the finally block of checkQueueData, so it turns true after the first attempt even
     * when that attempt hit a database error.
     */
    private boolean bQueuesReady = false;


   /**
    * Runs once per JVM from getInstance. If lstTables is null, all 23 tables in mapMdAll are
    * loaded. An empty list or an unknown table name throws IllegalArgumentException out of
    * getInstance, so instMDMem stays null. If the pool or a free connection is missing, the
    * constructor returns early: the instance is stored with an empty table map and neither timer
    * is scheduled.
    */
   private MasterDataMem(boolean bAsThread, ArrayList<String> lstTables, boolean bWatchQueues) {
		if (this.logLogger.isDebugEnabled()) {
            this.logLogger
					.debug("Start creating MasterDataMem instance. This is supposed to be the only instance per JVM.");
        }

        this.bWatchQueues = bWatchQueues;
        if (this.bWatchQueues && mpQueues==null) {
            mpQueues = new TreeMap<String,String>();
            // Defaults used until checkQueueData finds a non-blank DFLTVALUE in TBPARAMHDR for the
            // same code; the code is the argument of getCurrentQueue, the value the table name it
            // returns.
            mpQueues.put(SPDH700CURRENTQUEUE,"TBEVENTQUEUE1");
            mpQueues.put(SPST500CURRENTQUEUE,"TBSTATQUEUE1");
            mpQueues.put(SPFI225CURRENTQUEUE,"TBFIQUEUE1");
            mpQueues.put(SPDH700QUEUE3_4,"TBEVENTQUEUE3");
            mpQueues.put(SPLP010CURRENTQUEUE,"TBPRETASKQUEUE1");
            mpQueues.put(SPDH700QUEUE5_6,"TBEVENTQUEUE5");
            // Runs before the table map exists; checkQueueData reads and writes only mpQueues and
            // bQueuesReady, so it does not depend on any table being loaded.
            this.checkQueueData();
        }
        if (this.mpMasterDataMem == null) {
            this.mpMasterDataMem = new HashMap<String, TableDataMem>();
            this.mpOldKeys = new HashMap<String, String[]>();
            // Only these 13 tables get old keys; TBTASKEVTPROP, TBARTICLE, TBARTICLEINFO and the
            // other later tables have none, so the deprecated keyless methods return null or false
            // for them.
            this.mpOldKeys.put(TBPRINCIPAL, this.arPrincipalOldKeys);
            this.mpOldKeys.put(TBOWNER, this.arOwnerOldKeys);
            this.mpOldKeys.put(TBLOCATION, this.arLocationOldKeys);
            this.mpOldKeys.put(TBEVENTCODE, this.arEventCodeOldKeys);
            this.mpOldKeys.put(TBEVENTDSCR, this.arEventDscrOldKeys);
            this.mpOldKeys.put(TBEVENTGROUP, this.arEventGroupOldKeys);
            this.mpOldKeys.put(TBEVENTREASON, this.arEventReasonOldKeys);
            this.mpOldKeys.put(TBSYSVALUEGROUP, this.arSysValueGroupOldKeys);
            this.mpOldKeys.put(TBSYSVALUE, this.arSysValueOldKeys);
            this.mpOldKeys.put(TBCOUNTRY, this.arCountryOldKeys);
            this.mpOldKeys.put(TBTEXTVALUE, this.arTextValueOldKeys);
            this.mpOldKeys.put(TBLANGUAGE, this.arLanguageOldKeys);
            this.mpOldKeys.put(TBLUTYPE, this.arLUTypeOldKeys);

            // Whitelist of loadable tables with their keys; every requested table must appear
            // here, and its array is what TableDataMem indexes.
            HashMap<String, String[]> mapMdAll = new HashMap<String, String[]>();
            mapMdAll.put(TBOWNER, this.arOwner);
            mapMdAll.put(TBLOCATION, this.arLocation);
            mapMdAll.put(TBEVENTCODE, this.arEventCode);
            mapMdAll.put(TBTASKEVTPROP, this.arTaskEvtProp);
            mapMdAll.put(TBEVENTDSCR, this.arEventDscr);
            mapMdAll.put(TBEVENTGROUP, this.arEventGroup);
            mapMdAll.put(TBEVENTREASON, this.arEventReason);
            mapMdAll.put(TBCOUNTRY, this.arCountry);
            mapMdAll.put(TBSYSVALUE, this.arSysValue);
            mapMdAll.put(TBSYSVALUEGROUP, this.arSysValueGroup);
            mapMdAll.put(TBTEXTVALUE, this.arTextValue);
            mapMdAll.put(TBLANGUAGE, this.arLanguage);
            mapMdAll.put(TBLUTYPE, this.arLUType);
            mapMdAll.put(TBPRINCIPAL, this.arPrincipal);
            mapMdAll.put(TBARTICLE, this.arArticle);
            mapMdAll.put(TBARTICLEINFO, this.arArticleInfo);
            mapMdAll.put(TBZIPFORMAT, this.arZipFormat);
            mapMdAll.put(TBVERSION, this.arVersion);
            mapMdAll.put(TBITEMCOMB, this.arItemComb);
            mapMdAll.put(TBOBJECTTYPE, this.arObjectType);
            mapMdAll.put(TBNDI, this.arNDI);
            mapMdAll.put(TBNOSYS, this.arNoSys);
            mapMdAll.put(TBARTICLEDSCR, this.arArticleDscr);

            // A null list means every table in mapMdAll, in HashMap iteration order.
            if (lstTables == null) {
                lstTables = new ArrayList<String>();
                lstTables.addAll(mapMdAll.keySet());
            }
            if (lstTables.isEmpty()) {
				throw new IllegalArgumentException(
						"No special tables defined, missing list entries!");
            }

            DbConnectionPool clsPool;
            // An InstantiationException from the pool is folded into the null case below, so both
            // end in the same error log and early return.
            try {
                clsPool = DbConnectionPool.getInstance();
            } catch (InstantiationException ex) {
                clsPool = null;
            }
            if (clsPool == null) {
                this.logLogger.error("Cannot achieve database connection pool.");
                return;
            }
            DatabaseClass clsPoolDB = clsPool.getConnection();
            if (clsPoolDB == null) {
                this.logLogger.error("No free database connection available.");
                return;
            }
            if (this.logLogger.isDebugEnabled()) {
				this.logLogger
						.debug("Copy database connection, return base connection to the pool and use copy instead. ["
								+ clsPoolDB + "]");
            }
            // The pooled connection is borrowed only long enough to make a copy and goes straight
            // back to the pool, so table loading never holds a pool slot.
            DatabaseClass clsDBCopy = clsPoolDB.getCopy();
            clsPool.returnConnection(clsPoolDB);

            for (String strTable : lstTables) {
				String[] arrKeys = mapMdAll.get(strTable);
				if (arrKeys == null) {
					throw new IllegalArgumentException(
							"This table is not supposed to be loaded via GLSMDMem: "
									+ strTable);
				}
				// Each table gets its own copy of the copy, so no two TableDataMem instances share
				// one connection object.
				DatabaseClass clsDB = clsDBCopy.getCopy();
				if (this.logLogger.isDebugEnabled()) {
					this.logLogger.debug("Created copy. [" + clsDB + "]");
				}
				mpMasterDataMem.put(strTable, new TableDataMem(clsDB,
						strTable, arrKeys, bAsThread));
			}

            // Closes only the intermediate copy; the per-table copies stay with their
            // TableDataMem, and any close failure is ignored.
            try {
                clsDBCopy.getConnection().close();
            } catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                // Nothing to do here
            }
        }
        // Only reached when loading was not cut short above; both early returns skip scheduling of
        // the two timers.
        if (this.bWatchQueues && timQueue==null) {
            this.timQueue = new Timer(true);
            // First run after 30 s, then every 30 s.
            this.timQueue.schedule(new CheckQueueMem(), this.lQueueDelay, this.lQueueDelay);
        }
        if (this.timMasterData == null) {
            this.timMasterData = new Timer(true);
            // First reload an hour after construction, then hourly.
            this.timMasterData.schedule(new CheckMasterDataMem(), this.lDelay, this.lDelay);
        }
        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("End creating MasterDataMem instance.");
        }
    }

	public static MasterDataMem getInstance() {
		// Defaults: bAsThread true, all tables, queues watched.
		return getInstance(true, null, true);
	}

	public static MasterDataMem getInstance(boolean bAsThread) {
		return getInstance(bAsThread, null, true);
	}

	public static MasterDataMem getInstance(boolean bAsThread,
			boolean bWatchQueues) {
		return getInstance(bAsThread, null, bWatchQueues);
	}

	public static MasterDataMem getInstance(boolean bAsThread,
			ArrayList<String> lstTables) {
		return getInstance(bAsThread, lstTables, true);
	}

	/**
	 * Double-checked locking: the unlocked check avoids taking the class lock once the instance
	 * exists. The arguments only matter for the first call that builds the instance; later calls
	 * with other tables or flags get the existing instance unchanged.
	 */
	public static MasterDataMem getInstance(boolean bAsThread,
			ArrayList<String> lstTables, boolean bWatchQueues) {
		if (instMDMem == null) {
			synchronized (MasterDataMem.class) {
				if (instMDMem == null) {
					instMDMem = new MasterDataMem(bAsThread, lstTables,
							bWatchQueues);
				} else {
					return instMDMem;
				}
			}
		}
		return instMDMem;
	}

    /**
     * Forwards to the static setting of TableDataMem; it does not change lDelay or lQueueDelay,
     * which stay fixed for the timers of this class.
     */
    public static void setRefreshInterval(long lNewInterval) {
        TableDataMem.setRefreshInterval(lNewInterval);
    }

    /**
     * Returns the live internal map, not a copy, to subclasses and same-package code.
     */
    protected HashMap getMDMMap() {
        return mpMasterDataMem;
    }

    /**
     * Logs every record of every loaded table at info level without taking the instance lock, so
     * output for large tables can be very long.
     */
    public void dumpAll(){
        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("start dumpAll");
        }
        for (String strTable : mpMasterDataMem.keySet()) {
            this.dumpTable(strTable);
        }
        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("end dumpAll");
        }
    }
    public void dumpTable(String strTable){
        // A null or empty name is logged as an error; an unloaded table is only logged at debug
        // level below.
        if (strTable==null || strTable.isEmpty()) {
            this.logLogger.error("no seach or result criteria !");
            return;
        }
        if (!mpMasterDataMem.containsKey(strTable)) {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("no data in memory for table " + strTable);
            }
            return;
        }
        TableDataMem clsDataMem = mpMasterDataMem.get(strTable);
        // Walks key, then key value, then records, so a row indexed under several keys is logged
        // once per key.
        for (String strKey : clsDataMem.getKeys()) {
            for (String strKeyValue : clsDataMem.getKeyValues(strKey)) {
                for (ArrayList<Object> lstRecord : clsDataMem.getRecords(strKey, strKeyValue)) {
                    logLogger.info("Dump table (" + strTable + " > " + strKey + " > " + strKeyValue + "): " + String.valueOf(lstRecord));
                }
            }
        }

    }


    @Deprecated
    public synchronized boolean exist(String strTable, String strKeyValue) {
        boolean bExists = false;
        String[] astrKeys = mpOldKeys.get(strTable);
        if (astrKeys==null){
            if (logLogger.isDebugEnabled()){
                logLogger.debug("No \"old\" keys defined for table " + strTable);
            }
            return bExists;
        }
        for (String strOldKey : astrKeys) {
            bExists = exists(strTable,strOldKey,strKeyValue);
            if (bExists){
                break;
            }
        }
        return bExists;
    }

    /**
     * A null or unloaded table yields false rather than an exception; matching itself is left to
     * recordExists of the table store.
     */
    public synchronized boolean exists(String strTable, String strKey, String strKeyValue){
        boolean bExists = false;
        try{
        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("Start exists.");
        }
        if (strTable == null || !mpMasterDataMem.containsKey(strTable)) {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("No data in memory for table: " + strTable);
            }
        } else {
            bExists = mpMasterDataMem.get(strTable).recordExists(strKey, strKeyValue);
        }
        }finally{
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("End exists.");
            }
        }
        return bExists;
    }

    /**
     * Synchronized like the value swap in checkQueueData, so a caller sees either the old or the
     * new table name. An unknown code gives an empty string instead of null; when queues are not
     * watched a RuntimeException is thrown.
     */
    public synchronized String getCurrentQueue(String strQueueParamCode){
        String strReturn = null;
        try{
        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("Start getCurrentQueue.");
        }
        if (!this.bWatchQueues) {
            throw new RuntimeException("Queues are not watched. Please check initialization.");
        }
        strReturn = mpQueues.get(strQueueParamCode);
        return strReturn!=null?strReturn:"";
        }finally{
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("End   getCurrentQueue. (" + String.valueOf(strReturn) + ")");
            }
        }
    }

    /**
     * @deprecated Please NEVER EVER use this method in new code! Use this method only in old code. In new code please call the method with keys to provide deterministic behaviour.
     */
    @Deprecated
    public synchronized ArrayList<Object> getRecord(String strTable, String strKeyValue) {
        // Without a key, the projection defaults to every column: field names are placed at their
        // column positions and joined with semicolons, e.g. LOCNO at 0 and LOCCODE at 1 give
        // LOCNO;LOCCODE, which the keyed getRecord resolves back to positions.
        Set<String> setFields = null;
        ArrayList<String> lstFields = null;
        String strResFields = "";
        if (!mpMasterDataMem.containsKey(strTable)) {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("No data in memory for table: " + strTable);
            }
            return null;
        }
        // Build the list of all fields in column order
        setFields = mpMasterDataMem.get(strTable).getFieldNames();
        lstFields = new ArrayList<String>(setFields.size());
        // Pre-filled with nulls so set() can write by position; this relies on the positions
        // running from 0 to the field count minus one.
        for (int i=0; i<setFields.size(); i++){
            lstFields.add(null);
        }
        for (String strField : setFields) {
            lstFields.set(mpMasterDataMem.get(strTable).getColumnPosition(strField),strField);
        }
        for (int i=0; i<lstFields.size(); i++){
            if (!strResFields.isEmpty()){
                strResFields+=GLSGlobalConstants.SEMICOLON;
            }
            strResFields+=lstFields.get(i);
        }

        // Get all "old" keys for the given table
        String[] arOldKeys = mpOldKeys.get(strTable);
        if (arOldKeys==null){
            logLogger.debug("No \"old\" keys defined for table: " + strTable);
            return null;
        }
        // The first old key that yields a record wins; later keys are not tried even if they would
        // match a different row.
        for (String strOldKey : arOldKeys) {
            ArrayList<Object> lstResult = getRecord(strTable,strOldKey,strKeyValue,strResFields);
            if (lstResult!=null){
                return lstResult;
            }
        }
        return null;
    }


    /**
     * Projects one matching record onto strResFields in the order given. When several records
     * match, the first from the HashSet iterator is used, and HashSet gives no order guarantee. An
     * unknown field name makes the whole result null, not a partial list.
     */
    public synchronized ArrayList<Object> getRecord(String strTable, String strKey, String strKeyValue, String strResFields) {
        ArrayList<Object> lstRecord = null;
        ArrayList<Object> lstFields = null;
        try {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("Start getRecord.");
            }

            if (!mpMasterDataMem.containsKey(strTable)) {
                if (this.logLogger.isDebugEnabled()) {
                    this.logLogger.debug("No data in memory for table: " + strTable);
                }
                return null;
            }
            HashSet<ArrayList<Object>> setRecords = mpMasterDataMem.get(strTable).getRecords(strKey, strKeyValue);
            if (setRecords != null && !setRecords.isEmpty()) {
                lstRecord = setRecords.iterator().next();

                String[] arResFields = GLSServerUtils.split(strResFields, GLSGlobalConstants.SEMICOLON);
                int iField;

                for (String strResField : arResFields) {
                    iField = mpMasterDataMem.get(strTable).getColumnPosition(strResField);
                    if (iField == -1) {
                        return null;
                    }
                    // Created lazily, so a field list that splits into no names also returns null.
                    if (lstFields == null) {
                        lstFields = new ArrayList<Object>();
                    }
                    lstFields.add(lstRecord.get(iField));
                }
            } else {
                if (this.logLogger.isDebugEnabled()){
                    this.logLogger.debug("No recrds found for table (" + strTable + "), key (" + strKey + "), and key value (" + strKeyValue + ").");
                }
                return null;
            }
        } finally {
            // Logs the full source record, not the projected list that is returned.
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("End getRecord. (" + String.valueOf(lstRecord) + ")");
            }
        }
        return lstFields;
    }


    /**
     * This method returns all known records for the given key and it's value as List of Lists.
     * No results for the given key value (=strKeyvalue) will return null!
     * @param strTable String
     * @deprecated  Please NEVER EVER use this method in new code! Use this method only in old code. In new code please call the method with keys to provide deterministic behaviour.
     */
    @Deprecated
    public synchronized ArrayList<ArrayList<Object>> getRecords(String strTable, String strKeyValue ) {
        // Same all-columns projection as the keyless getRecord, but every match under the first
        // successful old key is returned.
        Set<String> setFields = null;
        ArrayList<String> lstFields = null;
        String strResFields = "";
        if (!mpMasterDataMem.containsKey(strTable)) {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("No data in memory for table: " + strTable);
            }
            return null;
        }
        // Build the list of all fields in column order
        setFields = mpMasterDataMem.get(strTable).getFieldNames();
        lstFields = new ArrayList<String>(setFields.size());
        for (int i=0; i<setFields.size(); i++){
            lstFields.add(null);
        }
        for (String strField : setFields) {
            lstFields.set(mpMasterDataMem.get(strTable).getColumnPosition(strField),strField);
        }
        for (int i=0; i<lstFields.size(); i++){
            if (!strResFields.isEmpty()){
                strResFields+=GLSGlobalConstants.SEMICOLON;
            }
            strResFields+=lstFields.get(i);
        }

        // Get all "old" keys for the given table
        String[] arOldKeys = mpOldKeys.get(strTable);
        if (arOldKeys==null){
            logLogger.debug("No \"old\" keys defined for table: " + strTable);
            return null;
        }
        // Stops at the first old key with any match; results from later keys are not merged in.
        for (String strOldKey : arOldKeys) {
            ArrayList<ArrayList<Object>> lstResult = getRecords(strTable, strOldKey, strKeyValue, strResFields);
            if (lstResult != null) {
                return lstResult;
            }
        }
        return null;
    }

    /**
     * Returns every matching record projected onto the requested columns, in the unspecified
     * HashSet order. Null covers an unknown table, no match and any unknown column name. An empty
     * list is never returned, since an empty match set returns null before the list is created.
     */
    public synchronized ArrayList<ArrayList<Object>> getRecords(String strTable, String strKey, String strKeyValue, String strResFields) {
        ArrayList<ArrayList<Object>> lstRecords = null;
        try {
            if (this.logLogger.isDebugEnabled()){
                this.logLogger.debug("Start getRecords.");
            }
            if (!mpMasterDataMem.containsKey(strTable)) {
                if (this.logLogger.isDebugEnabled()){
                    this.logLogger.debug("No data in memory for table: " + strTable);
                }
                return null;
            }

            HashSet<ArrayList<Object>> setRecords = mpMasterDataMem.get(strTable).getRecords(strKey, strKeyValue);
            if (setRecords == null || setRecords.isEmpty()) {
                return null;
            }

            String[] arResFields = GLSServerUtils.split(strResFields, GLSGlobalConstants.SEMICOLON);
            // Positions are resolved once before the record loop, so a bad name fails before
            // anything is copied and the loop only indexes.
            int[] arColumns = new int[arResFields.length];
            for (int i = 0; i < arResFields.length; i++) {
                arColumns[i] = mpMasterDataMem.get(strTable).getColumnPosition(arResFields[i]);
                if (arColumns[i] == -1) {
                    return null;
                }
            }
            lstRecords = new ArrayList<ArrayList<Object>>();
            for (ArrayList<Object> lstRecord : setRecords) {
                ArrayList<Object> lstFields = new ArrayList<Object>();
                for (int i = 0; i < arColumns.length; i++) {
                    lstFields.add(lstRecord.get(arColumns[i]));
                }
                lstRecords.add(lstFields);
            }
        } finally {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("End getRecords. (" + String.valueOf(lstRecords) + ")");
            }
        }
        return lstRecords;
    }

    /**
     * Like the keyed getRecords, but with no key value to filter by; null for an unloaded table or
     * any unknown column name.
     */
    public synchronized List<List<Object>> getAllRecords(String strTable, String strResFields) {
        List<List<Object>> lstRecords = null;
        try {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("Start getAllRecords.");
            }
            if (!mpMasterDataMem.containsKey(strTable)) {
                if (this.logLogger.isDebugEnabled()) {
                    this.logLogger.debug("No data in memory for table: " + strTable);
                }
                return null;
            }

            // The table name is passed as both key and key value; the records returned for that
            // pair are then projected like a keyed lookup.
            HashSet<ArrayList<Object>> setRecords = mpMasterDataMem.get(strTable).getRecords(strTable, strTable);
            String[] arFieldNames = GLSServerUtils.split(strResFields, GLSGlobalConstants.SEMICOLON);
            int[] arColumns = new int[arFieldNames.length];

            for (int i = 0; i < arFieldNames.length; i++) {
                int iColumn = mpMasterDataMem.get(strTable).getColumnPosition(arFieldNames[i]);
                if (iColumn == -1) {
                    return null;
                }
                arColumns[i] = iColumn;
            }
            lstRecords = new ArrayList<List<Object>>();
            for (ArrayList<Object> lstRecord : setRecords) {
                List<Object> lstObject = new ArrayList<>();
                for (int i = 0; i < arColumns.length; i++){
                    lstObject.add(lstRecord.get(arColumns[i]));
                }
                lstRecords.add(lstObject);
            }
        } finally {
            if (this.logLogger.isDebugEnabled()){
               this.logLogger.debug("End getAllRecords. (" + String.valueOf(lstRecords) + ")");
            }
        }
        return lstRecords;
    }

    @Deprecated
    public synchronized Object getValue(String strTable, String strKeyValue, String strResField) {
        Object objValue = null;
        String[] astrKeys = mpOldKeys.get(strTable);
        if (astrKeys==null){
            if (logLogger.isDebugEnabled()){
                logLogger.debug("No \"old\" keys defined for table " + strTable);
            }
            return objValue;
        }
        for (String strOldKey : astrKeys) {
            objValue = getValue(strTable, strOldKey, strKeyValue, strResField);
            if (objValue!=null){
                break;
            }
        }
        return objValue;
    }

    /**
     * Single-column variant: takes the first record of the match set, then the column at its
     * position. Null stands alike for an unknown table, no match, an unknown column and a stored
     * null.
     */
    public synchronized Object getValue(String strTable, String strKey, String strKeyValue, String strResField) {
        Object objValue = null;
        try {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("Start getValue.");
            }
            if (!mpMasterDataMem.containsKey(strTable)) {
                if (this.logLogger.isDebugEnabled()) {
                    this.logLogger.debug("no data in memory for table " + strTable);
                }
                return null;
            }
            HashSet<ArrayList<Object>> setRecords = mpMasterDataMem.get(strTable).getRecords(strKey, strKeyValue);
            if (setRecords == null || setRecords.isEmpty()) {
                return null;
            }

            ArrayList<Object> lstRecord = setRecords.iterator().next();
            int iColumn = mpMasterDataMem.get(strTable).getColumnPosition(strResField);
            if (iColumn == -1) {
                return null;
            }
            objValue = lstRecord.get(iColumn);

        } finally {
            if (this.logLogger.isDebugEnabled()){
                this.logLogger.debug("End getValue. (" + String.valueOf(objValue) + ")");
            }
        }
        return objValue;
    }

    /**
     * @deprecated  Please NEVER EVER use this method in new code! Use this method only in old code. In new code please call the method with keys to provide deterministic behaviour.
     */
    @Deprecated
    public synchronized ArrayList<Object> getValues(String strTable, String strKeyValue, String strResFields) {
        // Keyless variant of getValues; the first old key that returns a non-null list wins.
        ArrayList<Object> lstValues = null;
        String[] astrKeys = mpOldKeys.get(strTable);
        if (astrKeys==null){
            if (logLogger.isDebugEnabled()){
                logLogger.debug("No \"old\" keys defined for table " + strTable);
            }
            return lstValues;
        }
        for (String strOldKey : astrKeys) {
            lstValues = getValues(strTable, strOldKey, strKeyValue, strResFields);
            if (lstValues!=null){
                break;
            }
        }
        return lstValues;
    }

    /**
     * Same projection as the keyed getRecord, but the debug log at the end shows the projected
     * list rather than the source record.
     */
    public synchronized ArrayList<Object> getValues(String strTable, String strKey, String strKeyValue, String strResFields) {
        ArrayList<Object> lstFields = null;
        try {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("Start getValues.");
            }
            if (!mpMasterDataMem.containsKey(strTable)) {
                if (this.logLogger.isDebugEnabled()) {
                    this.logLogger.debug("no data in memory for table " + strTable);
                }
                return null;
            }
            HashSet<ArrayList<Object>> setRecords = mpMasterDataMem.get(strTable).getRecords(strKey, strKeyValue);
            if (setRecords == null || setRecords.isEmpty()) {
                return null;
            }

            ArrayList<Object> lstRecord = setRecords.iterator().next();

            String[] arResFields = GLSServerUtils.split(strResFields, GLSGlobalConstants.SEMICOLON);
            int iField;
            for (String strResField : arResFields) {
                iField = mpMasterDataMem.get(strTable).getColumnPosition(strResField);
                if (iField == -1) {
                    return null;
                }
                if (lstFields == null) {
                    lstFields = new ArrayList<Object>();
                }
                lstFields.add(lstRecord.get(iField));
            }
        } finally {
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("End getValues. (" + String.valueOf(lstFields) + ")");
            }
        }
        return lstFields;
    }

    /**
     * Runs from the constructor and then every 30 s from CheckQueueMem. One prepared statement is
     * reused for every queue code, and only the first row per code is read. A null or blank
     * DFLTVALUE keeps the current table name. A database error is logged and ends the loop,
     * leaving the remaining codes unchanged, but bQueuesReady is still set.
     */
    public void checkQueueData(){
        if (this.logLogger.isDebugEnabled()){
            this.logLogger.debug("start checkQueueData");
        }

        String strSQL = "" +
                "SELECT DFLTVALUE" +
                " FROM TBPARAMHDR" +
                " WHERE PARAMCODE = ? ";
        DbConnectionPool clsDBConnPool = null;
        DatabaseClass clsDb = null;
        PreparedStatement pst = null;

        try {
            if (clsDBConnPool==null) {
                // InstantiationException from the pool lands in the shared catch below, so a
                // missing pool is logged and no queue name changes.
                clsDBConnPool = DbConnectionPool.getInstance();
            }

            clsDb = clsDBConnPool.getConnection();
            if (clsDb==null) {
                this.logLogger.error("unable to load queuedata : no connection available !");
                return;
            }
            // Forward-only and read-only, since each result set is read once for its first row.
            pst = clsDb.getConnection().prepareStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            for (Map.Entry<String,String> entryQueue : this.mpQueues.entrySet()) {
                if (this.logLogger.isDebugEnabled()){
                    this.logLogger.debug("          SQL : " + strSQL);
                    this.logLogger.debug("Param for SQL : " + entryQueue.getKey());
                }
                pst.setString(1, entryQueue.getKey());
                ResultSet rsTable = pst.executeQuery();
                if (rsTable.next()){
                    String strQueueParam = rsTable.getString(1);
                    if (strQueueParam!=null && strQueueParam.trim().length()!=0) {
                        strQueueParam = strQueueParam.trim();
                        // Trimmed before comparing, so a stored 'TBEVENTQUEUE1  ' equals the
                        // default and changes nothing.
                        if (!strQueueParam.equals(entryQueue.getValue())) {
                            if (this.logLogger.isDebugEnabled()){
                                this.logLogger.debug("change queue table from " + entryQueue.getValue() + " to " + strQueueParam);
                            }
                            // Locks the instance so the swap does not interleave with the
                            // synchronized getCurrentQueue; only values change, so setting them
                            // while iterating the TreeMap is allowed.
                            synchronized (this) {
                                entryQueue.setValue(strQueueParam);
                            }
                        }
                    }
                }
                rsTable.close();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | SQLException ex) {
            this.logLogger.error(ex.getClass().toString() + " " + ex.getMessage());
        } finally {
            if (pst!=null) {
                try {
                    pst.close();
                } catch (SQLException ex) {
                    this.logLogger.error("cannot close cursor " + ex.getMessage());
                }
            }
            // The pooled connection is returned whether the loop finished or failed.
            if (clsDBConnPool!=null && clsDb!=null) {
                clsDBConnPool.returnConnection(clsDb);
            }
            if (this.logLogger.isDebugEnabled()){
                this.logLogger.debug("end   load queue Data");
            }

            // Set in finally so a failed first read still lets isReady become true.
            this.bQueuesReady = true;
        }
    }

    /**
     * Hourly reload from CheckMasterDataMem, not synchronized with the lookup methods. It uses the
     * same borrow, copy and return pattern as the constructor. Each loaded table then reloads on
     * its own fresh copy, one after another.
     */
    public void checkMasterData(){
        if (this.logLogger.isDebugEnabled()){
            this.logLogger.debug("start checkMasterData");
        }

        DbConnectionPool clsPool;
        try{
            clsPool = DbConnectionPool.getInstance();
        }catch (InstantiationException ex){
            clsPool = null;
        }
        // Without a pool or a free connection this round is skipped; the timer keeps its schedule
        // and tries again an hour later.
        if (clsPool==null) {
            this.logLogger.error("Cannot achieve database connection pool.");
            return;
        }
        DatabaseClass clsPoolDB = clsPool.getConnection();
        if (clsPoolDB==null) {
            this.logLogger.error("No free database connection available.");
            return;
        }
        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("Copy database connection, return base connection to the pool and use copy instead. ["+clsPoolDB+"]");
        }
        DatabaseClass clsDBCopy = clsPoolDB.getCopy();
        clsPool.returnConnection(clsPoolDB);

        DatabaseClass clsDB;
        for (Map.Entry<String,TableDataMem> entryTable : mpMasterDataMem.entrySet()) {
            if (this.logLogger.isDebugEnabled()){
                this.logLogger.debug("start checkMasterData for table " + entryTable.getKey());
            }

            clsDB = clsDBCopy.getCopy();
            if (this.logLogger.isDebugEnabled()) {
                this.logLogger.debug("Created copy. ["+clsDB+"]");
            }
            // Asynchronous loading is set to false. So each table will be loaded sequentially, one after the other.
            entryTable.getValue().loadData(clsDB, false, false);
        }

        // Closes only the intermediate copy; errors are ignored as in the constructor.
        try {
            clsDBCopy.getConnection().close();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | SQLException ex) {
            // Nothing to do here.
        }

        if (this.logLogger.isDebugEnabled()) {
            this.logLogger.debug("end   checkMasterData");
        }
    }

    /**
     * Every table store must report ready; with no tables loaded only the queue flag decides, e.g.
     * queues unwatched and an empty map give true.
     */
    public boolean isReady() {
        for(Iterator<TableDataMem> it = mpMasterDataMem.values().iterator(); it.hasNext();) {
            if (!it.next().isReady()) {
                return false;
            }
        }
        return (!this.bWatchQueues || this.bQueuesReady);
    }

   /**
    * Returns a copy, so callers cannot change the set of loaded tables.
    */
   public Set<String> getLoadedTables(){
      HashSet<String> setTables = new HashSet<String>();
      setTables.addAll(mpMasterDataMem.keySet());
      return setTables;
   }

   /**
    * The name is upper-cased before lookup, so tblocation finds TBLOCATION; an unloaded table
    * gives an empty set and a null name throws NullPointerException.
    */
   public Set<String> getLoadedKeys(String strTablename) {
      HashSet<String> setKeys = new HashSet<String>();

      TableDataMem clsTableData = mpMasterDataMem.get(strTablename.toUpperCase());
      if (clsTableData != null) {
         setKeys.addAll(clsTableData.getKeys());
      }
      return setKeys;
   }

   /**
    * Null when the table is not loaded; same upper-casing as getLoadedKeys.
    */
   public Date getLastUpdateTime(String strTablename) {
      Date dtLastUpdate = null;

      TableDataMem clsTableData = mpMasterDataMem.get(strTablename.toUpperCase());
      if (clsTableData != null) {
         dtLastUpdate = clsTableData.getLastUpdateDate();
      }
      return dtLastUpdate;
   }

   /**
    * Holds a pooled connection until loadData returns and gives it back in finally, while the
    * table store receives its own copy. Throws if no connection is free or the table was not
    * loaded at construction, since tables are never added to the map afterwards.
    */
   public void reloadData(String strTablename, boolean bAsThread) throws Exception {

      DatabaseClass clsDB = null;
      try {
         strTablename = strTablename.toUpperCase();
         clsDB = DbConnectionPool.getInstance().getConnection();
         if (clsDB == null) {
            throw new Exception("No free database connection available.");
         }
         TableDataMem clsTableData = mpMasterDataMem.get(strTablename);
         if (clsTableData != null) {
            clsTableData.loadData(clsDB.getCopy(), bAsThread, true);
         } else {
            throw new Exception("Table <" + strTablename + "> doesn't exist in memory.");
         }
      } finally {
         if (clsDB != null) {
            DbConnectionPool.getInstance().returnConnection(clsDB);
         }
      }
   }

    /**
     * Non-static inner task, but it goes through getInstance rather than the enclosing instance;
     * once the singleton is stored both are the same object.
     */
    class CheckQueueMem extends TimerTask{
        @Override
        public void run() {
            MasterDataMem.getInstance().checkQueueData();
        }
    }
    /**
     * Hourly task that calls checkMasterData on the singleton the same way.
     */
    class CheckMasterDataMem extends TimerTask{
        @Override
        public void run(){
            MasterDataMem.getInstance().checkMasterData();
        }
    }
    
}
