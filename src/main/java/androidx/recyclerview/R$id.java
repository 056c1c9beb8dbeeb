/*
 * Holds one view id resource value as a non-final static int.
 */
package androidx.recyclerview;

public abstract class R$id {
   public static int item_touch_helper_previous_elevation = 2131362272;
}
