/*
 * Pairs a CommandId with enabled and hidden flags for a toolbar entry. The private constructor
 * means instances come only from the standard or form factory methods, and the command name also
 * serves as the description.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;

public class ToolbarCommand {
  private final CommandId m_commandId;
  private final String m_description;
  private boolean m_isEnabled = false;
  private boolean m_isHidden = false;

  public static ToolbarCommand createStandardCommand(String cname) {
    return new ToolbarCommand(CommandId.Type.STANDARD, cname);
  }

  public static ToolbarCommand createFormCommand(String cname) {
    return new ToolbarCommand(CommandId.Type.FORM, cname);
  }

  public CommandUpdate getCommandUpdate() {
    CommandUpdate update = new CommandUpdate();
    update.setId(m_commandId);
    // Hidden takes priority over enabled, so a hidden command reports HIDDEN whatever m_isEnabled
    // holds. With both flags at their default of false, the state is DISABLED.
    update.setState(m_isHidden ? VisualState.HIDDEN : m_isEnabled ? VisualState.ENABLED
        : VisualState.DISABLED);
    return update;
  }

  public void setEnabled(boolean isEnabled) {
    m_isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return m_isEnabled;
  }

  public boolean isHidden() {
    return m_isHidden;
  }

  public void setHidden(boolean isHidden) {
    m_isHidden = isHidden;
  }

  public CommandId getCommandId() {
    return m_commandId;
  }

  public String getDescription() {
    return m_description;
  }

  private ToolbarCommand(CommandId.Type type, String cname) {
    m_commandId = new CommandId(type, cname);
    m_description = cname;
  }
}
