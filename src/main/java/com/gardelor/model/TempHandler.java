/*
 * Keeps in-memory screen state shared across the app: search results and the clicked item, the
 * selected TLD and domain, the last fragment id, bundle and list position, cached TLD lists and a
 * few flags. Every accessor is static and goes through getSharedInstance, which lazily creates the
 * single instance, so callers never need to create it first. Nothing is persisted; values live
 * only as long as the process and start as null, false or zero.
 */
package com.gardelor.model;

import android.os.Bundle;

import com.gardelor.model.data.TLD;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.tmp.SearchResult;
import com.gardelor.model.enums.TLDCategoryID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempHandler {
	
	private static TempHandler sharedInstance;
	
	private List<SearchResult> searchItems;
	private SearchResult clickedItem;
	private TLD selectTLD;
	private UserDomain selectDomain;
	private boolean searchIsClose;
	
	private Bundle lastKnownFragmentBundle;
	/**
	 * Zero until setLastKnownFragmentId is called, since int fields default to 0.
	 */
	private int lastKnownFragmentId;
	private int savedListIndex;

	private List<TLD> cachedTLDs;

	/**
	 * Lists saved per category, split by the searched flag: true-keyed lists go here, false-keyed
	 * ones in savedListsFalse, so one category can hold two lists at once.
	 */
	private Map<TLDCategoryID, List<TLD>> savedListsTrue;
	private Map<TLDCategoryID, List<TLD>> savedListsFalse;

	private boolean showMapInContent;
	
	/**
	 * Held as plain strings in memory and only replaced through the setters below.
	 */
	private String saveEmail;
	private String savePw;
	
	//message of the day
	private boolean messageOfTheDayShown;
	
	/**
	 * Creates the instance on the first call and, at the same time, the two maps that saveList and
	 * getSavedList use, so those maps are never null afterwards.
	 */
	public static TempHandler getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new TempHandler();
			sharedInstance.savedListsTrue = new HashMap<TLDCategoryID, List<TLD>>();
			sharedInstance.savedListsFalse = new HashMap<TLDCategoryID, List<TLD>>();
		}
		
		return sharedInstance;
	}
	
	public static boolean isShowMapInContent() {
		return getSharedInstance().showMapInContent;
	}

	public static void setShowMapInContent(boolean showMapInContent) {
		getSharedInstance().showMapInContent = showMapInContent;
	}

	public static String getSaveEmail() {
		return getSharedInstance().saveEmail;
	}

	public static void setSaveEmail(String saveEmail) {
		getSharedInstance().saveEmail = saveEmail;
	}

	public static String getSavePw() {
		return getSharedInstance().savePw;
	}

	public static void setSavePw(String savePw) {
		getSharedInstance().savePw = savePw;
	}

	public static SearchResult getClickedSearchResult() {
		return getSharedInstance().clickedItem;
	}

	public static void setClickedSearchResult(SearchResult clickedItem) {
		getSharedInstance().clickedItem = clickedItem;
	}

	public static List<SearchResult> getSearchResults() {
		return getSharedInstance().searchItems;
	}

	public static void setSearchResults(List<SearchResult> searchItems) {
		getSharedInstance().searchItems = searchItems;
	}

	public static TLD getSelectedTLD() {
		return getSharedInstance().selectTLD;
	}

	public static void setSelectedTLD(TLD selectTLD) {
		getSharedInstance().selectTLD = selectTLD;
	}

	public static UserDomain getSelectedDomain() {
		return getSharedInstance().selectDomain;
	}

	public static void setSelectedDomain(UserDomain selectDomain) {
		getSharedInstance().selectDomain = selectDomain;
	}

	public static boolean isSearchClosed() {
		return getSharedInstance().searchIsClose;
	}

	public static void setSearchClose(boolean close) {
		getSharedInstance().searchIsClose = close;
	}

	public static void setLastKnownFragmentId(int fragmentId) {
		getSharedInstance().lastKnownFragmentId = fragmentId;
	}

	public static int getLastKnownFragmentId() {
		return getSharedInstance().lastKnownFragmentId;
	}

	public static void setLastKnownFragmentBundle(Bundle b) {
		getSharedInstance().lastKnownFragmentBundle = b;
	}

	public static Bundle getLastKnownFragmentBundle() {
		return getSharedInstance().lastKnownFragmentBundle;
	}

	public static void setSavedListIndex(int savedListIndex) {
		getSharedInstance().savedListIndex = savedListIndex;
	}

	public static int getSavedListIndex() {
		return getSharedInstance().savedListIndex;
	}

	/**
	 * Replaces any list already saved for the same category and flag; the list is stored by
	 * reference, so later changes by the caller show through.
	 */
	public static void saveList(List<TLD> saveList, TLDCategoryID cat, boolean searched) {
		if (searched) {
			getSharedInstance().savedListsTrue.put(cat, saveList);
		} else {
			getSharedInstance().savedListsFalse.put(cat, saveList);
		}
	}

	/**
	 * Returns null when nothing was saved for that category and flag, for example before any
	 * saveList call.
	 */
	public static List<TLD> getSavedList(TLDCategoryID cat, boolean searched) {

		if (searched) {
			return getSharedInstance().savedListsTrue.get(cat);
		} else {
			return getSharedInstance().savedListsFalse.get(cat);
		}
	}

	public static void setCachedTLDs(List<TLD> cachedTLDs) {
		getSharedInstance().cachedTLDs = cachedTLDs;
	}

	public static List<TLD> getCachedTLDs() {
		return getSharedInstance().cachedTLDs;
	}
	
	public static boolean isMessageOfTheDayShown() {
		return getSharedInstance().messageOfTheDayShown;
	}

	public static void setMessageOfTheDayShown(boolean messageOfTheDayShown) {
		// Goes through getSharedInstance like the other setters, so calling it first still creates
		// the instance and its maps.
		TempHandler.getSharedInstance().messageOfTheDayShown = messageOfTheDayShown;
	}
}
