/*
 * Holds six dimension resource ids as plain static ints, not compile-time constants, so each
 * reference reads the field's current value instead of an inlined number.
 */
package androidx.recyclerview;

public abstract class R$dimen {
   public static int fastscroll_default_thickness = 2131165332;
   public static int fastscroll_margin = 2131165333;
   public static int fastscroll_minimum_range = 2131165334;
   public static int item_touch_helper_max_drag_scroll_per_frame = 2131165343;
   public static int item_touch_helper_swipe_escape_max_velocity = 2131165344;
   public static int item_touch_helper_swipe_escape_velocity = 2131165345;
}
