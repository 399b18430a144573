/*
 * Builds the admin form for one environment record: connection settings, optional system-message
 * polling, standalone in-context options, a baanlogin_ssl tab and a connection-test tab. The
 * constructor hands the application state to BasicForm and then calls createFields, so every field
 * exists once construction returns. The a_cloud flag changes the form in two places: cloud forms
 * leave out the system-message group and gain a tenant field on the test tab. Field ids come from
 * Environments.Field.asName(), except the keystore button, its log field and the connection-test
 * button, which use literal ids.
 */
package com.branerix.gwtui.server.admin.forms;

import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.ADD_ROW_BEFORE;
import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.IN_OVERVIEW;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.admin.session.Environments;
import com.branerix.gwtui.server.admin.session.SystemMessagePoll;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form.ListItem;

/**
 *	Admin Tool: Environment Maintenance Screen (Name/Value Pairs)
 */
public class EnvironmentsForm extends BasicForm
{
	/**
	 * Tab number shared by the multi-domain group, the UPN choice and all keystore fields and
	 * their button.
	 */
	private static final int	TAB_BAANLOGIN_SSL = 1;
	/**
	 * Tab number for the test user, test password, the cloud-only tenant and the connection-test
	 * button.
	 */
	private static final int	TAB_TEST = 2;

	/* ************************************************** */

	/**
	 *	Constructor
	 */
	public EnvironmentsForm(ApplicationState a_application, boolean a_cloud)
	{
		// getLabel and the add methods that createFields relies on are inherited from BasicForm.
		super(a_application);

		createFields(a_cloud);
	}

	/**
	 *	Create Fields including SelectItems
	 */
	private void createFields(boolean a_cloud)
	{
		/*
		 *	Connection fields
		 */
		addGroup(getLabel("label.connection"), 7);
		addStringField (Environments.Field.NAME.asName(),		getLabel("label.envname"), 20, IN_OVERVIEW);
		addStringField (Environments.Field.HOST.asName(),		getLabel("label.hostname"), 20, IN_OVERVIEW);
		addStringField (Environments.Field.BSE.asName(),		getLabel("label.bse"), 20, IN_OVERVIEW);

		// The protocol list offers three Activation values; each ListItem pairs the enum value
		// with its toString text, with null as the middle argument.
		addListBoxField(Environments.Field.ACTIVATION.asName(),	getLabel("label.protocol"), 10, IN_OVERVIEW)
		.addItems(
			new ListItem(Activation.rexec.enumValue(), null, Activation.rexec.toString()),
			new ListItem(Activation.baanlogin.enumValue(), null, Activation.baanlogin.toString()),
			new ListItem(Activation.baanlogin_ssl.enumValue(), null, Activation.baanlogin_ssl.toString())
		);
			addIntegerField(Environments.Field.PORT.asName(),	getLabel("label.port"), 10, IN_OVERVIEW);

		addStringField (Environments.Field.BSHELL_NAME.asName(),
														getLabel("label.bshell"), 10, IN_OVERVIEW);
		addStringField (Environments.Field.COMMAND.asName(),	getLabel("label.command"), 60);

		/*
		 *	System messages fields (not for cloud))
		 */
		if (! a_cloud)
		{
			// Reached only when a_cloud is false, so cloud forms have neither SYSMSG nor POLLRATE.
			addGroup(getLabel("label.systemmsg"), 2);
			addYesNoField(Environments.Field.SYSMSG.asName(),	getLabel("label.mess.poll"), 10)
			.addItems(
				new ListItem(YesOrNo.yes.enumValue(), null,		YesOrNo.yes.toString()),
				new ListItem(YesOrNo.no.enumValue(), null,		YesOrNo.no.toString())
			);

			// The poll-interval choices are five SystemMessagePoll constants, from s15 up to m5.
			addListBoxField(Environments.Field.POLLRATE.asName(), getLabel("label.poll.int"), 5)
			.addItems(
				new ListItem(SystemMessagePoll.s15.enumValue(), null, SystemMessagePoll.s15.toString()),
				new ListItem(SystemMessagePoll.s30.enumValue(), null, SystemMessagePoll.s30.toString()),
				new ListItem(SystemMessagePoll.m1.enumValue(), null, SystemMessagePoll.m1.toString()),
				new ListItem(SystemMessagePoll.m2.enumValue(), null, SystemMessagePoll.m2.toString()),
				new ListItem(SystemMessagePoll.m5.enumValue(), null, SystemMessagePoll.m5.toString())
			);
		}

		/*
		 *	Standalone
		 */
		addGroup(getLabel("label.standalone"), 3);
		// Each yes/no field builds its own pair of yes and no ListItems rather than sharing one
		// instance.
		addYesNoField(Environments.Field.INCONTEXT_NAVIGATOR.asName(), getLabel("label.incontext.navigator"), 10)
		.addItems(
			new ListItem(YesOrNo.yes.enumValue(), null,			YesOrNo.yes.toString()),
			new ListItem(YesOrNo.no.enumValue(), null,			YesOrNo.no.toString())
		);

		addYesNoField(Environments.Field.INCONTEXT_ODM.asName(), getLabel("label.incontext.odm"), 10)
		.addItems(
			new ListItem(YesOrNo.yes.enumValue(), null,			YesOrNo.yes.toString()),
			new ListItem(YesOrNo.no.enumValue(), null,			YesOrNo.no.toString())
		);

		/*
		 *	baanlogin_ssl fields
		 */
		addGroup(getLabel("label.multidomain"), 2).setTabNr(TAB_BAANLOGIN_SSL);
		// setTabNr is called on the object returned by addItems, so one chain both fills the
		// yes/no choices and puts USE_UPN on the baanlogin_ssl tab.
		addYesNoField(Environments.Field.USE_UPN.asName(), getLabel("label.erp.useupn"), 10)
		.addItems(
			new ListItem(YesOrNo.yes.enumValue(), null,	YesOrNo.yes.toString()),
			new ListItem(YesOrNo.no.enumValue(), null,			YesOrNo.no.toString())
		).setTabNr(TAB_BAANLOGIN_SSL);

		/*
		 *	Specific SSL fields
		 */
		addGroup(getLabel("label.keystores"), 15).setTabNr(TAB_BAANLOGIN_SSL);
		addStringField(Environments.Field.USERNAME.asName(),
														getLabel("label.ln.username"), 10).setTabNr(TAB_BAANLOGIN_SSL);
		addStringField(Environments.Field.PASSWORD.asName(),
														getLabel("label.ln.password"), 10).setTabNr(TAB_BAANLOGIN_SSL);
		addStringField(Environments.Field.DAEMONDIR.asName(),
														getLabel("label.daemon.path"), 30).setTabNr(TAB_BAANLOGIN_SSL);

		// The keystore button and the KEYSTORES_LOG field below use literal ids rather than
		// Environments.Field names, so code reacting to them must match these exact strings.
		addFormButton("DO_KEYSTORES", getLabel("label.ssl.keystore"), getLabel("button.gen.update"), 15,
			ADD_ROW_BEFORE)
		.setTabNr(TAB_BAANLOGIN_SSL);
		addStringField("KEYSTORES_LOG", getLabel("label.log"), 60, 5).setTabNr(TAB_BAANLOGIN_SSL);

		/*
		 *	Test Connection fields
		 */
		addStringField (Environments.Field.TEST_USER.asName(), getLabel("label.username"), 10, ADD_ROW_BEFORE)
		.setTabNr(TAB_TEST);
		addStringField (Environments.Field.TEST_PASSWORD.asName(), getLabel("label.password"), 10)
		.setTabNr(TAB_TEST);
		
		if (a_cloud)
		{
			// TEST_TENANT exists only on cloud forms and sits between the test password and the
			// connection button.
			addStringField (Environments.Field.TEST_TENANT.asName(), getLabel("label.tenant"), 10)
			.setTabNr(TAB_TEST);
		}

		// DO_CONNECTION reuses the label.connection text of the first group as its row label.
		addFormButton("DO_CONNECTION", getLabel("label.connection"), getLabel("button.test"), 8,
			ADD_ROW_BEFORE)
		.setTabNr(TAB_TEST);

	}

}
