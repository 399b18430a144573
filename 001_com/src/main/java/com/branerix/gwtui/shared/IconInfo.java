package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * An icon of an icon set the backend sends with a tree (GBF) session: id, name and image data.
 */
public class IconInfo implements Serializable {

    private int m_id;
    private String m_name;
    private String m_data;

    public IconInfo() {
    }

    public int getId() {
        return m_id;
    }

    public void setId(int a_id) {
        m_id = a_id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String a_name) {
        m_name = a_name;
    }

    public String getData() {
        return m_data;
    }

    public void setData(String a_data) {
        m_data = a_data;
    }
}
