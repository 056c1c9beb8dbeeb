package com.ixdania.comptenickel;

public abstract class R$style {
   public static int SplashTheme = 2131952077;
}
