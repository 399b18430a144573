/*
 * Shows every user profile from the "users" directory under the configuration directory, as a grid
 * sorted by user name. A tenant column is added when the session is multi-tenant. In zoom mode it
 * works as a picker: onZoomClose returns a ProfileUser for the single selected row. The session is
 * its own tuple provider, and readAndRefreshView replaces the list that getGridTuples returns.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.user.ProfileUser;
import com.branerix.gwtui.server.user.UserProfiles;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.web.NotifyingGridList;
import com.branerix.gwtui.server.web.Tuple;
import com.branerix.gwtui.server.web.TupleProvider;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserOverview extends FourGLWebSession implements TupleProvider {
  private static final String FILE_SAVE_AND_CLOSE = "file.save_and_close";
  private static final String FILE_CLOSE = "file.close";
  private static final String GRID_HEADER_USER = "userName";
  private static final String GRID_HEADER_TENANT = "tenant";
  private final UserProfiles m_userProfile;
  /**
   * Replaced on each refresh by a NotifyingGridList, which is given this session as its second
   * argument.
   */
  private List<UserTuple> m_tupleList = new ArrayList<>();
  private final ToolbarCommand commandSaveAndClose = ToolbarCommand
      .createStandardCommand(FILE_SAVE_AND_CLOSE);
  private final ToolbarCommand commandClose = ToolbarCommand
      .createStandardCommand(FILE_CLOSE);
  private final boolean m_multiTenant;
  private BasicForm m_formDefinition;

  public UserOverview(ApplicationState a_application, String a_code,
      String a_title, boolean a_multiTenant) {
    super(a_application, a_code, a_title);
    m_multiTenant = a_multiTenant;
    final File path = a_application.getConfigManager().getConfigDir();
    m_userProfile = new UserProfiles(new File(path, "users"), m_multiTenant);
    // Registers this session as the grid's tuple source, so the grid reads m_tupleList through
    // getGridTuples.
    setGridContainer(this);
    // Both commands are enabled here and never changed later, so getCommandUpdate always reports
    // them as ENABLED.
    commandSaveAndClose.setEnabled(true);
    commandClose.setEnabled(true);
    m_formDefinition = new BasicForm(a_application);
  }

  @Override
  public void onSessionStart() {
    final SessionUpdate update = getSessionUpdate();
    update.setNcrs(true);
    update.setActive(true);
    if (isZoomMode()) {
      update.setModal(true);
      update.setMode(SessionUpdate.SessionMode.ZOOM);
      // A zoom picker is shown modal and limited to 12 tuples.
      setMaxTuples(12);
    } else {
      update.setMode(SessionUpdate.SessionMode.OVERVIEW);
    }
    final Form form = createForm();
    update.setForm(form);
    readAndRefreshView();
    sendCommandUpdates(true);
    final CommandId rowCommand = new CommandId(FILE_SAVE_AND_CLOSE);
    // The row command names save-and-close, so activating a row behaves like OK.
    update.setRowCommand(rowCommand);
  }

  @Override
  public void onTupleSelect(int tuple, boolean ctrl, boolean shift) {
    super.onTupleSelect(tuple, ctrl, shift);
    // Command states are re-sent after every selection change.
    sendCommandUpdates(false);

  }

  @Override
  public List<? extends Tuple> getGridTuples() {
    return m_tupleList;
  }

  @Override
  public void onZoomClose() {
    String selUser = "";
    String selTenant = "";
    // Only exactly one selected row yields its name and tenant. No selection, or several rows,
    // return empty strings.
    if (getSelectedTuplesCount() == 1) {
      int recordIndex = getSelectedRecords().get(0);
      selUser = m_tupleList.get(recordIndex).m_userName;
      selTenant = m_tupleList.get(recordIndex).m_tenant;
    }
    if (m_multiTenant) {
      zoomClose(new ProfileUser(selUser, selTenant));
    } else {
      zoomClose(new ProfileUser(selUser));
    }
  }

  @Override
  public void onRefresh() {
    readAndRefreshView();
  }

  private Form createForm() {
    final Form form = new Form();
    // The tenant field is only added for multi-tenant sessions. The field names must match those
    // that UserTuple writes, so that values land in their columns.
    if (m_multiTenant) {
      m_formDefinition.addStringField(GRID_HEADER_TENANT, getLabel("label.tenant"), 20,
          new BasicForm.FieldOption[] { BasicForm.FieldOption.IN_OVERVIEW });
    }
    m_formDefinition.addStringField(GRID_HEADER_USER, getLabel("label.user"), 20,
        new BasicForm.FieldOption[] { BasicForm.FieldOption.IN_OVERVIEW });
    m_formDefinition.addModelDataToForm(form);
    addRightToolbar(form);
    addLeftToolbar(form);
    form.setPages(new Form.Page[] { new Form.Page("Form 1", new Form.Field[] { },
        m_formDefinition.createGridView()) });
    return form;
  }

  private void readAndRefreshView() {
    // Rebuilds the whole list from the profiles on disk and marks the session clean before sending
    // grid updates.
    m_tupleList = new NotifyingGridList<>(readAll(), this);
    setDirty(false);
    SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
    sessionUpdate.setInsertMode(false);
    sessionUpdate.setStatusMode("");
    sendCommandUpdates(true);
  }

  private List<UserTuple> readAll() {
    List<UserTuple> allTuples = new ArrayList<>();
    for (final ProfileUser user : m_userProfile.getAllUsers()) {
      if (m_multiTenant) {
        allTuples.add(new UserTuple(user.getName(), user.getTenant()));
      } else {
        // A null tenant makes UserTuple leave out the tenant field.
        allTuples.add(new UserTuple(user.getName(), null));
      }
    }
    // Sorting uses only the user name, via String.compareTo, so it is case-sensitive: "Zed" comes
    // before "adam". Null tuples sort as an empty name. The sort is stable, so equal names from
    // different tenants keep the order given by getAllUsers.
    Collections.sort(allTuples, new Comparator<UserTuple>() {
      public int compare(UserTuple a_user1, UserTuple a_user2) {
        String user1 = "";
        String user2 = "";
        if (a_user1 != null) {
          user1 = a_user1.m_userName;
        }
        if (a_user2 != null) {
          user2 = a_user2.m_userName;
        }
        return user1.compareTo(user2);
      }
    });
    return allTuples;
  }

  private void addLeftToolbar(Form form) {
    Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {
        new Form.ToolBar.Item(commandSaveAndClose.getCommandId(), null, "OK", false, false,
            false),
        new Form.ToolBar.Item(commandClose.getCommandId(), null, "Cancel", false, false,
            false) }, false);
    form.addToolBar(false, toolBar);
  }

  private void sendCommandUpdates(boolean first) {
    SessionUpdate update = getSessionUpdate();
    update.addCommandUpdate(commandSaveAndClose.getCommandUpdate());
    CommandUpdate command = new CommandUpdate();
    // Close is always sent as enabled. It uses a fresh id with the same type and name as
    // commandClose.
    command.setId(new CommandId(CommandId.Type.STANDARD, FILE_CLOSE));
    command.setState(VisualState.ENABLED);
    update.addCommandUpdate(command);
  }

  /**
   * One grid row. Its fields are sent as DISABLED, so the grid only displays them.
   */
  private static class UserTuple extends SessionTuple {
    private final String m_userName;
    private final String m_tenant;

    public UserTuple(String a_userName, String a_tenant) {
      m_userName = a_userName;
      m_tenant = a_tenant;
    }

    @Override
    public TupleUpdate getTupleUpdate(int a_tupleNumber) {
      TupleUpdate tupleUpdate = new TupleUpdate();
      tupleUpdate.setNumber(a_tupleNumber);
      tupleUpdate.setTupleState(getTupleState());
      tupleUpdate.addFieldUpdate(getUserNameFieldUpdate());
      if (m_tenant != null) {
        tupleUpdate.addFieldUpdate(getTenantFieldUpdate());
      }
      return tupleUpdate;
    }

    FieldUpdate getUserNameFieldUpdate() {
      FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState(VisualState.DISABLED);
      fieldUpdate.setName(GRID_HEADER_USER);
      fieldUpdate.setValue(m_userName);
      return fieldUpdate;
    }

    FieldUpdate getTenantFieldUpdate() {
      FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState(VisualState.DISABLED);
      fieldUpdate.setName(GRID_HEADER_TENANT);
      fieldUpdate.setValue(m_tenant);
      return fieldUpdate;
    }

  }
}
