/*
 * Keeps one user domain as a row of the ORMLite table "userdomains", with two child collections,
 * mails and subdomains, that point back to it. syncDomain is the main path: it loads the row by
 * domainid or starts a new object, deletes the existing children, copies the JSON keys into the
 * fields, saves the new children, and ends with save(). save() writes each child with its
 * back-reference set and then inserts or updates the domain row. Every database call goes through
 * the DAO from DBHandler.getSharedInstance().
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.CatchAllStatus;
import com.gardelor.model.enums.DomainStatus;
import com.gardelor.model.enums.DomainTyp;
import com.gardelor.model.enums.NTLDBinding;
import com.gardelor.model.enums.NTLDBindingPossible;
import com.gardelor.model.enums.NTLDPhase;
import com.gardelor.model.enums.NTLDStatus;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.enums.WildcardSubdomainStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is one row; the enum-typed columns are converted by ORMLite when stored and read.
 */
@DatabaseTable(tableName = "userdomains")
public class UserDomain extends ADataObject {

    @DatabaseField
    public CatchAllStatus catchall_status;
    @DatabaseField
    public String catchall_target;
    /**
     * The primary key, so createOrUpdate in save() decides between insert and update by this value
     * alone.
     */
    @DatabaseField(id = true)
    public String domainid;
    @DatabaseField
    public String domainname;
    @DatabaseField
    public DomainStatus domainstatus;
    @DatabaseField
    public DomainTyp domaintyp;
    @DatabaseField
    public String frame_description;
    @DatabaseField
    public String frame_faviconurl;
    @DatabaseField
    public String frame_pagetitle;
    @DatabaseField
    public String frame_searchkeywords;
    @DatabaseField
    public NTLDBinding ntldbinding;
    @DatabaseField
    public String ntldbinding_price;
    @DatabaseField
    public String ntldbinding_text;
    @DatabaseField
    public NTLDBindingPossible ntldisbindingpossible;
    @DatabaseField
    public String ntldphase_description;
    @DatabaseField
    public NTLDPhase ntldphase_phaseid;
    @DatabaseField
    public String ntldphase_startdate;
    @DatabaseField
    public NTLDStatus ntldstatus;
    @DatabaseField
    public Date orderdatum;
    @DatabaseField
    public RedirectTyp redirecttyp;
    @DatabaseField
    public String redirecturl;
    @DatabaseField
    public WildcardSubdomainStatus wildcardsubdomainstatus;

    /**
     * Foreign collections are not columns of this table; ORMLite fills them from child rows whose
     * domain field refers to this domain.
     */
    @ForeignCollectionField
    public ForeignCollection<UserDomainMail> mails;
    @ForeignCollectionField
    public ForeignCollection<UserDomainSubdomain> subdomains;
    @DatabaseField
    public Boolean ownmxrecords;

    /**
     * ntldbinding_price and ntldbinding_text have no parameter, so they stay null here until set
     * by syncDomain.
     */
    public UserDomain(
            CatchAllStatus catchall_status, String catchall_target, String domainid, String domainname,
            DomainStatus domainstatus, DomainTyp domaintyp, String frame_description, String frame_faviconurl,
            String frame_pagetitle, String frame_searchkeywords, NTLDBinding ntldbinding,
            NTLDBindingPossible ntldisbindingpossible, String ntldphase_description,
            NTLDPhase ntldphase_phaseid, String ntldphase_startdate, NTLDStatus ntldstatus,
            Date orderdatum, RedirectTyp redirecttyp, String redirecturl,
            WildcardSubdomainStatus wildcardsubdomainstatus, ForeignCollection<UserDomainMail> mails,
            ForeignCollection<UserDomainSubdomain> subdomains, Boolean ownmxrecords
    ) {
        this.catchall_status = catchall_status;
        this.catchall_target = catchall_target;
        this.domainid = domainid;
        this.domainname = domainname;
        this.domainstatus = domainstatus;
        this.domaintyp = domaintyp;
        this.frame_description = frame_description;
        this.frame_faviconurl = frame_faviconurl;
        this.frame_pagetitle = frame_pagetitle;
        this.frame_searchkeywords = frame_searchkeywords;
        this.ntldbinding = ntldbinding;
        this.ntldisbindingpossible = ntldisbindingpossible;
        this.ntldphase_description = ntldphase_description;
        this.ntldphase_phaseid = ntldphase_phaseid;
        this.ntldphase_startdate = ntldphase_startdate;
        this.ntldstatus = ntldstatus;
        this.orderdatum = orderdatum;
        this.redirecttyp = redirecttyp;
        this.redirecturl = redirecturl;
        this.wildcardsubdomainstatus = wildcardsubdomainstatus;
        this.mails = mails;
        this.subdomains = subdomains;
        this.ownmxrecords = ownmxrecords;
    }

    /**
     * ORMLite builds rows through this no-argument constructor; it also gives a new domain
     * non-null, empty collections so that save() and syncDomain can iterate them at once.
     */
    public UserDomain() throws SQLException {

        this.mails = DBHandler.getSharedInstance().getUserDomainDao().getEmptyForeignCollection("mails");
        this.subdomains = DBHandler.getSharedInstance().getUserDomainDao().getEmptyForeignCollection("subdomains");

    }

    @Override
    public void save() {
        try {

            // Each child gets its back-reference before it is saved, so its stored row points at
            // this domain.
            for (UserDomainMail mail : mails) {
                mail.domain = this;
                mail.save();
            }
            for (UserDomainSubdomain subdomain : subdomains) {
                subdomain.domain = this;
                subdomain.save();
            }

            // Children are saved before the domain row is written by createOrUpdate.
            Dao<UserDomain, Integer> doa;
            doa = DBHandler.getSharedInstance().getUserDomainDao();



            doa.createOrUpdate(this);
        } catch (SQLException e) {
            // A SQLException from any step is caught and printed, so save() declares none;
            // children saved before the failure stay saved.
            e.printStackTrace();
        }
    }

    @Override
    public void delete() throws SQLException {

        // Removes only this domain's row; its mails and subdomains are left to their own delete
        // calls.
        DBHandler.getSharedInstance().getUserDomainDao().delete(this);

    }

    /**
     * Fields whose keys are optional keep their previous stored values when the key is absent;
     * domainid, domainname and domaintyp are required, and org.json's getters throw JSONException
     * when a required key is missing.
     */
    public static void syncDomain(JSONObject domainJson) throws SQLException, JSONException {

        UserDomain domain = getUserDomainByDomainId(domainJson.getString("domainid"));
        // For a row that was found this rewrites the same value; for a new object it sets the key
        // the rest of the method depends on.
        domain.domainid = domainJson.getString("domainid");
        // A new domain's collections were made before it had its id, by which ORMLite queries them.
        if (domain.domainname == null) {
            DBHandler.getSharedInstance().getUserDomainDao().assignEmptyForeignCollection(domain, "mails");
            DBHandler.getSharedInstance().getUserDomainDao().assignEmptyForeignCollection(domain, "subdomains");
        }
        domain.domainname = domainJson.getString("domainname");
        domain.domaintyp = DomainTyp.getDomainTypByInt(domainJson.getInt("domaintyp"));

        //mails
        for (UserDomainMail mail : domain.mails) {
            mail.delete();
        }
        // The second pass finds child rows stored for this domain by query, which also covers rows
        // the in-memory collection did not hold.
        for (UserDomainMail mail : UserDomainMail.getUserDomainMailByDomain(domain)) {
            mail.delete();
        }

        // Emptying the collection after the deletes keeps the old children from being written
        // again by the final save().
        domain.mails.clear();


        //subdomains:
        for (UserDomainSubdomain subdomain : domain.subdomains) {
            subdomain.delete();
        }
        for (UserDomainSubdomain subdomain : UserDomainSubdomain.getUserDomainSubdomainByDomain(domain)) {
            subdomain.delete();
        }

        domain.subdomains.clear();

        // set the rest:

        if (domainJson.has("domainstatus")) {
            // Each optional key is applied only when present; for example a JSON object without
            // "redirecturl" leaves the stored redirect URL unchanged.
            domain.domainstatus = DomainStatus.getDomainStatusByInt(domainJson.getInt("domainstatus"));
        }

        if (domainJson.has("orderdatum")) {
            // The JSON gives seconds and Date wants milliseconds, so 86400 becomes 86400000; the
            // long literal keeps the product from overflowing int.
            domain.orderdatum = new Date(domainJson.getLong("orderdatum") * 1000l);
        }

        if (domainJson.has("redirecttyp")) {
            domain.redirecttyp = RedirectTyp.getRedirectTypByInt(domainJson.getInt("redirecttyp"));
        }

        if (domainJson.has("redirecturl")) {
            domain.redirecturl = domainJson.getString("redirecturl");
        }

        if (domainJson.has("ownmxrecords")) {
            // Any non-zero number counts as true: 0 gives false, 1 or 2 give true.
            domain.ownmxrecords = (domainJson.getInt("ownmxrecords") != 0);
        }

        if (domainJson.has("frame")) {
            // Each frame key is applied on its own, so a frame object with only "pagetitle"
            // changes only that field.
            JSONObject frameJson = domainJson.getJSONObject("frame");

            if (frameJson.has("pagetitle")) {
                domain.frame_pagetitle = frameJson.getString("pagetitle");
            }

            if (frameJson.has("searchkeywords")) {
                domain.frame_searchkeywords = frameJson.getString("searchkeywords");
            }

            if (frameJson.has("description")) {
                domain.frame_description = frameJson.getString("description");
            }

            if (frameJson.has("faviconurl")) {
                domain.frame_faviconurl = frameJson.getString("faviconurl");
            }
        }

        // mails
        if (domainJson.has("mails")) {

            JSONArray mailsAr = domainJson.getJSONArray("mails");

            for (int i = 0; i < mailsAr.length(); i++) {

                JSONObject mailOb = mailsAr.getJSONObject(i);

                // Each mail is saved right away with its back-reference set, before the domain row
                // itself is written at the end.
                UserDomainMail mail = UserDomainMail.sync(mailOb);
                mail.domain = domain;
                mail.save();
            }
        }

        // catch all

        if (domainJson.has("mailcatchall")) {

            // Unlike the other optional parts, the catch-all object needs both "status" and
            // "target"; a missing one throws JSONException and the domain is not saved.
            JSONObject catchAll = domainJson.getJSONObject("mailcatchall");

            domain.catchall_status = CatchAllStatus.getCatchAllStatusByInt(catchAll.getInt("status"));
            domain.catchall_target = catchAll.getString("target");

        }

        // subdomains

        if (domainJson.has("subdomains")) {

            JSONArray subdomainAr = domainJson.getJSONArray("subdomains");

            for (int i = 0; i < subdomainAr.length(); i++) {

                JSONObject subdomainOb = subdomainAr.getJSONObject(i);

                // The domain is passed in and also set afterwards, so the back-reference holds
                // before the subdomain is saved.
                UserDomainSubdomain subdomain = UserDomainSubdomain.sync(subdomainOb, domain);
                subdomain.domain = domain;
                subdomain.save();
            }
        }

        if (domainJson.has("wildcardsubdomainstatus")) {

            domain.wildcardsubdomainstatus = WildcardSubdomainStatus.getWildcardSubdomainStatusByInt(domainJson.getInt("wildcardsubdomainstatus"));
        }

        if (domainJson.has("ntldstatus")) {
            domain.ntldstatus = NTLDStatus.getNTLDStatusByInt(domainJson.getInt("ntldstatus"));
        }

        if (domainJson.has("binding")) {
            domain.ntldbinding = NTLDBinding.getNTLDBindingByInt(domainJson.getInt("binding"));
        }

        // Price and binding text are stored as strings without any parsing.
        if (domainJson.has("price")) {
            domain.ntldbinding_price = domainJson.getString("price");
        }
        if (domainJson.has("bindingtext")) {
            domain.ntldbinding_text = domainJson.getString("bindingtext");
        }
        if (domainJson.has("isbindingpossible")) {
            domain.ntldisbindingpossible = NTLDBindingPossible.getNTLDBindingPossibleByInt(domainJson.getInt("isbindingpossible"));
        }
        if (domainJson.has("ntldphase")) {

            // As with the catch-all, "startdate", "phaseid" and "description" are all required
            // once "ntldphase" is present.
            JSONObject ntldPhase = domainJson.getJSONObject("ntldphase");

            domain.ntldphase_startdate = ntldPhase.getString("startdate");
            domain.ntldphase_phaseid = NTLDPhase.getNTLDPhaseByInt(ntldPhase.getInt("phaseid"));
            domain.ntldphase_description = ntldPhase.getString("description");
        }

        // This final save writes the domain row and saves each child still held in its collections
        // once more with the back-reference set.
        domain.save();




    }


    /**
     * Returns the first row whose domainid matches, or a new unsaved UserDomain when none does, so
     * callers never get null.
     */
    public static UserDomain getUserDomainByDomainId(String domainid) throws SQLException {
        Dao<UserDomain, Integer> dao = DBHandler.getSharedInstance().getUserDomainDao();
        List<UserDomain> domains = dao.queryForEq("domainid", domainid);

        if (domains.size() == 0) {
            // The new object has empty collections and a null domainname, which syncDomain reads
            // as the sign of a fresh domain.
            return new UserDomain();
        } else {
            return domains.get(0);
        }

    }

    /**
     * Returns every stored domain of the given type.
     */
    public static List<UserDomain> getUserDomainByDomainTyp(DomainTyp domaintyp) throws SQLException {
        Dao<UserDomain, Integer> dao = DBHandler.getSharedInstance().getUserDomainDao();
        List<UserDomain> list = dao.queryForEq("domaintyp", domaintyp);

        if (list.size() == 0) {
            // An empty query result is swapped for a fresh ArrayList, so callers always get a list
            // they can add to.
            return new ArrayList<UserDomain>();
        } else {
            return list;
        }

    }


}
