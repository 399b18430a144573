/*
 * Raises a session timeout to 1800 seconds while at least one caller asks for it and restores the
 * default when the last one stops. The default applies only when it is between 0 and 1800,
 * exclusive.
 */
package com.branerix.gwtui.server;

class SessionTimer {
    
    /**
     * Increased time out.
     * Unit is seconds.
     */
    public static final int INCREASED_TMO = 1800;

    /**
     * Default time out value.
     * Unit is seconds.
     */
    private final int m_default;
    private int m_counter;


    public SessionTimer(int original) {
        this.m_default = original;
    }
    
    public int getDefault() {
        return m_default;
    }
    /**
     * Returns the new timeout or -1 for no change. With default 600: enable gives 1800, enable
     * gives -1, disable gives -1, disable gives 600.
     */
    public int setIncreased(boolean enableIncreased) {
        int newValue = -1;
        if (m_default > 0 && m_default < INCREASED_TMO) {
            if (enableIncreased) {
                m_counter++;
                if (m_counter == 1) {
                    newValue = INCREASED_TMO;
                }
            } else {
                if (m_counter > 0) {
                    m_counter--;
                    if (m_counter == 0) {
                        newValue = m_default;
                    }
                }
            }
        }
        return newValue;
    }
}
