package com.gardelor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.gardelor.model.data.AdditionalService;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.CardInfo;
import com.gardelor.model.data.Country;
import com.gardelor.model.data.FAQ;
import com.gardelor.model.data.News;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.TLDSecondLevel;
import com.gardelor.model.data.TLDService;
import com.gardelor.model.data.TLDTLDCategory;
import com.gardelor.model.data.UserData;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainMail;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * ORMLite helper that keeps one shared instance and seeds its database file from the bundled asset
 * on first start.
 */
public class DBHandler extends OrmLiteSqliteOpenHelper {
	// name of the database file for your application -- change to something
	// appropriate for your app
	private static final String DATABASE_NAME = "gardelor";

	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 27;

	/**
	 * Holds the hasDBInit flag and the DBVersion that the constructor checks.
	 */
	private static final String PREFS = "gardelor_prefs";

	// the DAO object we use to access the Card table
	private Dao<Card, Integer> cardDao = null;
	private Dao<CardInfo, Integer> cardInfoDao = null;
	private Dao<AppState, Integer> appstateDao = null;
	private Dao<Country, Integer> countryDao = null;
	private Dao<FAQ, Integer> faqDao = null;
	private Dao<News, Integer> newsDao = null;
	private Dao<TLD, Integer> tldDao = null;
	private Dao<TLDCategory, Integer> tldCategoryDao = null;
	private Dao<TLDSecondLevel, Integer> tldSecondLevelDao = null;
	private Dao<TLDService, Integer> tldServiceDao = null;
	private Dao<TLDTLDCategory, Integer> tldtldCategoryDao = null;
	private Dao<UserData, Integer> userDataDao = null;
	private Dao<UserDomain, Integer> userDomainDao = null;
	private Dao<UserDomainMail, Integer> userDomainMailDao = null;
	private Dao<UserDomainSubdomain, Integer> userDomainSubdomainDao = null;
	private Dao<AdditionalService, Integer> additionalServiceDao = null;

	/**
	 * When true, onCreate overwrites the database file with the asset copy.
	 */
	private static final boolean restore = true;

	private static DBHandler sharedInstance;
	private Context context;
	
	/**
	 * Only the first construction sets context and the shared instance; later instances keep
	 * context null, so their context-based methods throw.
	 */
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		if (DBHandler.sharedInstance == null) {
			this.context = context;
			DBHandler.sharedInstance = this;
	
			// load DB from package only if we are in newer version and first start yet
			SharedPreferences settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// Missing flag means first run, so the asset database is copied in now, outside the
			// normal SQLite create hook.
			boolean dbInit = settings.getBoolean("hasDBInit", false);			
			if(!dbInit)
				this.onCreate(null, null);
			
            // Defaults to the current version, so a missing key never triggers an upgrade.
            int dbVersion = settings.getInt("DBVersion", DATABASE_VERSION);
            if (dbVersion != DATABASE_VERSION)
            	this.onUpgrade(null, null, dbVersion, DATABASE_VERSION);
		}
	}

	/**
	 * Throws NullPointerException until a DBHandler has been constructed.
	 */
	public static Context getContext(){
		return sharedInstance.context;
	}
	
	public static DBHandler getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * The file the helper opens under DATABASE_NAME; the copy target must match it.
	 */
	public File getCurrentDatabaseFile() {
		return context.getDatabasePath(DATABASE_NAME);
	}

	/**
	 * Redirect the Reading Stream to reading from the assets folder.
	 */
	public InputStream getRestoreDatabaseFile() throws IOException {
		// The asset name must equal DATABASE_NAME.
		return context.getAssets().open(DATABASE_NAME);
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Uses the helper's own connectionSource, not the arguments, because the constructor
		// passes nulls.
		try {
			// The copy runs before table creation opens the database, so the open connection sees
			// the asset's schema and data.
			if (restore) {
				 Util.copyFile(getRestoreDatabaseFile(), getCurrentDatabaseFile());
			 }
			TableUtils.createTableIfNotExists(this.connectionSource, CardInfo.class);
			TableUtils.createTableIfNotExists(this.connectionSource, Card.class);
			
			// The flags are written only if table creation and copy both succeed; a failure is
			// logged and the next start retries.
			SharedPreferences settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("hasDBInit", true);
			editor.putInt("DBVersion", DATABASE_VERSION);
			editor.commit();
			
		} catch (SQLException e) {
			Log.e(DBHandler.class.getName(), "Can't create database", e);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
	 * the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Drops every table, discarding user data, then recreates through onCreate, which restores
		// the asset file. CardInfo is dropped twice; with ignoreErrors true the second drop is
		// harmless. AdditionalService is not dropped here.
		try {
			TableUtils.dropTable(this.connectionSource, CardInfo.class, true);
			TableUtils.dropTable(this.connectionSource, Card.class, true);
			TableUtils.dropTable(this.connectionSource, CardInfo.class, true);
			TableUtils.dropTable(this.connectionSource, AppState.class, true);
			TableUtils.dropTable(this.connectionSource, News.class, true);
			TableUtils.dropTable(this.connectionSource, Country.class, true);
			TableUtils.dropTable(this.connectionSource, FAQ.class, true);
			TableUtils.dropTable(this.connectionSource, TLDCategory.class, true);
			TableUtils.dropTable(this.connectionSource, TLDSecondLevel.class, true);
			TableUtils.dropTable(this.connectionSource, TLDService.class, true);
			TableUtils.dropTable(this.connectionSource, TLD.class, true);
			TableUtils.dropTable(this.connectionSource, TLDTLDCategory.class, true);
			TableUtils.dropTable(this.connectionSource, UserData.class, true);
			TableUtils.dropTable(this.connectionSource, UserDomainSubdomain.class, true);
			TableUtils.dropTable(this.connectionSource, UserDomainMail.class, true);
			TableUtils.dropTable(this.connectionSource, UserDomain.class, true);
			// onCreate also stores DATABASE_VERSION, so the constructor's version check stops
			// firing.
			this.onCreate(db, connectionSource);
		} catch (SQLException e) {
			// Failure here is rethrown unchecked, unlike onCreate, which only logs.
			Log.e(RuntimeException.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our Card class. It will create it or just give the cached value.
	 */
	public Dao<Card, Integer> getCardDao() throws SQLException {
		// Lazily caches each DAO; not synchronized, so concurrent first calls may both call
		// getDao.
		if (cardDao == null) {
			cardDao = getDao(Card.class);
		}
		return cardDao;
	}

	public Dao<CardInfo, Integer> getCardInfoDao() throws SQLException {
		if (cardInfoDao == null) {
			cardInfoDao = getDao(CardInfo.class);
		}
		return cardInfoDao;
	}

	public Dao<AppState, Integer> getAppStateDao() throws SQLException {
		if (appstateDao == null) {
			appstateDao = getDao(AppState.class);
		}
		return appstateDao;
	}

	public Dao<Country, Integer> getCountryDao() throws SQLException {
		if (countryDao == null) {
			countryDao = getDao(Country.class);
		}
		return countryDao;
	}

	public Dao<FAQ, Integer> getFAQDao() throws SQLException {
		if (faqDao == null) {
			faqDao = getDao(FAQ.class);
		}
		return faqDao;
	}

	public Dao<News, Integer> getNewsDao() throws SQLException {
		if (newsDao == null) {
			newsDao = getDao(News.class);
		}
		return newsDao;
	}

	public Dao<TLD, Integer> getTLDDao() throws SQLException {
		if (tldDao == null) {
			tldDao = getDao(TLD.class);
		}
		return tldDao;
	}

	public Dao<TLDCategory, Integer> getTLDCategoryDao() throws SQLException {
		if (tldCategoryDao == null) {
			tldCategoryDao = getDao(TLDCategory.class);
		}
		return tldCategoryDao;
	}

	public Dao<TLDSecondLevel, Integer> getTLDSecondLevelDao() throws SQLException {
		if (tldSecondLevelDao == null) {
			tldSecondLevelDao = getDao(TLDSecondLevel.class);
		}
		return tldSecondLevelDao;
	}

	public Dao<TLDService, Integer> getTLDServiceDao() throws SQLException {
		if (tldServiceDao == null) {
			tldServiceDao = getDao(TLDService.class);
		}
		return tldServiceDao;
	}

	public Dao<TLDTLDCategory, Integer> getTLDTLDCategoryDao() throws SQLException {
		if (tldtldCategoryDao == null) {
			tldtldCategoryDao = getDao(TLDTLDCategory.class);
		}
		return tldtldCategoryDao;
	}

	public Dao<UserData, Integer> getUserDataDao() throws SQLException {
		if (userDataDao == null) {
			userDataDao = getDao(UserData.class);
		}
		return userDataDao;
	}

	public Dao<UserDomain, Integer> getUserDomainDao() throws SQLException {
		if (userDomainDao == null) {
			userDomainDao = getDao(UserDomain.class);
		}
		return userDomainDao;
	}

	public Dao<UserDomainMail, Integer> getUserDomainMailDao() throws SQLException {
		if (userDomainMailDao == null) {
			userDomainMailDao = getDao(UserDomainMail.class);
		}
		return userDomainMailDao;
	}

	public Dao<UserDomainSubdomain, Integer> getUserDomainSubdomainDao() throws SQLException {
		if (userDomainSubdomainDao == null) {
			userDomainSubdomainDao = getDao(UserDomainSubdomain.class);
		}
		return userDomainSubdomainDao;
	}

	public Dao<AdditionalService, Integer> getAdditionalServiceDao() throws SQLException {
		if (additionalServiceDao == null) {
			additionalServiceDao = getDao(AdditionalService.class);
		}
		return additionalServiceDao;
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		super.close();
	}
	
	/**
	 * Backup DB Stuff
	 * Backup location in the external cache directory.
	 */
	public File getBackupDatabaseFile() {
		
		// getExternalCacheDir returns null when external storage is unavailable, which throws
		// here. mkdirs failure is ignored and shows later as a copy IOException.
		File sdCardDir = new File(context.getExternalCacheDir().getAbsolutePath() + "/backup");
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		return new File(sdCardDir, DATABASE_NAME);
	}
	
	/**
	 * Backup the database into the backup folder of the external cache directory.
	 */
	public final boolean backupDatabase() {

		// Reads from getDatabasePath, while restore writes to getCurrentDatabaseFile; both must
		// resolve to the same file.
		File fileFrom = context.getDatabasePath(DATABASE_NAME);
		File fileTo = getBackupDatabaseFile();
		boolean result = false;
		Log.i("DBHandler", fileTo.getAbsolutePath());
		try {
			// Copies the live file without closing the database, so writes in progress may leave
			// the backup inconsistent.
			copyFile(fileFrom, fileTo);
			result = true;
		} catch (IOException ex) {
			// Returns false on any IOException instead of throwing.
			Log.e("DBHANdler", "Error backuping up database: " + ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * Overwrites destFile; if the output stream cannot be opened, the input stream is closed.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		FileInputStream fs = new FileInputStream(sourceFile);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(destFile);
		} catch (IOException e) {
			fs.close();
			throw e;
		}
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			fromChannel = fs.getChannel();
			toChannel = fos.getChannel();
			// A single transferTo may copy fewer than size() bytes; the return value is not
			// checked.
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			if(fromChannel != null) {
				fromChannel.close();
			}
			if (toChannel != null) {
				toChannel.close();
			}
			if (fs != null) {
				fs.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}
