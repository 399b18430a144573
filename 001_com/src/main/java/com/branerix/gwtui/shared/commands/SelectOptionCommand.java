/*
 * Command with STANDARD CommandId "option.select" that carries the chosen option id and a remember
 * flag. Neither value is checked.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

    public final class SelectOptionCommand extends SimpleCommand
    {
        private String    m_optionId;
        /**
         * Passed through exactly as given. The no-argument constructor leaves it false.
         */
        private boolean   m_remember;

        /**
         * Also leaves the option id and the CommandId null.
         */
        protected SelectOptionCommand() { }
        public SelectOptionCommand(
            final String    a_sessionId,
            final String    a_optionId,
            final boolean   a_remember )
        {
            super( a_sessionId, new CommandId( CommandId.Type.STANDARD, "option.select" ) );

            m_optionId = a_optionId;
            m_remember  = a_remember;
        }

        public String getOptionId()
        {
            return m_optionId;
        }
        public boolean isRemember()
        {
            return m_remember;
        }

        @Override
        public void accept( Visitor a_visitor )
        {
            a_visitor.visit( this );
        }
    }
