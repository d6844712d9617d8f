package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    Table für die Verknüpfung zwischen TLDs und Kategorien
 */

@DatabaseTable
public class TLDTLDCategory extends ADataObject {

    @DatabaseField(generatedId = true)
    int id;
    /**
     * The TLD is linked by name, not by row id, so renaming a TLD breaks its links.
     */
    @DatabaseField
    public String tld;
    /**
     * Without foreignAutoRefresh only the category id is loaded; other fields stay unset after a
     * query.
     */
    @DatabaseField(foreign = true)
    public TLDCategory category;

    /**
     *  Konstruktor
     * @param id id der Verknüpfung
     * @param tld TLD Name
     * @param category Kategorie die verknpüft werden soll
     */
    public TLDTLDCategory(int id, String tld, TLDCategory category) {
        this.id = id;
        this.tld = tld;
        this.category = category;
    }

    /**
     * Parameterloser Konstruktor
     */
    public TLDTLDCategory() {

    }

    /**
     * Abspeichern / Updaten der Verknüpfung
     */
    public void save() {
        Dao<TLDTLDCategory, Integer> doa;
        try {
            doa = DBHandler.getSharedInstance().getTLDTLDCategoryDao();

            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Löschen der Verknüpfung
     */
    public void delete() throws SQLException {
        Dao<TLDTLDCategory, Integer> doa = DBHandler.getSharedInstance().getTLDTLDCategoryDao();

        doa.delete(this);
    }

    /**
     * Speichern einer Verknüpfung zwischen einer Kategorie und einer TLD
     * @param category Kategorie in der die TLD gespeichert werden soll
     * @param tld TLD die gespeichert werden soll
     */
    public static void saveConnection(TLDCategory category, TLD tld) throws SQLException {

        Dao<TLDTLDCategory, Integer> dao = DBHandler.getSharedInstance().getTLDTLDCategoryDao();

        Map<String, Object> map = new HashMap<>();

        map.put("category_id", category.id);
        map.put("tld", tld.name);

        // Checking first keeps one link per category and TLD name; calling this twice adds no
        // duplicate row.
        List<TLDTLDCategory> categories = dao.queryForFieldValues(map);
        if (categories.size() == 0) {
            TLDTLDCategory cat = new TLDTLDCategory();
            cat.tld = tld.name;
            cat.category = category;
            cat.save();
        }

    }

    /**
     * Löschen einer Verknüpfung zwischen einer Kategorie und einer TLD.
     * Die TLD wird gelöscht, wenn keine Verknüpfung mehr auf sie verweist.
     * @param categorie Kategorie in der die TLD gelöscht werden soll
     * @param tld TLD die gelöscht werden soll
     */
    public static void removeConnection(TLDCategory categorie, TLD tld) throws SQLException {
        // A null tld does nothing; a null category throws NullPointerException.
        if(tld != null)
        {
            Dao<TLDTLDCategory, Integer> dao = DBHandler.getSharedInstance().getTLDTLDCategoryDao();

            Map<String, Object> map = new HashMap<>();
            map.put("category_id", categorie.id);
            map.put("tld", tld.name);
            List<TLDTLDCategory> categories = dao.queryForFieldValues(map);

            // All matching rows are deleted, so duplicate links are removed as well.
            if (categories.size() >= 1) {
                for (TLDTLDCategory cat : categories) {
                    cat.delete();
                }
            }
            // This lookup must run after the deletes above; it checks every category, and the TLD
            // row is removed only when no category links its name any more.
            Map<String, Object> tldMap = new HashMap<>();
            tldMap.put("tld", tld.name);
            List<TLDTLDCategory> remainingLinks = dao.queryForFieldValues(tldMap);
            if(remainingLinks.size() == 0) tld.delete();
        }

    }
}
