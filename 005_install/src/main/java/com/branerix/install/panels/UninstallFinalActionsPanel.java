/*
 * Final-actions panel that keeps its base behaviour and ignores every action event.
 */
package com.branerix.install.panels;

import com.branerix.install.base.BaseFinalActionsPanel;

import java.awt.event.ActionEvent;

public class UninstallFinalActionsPanel extends BaseFinalActionsPanel
{
    static final long serialVersionUID = 40L;

    public void actionPerformed(ActionEvent ev) {
    }
}
