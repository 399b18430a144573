/*
 * Lists the selectable polling intervals, with each constant's text holding its number of seconds.
 * valueOf maps 15, 30, 60 and 120 to their constants; any other value, 300 included, gives m5.
 * enumValue numbers the constants from 1, so s15 gives 1 and m5 gives 5.
 */
package com.branerix.gwtui.server.admin.session;

public enum SystemMessagePoll {
  s15("15"), s30("30"), m1("60"), m2("120"), m5("300");
  private String m_text;

  private SystemMessagePoll(String text) {
    m_text = text;
  }

  public int enumValue() {
    return ordinal() + 1;
  }

  public static SystemMessagePoll valueOf(int seconds) {
    SystemMessagePoll rate;
    switch (seconds) {
      case 15:
        rate = s15;
        break;
      case 30:
        rate = s30;
        break;
      case 60:
        rate = m1;
        break;
      case 120:
        rate = m2;
        break;
      default:
        rate = m5;
        break;
    }
    return rate;
  }

  @Override
  public String toString() {
    return m_text;
  }
}
