/*
 * Declares the operations a session can delegate to fill a SessionUpdate for record data. These
 * include field changes, choosing a detail record, paged overview updates, deleting and saving
 * records, reverting, command states, form commands and the zoom result for a record index.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;

import java.util.List;

public interface UpdateBuilder {

  boolean doFieldChange(String field, String value, final SessionUpdate update);

  void setDetails(int index, boolean isNew);

  /**
   * firstToUpdate and count select the range of overview records to fill into the update.
   */
  int getOverviewUpdate(SessionUpdate update, boolean refresh, List<Integer> selectedList,
                        int firstToUpdate, int count);

  int getMaxRecords();

  void deleteRecords(List<Integer> selectedRecords);

  void getDetailsUpdate(SessionUpdate sessionUpdate);

  void revertToSaved(final SessionUpdate update);

  boolean saveCurrentDetails();

  void addCommandUpdates(SessionUpdate update);

  FormAction handleFormCommand(final FourGLCommand command, final SessionUpdate update);

  Object getZoomData(int recordIndex);

}
