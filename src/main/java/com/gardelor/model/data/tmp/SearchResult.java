/*
 * Keeps domain search results in memory, one per domain name and TLD, in the shared static
 * searchCache list. getSearchResultByDomainname finds an entry or creates one at NOT_STARTED. sync
 * parses one server JSON result into that entry and marks it FINISH.
 */
package com.gardelor.model.data.tmp;

import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.NTLDPhase;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.model.enums.SearchProgress;
import com.gardelor.model.enums.SearchStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {
	public TLD tld;
	public String domain;
	public SearchProgress searchprogress;
	public SearchStatus searchstatus;
	public Double price;
	public PricePeriod priceperiod;
	public NTLDPhase phase;
	public String description;
	public String orderinfo;
	public String phase_info;
	public boolean promoted;
	
	/**
	 * Created lazily on the first lookup and shared by all callers; entries are never removed
	 * here.
	 */
	public static List<SearchResult> searchCache;
	
	public SearchResult(){
		
	}
	
	
	public static void sync(JSONObject searchOb) throws SQLException, JSONException{
		// Keeps the text before the first dot, so "example.com" gives "example" and
		// "shop.example.de" gives "shop".
		String domain = searchOb.getString("domain").substring(0, searchOb.getString("domain").indexOf("."));
		SearchResult result = getSearchResultByDomainname(domain, searchOb.getString("tld"));
		result.domain = domain;
		// Keys missing from the JSON below keep the entry's earlier values.
		result.searchprogress = SearchProgress.FINISH;
		// Codes 501 to 506 map to statuses; any other code counts as NOT_ALLOWED.
		result.searchstatus = SearchStatus.getSearchStatusByInt(searchOb.getInt("code"));
		if (searchOb.has("price")) {
			result.price = searchOb.getDouble("price");
		}
		if(searchOb.has("priceperiod")){
			result.priceperiod = PricePeriod.getPeriodFromInt(searchOb.getInt("priceperiod"));
		}
		if(searchOb.has("description")){
			result.description = searchOb.getString("description");
		}
		if(searchOb.has("orderinfo")){
			result.orderinfo = searchOb.getString("orderinfo");
		}
		if(searchOb.has("ntldphase")){
			result.phase = NTLDPhase.getNTLDPhaseByInt(searchOb.getInt("ntldphase"));
		}
		if(searchOb.has("ntldphaseinfo")){
			result.phase_info = searchOb.getString("ntldphaseinfo"); 
		}
		if (searchOb.has("promoted")) {
			if (searchOb.getBoolean("promoted")) {
				result.promoted = true;
			}else{
				result.promoted = false;
			}
		}
	}
	
	public static SearchResult getSearchResultByDomainname(String domainname, String tld_name) throws SQLException{
		if (searchCache == null) {
			searchCache = new ArrayList<SearchResult>();
		}
		// Linear scan on domain and TLD name; returning the first match keeps each pair cached
		// only once.
		for (SearchResult cachedResult : searchCache) {
			if(cachedResult.domain.equals(domainname) && cachedResult.tld.name.equals(tld_name)){
				return cachedResult;
			}
		}
		SearchResult newResult = new SearchResult();
		// The TLD is resolved by name once, and the entry is cached before it is returned, so a
		// repeat lookup of the same pair gets this same object.
		newResult.tld = TLD.getTLDByName(tld_name);
		newResult.domain = domainname;
		newResult.searchprogress = SearchProgress.NOT_STARTED;
		searchCache.add(newResult);
		return newResult;
	}
}
