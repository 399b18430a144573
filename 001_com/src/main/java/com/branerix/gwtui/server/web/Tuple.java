/*
 * A grid row that builds its TupleUpdate for an index and carries a settable TupleState.
 */
package com.branerix.gwtui.server.web;

import com.branerix.gwtui.shared.TupleUpdate;

public interface Tuple
{
	TupleUpdate getTupleUpdate(int a_index);
	TupleUpdate.TupleState getTupleState();
	void setTupleState(TupleUpdate.TupleState a_tupleState);
}
