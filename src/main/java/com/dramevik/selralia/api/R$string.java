package com.dramevik.selralia.api;

public abstract class R$string {
  /**
   * Resource ID of the app_name string; not final, so reassignable.
   */
  public static int app_name = 0x7f12002a;
}
