/*
 * Command with STANDARD CommandId "tabfolder.activate" that carries an int identifying the tab
 * folder.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

    public final class TabActivateCommand extends SimpleCommand
    {
        private int m_tabFolder;

        /**
         * Leaves the tab folder at 0 and the CommandId null.
         */
        protected TabActivateCommand() { }
        public TabActivateCommand(
            final String    a_sessionId,
            final int       a_tabFolder )
        {
            super( a_sessionId, new CommandId( CommandId.Type.STANDARD, "tabfolder.activate" ) );

            m_tabFolder = a_tabFolder;
        }

        public int getTabFolder()
        {
            return m_tabFolder;
        }

        @Override
        public void accept( Visitor a_visitor )
        {
            a_visitor.visit( this );
        }
    }
