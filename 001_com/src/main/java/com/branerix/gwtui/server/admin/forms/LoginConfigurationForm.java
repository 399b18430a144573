/*
 * Builds the login configuration form. First come an HTTPS port field, an authentication type
 * option set and a backend environment zoom field, none of which get a tab number. Then IFS text
 * fields and two buttons are placed on tab number 1. Field keys are the lower-cased enum names
 * from asName, and toEnum turns a key back into its constant. Of the two constructor arguments,
 * only the Windows flag changes what build produces.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.LoginConfiguration;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.shared.Form;

public class LoginConfigurationForm extends BasicForm {
    public enum Field {

        HTTPS_PORT,
        AUTH_TYPE,
        BACKEND_AUTH_ENV,
        IFS_WS,
        IFS_APPURL,
        IFS_DEFAULT,
        IFS_RPID,
        IFS_VALID_UNTIL,
        IFS_THUMB,
        IFS_DO_WS,
        IFS_LOG;

        /**
         * Input is upper-cased before lookup, so "ifs_ws" resolves to IFS_WS. Null or an unknown
         * name ends in an IllegalArgumentException with the input as its message.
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

    public LoginConfigurationForm(ApplicationState a_application, WebServer.WebserverType a_type,boolean a_isOsWindows) {
        super(a_application);
        build(a_type, a_isOsWindows);
    }

    private void build(WebServer.WebserverType a_type, boolean a_isOsWindows) {
        addStringField(Field.HTTPS_PORT.asName(), getLabel("label.https.port"), 30);
        int columns = 3;
        // There is one slot per authentication type, filled in BACKEND, IWA, IFS order.
        Form.ListItem[] authList = new Form.ListItem[columns];
        authList[0] = new Form.ListItem(LoginConfiguration.AuthType.BACKEND.enumValue(), null, LoginConfiguration.AuthType.BACKEND.toString());
        authList[1] = new Form.ListItem(LoginConfiguration.AuthType.IWA.enumValue(), null, LoginConfiguration.AuthType.IWA.toString());
        // The IWA option is enabled only when a_isOsWindows is true. On other systems it stays in
        // the list with setEnabled(false).
        authList[1].setEnabled(a_isOsWindows);
        authList[2] = new Form.ListItem(LoginConfiguration.AuthType.IFS.enumValue(), null, LoginConfiguration.AuthType.IFS.toString());
        addOptionSetField(Field.AUTH_TYPE.asName(), getLabel("label.auth.type"), 60, 3, FieldOption.ADD_ROW_BEFORE)
                .addItems(authList);
        
        addZoomField(Field.BACKEND_AUTH_ENV.asName(), getLabel("label.auth.none.env"), 30, FieldOption.FIELD_BEHIND,
                FieldOption.ADD_ROW_BEFORE);

        // From here every field and button is given tab number 1. The three fields above get no
        // setTabNr call.
        addStringField(Field.IFS_WS.asName(), getLabel("label.ifs.ws"), 70).setTabNr(1);
        addStringField(Field.IFS_APPURL.asName(), getLabel("label.ifs.appurl"), 70, FieldOption.ADD_ROW_BEFORE).setTabNr(1);
        addFormButton(Field.IFS_DEFAULT.asName(), "", getLabel("button.set.default"), 15).setTabNr(1);
        addStringField(Field.IFS_RPID.asName(), getLabel("label.ifs.rpid"), 40, FieldOption.ADD_ROW_BEFORE).setTabNr(1);
        addStringField(Field.IFS_VALID_UNTIL.asName(), getLabel("label.ifs.valid.until"), 30).setTabNr(1);
        addStringField(Field.IFS_THUMB.asName(), getLabel("label.ifs.thumb"), 70).setTabNr(1);
        addFormButton(Field.IFS_DO_WS.asName(), getLabel("label.ifs.do.ws"), getLabel("button.generate"), 15,FieldOption.ADD_ROW_BEFORE).setTabNr(1);
        addStringField(Field.IFS_LOG.asName(), getLabel("label.log"), 70, 10).setTabNr(1);

    }

}
