package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.PricePeriod;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Klasse eines Second Level TLDS.

    Enthält Name, Preis und Preisperiode eines Second Level TLDs und die zugehörige TLD.
 */
@DatabaseTable(tableName = "tld_second_levels")
public class TLDSecondLevel extends ADataObject {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public Double price;
    @DatabaseField
    public PricePeriod pricePeriod;
    /**
     * Only the TLD's id is stored; foreignAutoRefresh loads the full TLD when this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public TLD tld;

    /*
       Konstruktor
    */
    public TLDSecondLevel(String name, Double price, PricePeriod pricePeriod, TLD tld) {
        this.name = name;
        this.price = price;
        this.pricePeriod = pricePeriod;
        this.tld = tld;
    }
    public TLDSecondLevel() {
    }
    /*
        Abspeichern / Updaten der TLDSecondLevel Daten
     */
    public void save() {
        Dao<TLDSecondLevel, Integer> doa;
        try {
            doa = DBHandler.getSharedInstance().getTLDSecondLevelDao();

            // SQL errors are printed and swallowed, so a failed save is invisible to the caller.
            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /*
        Löschen des Objektes
     */
    public void delete() throws SQLException {
        Dao<TLDSecondLevel, Integer> doa = DBHandler.getSharedInstance().getTLDSecondLevelDao();
        doa.delete(this);
    }

    /*
        Funktion zum syncen des TLDSecondLevel Objektes anhand der JSON Rohdaten
     */
    public static TLDSecondLevel syncTLDSecondLevel(JSONObject secondLevelOb) throws JSONException {
        // Always a new unsaved object with no tld set; the caller has to link it and call save.
        TLDSecondLevel secondLevel = new TLDSecondLevel();
        secondLevel.name = secondLevelOb.getString("tld");
        // "tld" and "price" are required and throw JSONException when missing; only the price
        // period has a default.
        secondLevel.price = secondLevelOb.getDouble("price");
        if(secondLevelOb.has("priceperiod")) {
            secondLevel.pricePeriod = PricePeriod.getPeriodFromInt(secondLevelOb.getInt("priceperiod"));
        } else {
            // A missing "priceperiod" means a yearly price.
            secondLevel.pricePeriod = PricePeriod.PricePeriodYear;
        }
        return secondLevel;
    }

    /*
        Funktion zum checken ob die TLD hinter dem ersten Punkt des Namens bereits vorhanden ist.
     */
    public static boolean existsTldWithName(String name) throws SQLException {
        // With no dot, indexOf gives -1 and the whole name is queried; with several dots only the
        // first part is cut, so "a.co.uk" checks "co.uk".
        String tld = name.substring(name.indexOf(".") + 1);
        List<TLD> tlds = DBHandler.getSharedInstance().getTLDDao().queryForEq("name", tld);
        boolean retValue = false;
        if(tlds.size() > 0) retValue = true;
        return retValue;
    }
}
