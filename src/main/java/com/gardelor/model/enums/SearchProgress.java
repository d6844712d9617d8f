/*
 * Tracks a search entry's state: SearchResult creates entries at NOT_STARTED, and its sync sets
 * FINISH.
 */
package com.gardelor.model.enums;

public enum SearchProgress {
	IN_PROGRESS,
	NOT_STARTED,
	FINISH
}
