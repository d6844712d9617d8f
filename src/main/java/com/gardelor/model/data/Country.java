/*
 * Maps rows of the countries table to objects and keeps them in step with JSON records:
 * syncCountry looks a country up by code, overwrites its fields and saves it through the shared
 * DBHandler DAO. Lookups by code return an unsaved blank object on a miss, while lookups by German
 * name throw instead. getCountryNames builds the display list from the whole table.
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

@DatabaseTable(tableName = "countries")
public class Country extends ADataObject {
    /**
     * Generated by the database; a blank Country keeps 0 here until its first save.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField public String code;
    @DatabaseField public String de_name;
    @DatabaseField public String en_name;
    @DatabaseField public String eu;
    @DatabaseField public String eu_country;

    public Country(String code, String de_name, String en_name, String eu, String eu_country) {
        this.code = code;
        this.de_name = de_name;
        this.en_name = en_name;
        this.eu = eu;
        this.eu_country = eu_country;
    }

    public Country() {
        super();
    }

    /**
     * createOrUpdate inserts a row when the object has no stored id yet and updates the matching
     * row otherwise; an SQLException is printed and swallowed, so callers get no sign of failure.
     */
    @Override
    public void save() {
        try {
            Dao<Country, Integer> doa = DBHandler.getSharedInstance().getCountryDao();
            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void delete() throws SQLException {
        DBHandler.getSharedInstance().getCountryDao().delete(this);
    }

    /**
     * All five keys must be present, since getString throws JSONException on a missing one, and
     * the JSON key for eu_country is "eucountry". A code not yet stored yields a blank Country
     * that this call fills and inserts.
     */
    public static void syncCountry(JSONObject countryOb) throws SQLException, JSONException {
        Country country = getCountryByCode(countryOb.getString("code"));

        country.code = countryOb.getString("code");
        country.de_name = countryOb.getString("de_name");
        country.en_name = countryOb.getString("en_name");
        country.eu_country = countryOb.getString("eucountry");
        country.eu = countryOb.getString("eu");

        country.save();
    }

    public static Country getCountryByCode(String code) throws SQLException {
        Dao<Country, Integer> dao = DBHandler.getSharedInstance().getCountryDao();
        List<Country> countries = dao.queryForEq("code", code);
        // A miss returns a new, unsaved Country rather than null, so callers can fill and save it.
        return countries.size() == 0 ? new Country() : countries.get(0);
    }

    public static List<Country> getCountryNames() throws SQLException {
        Dao<Country, Integer> dao = DBHandler.getSharedInstance().getCountryDao();
        List<Country> countries = dao.queryBuilder().orderBy("de_name", true).query();
        List<Country> ret_countries = null;

        // DE, AT and CH are listed first, the rest follows sorted by German name
        if(countries.size() == 0) {
            ret_countries = new ArrayList<Country>();
        }else {
            ret_countries = new ArrayList<Country>();
            // The three are fetched by code and then skipped in the loop below, so each appears
            // once ahead of the alphabetical rest.
            ret_countries.add(getCountryByCode("DE"));
            ret_countries.add(getCountryByCode("AT"));
            ret_countries.add(getCountryByCode("CH"));

            for(Country c : countries) {
                if(!(c.code.equals("DE") || c.code.equals("AT") || c.code.equals("CH"))) {
                    ret_countries.add(c);
                }
            }
        }

        return ret_countries;
    }

    /**
     * Matches the German name exactly and returns the first hit; an unknown name throws instead of
     * returning a blank object.
     */
    public static Country getCountryByName(String name) throws Exception {
        Dao<Country, Integer> doa = DBHandler.getSharedInstance().getCountryDao();
        List<Country> countries = doa.queryForEq("de_name", name);

        if(countries.size() == 0) {
            throw new Exception("Country couldn't found");
        }

        return countries.get(0);
    }
}
