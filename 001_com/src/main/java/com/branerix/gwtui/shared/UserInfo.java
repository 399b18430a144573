package com.branerix.gwtui.shared;

import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.Pair;
import com.branerix.form.shared.ModelType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Information describing the current users company and logistic data.
 */
public final class UserInfo implements Serializable {

    /**
     * Capabilities to describe if client can perform specific actions.
     */
    public enum Capability {
        RUNPROGRAM, CHANGECOMPANY, CHANGEDATALANG, SHOWLOG, USERSETTINGS, ABOUT, SELECTACTIVITY, SYSTEMMESSAGE, NONINTMESSMODE, DEBUGSHELL, RESTART, HOMEWINDOW, CLASSICDEBUG, WARNBEFORECLOSE, CHANGEROLE, CHANGEMENU, COMPANYDESCRIPTION
    }

    /**
     * InContext application.
     */
    public enum InContextApp {
        NAVIGATOR, ODM
    }

    /**
     * Name, full name and environment start as empty strings rather than null. Their setters
     * accept null, so callers can still see null later.
     */
    private String m_name = "";
    private String m_fullName = "";

    private String m_environment = "";
    private boolean m_bidi;
    /**
     * Language code, language description and current package start null until set.
     */
    private String m_languageCode;
    private String m_languageDescription;
    private String m_currPack;

    /**
     * The current company starts as a non-null placeholder, so getCompany and
     * getCompanyDescription work before setCompany. setCompany does not check for null, and a null
     * company would make both throw NullPointerException.
     */
    private Company m_currentCompany = new Company("", "");
    /**
     * The logistic, financial and tools companies start null, and their getters return null until
     * set.
     */
    private Company m_logisticCompany;
    private Company m_financialCompany;
    private Company m_toolsCompany;
    /**
     * Company change is allowed by default. With this default, hasChangeCompany depends only on
     * the CHANGECOMPANY capability.
     */
    private boolean m_companyChangeAllowed = true;
    private LanguageInfo m_dataLang;
    private boolean m_nonInteruptingMessageMode;
    /**
     * The date is stored and returned as the same mutable object, not a copy. It is null until
     * set.
     */
    private Date m_lastLoginDate;
    private boolean m_runProgramAllowed;
    private boolean m_personalizationAllowed;
    private String m_licenseMessage;
    /**
     * License continue defaults to true, while the license message starts null.
     */
    private boolean m_licenseContinue = true;
    /**
     * The first day of week starts at 0. The setter applies no range check.
     */
    private int m_firstDayOfWeek;
    private boolean m_menuTree;
    private boolean m_processTree;
    /**
     * The change company version starts at 1, while the activate event, menu and tgint versions
     * start at 0.
     */
    private int m_changeCompanyVersion = 1;
    private int m_activateEventVersion = 0;
    private boolean m_unicode = false;

    /**
     * Both filter maps start empty, so lookups return null before setFilterData. That method
     * replaces them with the passed maps, not copies. Passing null maps makes later lookups throw
     * NullPointerException.
     */
    private HashMap<FilterOperatorId, FilterOperator> m_filterOperators = new HashMap<>();
    private HashMap<ModelType, FilterOperatorId[]> m_filterTypeOperators = new HashMap<>();
    /**
     * Capabilities stay null until setCapabilities is called. hasCapability treats null as no
     * capabilities, but getCapabilities returns the null itself.
     */
    private HashSet<Capability> m_capabilities;
    /**
     * The in-context apps stay null until set. hasInContextApps treats null and empty alike.
     */
    private Set<InContextApp> m_inContextApps;

    private String m_bshell = "";

    private String m_command = "";

    private String m_profileName = "";
    private boolean m_systemMessages = false;
    private boolean m_supportsStartupSessions = false;
    private String m_clientMode = "";

    /**
     * The role is null until setCurrentRole is called.
     */
    private Pair<String, String> m_role;
    private int m_xmlMenuVersion = 0;

    /**
     * Hide menu and has company description are plain ints, not flags. Both are stored as given,
     * with 0 as the default.
     */
    private int m_hideMenu = 0;

    /**
     * The setter accepts any int, including zero or negative values.
     */
    private int m_numCompanyDigits = 3; // Default number of company digits

    private int m_hasCompanyDescription = 0;

    private boolean m_aria = false; // Whether or not aria is enabled
    /**
     * High contrast starts as NONE and aria starts false. Neither setter checks its value, so
     * setHighContrast can store null.
     */
    private HighContrast m_highContrast = HighContrast.NONE;
    private boolean m_changeDataLang = false;
    private int m_tgintVersion;

    public int getNumCompanyDigits() {
       return m_numCompanyDigits;
    }

    /**
     * Set the number of company digits.
     *
     * @param digits
     */
    public void setNumCompanyDigits(final int digits) {
       m_numCompanyDigits = digits;
    }

    /**
     * Check if is bidi.
     *
     * @return true if is bidi
     */
    public boolean isBidi() {
        return m_bidi;
    }

    /**
     * Set bidi.
     *
     * @param a_bidi
     *            bidirectional
     */
    public void setBidi(final boolean a_bidi) {
        m_bidi = a_bidi;
    }

    /**
     * Get language code.
     *
     * @return language code
     */
    public String getLanguageCode() {
        return m_languageCode;
    }

    /**
     * Set language code.
     *
     * @param a_languageCode
     *            language code
     */
    public void setLanguageCode(final String a_languageCode) {
        m_languageCode = a_languageCode;
    }

    /**
     * Get language description.
     *
     * @return language description
     */
    public String getLanguageDescription() {
        return m_languageDescription;
    }

    /**
     * Set language description.
     *
     * @param a_languageDescription
     *            language description
     */
    public void setLanguageDescription(final String a_languageDescription) {
        m_languageDescription = a_languageDescription;
    }

    /**
     * Get current package.
     *
     * @return package name
     */
    public String getCurrPack() {
        return m_currPack;
    }

    /**
     * Set current package.
     *
     * @param a_currPack
     *            package name
     */
    public void setCurrPack(final String a_currPack) {
        m_currPack = a_currPack;
    }

    /**
     * Get company number.
     *
     * @return the company number
     */
    public String getCompany() {
        // Delegates to the current company, so this needs a non-null current company.
        return m_currentCompany.getNumber();
    }

    /**
     * Set current company.
     *
     * @param company The company
     */
    public void setCompany(Company company) {
        m_currentCompany = company;
    }

    /**
     * Get company description.
     *
     * @return company description
     */
    public String getCompanyDescription() {
        return m_currentCompany.getDescription();
    }

    /**
     * Returns the stored Company object itself, not a copy.
     */
    public Company getCurrentCompany() {
        return m_currentCompany;
    }

    /**
     * Sets the logistic Company.
     *
     * @param logisticCompany The company
     */
    public void setLogisticCompany(Company logisticCompany) {
        m_logisticCompany = logisticCompany;
    }

    /**
     * Gets the logistic Company.
     *
     * @return The company
     */
    public Company getLogisticCompany() {
        return m_logisticCompany;
    }

    /**
     * Sets the financial Company.
     *
     * @param financialCompany The company
     */
    public void setFinancialCompany(Company financialCompany) {
        m_financialCompany = financialCompany;
    }

    /**
     * Gets the financial Company.
     *
     * @return The company
     */
    public Company getFinancialCompany() {
        return m_financialCompany;
    }

    /**
     * Sets the tools company.
     *
     * @param toolsCompany The company
     */
    public void setToolsCompany(Company toolsCompany) {
        m_toolsCompany = toolsCompany;
    }

    /**
     * Gets the tools company.
     *
     * @return The company
     */
    public Company getToolsCompany() {
        return m_toolsCompany;
    }

    /**
     * Set data language.
     *
     * @param a_dataLang
     *            language info
     */
    public void setDataLang(final LanguageInfo a_dataLang) {
        m_dataLang = a_dataLang;
    }

    /**
     * Get data language.
     *
     * @return language info
     */
    public LanguageInfo getDataLang() {
        return m_dataLang;
    }

    /**
     * Check if non interrupting message mode is set.
     */
    public boolean isNonInteruptingMessageMode() {
        return m_nonInteruptingMessageMode;
    }

    /**
     * Set non interrupting message mode.
     */
    public void setNonInteruptingMessageMode(final boolean a_nonInteruptingMessageMode) {
        m_nonInteruptingMessageMode = a_nonInteruptingMessageMode;
    }

    /**
     * Get last login date.
     */
    public Date getLastLoginDate() {
        return m_lastLoginDate;
    }

    /**
     * Set last login date.
     */
    public void setLastLoginDate(final Date a_lastLoginDate) {
        m_lastLoginDate = a_lastLoginDate;
    }

    /**
     * Check if run program is allowed.
     */
    public boolean isRunProgramAllowed() {
        return m_runProgramAllowed;
    }

    /**
     * Set run program allowed.
     */
    public void setRunProgramAllowed(final boolean a_runProgramAlllowed) {
        m_runProgramAllowed = a_runProgramAlllowed;
    }

    public boolean isPersonalizationAllowed() {
        return m_personalizationAllowed;
    }

    /**
     * Set personalization allowed.
     */
    public void setPersonalizationAllowed(final boolean a_personalizationAllowed) {
        m_personalizationAllowed = a_personalizationAllowed;
    }

    /**
     * Get license message.
     *
     * @return a_licenseMessage
     */
    public String getLicenseMessage() {
        return m_licenseMessage;
    }

    /**
     * Set license message.
     *
     * @param a_licenseMessage
     *            license
     */
    public void setLicenseMessage(final String a_licenseMessage) {
        m_licenseMessage = a_licenseMessage;
    }

    /**
     * Check if license continue is set.
     */
    public boolean isLicenseContinue() {
        return m_licenseContinue;
    }

    /**
     * Set license continue.
     */
    public void setLicenseContinue(final boolean a_licenseContinue) {
        m_licenseContinue = a_licenseContinue;
    }

    /**
     * Get first day of week.
     */
    public int getFirstDayOfWeek() {
        return m_firstDayOfWeek;
    }

    /**
     * Set first day of week.
     */
    public void setFirstDayOfWeek(final int a_firstDayOfWeek) {
        m_firstDayOfWeek = a_firstDayOfWeek;
    }

    /**
     * Check if menu tree is set.
     */
    public boolean isMenuTree() {
        return m_menuTree;
    }

    public void setMenuTree(final boolean a_menuTree) {
        m_menuTree = a_menuTree;
    }

    /**
     * Check if process tree is set.
     */
    public boolean isProcessTree() {
        return m_processTree;
    }

    /**
     * Set process tree.
     */
    public void setProcessTree(final boolean a_processTree) {
        m_processTree = a_processTree;
    }

    /**
     * get filter operator data via id {@link FilterOperatorId}.
     *@param id
     *          the operator id
     *@return FilterOperator
     */
    public FilterOperator getFilterOperator(final FilterOperatorId id) {
        // Returns null for an id that has no entry in the map.
        return m_filterOperators.get(id);
    }

    /**
     * get type <> operator relations via type {@link com.branerix.form.shared.ModelType}.
     *@param type
     *          the model type
     *@return FilterOperatorId[]
     */
    public FilterOperatorId[] getFilterTypeOperators(final ModelType type) {
        // Returns null for a type with no entry. The stored array is returned directly, so changes
        // to it alter the map's entry.
        return m_filterTypeOperators.get(type);
    }

    /**
     * Set Filter data.
     *
     * @param a_filterOperators
     *            filter operators
     * @param a_filterTypeOperators
     *            ,the type operators
     */
    public void setFilterData(final HashMap<FilterOperatorId, FilterOperator> a_filterOperators,
            final HashMap<ModelType, FilterOperatorId[]> a_filterTypeOperators) {
        // Both maps are replaced together, and nothing merges them with the earlier contents.
        m_filterOperators = a_filterOperators;
        m_filterTypeOperators = a_filterTypeOperators;
    }

    /**
     * Set change company version.
     *
     * @param changeCompanyVersion
     *            change company version
     */
    public void setChangeCompanyVersion(final int changeCompanyVersion) {
        this.m_changeCompanyVersion = changeCompanyVersion;
    }

    /**
     * Get change company version.
     */
    public int getChangeCompanyVersion() {
        return this.m_changeCompanyVersion;
    }

    /**
     * Get activate event version.
     */
    public int getActivateEventVersion() {
        return this.m_activateEventVersion;
    }

    /**
     * Set activate event version.
     *
     * @param activateEventVersion activate event version
     */
    public void setActivateEventVersion(final int activateEventVersion) {
        this.m_activateEventVersion = activateEventVersion;
    }

    /**
     * Get is unicode.
     */
    public boolean isUnicode() {
        return this.m_unicode;
    }

    /**
     * Set is unicode.
     *
     * @param unicode
     */
    public void setUnicode(final boolean unicode) {
        this.m_unicode = unicode;
    }

    /**
     * Get capabilities.
     */
    public HashSet<Capability> getCapabilities() {
        // Returns the live set, or null if setCapabilities has never been called.
        return m_capabilities;
    }

    /**
     * Set the client capabilities.
     *
     * @param a_capabilities
     *            The list of capabilities
     */
    public void setCapabilities(final Collection<Capability> a_capabilities) {
        // Copies into a new set, so later changes to the argument do not show here and duplicates
        // collapse. A null collection throws NullPointerException.
        m_capabilities = new HashSet<Capability>(a_capabilities);
    }

    /**
     * Returns <code>true</code> if the passed capability is set.
     *
     * @param capability
     *            to check in the capabilities
     * @return true if the capability exists
     */
    public boolean hasCapability(final Capability capability) {
        if (m_capabilities != null) {
            return m_capabilities.contains(capability);
        }
        return false;
    }

    public Set<InContextApp> getInContextApps() {
        return this.m_inContextApps;
    }

    /**
     *  Set set of In context application that can be called.
     *
     * @param incontextApps
     */
    public void setInContextApps(Set<InContextApp> incontextApps) {
        // The set is stored as passed, not copied.
        this.m_inContextApps = incontextApps;
    }

    public boolean hasInContextApps() {
        // Returns false both for null and for an empty set.
        return this.m_inContextApps != null && !this.m_inContextApps.isEmpty();
    }

    /**
     * Get environment.
     *
     * @return environment
     */
    public String getEnvironment() {
        return m_environment;
    }

    /**
     * Set environment.
     *
     * @param a_environment
     *            environment
     */
    public void setEnvironment(final String a_environment) {
        m_environment = a_environment;
    }

    /**
     * Get user name.
     *
     * @return name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Set user name.
     *
     * @param a_name
     *            user name
     */
    public void setName(final String a_name) {
        m_name = a_name;
    }

    /**
     * Get full name of user.
     *
     * @return full name
     */
    public String getFullName() {
        return this.m_fullName;
    }

    /**
     * Set full name.
     *
     * @param fullName (full) name of user that is used for display
     */
    public void setFullName(final String fullName) {
        this.m_fullName = fullName;
    }

    /**
     * Get bshell.
     *
     * @return bshell
     */
    public String getBshell() {
        return m_bshell;
    }

    /**
     * Set bshell.
     *
     * @param a_bshell
     *            Profile
     */
    public void setBshell(final String a_bshell) {
        m_bshell = a_bshell;
    }

    /**
     * Get command.
     *
     * @return command
     */
    public String getCommand() {
        return m_command;
    }

    /**
     * Set command.
     *
     * @param a_command
     *            command
     */
    public void setCommand(final String a_command) {
        m_command = a_command;
    }

    /**
     * Get profile name.
     *
     * @return profile name
     */
    public String getProfileName() {
        return m_profileName;
    }

    /**
     * Set profile name.
     *
     * @param a_profile
     *            profile name
     */
    public void setProfileName(final String a_profile) {
        m_profileName = a_profile;
    }

    /**
     * Set system messages.
     */
    public void setSystemMessages(final boolean a_messages) {
        m_systemMessages = a_messages;
    }

    /**
     * Check for system messages.
     *
     * @return system messages
     */
    public boolean hasSystemMessages() {
        return this.m_systemMessages;
    }

    /**
     * Check if the backend supports startup sessions.
     *
     * @return true if this client supports startup sessions
     */
    public boolean hasStartupSessions() {
        return this.m_supportsStartupSessions;
    }

    /**
     * Sets the startup sessions capability.
     *
     * @param startupSessionsVersion true if backend supports startup sessions
     */
    public void setStartupSessions(final boolean startupSessionsVersion) {
        this.m_supportsStartupSessions = startupSessionsVersion;
    }

    /**
     * Check if company change is allowed.
     *
     * @return true if is user allowed to change the company
     */
    public boolean isCompanyChangeAllowed() {
        return m_companyChangeAllowed;
    }

    /**
     * Set company change allowed.
     */
    public void setCompanyChangeAllowed(final boolean a_companyChangeAllowed) {
        m_companyChangeAllowed = a_companyChangeAllowed;
    }

    /**
     * Set client mode.
     *
     * @param a_clientMode
     *            client mode
     */
    public void setClientMode(final String a_clientMode) {
        m_clientMode = a_clientMode;
    }

    /**
     * Get client mode.
     *
     * @return client mode
     */
    public String getClientMode() {
        return m_clientMode;
    }

    /**
     * Sets the current users role.
     *
     * @param role The current users role
     */
    public void setCurrentRole(final Pair<String, String> role) {
        // The pair is stored as passed and may be null.
        m_role = role;
    }

    /**
     * Gets the current users role.
     *
     * @return The role or null if not set
     */
    public Pair<String, String> getCurrentRole() {
        return m_role;
    }

    /**
     * Sets the version from xml menu.
     *
     * @param version The version of the xml menu
     */
    public void setMenuVersion(final int version) {
        m_xmlMenuVersion = version;
    }

    /**
     * Gets the menu version from member.
     *
     * @return The current menu version
     */
    public int getMenuVersion() {
        return m_xmlMenuVersion;
    }

    /**
     * Sets the hide menu version.
     *
     * @param hideMenu The hideMenu menu
     */
    public void setHideMenu(final int hideMenu) {
        m_hideMenu = hideMenu;
    }

    /**
     * Gets the hide menu version.
     *
     * @return The current hide menu version
     */
    public int getHideMenu() {
        return m_hideMenu;
    }

    /**
     * Sets the hasCompanyDescription.
     *
     * @param hasCompanyDescriptionVal The Company description
     */
    public void setHasCompanyDescription(final int hasCompanyDescriptionVal) {
        m_hasCompanyDescription = hasCompanyDescriptionVal;
    }

    /**
     * Gets the hasCompanyDescriptionVal.
     *
     * @return The hasCompanyDescriptionVal
     */
    public int getHasCompanyDescription() {
        return m_hasCompanyDescription;
    }

    /**
     * Check if data language change is allowed.
     */
    public boolean isDataLangChangeAllowed() {
        return m_changeDataLang;
    }

    /**
     * Set data language change allowed.
     */
    public void setDataLangChangeAllowed(final boolean a_dataLangChangeAllowed) {
        m_changeDataLang = a_dataLangChangeAllowed;
    }

    /**
     * Set value for isAria.
     *
     * @param aria aria value
     */
    public void setAria(final boolean aria) {
        m_aria = aria;
    }

    /**
     * Get value for aria.
     *
     * @return aria (accessibility) value.
     */
    public boolean isAria() {
        return m_aria;
    }

    /**
     * Set value for high contrast.
     *
     * @param high high contrast colour code
     */
    public void setHighContrast(final HighContrast high) {
        m_highContrast = high;
    }

    /**
     * Get value for high contrast.
     *
     * @return high value.
     */
    public HighContrast getHighContrast() {
        return m_highContrast;
    }

    /**
     * Check if run program is available.
     *
     * @return true if run program is allowed
     */
    public boolean hasRunProgram() {
        // All three conditions must hold: the RUNPROGRAM capability, the menu tree, and the run
        // program allowed flag. Missing any one of them gives false.
        return this.hasCapability(UserInfo.Capability.RUNPROGRAM) && this.isMenuTree() && this.isRunProgramAllowed();
    }

    /**
     * Check if change company is available.
     *
     * @return true if change company is allowed
     */
    public boolean hasChangeCompany() {
        // The CHANGECOMPANY capability is always required, plus any one of the following: no
        // process tree, the menu tree, or company change allowed. For example, with the process
        // tree on, the menu tree off and change not allowed, the result is false even with the
        // capability.
        return this.hasCapability(UserInfo.Capability.CHANGECOMPANY)
                && (!this.isProcessTree() || this.isMenuTree() || this.isCompanyChangeAllowed());
    }

    /**
     * Get tgint version.
     */
    public int getTgintVersion() {
        return this.m_tgintVersion;
    }

    /**
     * Set tgint version.
     */
    public void setTgintVersion(final int tgintversion) {
        this.m_tgintVersion = tgintversion;
    }
}
