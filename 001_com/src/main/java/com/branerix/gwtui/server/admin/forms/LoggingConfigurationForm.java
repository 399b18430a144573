/*
 * Builds the logging settings form as two groups: a server group with a log level list box and a
 * log file text field, and a client group with a yes/no trace-mode switch. The constructor calls
 * build once, so every field exists as soon as the form is created. Field keys are the enum
 * constant names in upper case, from name().
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.log.LogLevel;
import com.branerix.gwtui.shared.Form;

public class LoggingConfigurationForm extends BasicForm {

        public enum Field {
            LOG_LEVEL,
            LOG_FILE,
            
            LOG_ACTIVATE_TRACE_MODE;
    
            /**
             * The input is upper-cased before lookup, so "log_file" and "LOG_FILE" both give
             * LOG_FILE. An unknown name, or null (whose toUpperCase call fails), ends in an
             * IllegalArgumentException carrying the input.
             */
            public static Field toEnum(String a_val) {
                try {
                    return Field.valueOf(a_val.toUpperCase());
                }
                catch (Exception e) {
                    throw new IllegalArgumentException(a_val);
                }
            }
        }

    
    public LoggingConfigurationForm(ApplicationState a_application) {
        super(a_application);
        build();
    }
    
    private void build() {
       
        int groupRows=4;
        addGroup(getLabel("label.logging.server"), groupRows);
        int labelSize=6;
        addListBoxField(Field.LOG_LEVEL.name(),getLabel("label.logging.level"), labelSize)
            .addItems(new Form.ListItem(LogLevel.DEBUG.enumValue(),null,LogLevel.DEBUG.toString()),
                    new Form.ListItem(LogLevel.INFO.enumValue(),null,LogLevel.INFO.toString()),
                    new Form.ListItem(LogLevel.ERROR.enumValue(),null,LogLevel.ERROR.toString()));
       
        addStringField(Field.LOG_FILE.name(),getLabel("label.logging.directory"), 42);
        
        // groupRows and labelSize are reused. The client group gets 2 and its switch gets size 30,
        // after the server group's 4 and list box size 6.
        groupRows=2;
        addGroup(getLabel("label.logging.client"), groupRows);
        labelSize=30;
        addYesNoField(Field.LOG_ACTIVATE_TRACE_MODE.name(),getLabel("label.logging.activate"), labelSize)
            .addItems(new Form.ListItem(YesOrNo.yes.enumValue(),null,YesOrNo.yes.toString()),
                    new Form.ListItem(YesOrNo.no.enumValue(),null,YesOrNo.no.toString()));
    }
}
