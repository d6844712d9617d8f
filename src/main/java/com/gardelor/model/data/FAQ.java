/*
 * Stores FAQ entries in the faqs table, keyed by a string id delivered with the JSON, and forms a
 * tree through the parentid links. syncFAQ upserts one entry from JSON, while the query methods
 * load every row and filter in memory. Entries without a parent form the top level, children are
 * found by parent id, and search matches titles and keywords.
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

@DatabaseTable(tableName = "faqs")
public class FAQ extends ADataObject {

    @DatabaseField public String faqText;
    /**
     * Primary key taken from the server, not generated, so createOrUpdate matches rows by this
     * value.
     */
    @DatabaseField(id = true) public String id;
    @DatabaseField public String keywords;
    @DatabaseField public String parentid;
    @DatabaseField public String title;

    public FAQ () {
        super();
    }

    public FAQ(String faqText, String id, String keywords, String parentid, String title) {
        this.faqText = faqText;
        this.id = id;
        this.keywords = keywords;
        this.parentid = parentid;
        this.title = title;
    }

    @Override
    public void save() {
        try {
            Dao<FAQ, Integer> doa = DBHandler.getSharedInstance().getFAQDao();
            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete() throws SQLException {
        DBHandler.getSharedInstance().getFAQDao().delete(this);
    }

    /**
     * id and title are required; parentid, description and keywords are only overwritten when
     * present, so an absent key keeps the stored value. The JSON key description fills faqText.
     */
    public static void syncFAQ(JSONObject object) throws SQLException, JSONException {
        FAQ faq = getFAQById(object.getString("id"));

        faq.id = object.getString("id");
        faq.title = object.getString("title");

        if(object.has("parentid")) {
            faq.parentid = object.getString("parentid");
        }

        if(object.has("description")) {
            faq.faqText = object.getString("description");
        }

        if(object.has("keywords")) {
            faq.keywords = object.getString("keywords");
        }

        faq.save();
    }

    public static FAQ getFAQById(String id) throws SQLException {
        Dao<FAQ, Integer> dao = DBHandler.getSharedInstance().getFAQDao();
        List<FAQ> faqs = dao.queryForEq("id", id);

        // A miss returns a blank FAQ, which syncFAQ fills with the id before saving so that it is
        // inserted.
        return faqs.size() == 0 ? new FAQ() : faqs.get(0);
    }

    public static List<FAQ> getTopLevelFAQ() throws SQLException {
        Dao<FAQ, Integer> dao = DBHandler.getSharedInstance().getFAQDao();
        List<FAQ> faqs = dao.queryForAll();
        List<FAQ> result = new ArrayList<FAQ>();

        for(FAQ faq : faqs) {
            // A null parentid marks a top-level entry; an empty string does not count as one.
            if(faq.parentid == null) {
                result.add(faq);
            }
        }

        return result;
    }

    public static List<FAQ> getFAQsForParentId(String parentId) throws SQLException {
        Dao<FAQ, Integer> dao = DBHandler.getSharedInstance().getFAQDao();
        List<FAQ> faqs = dao.queryForAll();
        List<FAQ> result = new ArrayList<FAQ>();

        for(FAQ faq : faqs) {
            // The null check comes first, so top-level entries are skipped without calling equals
            // on null.
            if(faq.parentid != null && faq.parentid.equals(parentId)) {
                result.add(faq);
            }
        }

        return result;
    }

    public static List<FAQ> getFAQsBySearch(String search_key) throws SQLException {
        Dao<FAQ, Integer> dao = DBHandler.getSharedInstance().getFAQDao();
        List<FAQ> faqs = dao.queryForAll();
        List<FAQ> result = new ArrayList<FAQ>();

        for(FAQ faq : faqs) {
            // Matching is a case-sensitive substring test via indexOf; with search_key "mail", a
            // title "E-Mail setup" does not match, but keywords "mail,smtp" do.
            if(faq.title != null && faq.title.indexOf(search_key) != -1) {
                if(result.indexOf(faq) == -1) {
                    result.add(faq);
                }
            }
            if(faq.keywords != null && faq.keywords.indexOf(search_key) != -1) {
                // The contains check keeps an entry that matches in both title and keywords from
                // being added twice.
                if(result.indexOf(faq) == -1) {
                    result.add(faq);
                }
            }
        }

        return result;
    }
}
