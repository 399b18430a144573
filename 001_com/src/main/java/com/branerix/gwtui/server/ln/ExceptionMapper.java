/*
 * Translates the integer reason code of a backend connection failure into a message label key and
 * a fixed English message, both taken from the same Reason constant. Codes 1 to 4 select host,
 * login, ipcboot and bshell problems, 6 and 7 both select a protocol violation, and 5 or any other
 * value falls back to a generic broken connection.
 */
package com.branerix.gwtui.server.ln;

public class ExceptionMapper {

    private enum Reason {
        HOST("mess.login.hostname", "Error connecting to LN server; check environment properties hostname and port"), //
        LOGIN("mess.login.failure", "Backend authentication failure; check username and password"), //
        IPCBOOT("mess.login.ipcboot", "Error connecting to LN server; check environment properties bse and bshell"), //
        BSHELL("mess.login.bshell", "Error connecting to LN server; check environment property command"), //
        PROTOCOL("mess.comm.protocol", "Connection with LN server broken; protocol violation"), //
        OTHER("mess.comm.broken", "Connection with LN server broken");

        private String m_label;
        private String m_message;

        private Reason(String label, String message) {
            m_label = label;
            m_message = message;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a numeric lookup that never throws on
         * an unknown code; getMessage(99), for example, returns the generic broken-connection
         * text.
         */
        public static Reason valueOf(int reason) {
            Reason instance;
            switch (reason) {
            case 1:
                instance = Reason.HOST;
                break;
            case 2:
                instance = Reason.LOGIN;
                break;
            case 3:
                instance = Reason.IPCBOOT;
                break;
            case 4:
                instance = Reason.BSHELL;
                break;
            case 6:
                instance = Reason.PROTOCOL;
                break;
            case 7:
                instance = Reason.PROTOCOL;
                break;
            default:
                instance = Reason.OTHER;
            }
            return instance;
        }
    }

    /**
     * Only static lookups are offered, so no instance is ever created.
     */
    private ExceptionMapper() {
    }

    public static String getLabelCode(int baanConnectionExceptionReason) {
        return Reason.valueOf(baanConnectionExceptionReason).m_label;
    }

    public static String getMessage(int baanConnectionExceptionReason) {
        return Reason.valueOf(baanConnectionExceptionReason).m_message;
    }
}
