/*
 * Maps one mail address row of the userdomain_mails table to its UserDomain through the foreign
 * domain column. Objects come from the address or domain lookups or from sync, which only fills
 * fields in memory. A later save() writes them through the shared DBHandler DAO.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "userdomain_mails")
public class UserDomainMail extends ADataObject {
	
	/**
	 * Assigned by the database on first insert; createOrUpdate uses it to choose between insert
	 * and update.
	 */
	@DatabaseField(generatedId=true)
	int id;
	@DatabaseField
	public String address;
	@DatabaseField
	public String target;
	/**
	 * With foreignAutoRefresh, loading a mail also loads the fields of its UserDomain.
	 */
	@DatabaseField(foreign=true,foreignAutoRefresh=true)
	public UserDomain domain;
	
	public UserDomainMail(String address, String target, UserDomain domain){
		this.address = address;
		this.target = target;
		this.domain = domain;
	}
	
	/**
	 * No-argument constructor that ORMLite needs to build objects from query rows; also used for
	 * the unsaved result of an empty lookup.
	 */
	public UserDomainMail(){
		
	}

	@Override
	public void save(){
		try {
			Dao<UserDomainMail, Integer> doa = DBHandler.getSharedInstance().getUserDomainMailDao();
			doa.createOrUpdate(this);
		} catch (SQLException e) {
			// A SQLException is printed and swallowed, so save() returns normally either way.
			e.printStackTrace();
		}
	}

	@Override
	public void delete() throws SQLException {
		DBHandler.getSharedInstance().getUserDomainMailDao().delete(this);
		
	}
	
	/**
	 * Copies address and target from the JSON into the matching mail or a new empty one, and
	 * returns it unsaved.
	 */
	public static UserDomainMail sync(JSONObject mailOb) throws JSONException, SQLException{
		UserDomainMail mail = getUserDomainMailByAddress(mailOb.getString("address"));
		mail.address = mailOb.getString("address");
		mail.target = mailOb.getString("target");
		return mail;
	}
	
	public static UserDomainMail getUserDomainMailByAddress(String address) throws SQLException{
		Dao<UserDomainMail, Integer> dao = DBHandler.getSharedInstance().getUserDomainMailDao();
		List<UserDomainMail> mails = dao.queryForEq("address", address);
		// Never null: an unknown address gives a new object with id 0 and null fields.
		return mails.size() == 0 ? new UserDomainMail() : mails.get(0);
	}
	
	public static List<UserDomainMail> getUserDomainMailByDomain(UserDomain domain) throws SQLException{
		Dao<UserDomainMail, Integer> dao = DBHandler.getSharedInstance().getUserDomainMailDao();
		// Matches the domain_id foreign column against the domain's domainid value.
		List<UserDomainMail> list = dao.queryForEq("domain_id", domain.domainid);
		return list.size() == 0 ? new ArrayList<UserDomainMail>() : list;
	}
	
}
