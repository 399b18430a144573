/*
 * Browses a list of companies that is handed in by the caller and lets the user pick one from a
 * zoom. sendTupleUpdates writes the current page of the list into numbered tuples. onZoomClose
 * returns the index of the first selected record, or -1 if none is selected. A null list behaves
 * as empty.
 */
package com.branerix.gwtui.server.config.session;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.config.forms.DemCompaniesForm;
import com.branerix.gwtui.server.dem.DemCompany;
import com.branerix.gwtui.server.web.BrowseSession;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;

import java.util.ArrayList;

public class DemCompanies extends BrowseSession {
	private final ArrayList<DemCompany> 	m_companies;
	
	public DemCompanies( ApplicationState a_application, String a_code, String a_title, ArrayList<DemCompany> a_companies ) {
		super( a_application, a_code, a_title, new DemCompaniesForm( a_application ));
		m_companies = a_companies;
	}

	@Override
	public void onZoomClose() {
		Integer	 companiesIndex = -1;
		
		// Without a selection the zoom closes with -1, so callers must treat -1 as no choice.
		if ( getSelectedTuplesCount() > 0 )
			companiesIndex = getSelectedRecords().get(0);
		zoomClose( companiesIndex );
	}

	@Override
	protected void sendTupleUpdates() {
		SessionUpdate 	sessionUpdate = getSessionUpdate();			
		DemCompany		company;
		int				recordIndex, tupleNumber;
		TupleUpdate		update;
		FieldUpdate		field;

		tupleNumber = 1;
		if ( m_companies != null ) {
			// Tuples are numbered from 1 while records start at getRecordStart. For example, with
			// start 20, a page of 10 and 25 companies, records 20 to 24 fill tuples 1 to 5.
			for ( recordIndex = getRecordStart(); recordIndex < m_companies.size() && tupleNumber <= getMaxTuples(); recordIndex++, tupleNumber++ ) {
				company = m_companies.get( recordIndex );
				update = new TupleUpdate();
				update.setNumber( tupleNumber );
				// Selection is tracked by tuple number on the current page, not by record index.
				update.setTupleState( getSelectedTuples().contains( tupleNumber ) ? TupleUpdate.TupleState.SELECT : TupleUpdate.TupleState.DESELECT );
				field = new FieldUpdate();
				field.setName( DemCompaniesForm.Field.ID.asName() );
				// Zero-pads to four digits, so 7 becomes "0007". Longer values are not cut, so
				// 12345 stays "12345".
				field.setValue( String.format( "%04d", company.getId() ));
				update.addFieldUpdate( field );
				field = new FieldUpdate();
				field.setName( DemCompaniesForm.Field.DESCRIPTION.asName() );
				field.setValue( company.getDescription() );
				update.addFieldUpdate( field );
				field = new FieldUpdate();
				field.setName( DemCompaniesForm.Field.CMCOMPANY.asName() );
				field.setValue( String.format( "%04d", company.getCentralModelId() ));
				update.addFieldUpdate( field );
				sessionUpdate.addTupleUpdate( update );
			}
		}
	}

	@Override
	protected int getMaxRecords() {
		// A null list reports zero records, which matches the guard in sendTupleUpdates.
		return m_companies != null ? m_companies.size() : 0;
	}

}
