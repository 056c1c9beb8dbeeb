package com.ixdania.comptenickel;

public abstract class R$color {
   public static int navigation_bar_color = 2131100432;
}
