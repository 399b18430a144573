package com.branerix.gwtui.shared;

/**
 * URL parameters.
 */
public class URLParameters {

    /** Settings. */
    final public static String SETTINGS = "settings";

    /** From Mingle. */
    final public static String FROM_MINGLE = "fromMingle";

    /** Shell. */
    final public static String SHELL = "shell";

    /** Standalone. */
    final public static String STANDALONE = "standalone";

    /** Environments. */
    final public static String ENVIRONMENTS = "environments";

    /** Profiles. */
    final public static String PROFILES = "profiles";

    /** Application id. */
    final public static String APP_ID = "applicationId";

    /** Logical id. */
    final public static String LOGICAL_ID = "LogicalId";

    /** Infor current language. */
    final public static String INFOR_LANGUAGE = "inforCurrentLanguage";

    /** Infor current locale. */
    final public static String INFOR_LOCALE = "inforCurrentLocale";

    /** Infor standard time zone. */
    final public static String INFOR_STANDARD_TIME_ZONE = "inforStdTimeZone";

    /** Infor workspace version. */
    final public static String INFOR_WORKSPACE_VERSION = "inforWorkspaceVersion";

    /** Window id. */
    final public static String WINDOW_ID = "windowId";

    /** Minimal UI. */
    final public static String MINIMAL_UI = "minimalUI";

    /** Startup session. */
    final public static String STARTUP_SESSION = "startupSession";

    /** Startup argument. */
    final public static String STARTUP_ARGUMENT = "startupArgument";

    /** Profile name. */
    final public static String USER_PROFILE = "profileName";

    /** Web part session. */
    final public static String WEBPART_SESSION = "wpsession";

    /** Startup form. */
    final public static String STARTUP_FORM = "startupform";

    /** Startup company. */
    final public static String STARTUP_COMPANY = "startupcompany";

    /** Startup where. */
    final public static String STARTUP_WHERE = "startupwhere";

    /** Startup index. */
    final public static String STARTUP_INDEX = "startupindex";

    /** GWT code server. */
    final public static String GWT_CODESRV = "gwt.codesvr";

    /** Enables aria. */
    final public static String ARIA_ENABLED = "ariaEnabled";

    /** Enables high contrast colors. */
    final public static String HIGH_CONTRAST = "highContrast";

    /** Turns trace output on or off. */
    final public static String TRACE = "trace";

    /** Skin. */
    final public static String SKIN = "skin";

    /** DEM path. */
    final public static String DEM_PATH = "demPath";

    /** Sequence. */
    final public static String SEQUENCE = "sequence";
}
