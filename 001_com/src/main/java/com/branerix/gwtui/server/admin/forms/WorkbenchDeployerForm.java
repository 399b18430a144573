/*
 * Builds the deployer form from two parts. A deployment group holds the user and password fields.
 * A server group holds connection fields, a test connection button and a log field. Fields
 * specific to the application server type passed to the constructor are then added on tab number
 * 1. Keys are lower-cased enum names, and fields are added in call order, which differs from the
 * enum declaration order.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.WorkbenchDeployer;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form;

/**
 * Define the labels and form fields for the WorkbenchDeployer.
 * 
 */
public class WorkbenchDeployerForm extends BasicForm {

    // --------- ----------
    // Field enum

    public enum Field {
        NEW_APPLICATION_SERVER_PASSWORD,
        CONFIRM_APPLICATION_SERVER_PASSWORD,
        DEPLOYER_USER,
        NEW_DEPLOYER_PASSWORD,
        CONFIRM_DEPLOYER_PASSWORD,
        APPLICATION_SERVER_ADDRESS,
        NODE_NAME,
        CELL_NAME,
        SERVER_NAME,
        IS_ND,
        AS_TARGET,
        WS_TARGET,
        PORT_NUMBER,
        SERVER_LOGIN_NAME,
        TEST_CONNECTION,
        LOG;


        /**
         * The key is upper-cased before lookup, so "is_nd" maps to IS_ND. Null or an unknown key
         * throws IllegalArgumentException.
         */
        public static Field toEnum(String a_val) {
            try {
                return Field.valueOf(a_val.toUpperCase());
            }
            catch (Exception e) {
                throw new IllegalArgumentException(a_val);
            }
        }

        public String asName() {
            return toString().toLowerCase();
        }
    }
    

    public WorkbenchDeployerForm(ApplicationState a_application, WorkbenchDeployer.AppServerType a_type) {
        super(a_application);
        build(a_type);
    }

    private void build(WorkbenchDeployer.AppServerType a_type) {
        String label;

        // The deployment group is given 4 and holds three fields. The server group below is given
        // 25.
        int groupRows = 4;
        label = getLabel("label.wd.group.deployment");
        addGroup(label, groupRows);

        // The value 40 is reused for every text field below except LOG, which uses 70, and the two
        // target fields, which use 160.
        int labelSize = 40;
        addStringField(Field.DEPLOYER_USER.asName(), getLabel("label.wd.user"), labelSize);
        addStringField(Field.NEW_DEPLOYER_PASSWORD.asName(), getLabel("label.wd.new.workbench.password"), labelSize);
        addStringField(Field.CONFIRM_DEPLOYER_PASSWORD.asName(), getLabel("label.wd.con.workbench.password"),
                labelSize);

        groupRows = 25;
        addGroup(getLabel("label.wd.group.server"), groupRows);

        addStringField(Field.APPLICATION_SERVER_ADDRESS.asName(), getLabel("label.wd.host.address"), labelSize);
        addStringField(Field.PORT_NUMBER.asName(), getLabel("label.wd.port"), labelSize);
        addStringField(Field.SERVER_LOGIN_NAME.asName(), getLabel("label.wd.loginname"), labelSize);
        addStringField(Field.NEW_APPLICATION_SERVER_PASSWORD.asName(), getLabel("label.wd.new.appserver.password"),
                labelSize);
        addStringField(Field.CONFIRM_APPLICATION_SERVER_PASSWORD.asName(),
                getLabel("label.wd.con.appserver.password"), labelSize);
        addFormButton(Field.TEST_CONNECTION.asName(), getLabel("label.wd.testconn.buttonlabel"),
                getLabel("label.wd.testconn.button"), 15, FieldOption.ADD_ROW_BEFORE);
        // LOG uses the overload with an extra argument, here 15, as the log fields in the login
        // and import forms do with 10.
        addStringField(Field.LOG.asName(), getLabel("label.log"), 70, 15);

        // A null a_type makes this switch throw NullPointerException. WEBSPHERE adds six fields on
        // tab 1, and WEBLOGIC adds only SERVER_NAME with its own label. Any other type adds
        // nothing more, so NODE_NAME, CELL_NAME, IS_ND and both targets get no field.
        switch (a_type) {
            case WEBSPHERE:
                addStringField(Field.SERVER_NAME.asName(), getLabel("label.wd.ws.server"), labelSize).setTabNr(1);
                addStringField(Field.NODE_NAME.asName(), getLabel("label.wd.ws.node"), labelSize).setTabNr(1);
                addStringField(Field.CELL_NAME.asName(), getLabel("label.wd.ws.cell"), labelSize).setTabNr(1);
                // setTabNr is chained onto the value returned by addItems, which puts IS_ND on tab
                // number 1 like its neighbours.
                addYesNoField(Field.IS_ND.asName(), getLabel("label.wd.ws.nd"), labelSize, FieldOption.ADD_ROW_BEFORE)
                    .addItems(new Form.ListItem(YesOrNo.yes.enumValue(),null,YesOrNo.yes.toString()),
                            new Form.ListItem(YesOrNo.no.enumValue(),null,YesOrNo.no.toString())).setTabNr(1);
                addStringField(Field.AS_TARGET.asName(), getLabel("label.wd.as.target"), 160).setTabNr(1);
                addStringField(Field.WS_TARGET.asName(), getLabel("label.wd.ws.target"), 160).setTabNr(1);

                break;
            case WEBLOGIC:
                addStringField(Field.SERVER_NAME.asName(), getLabel("label.wd.wl.server"), labelSize).setTabNr(1);
                break;

            default:
                break;
        }

    }
}
