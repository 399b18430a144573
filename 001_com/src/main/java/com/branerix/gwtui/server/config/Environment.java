/*
 * Holds one environment's connection settings in plain fields with getters and setters. The fields
 * start with defaults for a new environment. Every string setter turns null into "" through
 * text(), and the copy constructor copies all fifteen fields. The name is fixed when the object is
 * built.
 */
package com.branerix.gwtui.server.config;

import com.branerix.gwtui.server.admin.session.Activation;

/**
 * An ERP LN environment as configured in webuiProperties.xml: where and how the web UI connects.
 * The string getters give "" rather than null.
 */
public class Environment
{
   private final String m_name;
   private String m_host = "";
   /**
    * These defaults apply until the setters replace them: port 7150, a poll interval of 300
    * seconds, and the baanlogin activation.
    */
   private int m_port = 7150;
   private String m_bse = "";
   private String m_bshell = "";
   private String m_command = "";
   /**
    * Holds the enum constant's name, for example "baanlogin", not its display text "BaanLogin", so
    * Activation.valueOf can read it back.
    */
   private String m_activation = Activation.baanlogin.name();
   private String m_daemonDir = "";
   private String m_userName = "";
   private String m_password = "";
   private boolean m_useUpn;
   private boolean m_sysmess;
   private int m_sysmessPoll = 300;
   private boolean m_inContextNavigatorApp;
   private boolean m_inContextOdmApp;

   public Environment(String a_name)
   {
      // A null name becomes "", keeping the rule that the string getters never return null.
      m_name = a_name == null ? "" : a_name;
   }

   /**
    * Copies the value of every field through the other's getters, so an editor can change the copy
    * without touching the original.
    */
   public Environment(Environment a_other)
   {
      m_name = a_other.getName();
      m_host = a_other.getHost();
      m_port = a_other.getPort();
      m_bse = a_other.getBse();
      m_bshell = a_other.getBshell();
      m_command = a_other.getCommand();
      m_activation = a_other.getActivation();
      m_daemonDir = a_other.getDaemonDir();
      m_userName = a_other.getUserName();
      m_password = a_other.getPassword();
      m_useUpn = a_other.isUseUpn();
      m_sysmess = a_other.getSysmess();
      m_sysmessPoll = a_other.getSysmessPoll();
      m_inContextNavigatorApp = a_other.hasInContextNavigatorApp();
      m_inContextOdmApp = a_other.hasInContextOdmApp();
   }

   /**
    * Used by every string setter, so, for example, setHost(null) stores "".
    */
   private static String text(String a_value) { return a_value == null ? "" : a_value; }

   public String getName() { return m_name; }

   public String getHost() { return m_host; }
   public void setHost(String a_host) { m_host = text(a_host); }

   public int getPort() { return m_port; }
   /**
    * The port and the poll interval are stored unchecked; a zero or negative value is kept as
    * given.
    */
   public void setPort(int a_port) { m_port = a_port; }

   public String getBse() { return m_bse; }
   public void setBse(String a_bse) { m_bse = text(a_bse); }

   public String getBshell() { return m_bshell; }
   public void setBshell(String a_bshell) { m_bshell = text(a_bshell); }

   public String getCommand() { return m_command; }
   public void setCommand(String a_command) { m_command = text(a_command); }

   /** @return the name of the {@link Activation} */
   public String getActivation() { return m_activation; }
   public void setActivation(String a_activation) { m_activation = text(a_activation); }

   public String getDaemonDir() { return m_daemonDir; }
   public void setDaemonDir(String a_daemonDir) { m_daemonDir = text(a_daemonDir); }

   public String getUserName() { return m_userName; }
   public void setUserName(String a_userName) { m_userName = text(a_userName); }

   public String getPassword() { return m_password; }
   public void setPassword(String a_password) { m_password = text(a_password); }

   public boolean isUseUpn() { return m_useUpn; }
   public void setUseUpn(boolean a_useUpn) { m_useUpn = a_useUpn; }

   public boolean getSysmess() { return m_sysmess; }
   public void setSysmess(boolean a_sysmess) { m_sysmess = a_sysmess; }

   /** @return the system message poll interval in seconds */
   public int getSysmessPoll() { return m_sysmessPoll; }
   public void setSysmessPoll(int a_seconds) { m_sysmessPoll = a_seconds; }

   public boolean hasInContextNavigatorApp() { return m_inContextNavigatorApp; }
   public void setInContextNavigatorApp(boolean a_value) { m_inContextNavigatorApp = a_value; }

   public boolean hasInContextOdmApp() { return m_inContextOdmApp; }
   public void setInContextOdmApp(boolean a_value) { m_inContextOdmApp = a_value; }

   @Override
   public String toString()
   {
      // For example, name "prod", host "h1", port 7150 and bse "b" give "prod (h1:7150, b)".
      return m_name + " (" + m_host + ":" + m_port + ", " + m_bse + ")";
   }
}
