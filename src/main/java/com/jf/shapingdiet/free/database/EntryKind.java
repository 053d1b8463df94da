/*
 * Enumerates three entry kinds: FOOD, DISH and BOTH.
 */
package com.jf.shapingdiet.free.database;

public enum EntryKind {
	FOOD,
	DISH,
	BOTH;
}
