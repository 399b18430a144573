/*
 * Command that carries a satellite id. Its CommandId is always STANDARD "satellite.activate", so
 * that id alone does not say which satellite is meant; a visitor must read getSatelliteId.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

    public final class SatelliteActivateCommand extends SimpleCommand
    {
        private String m_satelliteId;

        /**
         * Leaves both the CommandId and the satellite id null.
         */
        protected SatelliteActivateCommand() { }
        public SatelliteActivateCommand(
            final String       a_sessionId,
            final String       a_satelliteId )
        {
            super( a_sessionId, new CommandId( CommandId.Type.STANDARD, "satellite.activate" ) );

            m_satelliteId = a_satelliteId;
        }

        public String getSatelliteId()
        {
            return m_satelliteId;
        }

        @Override
        public void accept( Visitor a_visitor )
        {
            a_visitor.visit( this );
        }
    }
