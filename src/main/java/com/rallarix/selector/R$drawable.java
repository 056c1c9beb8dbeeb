package com.rallarix.selector;

/**
 * Drawable resource IDs, looked up by name.
 */
public abstract class R$drawable {
   public static int anim_loading_spinner = 2131230842;
   public static int selectorbg = 2131233644;
}
