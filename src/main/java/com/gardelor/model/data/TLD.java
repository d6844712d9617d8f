/*
 * Stores top-level domains with prices, country data, map coordinates and two child collections,
 * services and second levels, which save() writes after the domain itself. syncTLD merges one JSON
 * record into an existing or new TLD found by name, then saves it and clears the cached list kept
 * in TempHandler, so that getTLDs reloads from the database on its next call. getTLDByName
 * searches that cached list, while getTLDById queries the DAO directly. Two JSON shapes are
 * accepted: records with a "tld" key carry pricing, services and second levels, and records
 * without it carry only name, description and coordinates.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.debug.Debug;
import com.gardelor.model.DBHandler;
import com.gardelor.model.TempHandler;
import com.gardelor.model.enums.PricePeriod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class TLD extends ADataObject {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField public String       aktionText;
    @DatabaseField public String       countryDescription;
    @DatabaseField public String       countryFlagUrl;
    @DatabaseField public String       countryMapUrl;
    @DatabaseField public String       domainLength;
    @DatabaseField public Date         lastRefresh;
    @DatabaseField public Double       latitude;
    @DatabaseField public Double       longitude;
    /**
     * Indexed because lookups and sorting in getTLDs use the name.
     */
    @DatabaseField(index = true) public String name;
    @DatabaseField public String       ntldInfoCounter;
    @DatabaseField public String       ntldInfoSubtitle;
    @DatabaseField public Double       price;
    @DatabaseField public PricePeriod  pricePeriod;
    @DatabaseField public Boolean      promoted;
    @DatabaseField public String       special;
    @DatabaseField public String       subtitle;
    @DatabaseField public String       tldDescription;
    @DatabaseField public String       tldInfoDescription;

    /**
     * Rows in TLDService and TLDSecondLevel point back through their tld field; syncTLD may swap
     * these for plain ArrayLists, which save() still walks.
     */
    @ForeignCollectionField(columnName = "services") public Collection<TLDService> services;
    @ForeignCollectionField(columnName = "secondLevels") public Collection<TLDSecondLevel> secondLevels;

    /**
     * aktionText has no parameter here and stays null until set.
     */
    public TLD(int id, String countryDescription, String countryFlagUrl, String countryMapUrl, String domainLength, Date lastRefresh, Double latitude, Double longitude, String name, String ntldInfoCounter, String ntldInfoSubtitle, Double price, PricePeriod pricePeriod, Boolean promoted, String special, String subtitle, String tldDescription, String tldInfoDescription, ForeignCollection<TLDService> services, ForeignCollection<TLDSecondLevel> secondLevels) {
        this.id = id;
        this.countryDescription = countryDescription;
        this.countryFlagUrl = countryFlagUrl;
        this.countryMapUrl = countryMapUrl;
        this.domainLength = domainLength;
        this.lastRefresh = lastRefresh;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.ntldInfoCounter = ntldInfoCounter;
        this.ntldInfoSubtitle = ntldInfoSubtitle;
        this.price = price;
        this.pricePeriod = pricePeriod;
        this.promoted = promoted;
        this.special = special;
        this.subtitle = subtitle;
        this.tldDescription = tldDescription;
        this.tldInfoDescription = tldInfoDescription;
        this.services = services;
        this.secondLevels = secondLevels;

    }

    public TLD() {
        super();
    }

    /**
     * The TLD is saved first, so that a new one has its id before its children are pointed back
     * at it and saved.
     */
    @Override
    public void save() {
        try {
            Dao<TLD, Integer> doa = DBHandler.getSharedInstance().getTLDDao();
            doa.createOrUpdate(this);

            // Each child is pointed at this TLD again before saving, which covers children built
            // in syncTLD and ones loaded with the TLD alike.
            if(this.services != null) {
                for(TLDService s : this.services) {
                    s.tld = this;
                    s.save();
                }
            }

            if(this.secondLevels != null) {
                for(TLDSecondLevel s : this.secondLevels) {
                    s.tld = this;
                    s.save();
                }
            }

        } catch (SQLException e) {
            // An SQLException from the TLD's own write is printed and skips the child saves;
            // callers see no exception.
            e.printStackTrace();
        }
    }


    @Override
    public void delete() throws SQLException {
        DBHandler.getSharedInstance().getTLDDao().delete(this);
    }

    /**
     * Searches the cached list, which syncTLD drops after each save.
     * Returns null on a miss, unlike getTLDById.
     */
    public static TLD getTLDByName(String name) throws SQLException {
        // Linear scan; name is the receiver of equals, so stored TLDs with a null name are passed
        // over without error.
        List<TLD> tlds = getTLDs();

        for(TLD tld : tlds) {
            if(name.equals(tld.name)) {
                return tld;
            }
        }

        return null;
    }

    public static TLD getTLDById(int id) throws SQLException {
        long start = System.currentTimeMillis();
        Dao<TLD, Integer> dao = DBHandler.getSharedInstance().getTLDDao();
        // Queries the database directly, bypassing the cache, and returns a blank TLD on a miss;
        // the elapsed time is handed to Debug.logDB.
        List<TLD> tlds = dao.queryForEq("id", id);
        Debug.logDB("getTLDByName", start);
        return tlds.size() == 0 ? new TLD() : tlds.get(0);
    }

    public static TLD syncTLD(JSONObject tldOb) throws SQLException, JSONException {
        TLD tld = null;

        // The presence of "tld" selects the shape of the record; this branch locates the TLD by
        // that key.
        if(tldOb.has("tld")) {
            tld = getTLDByName(tldOb.getString("tld"));

            // A new TLD gets only its name here; its id is assigned when save() inserts it.
            if(tld == null) {
                tld = new TLD();
                tld.name = tldOb.getString("tld");
            }

            if(tldOb.has("price")) {
                tld.price = tldOb.getDouble("price");
            }else {
                // A missing price is stored as 0.0, overwriting any earlier price.
                tld.price = 0.0;
            }

            if(tldOb.has("promoted")) {
                // Only the integer 1 sets promoted; 0, 2 or any other value gives false, and a
                // missing key also resets it to false.
                tld.promoted = tldOb.getInt("promoted") == 1;
            }else {
                tld.promoted = false;
            }

            // subtitle fills both this field and ntldInfoSubtitle further down.
            if(tldOb.has("subtitle")) {
                tld.subtitle = tldOb.getString("subtitle");
            }

            if(tldOb.has("domainlength")) {
                tld.domainLength = tldOb.getString("domainlength");
            }

            if(tldOb.has("description")) {
                tld.tldInfoDescription = tldOb.getString("description");
            }

            // priceperiod arrives as an integer and goes through PricePeriod.getPeriodFromInt;
            // without the key the stored period stays.
            if(tldOb.has("priceperiod")) {
                tld.pricePeriod = PricePeriod.getPeriodFromInt(tldOb.getInt("priceperiod"));
            }

            if(tldOb.has("aktionstext")) {
                tld.aktionText = tldOb.getString("aktionstext");
            }

            if(tldOb.has("services")) {
                // existing services are replaced by the delivered ones
                if(tld.services != null) {
                    // The rows are deleted while iterating a copied list rather than the
                    // collection itself.
                    List<TLDService> oldServices = new ArrayList<TLDService>(tld.services);
                    for(TLDService s : oldServices) {
                        s.delete();
                    }
                }
                // After the fresh list, the exists check below can only match names repeated
                // earlier in the same delivered array, so the first entry with a given name wins;
                // with services a, b, a only a and b are synced.
                tld.services = new ArrayList<TLDService>();

                JSONArray jsonServices = tldOb.getJSONArray("services");

                for(int i = 0 ; i < jsonServices.length() ; i++) {
                    JSONObject jsonService = jsonServices.getJSONObject(i);

                    boolean exists = false;
                    for(TLDService service : tld.services) {
                        if(service.name.equals(jsonService.getString("name"))) {
                            exists = true;
                        }
                    }

                    if(!exists) {
                        // Each new service gets its tld link here, and save() writes it once the
                        // TLD has its id.
                        TLDService service = TLDService.syncService(jsonService);
                        service.tld = tld;
                        tld.services.add(service);
                    }
                }
            }

            // description, flagurl and mapurl are all required inside country; a missing one
            // throws JSONException.
            if(tldOb.has("country")) {
                tld.countryDescription = tldOb.getJSONObject("country").getString("description");
                tld.countryFlagUrl = tldOb.getJSONObject("country").getString("flagurl");
                tld.countryMapUrl  = tldOb.getJSONObject("country").getString("mapurl");
            }

            if(tldOb.has("special")) {
                tld.special = tldOb.getString("special");
            }

            if(tldOb.has("secondlevel")) {
                // Unlike services, stored second levels are kept; only names not already present
                // are synced and added, matched against each entry's "tld" key.
                if(tld.secondLevels == null) {
                    tld.secondLevels = new ArrayList<TLDSecondLevel>();
                }

                JSONArray jsonSecondLevel = tldOb.getJSONArray("secondlevel");

                for(int i = 0 ; i < jsonSecondLevel.length() ; i++) {
                    JSONObject secondLevelOb = jsonSecondLevel.getJSONObject(i);

                    boolean exists = false;
                    for(TLDSecondLevel secondLevel : tld.secondLevels) {
                        if(secondLevel.name.equals(secondLevelOb.getString("tld"))) {
                            exists = true;
                        }
                    }

                    if(!exists) {
                        TLDSecondLevel secondLevel = TLDSecondLevel.syncTLDSecondLevel(secondLevelOb);
                        secondLevel.tld = tld;
                        tld.secondLevels.add(secondLevel);
                    }
                }
            }

            if(tldOb.has("subtitle")) {
                tld.ntldInfoSubtitle = tldOb.getString("subtitle");
            }

            if(tldOb.has("ntldcounter")) {
                tld.ntldInfoCounter = tldOb.getString("ntldcounter");
            }
        }else {
            // entries without "tld" only carry name, description and coordinates
            Debug.log("TLD sync", tldOb.getString("name"));
            // A record of this shape leaves price, services and the other pricing fields as they
            // were on an existing TLD.
            tld = getTLDByName(tldOb.getString("name"));

            if(tld == null) {
                tld = new TLD();
            }

            // Both name and description are required here; getString throws JSONException if
            // either is missing.
            tld.name = tldOb.getString("name");
            tld.tldDescription = tldOb.getString("description");

            // Coordinates are optional; an absent key keeps the stored value.
            if(tldOb.has("latitude")) tld.latitude = tldOb.getDouble("latitude");
            if(tldOb.has("longitude")) tld.longitude = tldOb.getDouble("longitude");
        }

        // Saving also saves all attached services and second levels; the cache drops, so the next
        // lookup by name sees a new row.
        tld.save();
        TempHandler.setCachedTLDs(null);
        return tld;
    }
    public static List<TLD> getTLDs() throws SQLException {
        long start = System.currentTimeMillis();
        // The cache is returned when set; syncTLD drops it after each save.
        List<TLD> tlds = TempHandler.getCachedTLDs();

        if(tlds == null) {
            Dao<TLD, Integer> dao = DBHandler.getSharedInstance().getTLDDao();
            // Sorted by name ascending; the loaded list is stored as the cache and returned to
            // this caller as well.
            tlds = dao.queryBuilder().orderBy("name", true).query();
            TempHandler.setCachedTLDs(tlds);
        }

        Debug.logDB("getTLDs", start);
        return tlds;
    }
}
