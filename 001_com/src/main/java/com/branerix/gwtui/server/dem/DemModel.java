package com.branerix.gwtui.server.dem;

/**
 * Holds model, version and optimization phase identifiers with their descriptions.
 */
public class DemModel {

  private String m_version;
  private String m_model;
  private String m_optPhase;
  private String m_description;
  private String m_versionDescription;
  private String m_phaseDescription;

  /**
   * Every field starts as "", so getters return "" until a setter stores something else. Setters
   * store null as given.
   */
  public DemModel() {
    m_version = "";
    m_model = "";
    m_optPhase = "";
    m_description = "";
    m_versionDescription = "";
    m_phaseDescription = "";
  }

  /**
   * @return the version
   */
  public String getVersion() {
    return m_version;
  }

  /**
   * @param a_version
   *          the version to set
   */
  public void setVersion(String a_version) {
    m_version = a_version;
  }

  /**
   * @return the model
   */
  public String getModel() {
    return m_model;
  }

  /**
   * @param a_model
   *          the model to set
   */
  public void setModel(String a_model) {
    m_model = a_model;
  }

  /**
   * @return the optPhase
   */
  public String getOptPhase() {
    return m_optPhase;
  }

  /**
   * @param a_optPhase
   *          the optPhase to set
   */
  public void setOptPhase(String a_optPhase) {
    m_optPhase = a_optPhase;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return m_description;
  }

  /**
   * @param a_description
   *          the description to set
   */
  public void setDescription(String a_description) {
    m_description = a_description;
  }

  /**
   * @return the versionDescription
   */
  public String getVersionDescription() {
    return m_versionDescription;
  }

  /**
   * @param a_versionDescription
   *          the versionDescription to set
   */
  public void setVersionDescription(String a_versionDescription) {
    m_versionDescription = a_versionDescription;
  }

  /**
   * @return the phaseDescription
   */
  public String getPhaseDescription() {
    return m_phaseDescription;
  }

  /**
   * @param a_phaseDescription
   *          the phaseDescription to set
   */
  public void setPhaseDescription(String a_phaseDescription) {
    m_phaseDescription = a_phaseDescription;
  }

}
