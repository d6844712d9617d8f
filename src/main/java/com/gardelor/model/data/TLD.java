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

/**
 * A top-level domain with its services and second levels. It is filled from two kinds of sync
 * entries that share one row through name.
 */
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

    @ForeignCollectionField(columnName = "services") public Collection<TLDService> services;
    @ForeignCollectionField(columnName = "secondLevels") public Collection<TLDSecondLevel> secondLevels;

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
        List<TLD> tlds = getTLDs();

        for(TLD tld : tlds) {
            if(name.equals(tld.name)) {
                return tld;
            }
        }

        return null;
    }

    /**
     * Logged under the label getTLDByName although it queries by id; a miss returns an empty TLD.
     */
    public static TLD getTLDById(int id) throws SQLException {
        long start = System.currentTimeMillis();
        Dao<TLD, Integer> dao = DBHandler.getSharedInstance().getTLDDao();
        List<TLD> tlds = dao.queryForEq("id", id);
        Debug.logDB("getTLDByName", start);
        return tlds.size() == 0 ? new TLD() : tlds.get(0);
    }

    /**
     * Entries carrying "tld" give pricing and detail data; other entries give name, description
     * and coordinates.
     */
    public static TLD syncTLD(JSONObject tld) throws SQLException, JSONException {
        TLD obj = null;

        if(tld.has("tld")) {
            obj = getTLDByName(tld.getString("tld"));

            if(obj == null) {
                obj = new TLD();
                obj.name = tld.getString("tld");
            }

            // A missing price or promoted flag resets the value to 0.0 or false instead of keeping
            // the stored one.
            if(tld.has("price")) {
                obj.price = tld.getDouble("price");
            }else {
                obj.price = 0.0;
            }

            if(tld.has("promoted")) {
                // Only the integer 1 counts as promoted.
                obj.promoted = tld.getInt("promoted") == 1;
            }else {
                obj.promoted = false;
            }

            if(tld.has("subtitle")) {
                obj.subtitle = tld.getString("subtitle");
            }

            if(tld.has("domainlength")) {
                obj.domainLength = tld.getString("domainlength");
            }

            if(tld.has("description")) {
                obj.tldInfoDescription = tld.getString("description");
            }

            if(tld.has("priceperiod")) {
                obj.pricePeriod = PricePeriod.getPeriodFromInt(tld.getInt("priceperiod"));
            }

            if(tld.has("aktionstext")) {
                obj.aktionText = tld.getString("aktionstext");
            }

            if(tld.has("services")) {
                // existing services are replaced by the delivered ones
                if(obj.services != null) {
                    // Copied into a list before deleting, so the stored services are not iterated
                    // while rows are removed.
                    List<TLDService> oldServices = new ArrayList<TLDService>(obj.services);
                    for(TLDService s : oldServices) {
                        s.delete();
                    }
                }
                // The list starts empty, so the exists check below only skips duplicate names
                // within this one delivery.
                obj.services = new ArrayList<TLDService>();

                JSONArray jsonServices = tld.getJSONArray("services");

                for(int i = 0 ; i < jsonServices.length() ; i++) {
                    JSONObject jsonService = jsonServices.getJSONObject(i);

                    boolean exits = false;
                    for(TLDService service : obj.services) {
                        if(service.name.equals(jsonService.getString("name"))) {
                            exits = true;
                        }
                    }

                    if(!exits) {
                        TLDService service = TLDService.syncService(jsonService);
                        service.tld = obj;
                        obj.services.add(service);
                    }
                }
            }

            if(tld.has("country")) {
                obj.countryDescription = tld.getJSONObject("country").getString("description");
                obj.countryFlagUrl = tld.getJSONObject("country").getString("flagurl");
                obj.countryMapUrl  = tld.getJSONObject("country").getString("mapurl");
            }

            if(tld.has("special")) {
                obj.special = tld.getString("special");
            }

            // Second levels are not cleared first; new ones are appended and those already present
            // by name are skipped.
            if(tld.has("secondlevel")) {
                if(obj.secondLevels == null) {
                    obj.secondLevels = new ArrayList<TLDSecondLevel>();
                }

                JSONArray jsonSecondLevel = tld.getJSONArray("secondlevel");

                for(int i = 0 ; i < jsonSecondLevel.length() ; i++) {
                    JSONObject jsonService = jsonSecondLevel.getJSONObject(i);

                    boolean exits = false;
                    for(TLDSecondLevel service : obj.secondLevels) {
                        // The second-level name is compared against the entry's "tld" key, not
                        // "name".
                        if(service.name.equals(jsonService.getString("tld"))) {
                            exits = true;
                        }
                    }

                    if(!exits) {
                        TLDSecondLevel service = TLDSecondLevel.syncTLDSecondLevel(jsonService);
                        service.tld = obj;
                        obj.secondLevels.add(service);
                    }
                }
            }

            // The same "subtitle" value also fills ntldInfoSubtitle.
            if(tld.has("subtitle")) {
                obj.ntldInfoSubtitle = tld.getString("subtitle");
            }

            if(tld.has("ntldcounter")) {
                obj.ntldInfoCounter = tld.getString("ntldcounter");
            }
        }else {
            // entries without "tld" only carry name, description and coordinates
            Debug.log("TLD sync", tld.getString("name"));
            obj = getTLDByName(tld.getString("name"));

            if(obj == null) {
                obj = new TLD();
            }

            obj.name = tld.getString("name");
            obj.tldDescription = tld.getString("description");

            if(tld.has("latitude")) obj.latitude = tld.getDouble("latitude");
            if(tld.has("longitude")) obj.longitude = tld.getDouble("longitude");
        }

        // Saving also saves all attached services and second levels; the cache drops, so the next
        // lookup by name sees a new row.
        obj.save();
        TempHandler.setCachedTLDs(null);
        return obj;
    }
    public static List<TLD> getTLDs() throws SQLException {
        long start = System.currentTimeMillis();
        // The cache is returned when set; syncTLD drops it after each save.
        List<TLD> tlds = TempHandler.getCachedTLDs();

        if(tlds == null) {
            Dao<TLD, Integer> dao = DBHandler.getSharedInstance().getTLDDao();
            // Sorted by name ascending before caching.
            tlds = dao.queryBuilder().orderBy("name", true).query();
            TempHandler.setCachedTLDs(tlds);
        }

        Debug.logDB("getTLDs", start);
        return tlds;
    }
}
