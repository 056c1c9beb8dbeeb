package com.rallarix.selector;

/**
 * String resource ID for the selector screen title.
 */
public abstract class R$string {
   public static int selector_activity_title = 2131886470;
}
