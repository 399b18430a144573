/*
 * Fetches the signed-in user's settings from the ERP backend and copies them onto an existing
 * UserInfo. doCall sends one inout "result" element carrying the client's technical version and an
 * HTML UI flag, then executes the DLL call. handleResult walks the returned child elements and
 * maps each known tag to a UserInfo setter through the Tags enum. The THINERPFEATURES block is
 * handed to parseThinERPFeatures, which uses a second enum for feature switches and version
 * numbers. Unknown tags are skipped, so a backend that sends extra elements still works.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.component.shared.Pair;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.Company;
import com.branerix.gwtui.shared.LanguageInfo;
import com.branerix.gwtui.shared.UserInfo;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * Represents backend calls to get user info.
 *
 */
public class GetUserInfoCall extends BackendFunctionCall {
    
    /**
     * Used only to log feature attributes that fail number parsing.
     */
    private static final Logger LOG = ESAPI.getLogger(GetUserInfoCall.class);
    /**
     * Technical version value sent to the backend with the user info request.
     */
    public static final int WEBTOP_TIV = 2090;
    
    /**
     * Constant names match the child tag names once they are upper-cased; UNKNOWN is the catch-all
     * that makes the switch fall through to its empty default.
     */
    private enum Tags {
        LANGUAGE, CUFIAUTHORIZATION, CURRENTPACK, CURRENTCOMPANY, LOGISTICCOMPANY, FINANCECOMPANY, TOOLSCOMPANY, DATALANG, MESSAGEMODE, LASTLOGINDATE, RUNPROGRAMALLOWED, LICENSEINFO, FIRSTDAYOFWEEK, CURRENTROLE, THINERPFEATURES, UNKNOWN;

        /**
         * valueOf throws for a null name or a name with no matching constant; the catch turns both
         * into UNKNOWN, so an unexpected tag is skipped rather than aborting the whole result.
         */
        public static Tags toEnum(final String a_str) {
            try {
                return valueOf(a_str);
            } catch (Exception ex) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Tags of the children of the THINERPFEATURES element, looked up the same way as Tags.
     */
    private enum FeatureTags {
        EXTENDED_COMPANY_RANGE, CHANGECOMPANY, ACTIVATEEVENT, UNICODE, STARTUPSESSIONS, XMLBASEDMENU, HIDEMENUITEMS, CHANGEDATALANG, COMPANYDESCRIPTION, TGINTWEBTOP, UNKNOWN;

        public static FeatureTags toEnum(final String a_str) {
            try {
                return valueOf(a_str);
            } catch (Exception ex) {
                return UNKNOWN;
            }
        }
    }

    /**
     * @param a_dllcall the call object
     */
    public GetUserInfoCall(final BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    /**
     * Does the call and handles the result.
     * @param a_userInfo Already existing UserInfo object to which result data are added
     * @throws BaanDLLCallException On client or backend errors
     */
    public void doCall(final UserInfo a_userInfo) throws BaanDLLCallException {

        // The parameter is inout, so the backend reads the attributes set below and writes its
        // reply into this same parameter, which handleResult reads after execute.
        Parameter result = new Parameter("result", "inout");
        Element resultElement = createElement("result");
        resultElement.setAttribute("webtoptiv", Integer.toString(WEBTOP_TIV));
        // tells the backend the request comes from the HTML UI
        resultElement.setAttribute("HTMLUI", "true");
        result.setValue(resultElement);

        // initDllCall must come before execute; the declared return type is void, so all returned
        // data arrives through the result parameter.
        initDllCall("ottstptcintdll", "getUserInfo", "void", new Parameter[] { result });
        execute();

        handleResult(a_userInfo, result);
    }

    private void handleResult(final UserInfo a_userInfo, final Parameter result) {
        // The reply wraps its data in one child element below the result node; the loop walks that
        // wrapper's children, not the result node's own children.
        Element resultNode = (Element) result.getXMLValue();
        Element element = XmlUtil.getFirstChildElement(resultNode);

        for (element = XmlUtil.getFirstChildElement(element); element != null; element = XmlUtil
            .getNextSiblingElement(element)) {
            // Upper-casing lets tags such as "language" or "currentCompany" match the enum
            // constants.
            String tag = element.getTagName().toUpperCase();
            switch (Tags.toEnum(tag)) {
            case LANGUAGE:

                // language data (term description)
                String bidiValue = element.getAttribute("bidi");
                // setBidi is called in every case: only the exact text "true" gives true, and a
                // missing attribute (empty string) sets false.
                a_userInfo.setBidi("true".equals(bidiValue));

                for (Element element2 = XmlUtil.getFirstChildElement(element); element2 != null; element2 = XmlUtil
                    .getNextSiblingElement(element2)) {
                    String nodeName = element2.getTagName();

                    // "code" is matched in any letter case, but "description" must be exactly
                    // lowercase.
                    if ("code".equalsIgnoreCase(nodeName)) {
                        String languageCode = element2.getTextContent();
                        a_userInfo.setLanguageCode(languageCode);
                    } else if ("description".equals(nodeName)) {
                        String languageString = element2.getTextContent().trim();
                        a_userInfo.setLanguageDescription(languageString);
                    }
                }

                break;

            case CUFIAUTHORIZATION:

                // personalisation
                String personalizationAllowed = element.getTextContent().trim();
                // Only "1" sets the flag, and nothing sets it back to false, so any other value
                // leaves UserInfo's existing value in place; MESSAGEMODE and RUNPROGRAMALLOWED
                // follow the same rule.
                if ("1".equalsIgnoreCase(personalizationAllowed)) {
                    a_userInfo.setPersonalizationAllowed(true);
                }

                break;

            case CURRENTPACK:

                String packageCombination = element.getTextContent();
                a_userInfo.setCurrPack(packageCombination);

                break;

            case CURRENTCOMPANY:

                a_userInfo.setCompany(parseCompany(element));
                break;

            case LOGISTICCOMPANY:

                a_userInfo.setLogisticCompany(parseCompany(element));
                break;

            case FINANCECOMPANY:

                a_userInfo.setFinancialCompany(parseCompany(element));
                break;

            case TOOLSCOMPANY:

                a_userInfo.setToolsCompany(parseCompany(element));
                break;

            case CURRENTROLE:

                String currentRole = element.getTextContent();
                String roleDescription = element.getAttribute("description");
                // isEmpty also covers null; an absent attribute comes back as an empty string and
                // is stored as it is.
                if (!StringUtils.isEmpty(roleDescription)) {
                    roleDescription = roleDescription.trim();
                }
                a_userInfo.setCurrentRole(new Pair<String, String>(currentRole, roleDescription));

                break;

            case DATALANG:

                Element codeElement = XmlUtil.getFirstChildElementNamed(element, "code", false);
                Element descElement = XmlUtil.getFirstChildElementNamed(element, "description", false);
                if (codeElement != null) {
                    String code = codeElement.getTextContent();
                    // A DATALANG without a non-empty code leaves the data language unchanged; if
                    // the description element is missing, it is stored as null.
                    if (code != null && !code.isEmpty()) {
                        String desc = descElement != null ? descElement.getTextContent().trim() : null;
                        a_userInfo.setDataLang(new LanguageInfo(code, desc));
                    }
                }

                break;

            case MESSAGEMODE:

                // messaging / event handling
                String messageMode = element.getTextContent();
                // The text is not trimmed, so only exactly "2" switches the mode on; " 2" would
                // not.
                if ("2".equals(messageMode)) {
                    a_userInfo.setNonInteruptingMessageMode(true);
                }
                break;

            case LASTLOGINDATE:

                String loginDate = element.getTextContent();
                if (loginDate != null) {
                    // The backend sends seconds since the epoch, so the value is multiplied by
                    // 1000 for Date: 60 becomes 60000 milliseconds.
                    long value = Long.parseLong(loginDate);
                    // backend sends sec not millis
                    a_userInfo.setLastLoginDate(new Date(value * 1000));
                }
                break;

            case RUNPROGRAMALLOWED:

                // run program allowed
                boolean runProgramAllowed = Boolean.parseBoolean(element.getTextContent().trim());
                if (runProgramAllowed) {
                    a_userInfo.setRunProgramAllowed(true);
                }

                break;

            case LICENSEINFO:
                
                // Read by position, not by tag name: the first child is the message text, and the
                // second child's text "1" means the user may continue.
                Element element2 = XmlUtil.getFirstChildElement(element);
                if (element2 != null) {
                    String licenseMessage = element2.getTextContent();
                    a_userInfo.setLicenseMessage(licenseMessage);
                    
                    element2 = XmlUtil.getNextSiblingElement(element2);
                    if (element2 != null) {
                        String licenseContinue = element2.getTextContent();
                        a_userInfo.setLicenseContinue("1".equals(licenseContinue));
                    }
                }

                break;
                
            case FIRSTDAYOFWEEK:
                
                String firstDayOfWeek = element.getTextContent();
                // No catch here: non-numeric text throws NumberFormatException out of doCall,
                // unlike the feature values, which are only logged.
                a_userInfo.setFirstDayOfWeek(Integer.parseInt(firstDayOfWeek));

                break;
                
            case THINERPFEATURES:
                
                parseThinERPFeatures(a_userInfo, element);

                break;
                
            default:
            }
        }
    }

    /**
     * The element's text is the company code and its description attribute is the label, trimmed
     * when present.
     */
    private Company parseCompany(final Element a_element) {
        String company = a_element.getTextContent();
        String description = a_element.getAttribute("description");
        if (!StringUtils.isEmpty(description)) {
            description = description.trim();
        }

        return new Company(company, description);
    }

    /**
     * Each child switches on one feature; unknown children are ignored. A value that does not
     * parse is logged and that setter is skipped, while later features are still applied.
     */
    private static void parseThinERPFeatures(final UserInfo a_userInfo, final Element a_element) {

        for (Element element = XmlUtil.getFirstChildElement(a_element); element != null; element = XmlUtil
            .getNextSiblingElement(element)) {
            String tag = element.getTagName().toUpperCase();
            switch (FeatureTags.toEnum(tag)) {
            case EXTENDED_COMPANY_RANGE:
                // extended company range
                try {
                    // Integer.parseInt is used here, so a value such as "3.0" fails and is logged,
                    // although the VERSION attributes below accept it.
                    a_userInfo.setNumCompanyDigits(Integer.parseInt(element.getAttribute("NUM_OF_DIGITS")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing EXTENDED_COMPANY_RANGE NUM_OF_DIGITS", e);
                }

                break;

            case CHANGECOMPANY:
                // Change Company
                try {
                    // VERSION is parsed as a float and truncated, so "2.5" gives 2; a missing
                    // attribute gives "", which throws NumberFormatException, is logged, and
                    // leaves the setter uncalled.
                    a_userInfo.setChangeCompanyVersion((int) Float.parseFloat(element.getAttribute("VERSION")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing CHANGECOMPANY VERSION", e);
                }

                break;

            case ACTIVATEEVENT:
                // ActivateEvent
                try {
                    a_userInfo.setActivateEventVersion((int) Float.parseFloat(element.getAttribute("VERSION")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing ACTIVATEEVENT VERSION", e);
                }

                break;

            case UNICODE:
                String unicode = element.getTextContent().trim();
                // Matched in any letter case, so "YES" also switches Unicode on.
                if ("yes".equalsIgnoreCase(unicode)) {
                    a_userInfo.setUnicode(true);
                }

                break;

            case STARTUPSESSIONS:
                // The element being present is enough; its content is not read.
                a_userInfo.setStartupSessions(true);
                break;

            case XMLBASEDMENU:
                // menu version
                try {
                    a_userInfo.setMenuVersion((int) Float.parseFloat(element.getAttribute("VERSION")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing XMLBASEMENU VERSION", e);
                }
                break;

            case HIDEMENUITEMS:
                try {
                    a_userInfo.setHideMenu((int) Float.parseFloat(element.getAttribute("VERSION")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing HIDEMENUITEMS VERSION", e);

                }

                break;

            case CHANGEDATALANG:
                a_userInfo.setDataLangChangeAllowed(true);
                break;

            case COMPANYDESCRIPTION:

                try {
                    a_userInfo.setHasCompanyDescription((int) Float.parseFloat(element.getAttribute("VERSION")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing COMPANYDESCRIPTION VERSION", e);
                }
                break;

            case TGINTWEBTOP:

                try {
                    a_userInfo.setTgintVersion((int) Float.parseFloat(element.getAttribute("VERSION")));
                } catch (NumberFormatException e) {
                    LOG.error(Logger.EVENT_FAILURE, "Error parsing TGINTWEBTOP VERSION", e);
                }
                break;

            default:

            }
        }
    }


}
