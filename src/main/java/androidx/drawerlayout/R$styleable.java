/*
 * Holds attribute lookup tables for reading styled attributes: each int[] lists attribute resource
 * ids that are read together, and an index field names one position in such a table.
 */
package androidx.drawerlayout;

public abstract class R$styleable {
   /**
    * Never assigned, so it stays 0, the only valid position in the one-entry DrawerLayout table.
    */
   public static int DrawerLayout_elevation;
   public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969251};
   public static int[] DrawerLayout = new int[]{2130969020};
   public static int[] FontFamily = new int[]{2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132};
   public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969124, 2130969133, 2130969134, 2130969135, 2130969935};
   public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static int[] GradientColorItem = new int[]{16843173, 16844052};
}
