/*
 * Lists four device classes, two tablet sizes and two smartphone sizes.
 */
package com.gardelor.model.enums;

public enum Device {
	Tablet_10,
	Tablet_7,
	Smartphone_Normal,
	Smartphone_Tiny;
}
