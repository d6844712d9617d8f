package com.gardelor.utils;

import com.gardelor.model.data.TLD;

import java.util.Comparator;

/**
 * Sorts TLDs by name; missing TLDs and TLDs without a name go last.
 */
public class TLDComparator implements Comparator<TLD> {

	@Override
	public int compare(TLD lhs, TLD rhs) {
		String left = lhs == null ? null : lhs.name;
		String right = rhs == null ? null : rhs.name;
		if (left == null || right == null) {
			// Example: a nameless TLD against "de" gives 1, so it sorts after. Two missing names
			// count as equal.
			return left == null ? (right == null ? 0 : 1) : -1;
		}
		return left.compareTo(right);
	}
}
