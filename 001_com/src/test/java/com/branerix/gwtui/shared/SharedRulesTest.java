package com.branerix.gwtui.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SharedRulesTest {

    private static Message.Severity severityOf(String a_attribute) {
        Message message = new Message();
        message.setSeverity(a_attribute);
        return message.getSeverity();
    }

    @Test
    public void backendSeverityAttributeMapsToSeverity() {
        assertEquals(Message.Severity.ERROR, severityOf("ERROR"));
        assertEquals(Message.Severity.WARNING, severityOf("warning"));
        assertEquals(Message.Severity.INFO, severityOf(" INFO "));
        assertEquals(Message.Severity.INFO, severityOf("FATAL"));
        assertEquals(Message.Severity.INFO, severityOf(null));
    }

    @Test
    public void demMenuElementNamesMapToNodeTypes() {
        assertEquals(NodeType.PROCESS, NodeType.toEnum("process"));
        assertEquals(NodeType.APP_BY_SUPPORT_APP, NodeType.toEnum("app_by_support_app"));
        assertEquals(NodeType.FILE_BASED, NodeType.toEnum("file.based"));
        assertEquals(NodeType.DEMHELP, NodeType.toEnum("DEMHELP"));
        assertNull(NodeType.toEnum("atr"));
        assertNull(NodeType.toEnum(null));
    }
}
