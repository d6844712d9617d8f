/*
 * Holds app-wide settings and login session data in a table used as a single row. getAppState
 * returns the first row, creating and saving a default row on first use so later calls read the
 * same record. Fields are changed directly and written back with save.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.SearchSection;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "appstate")
public class AppState extends ADataObject{
	
	/**
	 * The generated id lets createOrUpdate tell a new row from the stored one.
	 */
	@DatabaseField(generatedId =true)
	int id;
	
	@DatabaseField
	public Boolean appInstall;
	
	@DatabaseField
	public Date lastNewsRefresh;
	
	@DatabaseField
	public Date lastTLDsRefresh;
	
	@DatabaseField
	public String lastSearchKey;
	
	/**
	 * These initial values apply only to instances from the no-argument constructor; the full
	 * constructor overwrites them, possibly with null.
	 */
	@DatabaseField
	public Boolean loginAsUser = false;
	
	@DatabaseField
	public Boolean saveLogin;
	
	@DatabaseField
	public String sessionId;
	
	@DatabaseField
	public String email;
	
	@DatabaseField
	public String  password;
	
	@DatabaseField
	public Boolean masterpasswordDisable = false;
	
	@DatabaseField
	public Boolean newsServiceEnable = true;
	
	@DatabaseField
	public SearchSection lastSearchSection = SearchSection.SearchSectionTop20;
	
	/**
	 * lastTLDsRefresh is not a parameter and stays null.
	 */
	public AppState(int id, Boolean appInstall, Date lastNewsRefresh, String lastSearchKey, SearchSection lastSearchSection, Boolean loginAsUser, Boolean saveLogin, String sessionId, String email, String password, Boolean masterpasswordDisable, Boolean newsServiceEnable) {
		this.id = id;
		this.appInstall = appInstall;
		this.lastNewsRefresh = lastNewsRefresh;
		this.lastSearchKey = lastSearchKey;
		this.lastSearchSection = lastSearchSection;
		this.loginAsUser = loginAsUser;
		this.saveLogin = saveLogin;
		this.sessionId = sessionId;
		this.email = email;
		this.password = password;
		this.masterpasswordDisable = masterpasswordDisable;
		this.newsServiceEnable = newsServiceEnable;
	}

	public AppState () {

	}

	@Override
	public void save() {
		// SQL errors are printed and swallowed; getAppState relies on this save to store the first
		// row and returns the new state even if it fails.
		try 
		{
			Dao<AppState, Integer> doa = DBHandler.getSharedInstance().getAppStateDao();
			doa.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	} 
	
	@Override
	public void delete() throws SQLException {
		DBHandler.getSharedInstance().getAppStateDao().delete(this);
	}
	
	public static AppState getAppState() throws SQLException {
		Dao<AppState, Integer> dao = DBHandler.getSharedInstance().getAppStateDao();
		List<AppState> appstates = dao.queryForAll();
		AppState state;
		if (appstates.size() == 0) {
			state = new AppState();
			state.save();
		} else {
			state = appstates.get(0);
		}
		return state;
	}
}
