/*
 * Stores additional services with their description and price text, looked up by the service
 * string. syncAdditionalService finds the row with that service or starts a new one, copies the
 * JSON fields present onto it and saves it through the shared DAO.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.debug.Debug;
import com.gardelor.model.DBHandler;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "additionalservice")
public class AdditionalService extends ADataObject{
	
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField
	public String service;
	

	@DatabaseField
	public String description;

	@DatabaseField
	public String price;
	
	
	public AdditionalService() {
		super();
	}
	
	public AdditionalService (String service, String description, String price) {
		this.service = service;
		this.description = description;
		this.price = price;
	}

	@Override
	public void save() {
		// SQL errors are printed and swallowed, so callers cannot tell whether the row was
		// written.
		try 
		{
			Dao<AdditionalService, Integer> doa = DBHandler.getSharedInstance().getAdditionalServiceDao();
			doa.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void delete() throws SQLException {
		DBHandler.getSharedInstance().getAdditionalServiceDao().delete(this);
	}
	
	/**
	 * jsonObject.getString("service") runs before the has checks and throws JSONException if the
	 * key is absent, so the first has check is always true once reached. Description and price
	 * keep their old values when missing.
	 */
	public static void syncAdditionalService(JSONObject jsonObject) throws SQLException, JSONException {
		AdditionalService service = getAdditionalServiceByService(jsonObject.getString("service"));
		if(jsonObject.has("service")) {
			service.service = jsonObject.getString("service");	
		}
		
		if(jsonObject.has("description")) {
			service.description = jsonObject.getString("description");	
		}	
		
		if(jsonObject.has("price")) {
			service.price = jsonObject.getString("price");	
		}
		
		service.save();
	}
	
	private static AdditionalService getAdditionalServiceByService(String service) throws SQLException{
		Dao<AdditionalService, Integer> dao = DBHandler.getSharedInstance().getAdditionalServiceDao();
		// Only the first match is used if several rows share the service; with none, an unsaved
		// new instance is returned.
		List<AdditionalService> services = dao.queryForEq("service", service);
		return (services.size() == 0) ? new AdditionalService() : services.get(0);
	}
	
	public static List<AdditionalService> getAdditionalServices() throws SQLException {
		
		long startTime = System.currentTimeMillis();
		Dao<AdditionalService, Integer> dao = DBHandler.getSharedInstance().getAdditionalServiceDao();
		List<AdditionalService> additionalservices = dao.queryBuilder().query();
		Debug.logDB("getAdditionalServices", startTime);
		return additionalservices;
	}
}
