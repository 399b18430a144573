package com.branerix.gwtui.server.admin.pages;

import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The pages of the admin console and the settings portal, on one start of the war and the stand-ins. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ GeneralPages.class, LnPages.class, HelpPages.class, SettingsPortalPages.class })
public class AdminPagesTest
{
    @ClassRule
    public static AdminConsole s_console = new AdminConsole();
}
