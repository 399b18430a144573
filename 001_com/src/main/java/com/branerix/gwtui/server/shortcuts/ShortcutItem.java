/*
 * Holds one shortcut's id, owning group id, title, action, path, argument, type, application and
 * selection flag. Its string setters map free text onto the Type and Application enums. isDem and
 * isSupported derive their answers from those enum fields for the parsers and for
 * FavoriteUtils.checkAction.
 */
package com.branerix.gwtui.server.shortcuts;

public class ShortcutItem {
  public static enum Application {
    erp,
    dem,
    unsupported;

    /*
     * @param value The String to transform in an {@code Application}.
     *
     * @return The corresponding {@code Application}
     */
    public static Application toEnum(String value) {
      // valueOf needs the exact constant name, so any other text, including a different letter
      // case or null, is caught and mapped to unsupported; e.g. "erp" gives erp, but "ERP" gives
      // unsupported.
      try {
        return valueOf(value);
      } catch(Exception ex) {
        return Application.unsupported;
      }
    }
  };

  public static enum Type {

    session,
    processflow,
    demhelp,
    app_by_support_app,
    application,
    unsupported;

    /**
     * Same fallback as Application.toEnum: unknown or null names become unsupported instead of
     * throwing.
     */
    public static Type toEnum(String value) {
      try {
        return valueOf(value);
      } catch(Exception ex) {
        return Type.unsupported;
      }
    }
  };

  private String m_id;
  private String m_groupId;
  private String m_title;
  private String m_action;
  private String m_path;
  private Type m_type;
  private Application m_application;
  private String m_argument;
  private boolean m_selected;

  public String getId() {
    return m_id;
  }

  public void setId(String id) {
    m_id = id;
  }

  public String getGroup() {
    return m_groupId;
  }

  public void setGroup(String groupId) {
    m_groupId = groupId;
  }

  public String getTitle() {
    return m_title;
  }

  public void setTitle(String title) {
    m_title = title;
  }

  public String getAction() {
    return m_action;
  }

  public void setAction(String action) {
    m_action = action;
  }

  public String getPath() {
    return m_path;
  }

  public void setPath(String path) {
    m_path = path;
  }

  public void setType(String type) {
    m_type = Type.toEnum(type);
  }

  public void setType(Type type) {
    m_type = type;
  }

  public Type getType() {
    return m_type;
  }

  public void setArgument(String argument) {
    m_argument = argument;
  }

  public String getArgument() {
    return m_argument;
  }

  public Application getApplication() {
    return m_application;
  }

  public void setApplication(String application) {
    m_application = Application.toEnum(application);
  }

  public void setApplication(Application application) {
    m_application = application;
  }

  public boolean isDem() {
    return m_application == Application.dem;
  }

  public void setSelect(boolean selected) {
    m_selected = selected;
  }

  public boolean isSelected() {
    return m_selected;
  }

  /**
   * The XML parsers use this as the initial selection state, so a shortcut with an unrecognised
   * type or application starts unselected.
   */
  public boolean isSupported() {
    return m_type != Type.unsupported
          && m_application != Application.unsupported;
  }

}
