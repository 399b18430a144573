/*
 * Browses a list of models that is handed in by the caller and lets the user pick one from a zoom.
 * For each row it sends six fields: model, version and phase, each with its description.
 * onZoomClose returns the first selected record index, or -1 if nothing is selected. Unlike the
 * company browser it does not check the list for null, so callers must pass a list, which may be
 * empty.
 */
package com.branerix.gwtui.server.config.session;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.config.forms.DemModelsForm;
import com.branerix.gwtui.server.dem.DemModel;
import com.branerix.gwtui.server.web.BrowseSession;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;

import java.util.ArrayList;

public class DemModels extends BrowseSession {
	private final ArrayList<DemModel> 	m_models;
	
	public DemModels( ApplicationState a_application, String a_code, String a_title, ArrayList<DemModel> a_models ) {
		super( a_application, a_code, a_title, new DemModelsForm( a_application ));
		m_models = a_models;
	}

	@Override
	public void onZoomClose() {
		Integer	 modelsIndex = -1;
		
		if ( getSelectedTuplesCount() > 0 )
			modelsIndex = getSelectedRecords().get(0);
		zoomClose( modelsIndex );
	}

	@Override
	protected void sendTupleUpdates() {
		SessionUpdate 	sessionUpdate = getSessionUpdate();
		DemModel		model;
		int				recordIndex, tupleNumber;
		TupleUpdate		update;
		FieldUpdate		field;

		tupleNumber = 1;
		// Fills tuples 1 to getMaxTuples from getRecordStart onward and stops early at the end of
		// the list. For example, starting at record 0 with 3 models and a page of 10 fills tuples
		// 1 to 3.
		for ( recordIndex = getRecordStart(); recordIndex < m_models.size() && tupleNumber <= getMaxTuples(); recordIndex++, tupleNumber++ ) {
			model = m_models.get( recordIndex );
			update = new TupleUpdate();
			update.setNumber( tupleNumber );
			// The selection check uses page tuple numbers, so a record's highlight follows its
			// position on the current page.
			update.setTupleState( getSelectedTuples().contains( tupleNumber ) ? TupleUpdate.TupleState.SELECT : TupleUpdate.TupleState.DESELECT );
			field = new FieldUpdate();
			field.setName( DemModelsForm.Field.DEMMODEL.asName() );
			// Values are passed through as the getters return them, with no padding or formatting.
			field.setValue( model.getModel() );
			update.addFieldUpdate( field );
			field = new FieldUpdate();
			field.setName( DemModelsForm.Field.DEMMODEL_DESCR.asName() );
			field.setValue( model.getDescription() );
			update.addFieldUpdate( field );
			field = new FieldUpdate();
			field.setName( DemModelsForm.Field.DEMVERSION.asName() );
			field.setValue( model.getVersion() );
			update.addFieldUpdate( field );
			field = new FieldUpdate();
			field.setName( DemModelsForm.Field.DEMVERSION_DESCR.asName() );
			field.setValue( model.getVersionDescription() );
			update.addFieldUpdate( field );
			field = new FieldUpdate();
			field.setName( DemModelsForm.Field.DEMOPTPHASE.asName() );
			field.setValue( model.getOptPhase() );
			update.addFieldUpdate( field );
			field = new FieldUpdate();
			field.setName( DemModelsForm.Field.DEMOPTPHASE_DESCR.asName() );
			field.setValue( model.getPhaseDescription() );
			update.addFieldUpdate( field );
			sessionUpdate.addTupleUpdate( update );
		}	
	}

	@Override
	protected int getMaxRecords() {
		// Calls size() directly, so a null list fails here as well as in sendTupleUpdates.
		return m_models.size();
	}

}
