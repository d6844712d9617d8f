/*
 * Lists five search sections; it has no integer mapping.
 */
package com.gardelor.model.enums;

public enum SearchSection {
	SearchSectionTop20,
	SearchSectionEuropa,
	SearchSectionWorld,
	SearchSectionNTLD,
	SearchSectionTLD
}
