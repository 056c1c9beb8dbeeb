/*
 * Holds attribute tables for styled-attribute lookups, plus index fields into the twelve-entry
 * RecyclerView table. Each RecyclerView_* value is a position in that array, so a lookup through
 * it reads the attribute stored at that position.
 */
package androidx.recyclerview;

public abstract class R$styleable {
   /**
    * Indices 0 through 11 cover every slot of the RecyclerView array exactly once. Reordering the
    * array without renumbering these fields would make each lookup read a different attribute.
    */
   public static int RecyclerView_android_clipToPadding = 1;
   public static int RecyclerView_android_descendantFocusability = 2;
   public static int RecyclerView_android_orientation = 0;
   public static int RecyclerView_fastScrollEnabled = 3;
   public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
   public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
   public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
   public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
   public static int RecyclerView_layoutManager = 8;
   public static int RecyclerView_reverseLayout = 9;
   public static int RecyclerView_spanCount = 10;
   public static int RecyclerView_stackFromEnd = 11;
   public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969251};
   public static int[] FontFamily = new int[]{2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132};
   public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969124, 2130969133, 2130969134, 2130969135, 2130969935};
   public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static int[] GradientColorItem = new int[]{16843173, 16844052};
   /**
    * Its length, 12, must stay above the largest index field, 11, or reading that slot goes out of
    * bounds.
    */
   public static int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969261, 2130969613, 2130969697, 2130969712};
}
