/*
 * Stores TLD categories as ORMLite rows keyed by a TLDCategoryID and resolves the TLDs that belong
 * to each category. The two getTLDCategoryById lookups, by enum or by row id, return a blank
 * object with id 0 on a miss instead of null. syncTLDCategory loads or creates a category from
 * JSON, fills in a default name if none is given, and saves it. getTLDsByCategory follows
 * TLDTLDCategory link rows to TLD records and caches each result in TempHandler per category and
 * second-level flag. getTLDsByIdentifier maps a DomainInfoIdentifier to a category and removes
 * second-level names whose parent TLD is also listed.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.debug.Debug;
import com.gardelor.model.DBHandler;
import com.gardelor.model.TempHandler;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.utils.TLDComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kategorie von TLDs
 *
 */
@DatabaseTable(tableName = "tldcategories")
public class TLDCategory extends ADataObject {

    /**
     * Generated primary key; it is 0 on any object not yet stored, including the blank object
     * returned by a failed lookup.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public TLDCategoryID cat_id;
    @DatabaseField
    public String name;
    /*
        Konstruktor für die TLDCategory. Diese braucht eine ID (Also ein TLDCategoryID) und einen Namen
     */
    public TLDCategory(TLDCategoryID cat_id, String name) {
        this.cat_id = cat_id;
        this.name = name;
    }

    public TLDCategory() {
    }

    /*
        Abspeichern / Updaten einer Kategorie.
     */
    public void save() {
        // A SQLException is printed and not rethrown, so callers cannot tell whether the row was
        // written; delete, by contrast, throws.
        Dao<TLDCategory, Integer> doa;
        try {
            doa = DBHandler.getSharedInstance().getTLDCategoryDao();

            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /*
        Löschen des Objektes
     */
    public void delete() throws SQLException {
        Dao<TLDCategory, Integer> doa = DBHandler.getSharedInstance().getTLDCategoryDao();
        doa.delete(this);
    }

    /*
        Funktion zum abrufen einer TLD Kategorie anhand der TLDCategoryID
     */
    public static TLDCategory getTLDCategoryById(TLDCategoryID id) throws SQLException {
        long startTime = System.currentTimeMillis();

        Dao<TLDCategory, Integer> dao = DBHandler.getSharedInstance().getTLDCategoryDao();

        // If several rows share one cat_id, only the first row returned is used.
        List<TLDCategory> tldcatgories = dao.queryForEq("cat_id", id);
        Debug.logDB("getTLDCategoryById", startTime);
        // A miss yields a new object rather than null, so syncTLDCategory can fill it and save it
        // as a new row; getTLDsByCategory then queries links for category_id 0.
        if (tldcatgories.size() == 0) return new TLDCategory();
        return tldcatgories.get(0);

    }
    /*
        Funktion zum abrufen einer TLD Kategorie anhand einer Integer ID
     */
    public static TLDCategory getTLDCategoryById(int id) throws SQLException {
        long startTime = System.currentTimeMillis();

        Dao<TLDCategory, Integer> dao = DBHandler.getSharedInstance().getTLDCategoryDao();

        List<TLDCategory> tldcatgories = dao.queryForEq("id", id);
        Debug.logDB("getTLDCategoryById", startTime);
        if (tldcatgories.size() == 0) return new TLDCategory();
        return tldcatgories.get(0);

    }

    /*
        Funktion zum syncen der TLD Kategorie anhand der gegebenen JSON Daten
        @Param <categorieJson> Die rohen JSON Daten.
     */
    public static TLDCategory syncTLDCategory(JSONObject categorieJson) throws SQLException, JSONException {
        // getInt throws JSONException when "catid" is absent.
        TLDCategoryID id = TLDCategoryID.getTLDIDFromInt(categorieJson.getInt("catid"));
        TLDCategory categorie = getTLDCategoryById(id);
        // Needed because a blank object from a miss has no cat_id yet.
        categorie.cat_id=id;
        if (categorieJson.has("name")) {
            categorie.name = categorieJson.getString("name");
        } else {
            // Ids without a case here keep their current name: the stored one, or null for a new
            // row.
            switch (id) {
                case TOP:
                    categorie.name = "top";
                    break;
                case EU:
                    categorie.name = "eu";
                    break;
                case WELT:
                    categorie.name = "welt";
                    break;
                case NTLD:
                    categorie.name = "ntld";
                    break;
                case GTLD:
                    categorie.name = "gtld";
                    break;
                case NEUETLDS:
                    categorie.name = "ntld + neu tlds";
                    break;
                case TOP20:
                    categorie.name = "top20";
                    break;
                case SOCIAL:
                    categorie.name = "social";
                    break;
                case TRADEMARKS:
                    categorie.name = "trade";
                    break;
            }
        }

        // createOrUpdate updates an existing row and inserts a blank one.
        categorie.save();
        return categorie;
    }

    /* Funktion zum Abrufen aller TLDs einer Kategorie
    *
    * @Param <cat> Die Kategorie-ID nach der gesucht werden soll
    * @Param <secondLevel> soll nach second Level TLDs oder nach TLDs gesucht werden
     */
    public static List<TLD> getTLDsByCategory(TLDCategoryID cat, boolean secondLevel) throws SQLException, JSONException {
        long startTime = System.currentTimeMillis();

        // A non-null cached list is returned as is, without any database access.
        List<TLD> tlds = TempHandler.getSavedList(cat, secondLevel);

        if (tlds == null) {
            TLDCategory category = TLDCategory.getTLDCategoryById(cat);

            Dao<TLDTLDCategory, Integer> dao = DBHandler.getSharedInstance().getTLDTLDCategoryDao();

            // Links are matched by the category's row id, not by its enum.
            List<TLDTLDCategory> tldcatgories = dao.query(dao.queryBuilder().where().eq("category_id", category.id).prepare());
            tlds = new ArrayList<>();
            for (TLDTLDCategory tldcategory : tldcatgories) {
                // Without secondLevel, dotted names such as "co.uk" are skipped; with it, both
                // kinds are kept.
                if (!secondLevel && tldcategory.tld.indexOf(".") != -1) {
                    continue;
                }
                TLD tld = TLD.getTLDByName(tldcategory.tld);
                // Link names that have no TLD record are dropped silently.
                if (tld != null) {
                    tlds.add(tld);
                }
            }

            // TOP20 keeps the query order; every other category is sorted with TLDComparator.
            if(cat != TLDCategoryID.TOP20) {
                Collections.sort(tlds, new TLDComparator());
            }

            // Later calls with the same category and flag are then served from this list.
            TempHandler.saveList(tlds, cat, secondLevel);
        }

        Debug.logDB("getTLDsByCategory", startTime);
        return tlds;
    }
/*
    Helper Funktion zum abrufen aller TLDs anhand eine Informationsquelle
 */
    public static List<TLD> getTLDsByIdentifier(DomainInfoIdentifier identifier) throws SQLException, JSONException {
        long startTime = System.currentTimeMillis();
        List<TLD> tlds = null;
        // Each of these cases requests second-level entries; NTLD reads the NEUETLDS category.
        switch (identifier) {
            case WORLD:
                tlds = getTLDsByCategory(TLDCategoryID.WELT, true);
                break;
            case EU:
                tlds = getTLDsByCategory(TLDCategoryID.EU, true);
                break;
            case GTLD:
                tlds = getTLDsByCategory(TLDCategoryID.GTLD, true);
                break;
            case NTLD:
                tlds = getTLDsByCategory(TLDCategoryID.NEUETLDS, true);
                break;

        }
        Debug.logDB("getTLDsByIdentifier", startTime);
        // Second Level TLDs auslassen, deren übergeordnete TLD bereits in der Liste ist
        List<TLD> returnTLDs = new ArrayList<TLD>();
        for (TLD tld : tlds) {
            boolean shouldInsert = false;
            // Names without a dot are top-level and always kept.
            if (tld.name.indexOf(".") == -1) shouldInsert = true;
            if (!shouldInsert) {
                // Takes everything after the first dot, e.g. "co.uk" gives "uk" and "a.b.c" gives
                // "b.c"; the entry is dropped only if that exact name is in the list, which makes
                // the check quadratic in list size.
                String endTld = tld.name.substring(tld.name.indexOf(".") + 1);
                shouldInsert = true;
                for (TLD cTLD : tlds) {
                    if (cTLD.name.equals(endTld)) {
                        shouldInsert = false;
                    }
                }
            }
            if (shouldInsert) {
                returnTLDs.add(tld);
            }
        }

        return returnTLDs;
    }
}
