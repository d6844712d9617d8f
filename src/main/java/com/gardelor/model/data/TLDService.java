/*
 * Stores a named service with a status and an optional description, linked to one TLD, as an
 * ORMLite row. save and delete go through the shared DAO. syncService builds an object from JSON
 * but neither stores it nor sets its TLD, so the caller must assign tld and then call save.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.TLDServiceStatus;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service einer TLD
 *
 */
@DatabaseTable(tableName = "tldservices")
public class TLDService extends ADataObject {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String serviceDescription;
    @DatabaseField
    public TLDServiceStatus status;
    /**
     * foreignAutoRefresh loads the full TLD record whenever a service is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public TLD tld;

    public TLDService(String name, String serviceDescription, TLDServiceStatus status, TLD tld) {
        this.name = name;
        this.serviceDescription = serviceDescription;
        this.status = status;
        this.tld = tld;
    }

    public TLDService() {
    }

    /**
     * Failures are printed and swallowed, unlike delete, which throws.
     */
    public void save() {
        Dao<TLDService, Integer> doa;
        try {
            doa = DBHandler.getSharedInstance().getTLDServiceDao();

            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete() throws SQLException {
        Dao<TLDService, Integer> doa = DBHandler.getSharedInstance().getTLDServiceDao();
        doa.delete(this);
    }
    /*
        Funktion zum syncen des TLDService Objektes anhand der JSON Rohdaten
     */
    public static TLDService syncService(JSONObject serviceOb) throws JSONException {
        // Always a new object with no id, so it is never matched against an existing row by name.
        TLDService service = new TLDService();
        service.name = serviceOb.getString("name");
        // "name" and "status" are required, since getString and getInt throw JSONException; a
        // missing description stays null.
        service.status = TLDServiceStatus.getTLDServiceStatusFromInt(serviceOb.getInt("status"));
        if(serviceOb.has("description")) service.serviceDescription = serviceOb.getString("description");
        return service;
    }

}
