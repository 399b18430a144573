/*
 * Shows the local keystore's entries as a read-only grid. The constructor reads all entries once,
 * and onSessionStart builds the form from CertificateForm, then queues one disabled row per entry
 * and the command states into the session update. Rows are numbered from 1 in list order and carry
 * type, host and the two validity dates. The list is read only at construction, so entries added
 * to the keystore later appear only in a new session.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.CertificateForm;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.ln.StoreEntry;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandId.Type;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Form.Field;
import com.branerix.gwtui.shared.Form.Page;
import com.branerix.gwtui.shared.Form.ToolBar;
import com.branerix.gwtui.shared.Form.ToolBar.Item;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.TupleUpdate.TupleState;

import java.util.List;

public class EnvironmentsDiagnostics  extends FourGLWebSession {
    /**
     * Entries read from the keystore when the session is created; row numbers follow this list's
     * order.
     */
    private final List<StoreEntry> m_data;

    /**
     * Set in createForm to the certificate form definition whose fields and grid view make up the
     * page.
     */
    private BasicForm             m_formDefinition;

    public EnvironmentsDiagnostics(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        m_data = KeystoreManager.getInstance().getLocalKeystoreImpl().getAllEntries();
    }

    @Override
    public void onSessionStart() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        sessionUpdate.setMode(SessionUpdate.SessionMode.OVERVIEW);
        sessionUpdate.setModal(false);
        sessionUpdate.setNcrs(true);
        sessionUpdate.setActive(true);
        Form form = createForm();
        sessionUpdate.setForm(form);
        sendTupleUpdates();
        sendCommandUpdates();
    }

    /**
     * Each entry becomes one tuple numbered 1, 2, 3 and so on. All four fields are DISABLED, so
     * the grid stays view-only. An empty keystore yields no rows.
     */
    private void sendTupleUpdates() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        int nextTupleNr = 1;
        for (StoreEntry entry : m_data) {
            TupleUpdate tupleUpdate = new TupleUpdate();
            tupleUpdate.setNumber(nextTupleNr);
            tupleUpdate.setTupleState(TupleState.DESELECT);

            FieldUpdate fieldUpdate = new FieldUpdate();
            tupleUpdate.addFieldUpdate(fieldUpdate);
            fieldUpdate.setName(CertificateForm.Field.TYPE.name());
            // The type comes from the row's position, not from the entry: row 1 gets the key-pair
            // label and every later row gets the certificate label, so with three entries rows 2
            // and 3 both read as certificates.
            fieldUpdate.setValue(nextTupleNr == 1 ? getLabel("label.type.keypair") : getLabel("label.type.certificate"));
            fieldUpdate.setState(VisualState.DISABLED);

            fieldUpdate = new FieldUpdate();
            tupleUpdate.addFieldUpdate(fieldUpdate);
            fieldUpdate.setName(CertificateForm.Field.HOST.name());
            fieldUpdate.setValue(entry.getHost());
            fieldUpdate.setState(VisualState.DISABLED);

            fieldUpdate = new FieldUpdate();
            tupleUpdate.addFieldUpdate(fieldUpdate);
            fieldUpdate.setName(CertificateForm.Field.NOT_VALID_BEFORE.name());
            // Both validity dates are turned into text through DateUtil before they are sent.
            fieldUpdate.setValue(DateUtil.printDate(entry.getNotBefore()));
            fieldUpdate.setState(VisualState.DISABLED);

            fieldUpdate = new FieldUpdate();
            tupleUpdate.addFieldUpdate(fieldUpdate);
            fieldUpdate.setName(CertificateForm.Field.NOT_VALID_AFTER.name());
            fieldUpdate.setValue(DateUtil.printDate(entry.getNotAfter()));
            fieldUpdate.setState(VisualState.DISABLED);

            sessionUpdate.addTupleUpdate(tupleUpdate);
            nextTupleNr++;
        }
    }

    private Form createForm() {
        Form form = new Form();
        m_formDefinition = new CertificateForm(getApplicationState());
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);
        // A single page with no detail fields, so all data is shown through the grid view.
        form.setPages(new Page[] {new Page("Form 1", new Field[] {}, m_formDefinition.createGridView())});
        return form;
    }

    /**
     * Adds one toolbar item for the save-and-close command, labeled with the "mess.ok" text, so
     * that command acts as the OK button.
     */
    private void addLeftToolbar(Form a_form) {
        CommandId cmdId1 = new CommandId(Type.STANDARD, "file.save_and_close");
        Item item1 = new Item(cmdId1, null, getLabel("mess.ok"), false, false, false);
        ToolBar toolBar2 = new ToolBar(new Item[] {item1}, false);
        a_form.addToolBar(false, toolBar2);
    }

    /**
     * Enables both save-and-close and close. Neither state depends on anything in this session, so
     * they are sent once at start.
     */
    private void sendCommandUpdates() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        CommandUpdate cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.save_and_close"));
        cmdUpdate.setState(VisualState.ENABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
        cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.close"));
        cmdUpdate.setState(VisualState.ENABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
    }
}
