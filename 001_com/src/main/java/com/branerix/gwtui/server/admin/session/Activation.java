package com.branerix.gwtui.server.admin.session;

/**
 * The ways the web UI activates an ERP LN session. The constant names are the activation strings
 * of the connector (stored in webuiProperties.xml); toString() gives the text shown to the administrator.
 */
public enum Activation
{
  rexec("rexec"),
  baanlogin("BaanLogin"),
  baanlogin_ssl("BaanLogin SSL");

  private final String m_text;

  private Activation(String text)
  {
    m_text = text;
  }

  @Override public String toString()
  {
    return m_text;
  }

  /** Index 1 based, the value of the list box item. */
  public int enumValue()
  {
    return ordinal() + 1;
  }

  /** Secure activation: the web server authenticates the user and the connection is encrypted. */
  public boolean isSecure()
  {
    return this == baanlogin_ssl;
  }

  /** @param text the text of an activation, as given by toString() */
  public static boolean isSecure(String text)
  {
    return valueOfText(text).isSecure();
  }

  /** @param text the text of an activation, as given by toString() */
  public static Activation valueOfText(String text)
  {
    for (Activation activation : values())
    {
      if (activation.m_text.equalsIgnoreCase(text))
      {
        return activation;
      }
    }
    throw new IllegalArgumentException(text);
  }

  /** @return the list box value of the activation with the given name */
  public static String getIndexFromActivation(Object activation)
  {
    return String.valueOf(valueOf(String.valueOf(activation)).enumValue());
  }
}
