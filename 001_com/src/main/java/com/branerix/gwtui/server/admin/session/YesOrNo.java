/*
 * Two-valued enum mapping booleans to the text "true" or "false" through toString, and to numeric
 * codes 1 for no and 2 for yes.
 */
package com.branerix.gwtui.server.admin.session;

public enum YesOrNo
{
  no("false"),
  yes("true");

  private String m_text;

  private YesOrNo(String text)
  {
    m_text = text;
  }
  @Override public String toString()
  {
    return m_text;
  }
  /**
   * The codes come from declaration order, so reordering the constants changes them.
   */
  public int enumValue()
  {
    return ordinal() + 1;
  }

  public static YesOrNo valueOf(boolean yesOrNo)
  {
    return yesOrNo ? YesOrNo.yes : YesOrNo.no;
  }
  public static String strEnumValueOf(boolean yesOrNo)
  {
    return String.valueOf(YesOrNo.valueOf(yesOrNo).enumValue());
  }
  public static boolean isYes(String strVal)
  {
    return YesOrNo.yes.toString().equals(strVal);
  }
}
