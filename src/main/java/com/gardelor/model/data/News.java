/*
 * Keeps news items in the news table, each with a local generated id and the server's own newsId.
 * syncNews finds an item by newsId, overwrites its fields from JSON and saves it. The other static
 * methods read the table back sorted by time, filter unread items, pick the newest one or look up
 * by newsId or title. Lookups that miss return a blank unsaved News instead of null, except
 * getLatestNews, which returns null on an empty table.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "news")
public class News extends ADataObject {

    @DatabaseField(generatedId = true)
    int id;

    /**
     * Server-side identifier used for matching on sync, separate from the generated primary key
     * id.
     */
    @DatabaseField public int newsId;
    @DatabaseField public String category;
    @DatabaseField public Date createTime;
    @DatabaseField public String detail;
    @DatabaseField public String detaildata;
    @DatabaseField public Boolean read;
    @DatabaseField public String title;
    @DatabaseField public String weblink;

    public News(int newsId, String category, Date createTime, String detail, String detaildata, Boolean read, String title, String weblink) {
        this.newsId = newsId;
        this.category = category;
        this.createTime = createTime;
        this.detail = detail;
        this.detaildata = detaildata;
        this.read = read;
        this.title = title;
        this.weblink = weblink;
    }

    public News() {
        super();
    }

    @Override
    public void save() {
        try {
            Dao<News, Integer> doa = DBHandler.getSharedInstance().getNewsDao();
            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void delete() throws SQLException {
        DBHandler.getSharedInstance().getNewsDao().delete(this);
    }

    /**
     * id, title, teaser, text and createtime are required, and weblink is only overwritten when
     * present; a createtime of 90 becomes 90000 ms after the epoch. read is never set here, so a
     * re-synced item keeps its read state and a new one starts as null, which getUnreadNews counts
     * as unread.
     */
    public static News syncNews(JSONObject object) throws SQLException, JSONException {
        News news = getNewsById(object.getInt("id"));

        news.newsId = object.getInt("id");
        news.title = object.getString("title");
        news.detail = object.getString("teaser");
        news.detaildata = object.getString("text");
        // createtime is delivered in seconds
        news.createTime = new Date(object.getLong("createtime") * 1000);

        if(object.has("weblink")) {
            news.weblink = object.getString("weblink");
        }
        news.save();
        return news;
    }

    public static List<News> getNews() throws SQLException {
        Dao<News, Integer> dao = DBHandler.getSharedInstance().getNewsDao();

        // Newest first: descending order on createTime.
        return dao.queryBuilder().orderBy("createTime", false).query();
    }

    public static News getNewsById(Integer newsId) throws SQLException {
        // A null id short-circuits to a blank News without a query.
        if(newsId == null) {
            return new News();
        }

        Dao<News, Integer> dao = DBHandler.getSharedInstance().getNewsDao();
        List<News> news = dao.queryForEq("newsId", newsId);
        return news.size() == 0 ? new News() : news.get(0);
    }

    public static List<News> getUnreadNews() throws SQLException {
        Dao<News, Integer> dao = DBHandler.getSharedInstance().getNewsDao();
        List<News> doaNews = dao.queryForAll();

        List<News> news = new ArrayList<News>();

        for(News n : doaNews) {
            // A null read flag counts as unread, as does false.
            if(n.read == null || !n.read) {
                news.add(n);
            }
        }
        return news;
    }

    public static News getLatestNews() throws SQLException {
        Dao<News, Integer> dao = DBHandler.getSharedInstance().getNewsDao();
        List<News> doaNews = dao.queryForAll();
        News latestNews = null;

        for(News n : doaNews) {
            // The first item seeds the result; a later one replaces it only when both times are
            // set and its own is later, so with times 5, null, 9 the result is the item at 9,
            // while a leading item with no time is never replaced.
            if(latestNews == null || (n.createTime != null && latestNews.createTime != null && latestNews.createTime.before(n.createTime))) {
                latestNews = n;
            }
        }
        return latestNews;
    }

    public static News getNewsByTitle(String title) throws SQLException {
        if(title == null) {
            return new News();
        }

        Dao<News, Integer> dao = DBHandler.getSharedInstance().getNewsDao();
        // Exact title match; with several equal titles the first row returned wins.
        List<News> news = dao.queryForEq("title", title);
        return news.size() == 0 ? new News() : news.get(0);
    }
}
