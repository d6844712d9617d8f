/*
 * Keeps a single debit date string in a one-row table, reformatted on write.
 */
package com.gardelor.model.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardelor.model.DBHandler;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "cardinfo")
public class CardInfo extends ADataObject{

	@DatabaseField(generatedId =true)
	private int id;
	
	@DatabaseField(canBeNull=true)
	private String debitdate;

	@Override
	public void save() {
		try {
			Dao<CardInfo, Integer> doa = DBHandler.getSharedInstance()
					.getCardInfoDao();
			doa.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void delete() throws SQLException {
		DBHandler.getSharedInstance().getCardInfoDao().delete(this);
	}

	/**
	 * Returns the first row, or an unsaved new instance when the table is empty, in which case
	 * getDebitDate returns null.
	 */
	private static CardInfo getCardInfo() throws SQLException {
		Dao<CardInfo, Integer> dao = DBHandler.getSharedInstance()
				.getCardInfoDao();
		List<CardInfo> cards = dao.queryForAll();
		return (cards.size() == 0) ? new CardInfo() : cards.get(0);
	}

	public static void setDebitDate(String debitdate) throws SQLException {

		CardInfo info = getCardInfo();

		if(debitdate != null) {
			// Expects at least 8 characters laid out as YYYYMMDD and rewrites them as DD.MM.YYYY
			// from positions 6-7, 4-5 and 0-3. A shorter string throws
			// StringIndexOutOfBoundsException before anything is saved.
			info.debitdate = debitdate.substring(6, 8) + "." + debitdate.substring(4, 6) + "." + debitdate.substring(0, 4);
		} else {
			info.debitdate = null;
		}
		
		info.save();
	}

	public static String getDebitDate() throws SQLException {
		CardInfo info = getCardInfo();
		return info.debitdate;
	}
}
