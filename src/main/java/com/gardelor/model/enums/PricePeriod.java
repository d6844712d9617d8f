/*
 * Reads a price period: 1 means PricePeriodYear, any other value PricePeriodMonth.
 */
package com.gardelor.model.enums;

public enum PricePeriod {
	PricePeriodYear,
	PricePeriodMonth;
	
	public static PricePeriod getPeriodFromInt(int pricePeriod){
		return pricePeriod == 1 ? PricePeriodYear : PricePeriodMonth;
	}
}
