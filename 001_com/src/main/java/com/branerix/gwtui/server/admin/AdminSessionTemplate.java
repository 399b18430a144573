/*
 * Maps each admin session code to a factory for its WebSession. Each constant builds one session
 * class and passes it the application, its own code and a title looked up from the application's
 * labels. toEnum turns a code from a call into a constant or null. AdminApplicationState uses the
 * constants both to list menu entries and to start sessions.
 */
package com.branerix.gwtui.server.admin;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.ActiveUsers;
import com.branerix.gwtui.server.admin.session.ChangeAdminPassword;
import com.branerix.gwtui.server.admin.session.ClickjackingPrevention;
import com.branerix.gwtui.server.admin.session.ClientService;
import com.branerix.gwtui.server.admin.session.DeleteUserProfiles;
import com.branerix.gwtui.server.admin.session.EnvironmentOverview;
import com.branerix.gwtui.server.admin.session.EnvironmentsDiagnostics;
import com.branerix.gwtui.server.admin.session.GeneralDiagnostics;
import com.branerix.gwtui.server.admin.session.HelpConfiguration;
import com.branerix.gwtui.server.admin.session.HelpContent;
import com.branerix.gwtui.server.admin.session.HttpsConnector;
import com.branerix.gwtui.server.admin.session.IfsAttributeService;
import com.branerix.gwtui.server.admin.session.IfsCELoginConfiguration;
import com.branerix.gwtui.server.admin.session.KeyStoreConfiguration;
import com.branerix.gwtui.server.admin.session.LanguageFallbacks;
import com.branerix.gwtui.server.admin.session.LoggingConfiguration;
import com.branerix.gwtui.server.admin.session.LogicalIdMapping;
import com.branerix.gwtui.server.admin.session.LoginConfiguration;
import com.branerix.gwtui.server.admin.session.ProvisioningAPI;
import com.branerix.gwtui.server.admin.session.SSLTruststoreConfiguration;
import com.branerix.gwtui.server.admin.session.SynchronizerManager;
import com.branerix.gwtui.server.admin.session.UserProfilePermissions;
import com.branerix.gwtui.server.admin.session.VersionFallbacks;
import com.branerix.gwtui.server.admin.session.WebtopImportSession;
import com.branerix.gwtui.server.admin.session.WorkbenchDeployer;
import com.branerix.gwtui.server.web.WebSession;

public enum AdminSessionTemplate {

  /**
   * Menu order is set in AdminApplicationState, not by the order of these declarations.
   */
  uigwt0001m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      // toString yields the constant's name, e.g. "uigwt0001m000", which serves as both the
      // session code and the label key.
      return new ChangeAdminPassword(a_application, toString(), getTitle(a_application));
    }
  },
  /**
   * Listed only outside cloud mode, where uigwt0022m000 takes its place.
   */
  uigwt0002m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new LoginConfiguration(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0020m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new IfsAttributeService(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0009m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new KeyStoreConfiguration(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0003m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new HttpsConnector(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0004m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new UserProfilePermissions(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0005m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new LoggingConfiguration(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0006m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new GeneralDiagnostics(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0007m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new ActiveUsers(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0008m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new WebtopImportSession(a_application, toString(), getTitle(a_application));
    }
  },
  /**
   * Listed only outside cloud mode.
   */
  uigwt0025m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new ClickjackingPrevention(a_application, toString(), getTitle(a_application));
    }
  },
  /**
   * Its name equals SESSION_LN_ENVIRONMENTS.
   */
  uigwt0010m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new EnvironmentOverview(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0011m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new LogicalIdMapping(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0012m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new EnvironmentsDiagnostics(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0016m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new WorkbenchDeployer(a_application, toString(), getTitle(a_application));
    }
  },
  /**
   * Listed only outside cloud mode.
   */
  uigwt0017m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new SynchronizerManager(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0013m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new LanguageFallbacks(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0023m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new SSLTruststoreConfiguration(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0014m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new VersionFallbacks(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0015m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new HelpContent(a_application, toString(), getTitle(a_application));
    }
  },
  uigwt0018m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new ClientService(a_application, toString(), getTitle(a_application));
    }
  },  
  uigwt0019m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new DeleteUserProfiles(a_application, toString(), getTitle(a_application));
    }
  }, 
  /**
   * Listed only in cloud mode, in place of uigwt0002m000.
   */
  uigwt0022m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new IfsCELoginConfiguration(a_application, toString(), getTitle(a_application));
    }
  },
  /**
   * Listed only in cloud mode.
   */
  uigwt0024m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new ProvisioningAPI(a_application, toString(), getTitle(a_application));
    }
  },  
  uigwt0026m000 {
    @Override
    public WebSession createSession(ApplicationState a_application) {
      return new HelpConfiguration(a_application, toString(), getTitle(a_application));
    }
  };

  /**
   * Holds the name of uigwt0010m000 as a plain string constant.
   */
  public static final String SESSION_LN_ENVIRONMENTS = "uigwt0010m000";
  /**
   * No constant has this name, so toEnum returns null for it.
   */
  public static final String SESSION_USERS = "uigwt0021m000";
  
  public static AdminSessionTemplate toEnum(String a_str) {
    // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
    // null; both become null here, so callers must check the result.
    try {
      return valueOf(a_str);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Titles come from the application's labels and are keyed by the code, so they follow whatever
   * source getLabel uses.
   */
  public String getTitle(ApplicationState a_application){
    return a_application.getLabel(toString());
  }
  
  /**
   * Each constant must supply its own session, so a new constant without a body will not compile.
   */
  public abstract WebSession createSession(ApplicationState a_application);
  
}
