package com.branerix.gwtui.server;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.EncodingException;

public class HelpUtils {
	private static final Logger LOG = ESAPI.getLogger(HelpUtils.class);

	/**
	 * Deliver the Web Help url for a specific Infor ERP LN session.
	 * 
	 * @param a_applState the calling application, used for configuration and package versions
	 * @param a_sessionCode is the LN session code for which help is wanted
	 * @param a_fieldCode a session field to get help for, may be empty string
	 * @param m_language language of the help
	 * @return a Browser-ready URL for the selected Web Help document
	 * @throws Exception
	 */
	public static String getHelpUrl(final ApplicationState a_applState, String a_sessionCode, String a_fieldCode,
			String m_language) throws Exception {

        boolean helpFromInforDotCom = 
                a_applState.getConfigManager().getProperties().getHelpSettings().isHelpFromInforDotCom();

        // A leading "o" is dropped. The next two characters are the package and the following
        // three the module, so "oabcde1" gives "ab" and "cde". Codes shorter than five characters
        // after that throw.
        if (a_sessionCode.startsWith("o")) {
            a_sessionCode = a_sessionCode.substring(1);
        }
        final String package_ = a_sessionCode.substring(0, 2);
        final String module = a_sessionCode.substring(2, 5);

        // Default help release.
        String helpVersion = "10.5";

        final String helpPackage = getHelpPackage(a_sessionCode);

        String package_Version;

		// Special handling for export administration help package.
		if (helpPackage.equals("lnuiadmin")) {
			// Export administration help is always served locally, with version "1.0".
			package_Version = "1.0";
			// Ensure that export administration help is not retrieved from infor.com.
			helpFromInforDotCom = false;
		}
		else if (helpPackage.equals("lnuisettings")) {
			// Settings help uses the default release remotely and version "1.0" locally.
			if (helpFromInforDotCom) {
				// This currently points to 10.5.
				package_Version = helpVersion;
			} else {
				package_Version = "1.0";
			}
		} else {
			// Remotely the release comes from the package version lookup with true. The
			// originalVersion parameter always uses the lookup with false.
			if(helpFromInforDotCom){
				helpVersion = a_applState.getPackageVersion(package_, true);
			}
			package_Version = a_applState.getPackageVersion(package_, false);
		}

        String helpUrl;

        if (helpFromInforDotCom) {
        	helpUrl = getInforDotComHelpUrl(a_applState,a_sessionCode, a_fieldCode, package_, module, helpPackage, helpVersion, package_Version, m_language);
        	LOG.info(Logger.EVENT_UNSPECIFIED, 
            		String.format("Help URL for session=%s, release=%s, version=%s: %s",a_sessionCode,
            				helpVersion, package_Version, helpUrl));
        } else {
        	// The field part is URL-encoded only when the server is strict.
        	helpUrl = getLocalHelpUrl(a_sessionCode, a_fieldCode, package_, module, helpPackage, package_Version, m_language, a_applState.getConfigManager().isStrictServer());
        	LOG.info(Logger.EVENT_UNSPECIFIED, 
            		String.format("Help URL for session=%s, version=%s: %s",a_sessionCode, 
            				package_Version, helpUrl));
        }

        return helpUrl;
    }

    /**
     * Build the help url for help hosted on infor.com.
     */
    private static String getInforDotComHelpUrl(ApplicationState a_applState, String a_sessionCode, String a_fieldName, String packag, String module, 
    		String helpPackage, String a_helpVersion, String a_packageVersion, 
            String a_language) {
    	// Shape: <base>/<product>/<release>/<language>/<deliverable>/default.html?helpcontent=...
    	final String url = a_applState.getConfigManager().getProperties().getHelpSettings().getHelpFromInforDotComUrl();
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url).append("/");

        // "lnuiadmin" never reaches this method, because remote help is switched off for it.
        String product = "ln";
        String deliverableid = "lnolh";
        // Product and deliverable id are decided by the help package.
		if (helpPackage.equals("es")) {
			product = "lnes";
			deliverableid = "lnesolh";
		} else if (helpPackage.equals("ln")) {
			product = "ln";
			deliverableid = "lnolh";
		} else if (helpPackage.equals("lnuisettings")) {
			product = "lnui";
			deliverableid = "lnuisettingsolh";
		}
		
		// For sessions that don't have the current version yet (either new or not an active migration package)
		String helpVersion = a_applState.getConfigManager().getHelpFallbacks().getUltimateVersion(helpPackage, a_helpVersion);
		a_language = a_applState.getConfigManager().getHelpFallbacks().getUltimateLanguage(a_language);
		a_language = a_language.toLowerCase();
		
		stringBuffer.append(product).append("/").append(helpVersion).append("/").append(a_language).append("/").append(deliverableid).append("/").append("default.html?");
        
        addQueryString(stringBuffer, packag, module, a_sessionCode, a_fieldName, a_packageVersion, true);

        return stringBuffer.toString();
    }

    /**
     * @param a_sessionCode Session code.
     * @param a_fieldName Field name, may be empty.
     * @param packag Package.
     * @param module Module.
     * @param helpPackage Help package.
     * @param a_packageVersion Package version.
     * @param a_language Language code for help retrieval.
     * @param a_doEncode Whether the field part is URL encoded.
     * @return Correctly formated local help url.
     */
    private static String getLocalHelpUrl(String a_sessionCode, String a_fieldName, String packag, String module, 
    		String helpPackage, String a_packageVersion, 
            String a_language, boolean a_doEncode) {
    	
        String languageCode;
        languageCode = a_language;
        final StringBuffer stringBuffer = new StringBuffer();
        // Shape: <this>help/<language>/<helpPackage>/<version>/default.html?helpcontent=...
        stringBuffer.append("<this>").append("help/").append(languageCode).append("/")
            .append(helpPackage).append("/").append(a_packageVersion).append("/default.html?");

        addQueryString(stringBuffer, packag, module, a_sessionCode, a_fieldName, a_packageVersion, a_doEncode);

        return stringBuffer.toString();
    }

    /**
     * Append the help content query string to the url.
     */
    private static void addQueryString(StringBuffer stringBuffer, String packag,
        String module, String a_sessionCode, String a_fieldName, String a_packageVersion, boolean a_doEncode) {
        stringBuffer.append("helpcontent=help/").append(packag).append("/").append(module).append("/")
            .append(a_sessionCode).append(".html");

        // The field is appended right after ".html" as "^field". Only the text before the first
        // hyphen is used, so "abc-2" becomes "^abc".
        if (StringUtils.isNotEmpty(a_fieldName)) {
            // A field specified?
            try {
                int index = a_fieldName.indexOf('-');
                if (index != -1) {
                    // Yes, consider only the part before the hyphen.
                    a_fieldName = a_fieldName.substring(0, index);
                }
                if (a_doEncode) {
                    // The caret is encoded together with the field name.
                    stringBuffer.append(
                        ESAPI.encoder().encodeForURL("^" + a_fieldName));
                } else {
                    stringBuffer.append('^').append(a_fieldName);
                }
            } catch (EncodingException ignored) {
                // The field part is left out.
            }
        }
        // Appended even when the field part was left out because encoding failed.
        stringBuffer.append("&originalVersion=").append(a_packageVersion);
    }

    /**
     * Get help package.
     * @param a_sessionCode Session code.
     * @return String of the help package folder name.
     */
    private static String getHelpPackage(String a_sessionCode) {

        String dummy = a_sessionCode;
        if (dummy.startsWith("o")) {
            dummy = dummy.substring(1);
        }

        final String package_ = dummy.substring(0, 2);

        // Sessions starting with "uigwt01" get settings help; every other "ui" session gets export
        // administration help.
        if (package_.equals("ui")) {
            if (dummy.startsWith("uigwt01")) {
                // Help folder name is "lnuisettings" for those sessions.
                return "lnuisettings";
            } else {
                // Export administration help.
                return "lnuiadmin";
            }
        }

        // These packages map to the "es" help package; all others map to "ln".
        if (package_.equals("tt") || package_.equals("tl") || package_.equals("da")
            || package_.equals("tm") || package_.equals("nt") || package_.equals("ta")) {
            return "es";
        }

        return "ln";
    }
}
