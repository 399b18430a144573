/*
 * Holds a company's number and description. The constructor's first argument becomes the number,
 * and with no setters both values stay fixed after construction.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public class Company implements Serializable {
    private String m_number;
    private String m_description;

    public Company (){}

    public Company (String company, String companyDescription) {
        m_number = company;
        m_description = companyDescription;
    }

    public String getNumber () {
        return m_number;
    }
    public String getDescription () {
        return m_description;
    }
}
