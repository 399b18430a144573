/*
 * Checks that NodeType.toEnum maps menu element names to node types, accepting lower-case,
 * upper-case and dotted names, and returns null for an unknown name or for null.
 */
package com.branerix.gwtui.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SharedRulesTest {

    @Test
    public void demMenuElementNamesMapToNodeTypes() {
        assertEquals(NodeType.PROCESS, NodeType.toEnum("process"));
        assertEquals(NodeType.APP_BY_SUPPORT_APP, NodeType.toEnum("app_by_support_app"));
        // The dot in the name maps to the underscore of the constant.
        assertEquals(NodeType.FILE_BASED, NodeType.toEnum("file.based"));
        assertEquals(NodeType.DEMHELP, NodeType.toEnum("DEMHELP"));
        assertNull(NodeType.toEnum("atr"));
        assertNull(NodeType.toEnum(null));
    }
}
