/*
 * Names the three admin menus; toEnum throws for any other string.
 */
package com.branerix.gwtui.server.admin;

public enum AdminMenuTemplate {

  muigwt001,
  muigwt002,
  muigwt003;
  
  public static AdminMenuTemplate toEnum(String a_str) {
    return valueOf(a_str);
  }
}
