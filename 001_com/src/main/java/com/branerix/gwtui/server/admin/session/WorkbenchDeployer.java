/*
 * Runs an admin session for viewing, editing, saving and testing the settings used to deploy a
 * workbench application to an application server. The constructor detects the server type and
 * fills m_fieldData with one FieldData per form field; the server type decides which fields exist.
 * onSessionStart must run first: it loads the stored values, builds the form and sends field and
 * command states. onChangeEvent edits the in-memory values. onSave validates and persists each
 * dirty field through save(). onFormCommand tests the connection with the server-specific admin
 * and writes the result into the read-only LOG field.
 */
package com.branerix.gwtui.server.admin.session;

import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.APPLICATION_SERVER_ADDRESS;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.AS_TARGET;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.CELL_NAME;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.CONFIRM_APPLICATION_SERVER_PASSWORD;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.CONFIRM_DEPLOYER_PASSWORD;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.DEPLOYER_USER;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.IS_ND;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.NEW_APPLICATION_SERVER_PASSWORD;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.NEW_DEPLOYER_PASSWORD;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.NODE_NAME;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.PORT_NUMBER;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.SERVER_LOGIN_NAME;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.SERVER_NAME;
import static com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field.WS_TARGET;

import com.ibm.websphere.management.application.AppManagement;
import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm;
import com.branerix.gwtui.server.admin.forms.WorkbenchDeployerForm.Field;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.GenericDeploymentSettings;
import com.branerix.gwtui.server.config.WeblogicSettings;
import com.branerix.gwtui.server.config.WebsphereSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.deployer.DeployerException;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.webserver.JBossAdmin;
import com.branerix.gwtui.server.webserver.TomcatAdmin;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.server.webserver.WeblogicAdmin;
import com.branerix.gwtui.server.webserver.WebsphereAdmin;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * The workbench deployer is used to configure the settings needed to show a
 * workbench application into the application server as a web application.
 */
public class WorkbenchDeployer extends FourGLWebSession {

  /** The possible application servers we know about. */
  public enum AppServerType {
    /**
     * Fixed once per session in the constructor; it selects which fields are registered, which
     * tabs and field updates are sent and which admin tests the connection.
     */
    WEBSPHERE , TOMCAT , JBOSS , WEBLOGIC , GENERIC
  }
  
  /**
   * This class records all the fields that needs storing.
   */
  private abstract class FieldData {
    /**
     * Starts as "" rather than null, so the equals call in setValue and the validators can always
     * dereference the value.
     */
    private String m_value = "";
    private boolean m_isDirty = false;
    
    /**
     * getKey is the property path written on save; getServerType picks which settings object save
     * writes to.
     */
    abstract String getKey();
    abstract AppServerType getServerType();
    abstract boolean validate();
    abstract String getErrorMessageKey();
    
    /**
     * A null argument is ignored, so the stored value never becomes null and the dirty flag is
     * left as it was.
     */
    void setValue(String a_value) {
      if (a_value != null) {
        // Dirty compares against the previous in-memory value, not the stored one: "8080" set to
        // "9090" is dirty, and setting "9090" again makes it clean even though nothing was saved.
        m_isDirty = ! m_value.equals(a_value);
        m_value = a_value;
      }
    }
  
    String getValue() {
      return m_value;
    }
  
    boolean isDirty() {
      return  m_isDirty;
    }
    
    /**
     * Resets only the flag; the value is kept so the form still shows what was saved.
     */
    void clear() {
      m_isDirty = false;
    }
    
    // Optional, override this to add parameters to the error message
    Object [] getErrorMessageParameters() {
      return new Object[]{};
    }
    
    // Optional, override this to mark field as a password
    boolean isPassword() {
      return false;
    }
    
    // Optional, override this to mark field as a boolean
    boolean isBoolean() {
      return false;
    }
    
    // Optional, override this to reset the field
    void updateCounterField() {
    }
    
    @Override
    public String toString() {
      // Prints the key and bracketed value, with a trailing asterisk when the field is dirty.
      return getKey() + "=["+m_value+"]"+(m_isDirty?"*":"");
    }
  }
  
  /**
   * Separator used to join the lines written into the LOG field.
   */
  private static final String NEW_LINE = System.getProperty("line.separator");

  private static final Logger LOG = ESAPI.getLogger(WorkbenchDeployer.class);

  /**
   * Time of day stamped on each JBoss failure line in the LOG field.
   */
  private final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
  
  /**
   * Created in onSessionStart; createForm reads it, so the form must not be built before that.
   */
  private WorkbenchDeployerForm m_formDefinition;
  
  private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
  private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
  private final ToolbarCommand m_commandClose = ToolbarCommand.createStandardCommand("file.close");
  /**
   * Unlike the three toolbar commands, this is a form command named after the TEST_CONNECTION
   * field; it reaches onFormCommand.
   */
  private final ToolbarCommand m_testConn = ToolbarCommand.createFormCommand(Field.TEST_CONNECTION.asName());
 
  /**
   * Holds the generic fields for every server type and adds WebSphere or WebLogic entries only for
   * those servers; looking up a Field that was never registered returns null.
   */
  private final Map<Field, FieldData> m_fieldData = new HashMap<>();
 
  /**
   * Final, so every switch on it sees the type detected at construction.
   */
  private final AppServerType m_appServerType;
  
  /**
   * Create new deployer
   */
  public WorkbenchDeployer(ApplicationState a_application, String a_code, String a_title) {
    // The superclass is set up before any field data, since the anonymous FieldData classes call
    // back into this session's map.
    super(a_application, a_code, a_title);
 
    // Identify the correct Appserver (so can add fields and
    // disable tabs dependent on its value).
    AppServerType type = AppServerType.GENERIC;
    try {
      // get the app server type
      WebServer appServer = WebServer.getInstance();
      // The generic fields are registered only after WebServer.getInstance returns.
      addGenericFields();

      // SERVER_NAME is registered by both addWebsphereFields and addWeblogicFields with different
      // keys, but only one of them runs per session.
      switch (appServer.getType()) {
        case JBOSS:   type = AppServerType.JBOSS; break;
        case TOMCAT:  type = AppServerType.TOMCAT; break;
        case WEBSPHERE:
          type = AppServerType.WEBSPHERE;
          addWebsphereFields();
          break;
        case WEBLOGIC:
          type = AppServerType.WEBLOGIC;
          addWeblogicFields();
          break;
        default : type = AppServerType.GENERIC; break;
      }

    } catch (ConfigurationException ex) {
      // On failure the type stays GENERIC, so the form shows a single page and the connection test
      // does nothing.
      LOG.error(Logger.EVENT_FAILURE, "Exception getting Application Server type", ex);
    }
 
    // Assigned once here, after the switch, because the field is final.
    m_appServerType = type;
  }

  /* Generic application server info */
  private void addGenericFields() { 

    // New and confirm passwords form a pair: only the new entry validates, by comparing with its
    // partner. On failure save blanks this field and updateCounterField blanks the partner, so
    // "abc" against "abd" leaves both empty.
    m_fieldData.put(Field.NEW_APPLICATION_SERVER_PASSWORD, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/applicationservermanagerpassword"; }
      
      @Override
      boolean validate() { 
        // Compares the current in-memory values, so the confirm field must already hold the user's
        // entry when onSave runs.
        return getValue().equals(m_fieldData.get(CONFIRM_APPLICATION_SERVER_PASSWORD).getValue());
      }
  
      @Override
      String getErrorMessageKey() { return "mess.pw.error"; }
      
      @Override
      boolean isPassword() { return true; }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

      @Override
      void updateCounterField() {
        // Called by save after a failed validation so the user must retype both entries.
        m_fieldData.get(CONFIRM_APPLICATION_SERVER_PASSWORD).setValue("");
      }
     });

    // onSave never passes this entry to save; it only supplies the value that the new password is
    // checked against. It shares the new password's key.
    m_fieldData.put(Field.CONFIRM_APPLICATION_SERVER_PASSWORD, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/applicationservermanagerpassword"; }
      
      @Override
      boolean validate() { return true; }
      
      @Override
      String getErrorMessageKey() { return "mess.pw.error"; }
      
      @Override
      boolean isPassword() { return true; }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

      @Override
      void updateCounterField() {
        m_fieldData.get(NEW_APPLICATION_SERVER_PASSWORD).setValue("");
      }
     });
 
    // The deployer user needs at least two characters: "a" fails, "ab" passes.
    m_fieldData.put(Field.DEPLOYER_USER, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/deployer.user"; }
      
      @Override
      boolean validate() { 
        String newValue = getValue(); 
        // The null check cannot trip, because setValue never stores null.
        return newValue != null && newValue.length() > 1; 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        // Strips the prefix so the error shows the short name "deployer.user".
        String parameter = getKey().replace("workbenchdeployer/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }
  
    });
 
    // Works the same way as the application server password pair, but for the deployer password
    // and its confirm field.
    m_fieldData.put(Field.NEW_DEPLOYER_PASSWORD, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/applicationserverdeployerpassword"; }
      
      @Override
      boolean validate() { 
        return getValue().equals(m_fieldData.get(CONFIRM_DEPLOYER_PASSWORD).getValue()); 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.pw.error"; }
      
      @Override
      boolean isPassword() { return true; }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

      @Override
      void updateCounterField() {
        m_fieldData.get(CONFIRM_DEPLOYER_PASSWORD).setValue("");
      }
 
    });
 
    m_fieldData.put(Field.CONFIRM_DEPLOYER_PASSWORD, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/applicationserverdeployerpassword"; }
      
      @Override
      boolean validate() { return true; }
      
      @Override
      String getErrorMessageKey() { return "mess.pw.error"; }
      
      @Override
      boolean isPassword() { return true; }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

      @Override
      void updateCounterField() {
        m_fieldData.get(NEW_DEPLOYER_PASSWORD).setValue("");
      }
  
    });
 
    // On failure save leaves the host value in place, unlike every other field, so the user can
    // correct the address.
    m_fieldData.put(Field.APPLICATION_SERVER_ADDRESS, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/host" ; }
      
      @Override
      boolean validate() { 
        String newValue = getValue();
        if (newValue.startsWith("https://") || newValue.startsWith("http://")) {
          return true;
        } else {
          return false;
        }
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.host.error"; }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

    });
 
    // Because stored values are never null, this check accepts any login, including an empty one.
    m_fieldData.put(Field.SERVER_LOGIN_NAME, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/login"; }
      
      @Override
      boolean validate() { 
        return getValue() != null; 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

    });
 
    // Accepts any text Integer.parseInt can read: "8080" and "-1" pass, while "", "80a" and values
    // above Integer.MAX_VALUE fail.
    m_fieldData.put(Field.PORT_NUMBER, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/port" ; }
      
      @Override
      boolean validate() { 
        String newValue = getValue();
        try {
          // Only the parse check matters; the parsed number is discarded and the text is stored
          // unchanged.
          Integer.parseInt(newValue);
          return true;
        } catch (NumberFormatException e) {
          return false;
        }
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }

    });
  
    // Not a field to be persisted
    m_fieldData.put(Field.LOG, new FieldData() {
      @Override
      String getKey() { return "" ; }
      
      @Override
      boolean validate() { return true; }
      
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      AppServerType getServerType() { return AppServerType.GENERIC; }
  
      // Always clean, so writing test results into the log never enables Save.
      @Override
      boolean isDirty() { return false; }
    });
  }
  
  /** Websphere specific parameters */
  private void addWebsphereFields() {
    
    // The WebSphere entries use keys under the websphere path and report WEBSPHERE, so save writes
    // them through WebsphereSettings.
    m_fieldData.put(Field.SERVER_NAME, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/websphere/servername"; }
      
      @Override
      boolean validate() { 
        return getValue() != null; 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        // The error parameter is the key minus its prefix, e.g. "servername".
        String parameter = getKey().replace("workbenchdeployer/websphere/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBSPHERE; }

    });
 
    m_fieldData.put(Field.CELL_NAME, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/websphere/cell" ; }
      
      @Override
      boolean validate() { return getValue() != null; }
      
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/websphere/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBSPHERE; }

    });
 
    m_fieldData.put(Field.NODE_NAME, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/websphere/node"; }
      
      @Override
      boolean validate() { 
        return getValue() != null; 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/websphere/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBSPHERE; }

    });
    
    // Stored as "true" or "false"; onChangeEvent converts the yes/no value coming from the UI, and
    // getFieldUpdate converts it back.
    m_fieldData.put(Field.IS_ND, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/websphere/is.nd" ; }
      
      @Override
      boolean isBoolean() { 
        return true; 
      }

      @Override
      boolean validate() { 
        return getValue() != null; 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/websphere/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBSPHERE; }

    });
    
    m_fieldData.put(Field.AS_TARGET, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/websphere/as.target" ; }
      
      @Override
      boolean validate() { return getValue() != null; }
      
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/websphere/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBSPHERE; } 
    });

    m_fieldData.put(Field.WS_TARGET, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/websphere/ws.target" ; }
      
      @Override
      boolean validate() { return getValue() != null; }
      
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        String parameter = getKey().replace("workbenchdeployer/websphere/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBSPHERE; }

    });
  }

 /** Weblogic specific parameters */
  private void addWeblogicFields() {

    // Replaces nothing in practice, because only WebLogic sessions call this; the key sits under
    // the weblogic path.
    m_fieldData.put(Field.SERVER_NAME, new FieldData() {
      @Override
      String getKey() { return "workbenchdeployer/weblogic/servername"; }
      
      @Override
      boolean validate() { 
        return getValue() != null; 
      }
  
      @Override
      String getErrorMessageKey() { return "mess.string.error"; }
      
      @Override
      Object [] getErrorMessageParameters() { 
        // Yields "servername" for the error message parameter.
        String parameter = getKey().replace("workbenchdeployer/weblogic/", "");
        return new Object[]{parameter};
      }
      
      @Override
      AppServerType getServerType() { return AppServerType.WEBLOGIC; }

    });

  }
  
  /**
   * Settings are loaded before the form definition and the updates so the first field updates
   * carry stored values.
   */
  @Override
  public void onSessionStart() {
    // Load the current settings
    initializeData();

    // Built with the server type so the details views match the fields registered in the
    // constructor.
    m_formDefinition = new WorkbenchDeployerForm(getApplicationState(), m_appServerType);

    SessionUpdate update = getSessionUpdate();
    // Opens as a non-modal detail view.
    update.setMode(SessionUpdate.SessionMode.DETAIL);
    update.setModal(false);

    Form form = createForm();
    update.setForm(form);

    // Field values go out before command states; the session is not yet dirty, so Save starts
    // disabled.
    sendFieldUpdates();
    // Passing true enables Test connection on the first display whatever the dirty state.
    sendCommandUpdates(true);
  }
  
  @Override
  public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to) {
    // The UI field name is mapped back to its Field to find the entry to update.
    FieldData fieldData = m_fieldData.get(Field.toEnum(a_changeInfo.getField()));
    
    String value = a_changeInfo.getValue();
    // Boolean fields arrive as yes/no values and are stored as "true" or "false", matching what
    // initializeData loads.
    if (fieldData.isBoolean()) {
      value = Boolean.toString(YesOrNo.isYes(value));
    }

    fieldData.setValue(value);
    // The session dirty flag follows only the field just changed, not the others.
    setDirty(fieldData.isDirty());

    // Recomputes Save and Test connection now that the dirty flag may have changed.
    sendCommandUpdates(false);
    return true;
  }
  
  /**
   * Returns false while any field is still dirty after saving.
   */
  @Override
  public boolean onSave() {
    
    // Generic fields first; confirm fields are not saved themselves and only take part through
    // validation of their partners.
    save(m_fieldData.get(NEW_APPLICATION_SERVER_PASSWORD));
    save(m_fieldData.get(NEW_DEPLOYER_PASSWORD));
    save(m_fieldData.get(DEPLOYER_USER));
    save(m_fieldData.get(APPLICATION_SERVER_ADDRESS));
    save(m_fieldData.get(SERVER_LOGIN_NAME));
    save(m_fieldData.get(PORT_NUMBER)); 
    
    // save clears the flag of every field it persists, so this is true only if some field was not
    // persisted, usually because validation failed.
    boolean dirty = m_fieldData.get(NEW_APPLICATION_SERVER_PASSWORD).isDirty() ||
        m_fieldData.get(NEW_DEPLOYER_PASSWORD).isDirty() ||
        m_fieldData.get(DEPLOYER_USER).isDirty() ||
        m_fieldData.get(APPLICATION_SERVER_ADDRESS).isDirty() ||
        m_fieldData.get(SERVER_LOGIN_NAME).isDirty() ||
        m_fieldData.get(PORT_NUMBER).isDirty();

    // Only WebSphere and WebLogic have extra fields; the other types persist the generic set
    // alone.
    switch (m_appServerType) {
    
    case WEBSPHERE :
      save(m_fieldData.get(CELL_NAME));
      save(m_fieldData.get(NODE_NAME));
      save(m_fieldData.get(SERVER_NAME));
      save(m_fieldData.get(IS_ND));
      save(m_fieldData.get(AS_TARGET));
      save(m_fieldData.get(WS_TARGET));

      dirty = dirty || m_fieldData.get(CELL_NAME).isDirty() ||
          m_fieldData.get(NODE_NAME).isDirty() ||
          m_fieldData.get(SERVER_NAME).isDirty() ||
          m_fieldData.get(IS_ND).isDirty() ||
          m_fieldData.get(AS_TARGET).isDirty() ||
          m_fieldData.get(WS_TARGET).isDirty();
      break;

    case WEBLOGIC :
      save(m_fieldData.get(SERVER_NAME));
      dirty = dirty || m_fieldData.get(SERVER_NAME).isDirty();
      break;

    default : break;
    
    }
    
    // Save and Test connection states follow from this value in the next command update.
    setDirty(dirty);
    sendCommandUpdates(false);
    // A true result means every field was either unchanged or written.
    return !dirty;
  }

  /**
   * Save data held in a_fieldData. Either the data is saved in the properties
   * or validation fails, in which case an error message is sent to the UI.
   * 
   * @param a_fieldData The data that needs saving plus its key and a record of whether it was changed.
   */
  private void save(FieldData a_fieldData) {
    // Clean fields are skipped entirely, so no validation or lock happens for them.
    if (a_fieldData.isDirty()) {
      
      if (! a_fieldData.validate()) {
        
        // The host is matched by its key string; changing that key in getKey would also change
        // this behaviour.
        if (! a_fieldData.getKey().equals("workbenchdeployer/host")) {
          a_fieldData.setValue("");
        }
        // No-op except for password fields, where it blanks the partner.
        a_fieldData.updateCounterField();
        sendFieldUpdates();
        // The message key and its parameters come from the entry itself, e.g. "mess.string.error"
        // with "port".
        sendMessage(Message.Severity.ERROR, a_fieldData.getErrorMessageKey(), a_fieldData.getErrorMessageParameters());
        
      } else {
        ConfigManager configManager = getConfigManager();
        // The properties are locked before writing; each branch releases the lock in a finally
        // block.
        WebuiProperties properties = configManager.getAndLockProperties();
  
        boolean doSave = false;
        switch (a_fieldData.getServerType()) {
          case WEBLOGIC: // setProperty sets any path of the document, the WebLogic server name too
          case WEBSPHERE: 
            WebsphereSettings wsSettings = properties.getWebsphereSettings();
            try {
              wsSettings.setProperty(a_fieldData.getKey(), a_fieldData.getValue());
              doSave = true;
            } finally {
              // doSave is false if setProperty threw, so nothing is written, the field stays dirty
              // and the exception still propagates.
              configManager.releasePropertiesLock(properties, doSave);
              if (doSave) {
                a_fieldData.clear();
              }
              sendCommandUpdates(false);
            }
            break;
  
          case GENERIC:
            GenericDeploymentSettings genSettings = properties.getGenericDeploymentSettings();
            try {
              // Passwords go through setPassword instead of setProperty, even though confirm
              // entries share the same key.
              if (a_fieldData.isPassword()) {
                genSettings.setPassword(a_fieldData.getKey(), a_fieldData.getValue());
                
              } else {
                genSettings.setProperty(a_fieldData.getKey(), a_fieldData.getValue());                
              }
              doSave = true;
            } finally {
              configManager.releasePropertiesLock(properties, doSave);
              if (doSave) {
                a_fieldData.clear();
              }
              sendCommandUpdates(false);
            }
            break;

        default:
          break;
        }
      }
    }
  }
  
  /**
   * Sends every field value and state in one tuple numbered 1, taken from the in-memory data
   * rather than from stored settings.
   */
  private void sendFieldUpdates() {
    TupleUpdate tuple = new TupleUpdate();
    // The form has a single record, so every update targets tuple 1.
    tuple.setNumber(1);

    FieldUpdate fieldUpdate = getFieldUpdate(NEW_DEPLOYER_PASSWORD, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);
    
    fieldUpdate = getFieldUpdate(CONFIRM_DEPLOYER_PASSWORD, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);

    fieldUpdate = getFieldUpdate(DEPLOYER_USER, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);

    fieldUpdate = getFieldUpdate(NEW_APPLICATION_SERVER_PASSWORD, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);

    fieldUpdate = getFieldUpdate(CONFIRM_APPLICATION_SERVER_PASSWORD, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);

    fieldUpdate = getFieldUpdate(APPLICATION_SERVER_ADDRESS, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);
    
    fieldUpdate = getFieldUpdate(SERVER_LOGIN_NAME, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);
    
    fieldUpdate = getFieldUpdate(PORT_NUMBER, VisualState.ENABLED);
    tuple.addFieldUpdate(fieldUpdate);

    // The log is always read-only; it is filled only by the connection test.
    fieldUpdate = getFieldUpdate(Field.LOG, VisualState.READONLY);
    tuple.addFieldUpdate(fieldUpdate);
    
    // Adds the server-specific fields. For WebSphere, Tomcat and JBoss the address is sent a
    // second time after the generic ENABLED entry.
    switch (m_appServerType) {
    case WEBSPHERE :
      fieldUpdate = getFieldUpdate(APPLICATION_SERVER_ADDRESS, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
  
      fieldUpdate = getFieldUpdate(SERVER_NAME, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
  
      fieldUpdate = getFieldUpdate(NODE_NAME, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
  
      fieldUpdate = getFieldUpdate(Field.CELL_NAME, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
      
      fieldUpdate = getFieldUpdate(Field.IS_ND, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
      
      fieldUpdate = getFieldUpdate(Field.AS_TARGET, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
      
      fieldUpdate = getFieldUpdate(Field.WS_TARGET, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
      break;
  
    case TOMCAT :
      fieldUpdate = getFieldUpdate(APPLICATION_SERVER_ADDRESS, VisualState.ENABLED);
      tuple.addFieldUpdate(fieldUpdate);
      break;
      
    case JBOSS :
      // The address is read-only for this server
      fieldUpdate = getFieldUpdate(APPLICATION_SERVER_ADDRESS, VisualState.READONLY);
      // For JBoss the second address entry is READONLY.
      tuple.addFieldUpdate(fieldUpdate);
      break;
      
    default : break;
    }
    
    getSessionUpdate().addTupleUpdate(tuple);
  }
  
  /**
   * Save and Close and Close are always enabled, while Save follows the dirty flag.
   */
  private void sendCommandUpdates(boolean a_first) {
    SessionUpdate update = getSessionUpdate();

    CommandUpdate commandUpdate = new CommandUpdate();
    commandUpdate.setId(m_commandSaveAndClose.getCommandId());
    commandUpdate.setState(VisualState.ENABLED);

    update.addCommandUpdate(commandUpdate);

    commandUpdate = new CommandUpdate();
    commandUpdate.setId(m_commandSave.getCommandId());
    // Save is available only when something has changed.
    commandUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED);

    update.addCommandUpdate(commandUpdate);

    commandUpdate = new CommandUpdate();
    commandUpdate.setId(m_commandClose.getCommandId());
    commandUpdate.setState(VisualState.ENABLED);

    update.addCommandUpdate(commandUpdate);

    // After the first update, Test connection is disabled while anything is unsaved, so tests run
    // against settings that match the stored ones.
    m_testConn.setEnabled(a_first ? true : !isDirty());
 
    update.addCommandUpdate(m_testConn.getCommandUpdate());
  }

  /**
   * Two tabs for WebSphere and WebLogic, with the specifics on view 1, and one tab for every other
   * type.
   */
  private Form createForm() {
    Form form = new Form();

    addRightToolbar(form);
    addLeftToolbar(form);

    // Model data is added before the pages that display it.
    m_formDefinition.addModelDataToForm(form);

    // The page layout must match the views defined by WorkbenchDeployerForm for the same server
    // type.
    switch (m_appServerType) {
    
    case WEBSPHERE :
    case WEBLOGIC :
      form.setPages(new Form.Page[] {
          new Form.Page(getLabel("label.wd.workbench.deployer"), m_formDefinition.createDetailsView(0), null),
          new Form.Page(getLabel("label.wd.specifics"), m_formDefinition.createDetailsView(1), null),
      });
      
      break;

    case TOMCAT :
    case JBOSS :
    case GENERIC : 
      form.setPages(new Form.Page[] {
          new Form.Page(getLabel("label.wd.workbench.deployer"), m_formDefinition.createDetailsView(0), null),
      });
      break;

    default : break;
    }


    
    return form;
  }
  
  /**
   * Places the three standard commands on the left toolbar.
   */
  private void addLeftToolbar(Form a_form) {    
    Form.ToolBar toolBar = new Form.ToolBar(
        new Form.ToolBar.Item[] { 
            new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandClose.getCommandId(), null, null, true, false, false),
         }, 
        false);
    a_form.addToolBar(false, toolBar);
  }
  
  /**
   * Builds the update from the in-memory value, converting stored "true"/"false" back to the
   * yes/no value the UI expects.
   */
  private FieldUpdate getFieldUpdate(Field a_field, VisualState a_visualState) {
    FieldUpdate fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(a_field.asName());
    fieldUpdate.setState(a_visualState);
 
    FieldData data = m_fieldData.get(a_field);
    
    // Boolean.parseBoolean turns anything other than "true" (case ignored) into false, so an empty
    // value shows as no.
    if (data.isBoolean()) {
      fieldUpdate.setValue(YesOrNo.strEnumValueOf(Boolean.parseBoolean(data.getValue())));
    } else {
      fieldUpdate.setValue(data.getValue());
    }
    // The password flag comes from the entry so the UI can mask the value.
    fieldUpdate.setPassword(m_fieldData.get(a_field).isPassword());

    return fieldUpdate;
  }
  
  /**
   * Every form command first empties the log and refreshes the fields, so each test starts with a
   * blank log.
   */
  @Override
  public void onFormCommand(FourGLCommand commandInfo) {
    CommandId commandId = commandInfo.getCommandId();
    FieldData listView   = m_fieldData.get(Field.LOG);
    // Clearing through setValue leaves the log clean, because its isDirty always returns false.
    listView.setValue("");
    sendFieldUpdates();

    // test Application server connection
    if (commandId.equals(m_testConn.getCommandId())) {
      // Check that all the data has been entered
      if (m_fieldData.get(Field.APPLICATION_SERVER_ADDRESS).m_value.equals("")) {
        // The address, login, manager password and port are checked in that order, and only the
        // first empty one is reported. The checks read the in-memory values, while each admin
        // below is obtained from getConfigManager().
        sendMessage(Message.Severity.ERROR, "mess.connection.missingdata", Field.APPLICATION_SERVER_ADDRESS.asName());
        return;
      }
      if (m_fieldData.get(Field.SERVER_LOGIN_NAME).m_value.equals("")) {
        sendMessage(Message.Severity.ERROR, "mess.connection.missingdata", Field.SERVER_LOGIN_NAME.asName());
       return;
      }
      if (m_fieldData.get(Field.NEW_APPLICATION_SERVER_PASSWORD).m_value.equals("")) {
        sendMessage(Message.Severity.ERROR, "mess.connection.missingdata", Field.NEW_APPLICATION_SERVER_PASSWORD.asName());
        return;
      }
      if (m_fieldData.get(Field.PORT_NUMBER).m_value.equals("")) {
        sendMessage(Message.Severity.ERROR, "mess.connection.missingdata", Field.PORT_NUMBER.toString());
        return;
      }

      // ok to test
      switch (m_appServerType) {
      // WebSphere counts as connected only when a SOAP AppManagement is returned; the installed
      // application names are then listed in the log.
      case WEBSPHERE:
        try {
          WebsphereAdmin wsAdmin = WebsphereAdmin.getInstance(getConfigManager());
          wsAdmin.connect();
          // A null connection reports failure without any exception detail.
          AppManagement appManagement = wsAdmin.getSOAPconnection();
          if (appManagement != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getLabel("label.wd.testconn.message"));
            // Each application name goes on its own line under the header label.
            for (String app : wsAdmin.getApplications()) {
              sb.append(NEW_LINE + app);
            }
            listView.setValue(sb.toString());
            sendFieldUpdates();
            sendMessage(Message.Severity.INFO, "mess.connection.success");
          } else {
            sendMessage(Message.Severity.ERROR, "mess.connection.fail");
          }

        } catch (Exception ex) {
          // Any exception, including one from connect, is reported with its whole cause chain from
          // getMessages.
          sendMessage(Message.Severity.ERROR, "mess.connection.fail",getMessages(ex));
        }
        break;

      case TOMCAT:
        // testConnection returns the application names that are listed in the log on success.
        TomcatAdmin tomcatAdmin = TomcatAdmin.getInstance(getConfigManager());
        try {
          StringBuilder sb = new StringBuilder();
          sb.append(getLabel("label.wd.testconn.message"));
          for (String app : tomcatAdmin.testConnection()) {
            sb.append(NEW_LINE + app);
          }
          listView.setValue(sb.toString());
          sendFieldUpdates();
          sendMessage(Message.Severity.INFO, "mess.connection.success");
        } catch (DeployerException ex) {
          String errorMessage = "";
          // The message key is chosen from the cause. SSLException and MalformedURLException are
          // subclasses of IOException, so they are tested first. Any other IOException is
          // classified by text in the DeployerException's own message: "connection" wins over
          // "list", which wins over "ping".
          if (ex.getCause() instanceof IOException) {
            // A DeployerException caused by an SSLException yields "mess.wd.ssl.fail".
            if (ex.getCause() instanceof SSLException) {
              errorMessage = "mess.wd.ssl.fail";
            } else if (ex.getCause() instanceof MalformedURLException ) {
              errorMessage = "mess.wd.malform.fail";
            } else if (ex.getMessage().contains("connection")) {
              errorMessage = "mess.wd.login.fail";
            } else if (ex.getMessage().contains("list")) {
              errorMessage = "mess.wd.list.fail";
            } else if (ex.getMessage().contains("ping")) {
              errorMessage = "mess.wd.ping.fail";
            }
          } else if (ex.getCause() instanceof KeyManagementException) {
            errorMessage= "mess.wd.certificate.fail";
          }
          // A cause outside these cases, or an IOException whose message matches none of the
          // words, falls back to the unknown-failure message.
          if (errorMessage.isEmpty()) {
            sendMessage(Message.Severity.ERROR, "mess.wd.fail.unknown", getMessages(ex));
          } else {
            sendMessage(Message.Severity.ERROR, errorMessage,  getMessages(ex));
          }
        }
        break;

      case JBOSS : 
        // JBoss writes nothing to the log on success; it records only failures.
        JBossAdmin jbossAdmin = JBossAdmin.getInstance(getConfigManager());
        try {
          jbossAdmin.testConnection();
          sendMessage(Message.Severity.INFO, "mess.connection.success");
        } catch (Exception ex) {
          // The failure message has no parameters; the details go to the log instead.
          sendMessage(Message.Severity.ERROR, "mess.connection.jboss.fail");
          // Record what happened in the log field
          Calendar calendar = Calendar.getInstance();
          if (listView.getValue().equals("")) {
            // The log holds the header label, a newline, then a line such as "14:05:09 : "
            // followed by the exception messages.
            listView.setValue( getLabel("label.wd.testconn.jboss.message")
                + NEW_LINE + TIME_FORMAT.format(calendar.getTime()) + " : " +getMessages(ex));
          } else {
            listView.setValue(listView.getValue() + NEW_LINE + TIME_FORMAT.format(calendar.getTime()) + " : " +getMessages(ex));
          }
          sendFieldUpdates();
        }
        break;

      case WEBLOGIC :
        // WebLogic works like Tomcat, listing the names from testConnection, but reports every
        // DeployerException with one generic message.
        WeblogicAdmin wlAdmin = WeblogicAdmin.getInstance(getConfigManager());
        try {
          StringBuilder sb = new StringBuilder();
          sb.append(getLabel("label.wd.testconn.message"));
          for (String app : wlAdmin.testConnection()) {
            sb.append(NEW_LINE + app);
          }
          listView.setValue(sb.toString());
          sendFieldUpdates();
          sendMessage(Message.Severity.INFO, "mess.connection.success");
        } catch (DeployerException ex) {
          // Only DeployerException is caught here; other exceptions leave this method.
          sendMessage(Message.Severity.ERROR, "mess.connection.fail",getMessages(ex));
        }

        break;

      default : break;
      }
      
    }
  }
    
  /**
   * Loads the current settings into the field data. Must not send field
   * updates to the UI.
   */
  private void initializeData() {
    String applicationServerManagerPassword;
    String deployerPassword;
    String deployerUser;
    String hostAddress;
    String loginName;
    String soapPort;
    String wlServerName;

    // The returned admin instances are discarded; the calls are made before any settings are read.
    if (m_appServerType == AppServerType.TOMCAT) {
      TomcatAdmin.getInstance(getConfigManager());
    } else if (m_appServerType == AppServerType.JBOSS) {
      JBossAdmin.getInstance(getConfigManager());
    } else if (m_appServerType == AppServerType.WEBLOGIC) {
      WeblogicAdmin.getInstance(getConfigManager());
    }

    // Loading goes through setValue on entries that start as "", so any non-empty stored value
    // marks its field dirty. The first onSave therefore validates and writes the loaded values
    // back as well.
    GenericDeploymentSettings genSettings = getConfigManager().getProperties().getGenericDeploymentSettings();
    deployerUser = genSettings.getDeployerUser();
    // A null setting is ignored by setValue, so the field keeps "".
    m_fieldData.get(Field.DEPLOYER_USER).setValue(deployerUser);

    deployerPassword = genSettings.getDeployerPassword();
    m_fieldData.get(Field.NEW_DEPLOYER_PASSWORD).setValue(deployerPassword);
    
    // The confirm field gets the same password so the pair validates until the user edits one
    // side.
    m_fieldData.get(Field.CONFIRM_DEPLOYER_PASSWORD).setValue(deployerPassword);

    applicationServerManagerPassword = genSettings.getManagerPassword();
    m_fieldData.get(Field.NEW_APPLICATION_SERVER_PASSWORD).setValue(applicationServerManagerPassword);

    // Default value: same as new password
    m_fieldData.get(Field.CONFIRM_APPLICATION_SERVER_PASSWORD).setValue(applicationServerManagerPassword);

    loginName = genSettings.getLoginName();
    m_fieldData.get(Field.SERVER_LOGIN_NAME).setValue(loginName);

    hostAddress = genSettings.getHostAddress();
    m_fieldData.get(Field.APPLICATION_SERVER_ADDRESS).setValue(hostAddress);

    soapPort = genSettings.getPort();
    m_fieldData.get(Field.PORT_NUMBER).setValue(soapPort);
    
    switch (m_appServerType) {
    
    case WEBSPHERE :
      // Read without locking, unlike the write path in save.
      WebsphereSettings wsSettings = getConfigManager().getProperties().getWebsphereSettings();
      m_fieldData.get(Field.NODE_NAME).setValue(wsSettings.getNode());
      m_fieldData.get(Field.CELL_NAME).setValue(wsSettings.getCell());
      m_fieldData.get(Field.SERVER_NAME).setValue(wsSettings.getServerName());
      // isND is unboxed, so the stored flag must be present; it is kept as "true" or "false".
      m_fieldData.get(Field.IS_ND).setValue(Boolean.toString(wsSettings.isND().booleanValue()));
      m_fieldData.get(Field.AS_TARGET).setValue(wsSettings.getASTarget());
      m_fieldData.get(Field.WS_TARGET).setValue(wsSettings.getWSTarget());
      break;

    case WEBLOGIC :
      // For WebLogic only the server name is loaded, into the SERVER_NAME entry registered by
      // addWeblogicFields.
      WeblogicSettings wlSettings = getConfigManager().getProperties().getWeblogicSettings();
      wlServerName = wlSettings.getServerName();
      m_fieldData.get(Field.SERVER_NAME).setValue(wlServerName);
      break;
      
    default: break;
    }
  }
  
  /**
   * Joins the messages of an exception and its causes, one per line, for display in messages and
   * the log.
   */
  private static String getMessages(Throwable ex) {
    // Starts with a newline and adds one before each message: A caused by B gives "\n\n" + A's
    // message + "\n" + B's message.
    StringBuilder text = new StringBuilder("\n");
    while (ex != null) {
      text.append('\n').append(ExceptionUtils.getMessage(ex));
      // Stops when there is no cause or when a throwable names itself as its cause.
      ex = ex.getCause() != ex ? ex.getCause() : null;
    }
    return text.toString();
  }

}
