/*
 * Maps one subdomain entry of a UserDomain in the userdomain_subdomains table: its redirect type
 * and URL, the subdomain name, and four frame_ text fields. sync merges a server JSON object into
 * the row found for that name and domain, or into a new object, and returns it unsaved. save()
 * then inserts or updates it through the shared DBHandler DAO, and both lookups filter on the
 * domain_id foreign column.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.RedirectTyp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "userdomain_subdomains")
public class UserDomainSubdomain extends ADataObject {
	@DatabaseField(generatedId=true)
	int id;
	
	@DatabaseField
	public String frame_description;
	
	@DatabaseField
	public String frame_faviconurl;
	
	@DatabaseField
	public String frame_pagetitle;
	
	@DatabaseField
	public String frame_searchkeywords;
	
	@DatabaseField
	public RedirectTyp redirecttyp;
	
	@DatabaseField
	public String redirecturl;
	
	@DatabaseField
	public String subdomainurl;
	
	/**
	 * With foreignAutoRefresh, loading a subdomain also loads the fields of its UserDomain.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true)
	public UserDomain domain;
	
	public UserDomainSubdomain(String frame_description, String frame_faviconurl, String frame_pagetitle, String frame_searchkeywords, RedirectTyp redirecttyp, String redirecturl, String subdomainurl, UserDomain domain){
		this.frame_description = frame_description;
		this.frame_faviconurl = frame_faviconurl;
		this.frame_pagetitle = frame_pagetitle;
		this.frame_searchkeywords = frame_searchkeywords;
		this.redirecttyp = redirecttyp;
		this.redirecturl = redirecturl;
		this.subdomainurl = subdomainurl;
		this.domain = domain;
	}
	
	/**
	 * No-argument constructor that ORMLite needs to build objects from query rows; also used for
	 * the unsaved result of an empty lookup.
	 */
	public UserDomainSubdomain(){
		
	}

	@Override
	public void save(){
		try {
			Dao<UserDomainSubdomain, Integer> doa = DBHandler.getSharedInstance().getUserDomainSubdomainDao();
			doa.createOrUpdate(this);
		} catch (SQLException e) {
			// A SQLException is printed and swallowed, so save() returns normally either way.
			e.printStackTrace();
		}
	}

	@Override
	public void delete() throws SQLException {
		DBHandler.getSharedInstance().getUserDomainSubdomainDao().delete(this);
	}
	
	public static UserDomainSubdomain sync(JSONObject subdomainOb, UserDomain domain) throws SQLException, JSONException{
		// Looks up by the "sub" value within the domain, so an existing subdomain is updated in
		// place instead of duplicated on save(), and another domain's row of that name stays its own.
		UserDomainSubdomain subdomain = getUserDomainSubdomainBySub(subdomainOb.getString("sub"), domain);
		if (subdomainOb.has("redirecttyp")) {
			// Integers 1 to 5 pick a type; any other value gives RedirectTypWebspace.
			subdomain.redirecttyp = RedirectTyp.getRedirectTypByInt(subdomainOb.getInt("redirecttyp"));
		}
		if (subdomainOb.has("redirecturl")) {
			subdomain.redirecturl = subdomainOb.getString("redirecturl");
		}
		// getString above already throws when "sub" is absent, so this branch always runs and
		// stores the name on new objects too.
		if (subdomainOb.has("sub")) {
			subdomain.subdomainurl = subdomainOb.getString("sub");
		}
		// The nested frame object is optional, and each of its four keys is applied only when
		// present.
		if (subdomainOb.has("frame")){
			JSONObject frameJson = subdomainOb.getJSONObject("frame");
			if (frameJson.has("pagetitle")) {
				subdomain.frame_pagetitle = frameJson.getString("pagetitle");
			}
			if (frameJson.has("searchkeywords")) {
				subdomain.frame_searchkeywords = frameJson.getString("searchkeywords");
			}
			if (frameJson.has("description")) {
				subdomain.frame_description = frameJson.getString("description");
			}
			if (frameJson.has("faviconurl")) {
				subdomain.frame_faviconurl = frameJson.getString("faviconurl");
			}
		}
		return subdomain;
	}
	
	/**
	 * Returns the first row of the domain with this subdomain URL, or a new unsaved object when
	 * none exists, never null.
	 */
	public static UserDomainSubdomain getUserDomainSubdomainBySub(String sub, UserDomain domain) throws SQLException{
		Dao<UserDomainSubdomain, Integer> dao = DBHandler.getSharedInstance().getUserDomainSubdomainDao();
		// Both conditions must match, and both values are passed as SelectArg bind parameters
		// rather than written into the SQL text.
		List<UserDomainSubdomain> subdomains = dao.queryBuilder().where().eq("subdomainurl", new SelectArg(sub)).and().eq("domain_id", new SelectArg(domain)).query();
		return subdomains.size() == 0 ? new UserDomainSubdomain() : subdomains.get(0);
	}
	
	public static List<UserDomainSubdomain> getUserDomainSubdomainByDomain(UserDomain domain) throws SQLException{
		Dao<UserDomainSubdomain, Integer> dao = DBHandler.getSharedInstance().getUserDomainSubdomainDao();
		// Passes the UserDomain object itself for domain_id; an empty result is replaced by a new
		// ArrayList.
		List<UserDomainSubdomain> list = dao.queryForEq("domain_id", domain);
		return list.size() == 0 ? new ArrayList<UserDomainSubdomain>() : list;
	}
	
}
