/*
 * Declares an empty abstract class with no members in this package.
 */
package com.ixdania.comptenickel.dateutils;

public abstract class DateUtilsModule$$ExternalSyntheticApiModelOutline0 {}
