/*
 * Keeps items in a local table keyed by domain name, each with order type, price, period and
 * status. update copies a server JSON reply onto a Card and saves it. getCardByDomain, getAllItems
 * and isInCard query the table, and the latter two split entries by the directOrder flag.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.debug.Debug;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.CardOrderTyp;
import com.gardelor.model.enums.CardStatus;
import com.gardelor.model.enums.PricePeriod;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "cards")
public class Card extends ADataObject {

    /**
     * The domain name is the primary key, so saving a Card for a domain already stored updates
     * that row rather than adding one.
     */
    @DatabaseField(id = true)
    public String domainname;

    @DatabaseField(canBeNull = false)
    public CardOrderTyp ordertyp;

    @DatabaseField(canBeNull = false)
    public Double price;

    @DatabaseField(canBeNull = false)
    public PricePeriod pricePeriod;

    @DatabaseField(canBeNull = false)
    public CardStatus status;

    @DatabaseField(canBeNull = true)
    public Integer orderStatus;

    @DatabaseField(canBeNull = true)
    public String orderInfo;

    @DatabaseField(canBeNull = true)
    public Boolean promoted;

    @DatabaseField(canBeNull = true)
    public Boolean directOrder;

    /**
     * directOrder is not set here and stays null, so such a Card matches neither getAllItems(true)
     * nor getAllItems(false), and isInCard skips it.
     */
    public Card(String domainname, CardOrderTyp ordertyp, Double price, PricePeriod pricePeriod, CardStatus status, Integer orderStatus, String orderInfo, Boolean promoted) {
        this.domainname = domainname;
        this.ordertyp = ordertyp;
        this.price = price;
        this.pricePeriod = pricePeriod;
        this.status = status;
        this.orderStatus = orderStatus;
        this.orderInfo = orderInfo;
        this.promoted = promoted;
    }

    public Card() {

    }

    @Override
    public void save() {
        try {
            Dao<Card, Integer> doa = DBHandler.getSharedInstance().getCardDao();
            doa.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete() throws SQLException {
        DBHandler.getSharedInstance().getCardDao().delete(this);
    }

    /**
     * With no match, a blank Card whose domainname is null is returned unsaved.
     */
    public static Card getCardByDomain(String domainname) throws SQLException {
        Dao<Card, Integer> dao = DBHandler.getSharedInstance().getCardDao();
        List<Card> cards = dao.queryForEq("domainname", domainname);
        return (cards.size() == 0) ? new Card() : cards.get(0);
    }

    /**
     * Status is first derived from "code" and then replaced if a "status" key is present. The
     * ntldphase branch unboxes price, so a Card with no stored price and no "price" in the JSON
     * throws NullPointerException there. For example, price 0 with ntldphase gives NTLDNoBinding,
     * price 4.5 gives NTLDBinding, and no ntldphase gives Registration.
     */
    public void update(JSONObject cardJson) throws JSONException {
        status = CardStatus.getCardStatusForInt(cardJson.getInt("code"));

        if (cardJson.has("price")) {
            price = cardJson.getDouble("price");
        }
        if (cardJson.has("priceperiod")) {
            pricePeriod = PricePeriod.getPeriodFromInt(cardJson.getInt("priceperiod"));
        }
        if (cardJson.has("ntldphase")) {
            if (price == 0) {
                ordertyp = CardOrderTyp.CardOrderTypeNTLDNoBinding;
            } else {
                ordertyp = CardOrderTyp.CardOrderTypeNTLDBinding;
            }
        } else {
            ordertyp = CardOrderTyp.CardOrderTypeRegistration;
        }

        if (cardJson.has("status")) {
            // Only 1 means free; any other value, including 0, counts as registered.
            switch (cardJson.getInt("status")) {
                case 1://CardStatusFree
                    status = CardStatus.CardStatusFree;
                    break;
                default:
                    status = CardStatus.CardStatusRegistiered;
                    break;
            }
        }


        if (cardJson.has("orderinfo")) {
            orderInfo = cardJson.getString("orderinfo");
        }

        // promoted is reset to false when absent, while orderInfo keeps its previous value.
        if (cardJson.has("promoted")) {
            promoted = cardJson.getBoolean("promoted");
        } else {
            promoted = false;
        }

        this.save();
    }

    public static List<Card> getAllItems(boolean direct) throws JSONException, SQLException {
        long startTime = System.currentTimeMillis();
        Dao<Card, Integer> dao = DBHandler.getSharedInstance().getCardDao();
        List<Card> cards = dao.queryForEq("directOrder", direct);
        Debug.logDB("getAllItems", startTime);
        return cards;
    }

    /**
     * Loads every row and scans in memory. Returns true only for a row with this domain whose
     * directOrder is false, so direct-order entries and rows with null directOrder count as not
     * present. Timing is logged only when a match is found.
     */
    public static boolean isInCard(String domainname) throws JSONException, SQLException {
        long startTime = System.currentTimeMillis();
        Dao<Card, Integer> dao = DBHandler.getSharedInstance().getCardDao();
        List<Card> items = dao.queryForAll();
        for (Card item : items) {
            if (item != null && item.domainname != null && item.directOrder != null && item.domainname.equals(domainname)) {
                if (!item.directOrder) {
                    Debug.logDB("isInCard", startTime);
                    return true;
                }
            }
        }
        return false;
    }
}
