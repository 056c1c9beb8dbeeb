package com.rallarix.selector;

/**
 * Raw resource IDs, looked up by name.
 */
public abstract class R$raw {
   public static int prod_bmc_ca = 2131820545;
   public static int schema = 2131820546;
   public static int test_bmc_ca = 2131820547;
   public static int tls_root_ca = 2131820548;
   public static int tls_test_root_ca = 2131820549;
}
