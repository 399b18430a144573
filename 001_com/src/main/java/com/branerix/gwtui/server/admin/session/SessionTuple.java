/*
 * Base for grid rows in these sessions: holds a row's selection state, starting deselected, plus a
 * per-row dirty flag that subclasses may use.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.web.Tuple;
import com.branerix.gwtui.shared.TupleUpdate;

abstract class SessionTuple implements Tuple {

  private TupleUpdate.TupleState m_tupleState = TupleUpdate.TupleState.DESELECT;
  private boolean m_dirty;

  public SessionTuple() {
    super();
  }

  @Override
  public TupleUpdate.TupleState getTupleState() {
    return m_tupleState;
  }

  @Override
  public void setTupleState( final TupleUpdate.TupleState a_tupleState ) {
    this.m_tupleState = a_tupleState;
  }

  public boolean isDirty() {
    return m_dirty;
  }

  public void setDirty( final boolean dirty ) {
    m_dirty = dirty;
  }

}
