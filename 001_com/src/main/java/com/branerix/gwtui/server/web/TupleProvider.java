/*
 * Supplies the list of tuples that are shown as grid rows.
 */
package com.branerix.gwtui.server.web;

import java.util.List;

public interface TupleProvider
{
	public List<? extends Tuple> getGridTuples();
}
