/*
 * Builds the admin form for the HTTPS connector: HTTPS port, web server config path, connector
 * keystore and port, a generate/update button and a connector information field. Each field id is
 * the lower-cased Field name, for example CREATE_CONNECTOR becomes create_connector.
 */
package com.branerix.gwtui.server.admin.forms;

import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.ADD_ROW_BEFORE;

import com.branerix.gwtui.server.ApplicationState;

/**
 *	Admin Tool: HTTPS Connector Maintenance Screen
 */
public class HttpsConnectorForm extends BasicForm
{
	/*
	 *	Field IDs
	 */
	public enum Field
	{
		FILE_PATH,
		KEYSTORE_PATH,
		HTTPS_PORT,
		CONNECTOR_PORT,
		CREATE_CONNECTOR,
		CONNECTOR_VERSION;

		public static Field toEnum(String value)
		{
			try
			{
				// Reverse of asName: "https_port" upper-cases to HTTPS_PORT; a name not in Field,
				// or null, raises IllegalArgumentException with the input as message.
				return valueOf(value.toUpperCase());
			}
			catch (Exception ex)
			{
				throw new IllegalArgumentException(value);
			}
		}

		/**
		 *	Return name in lower case, used for FormActions
		 */
		public String asName()
		{
			return toString().toLowerCase();
		}
	}

	/* ************************************************** */

	/**
	 *	Constructor
	 */
	public HttpsConnectorForm(ApplicationState a_application)
	{
		super(a_application);

		build();
	}

	/**
	 *	Build the screen
	 */
	private void build()
	{
		// Fields are added in a different order from the enum, with HTTPS_PORT first although
		// FILE_PATH is declared first.
		addStringField(Field.HTTPS_PORT.asName(), getLabel("label.config.https.port"), 30);
		addStringField(Field.FILE_PATH.asName(), getLabel("label.webserver.config.path"), 85, ADD_ROW_BEFORE);
		addStringField(Field.KEYSTORE_PATH.asName(), getLabel("label.webserver.connector.keystore"), 85);
		addStringField(Field.CONNECTOR_PORT.asName(), getLabel("label.webserver.connector.port"), 30);
		addFormButton(Field.CREATE_CONNECTOR.asName(), getLabel("label.webserver.connector"), getLabel("button.gen.update"), 15, ADD_ROW_BEFORE);
		addStringField(Field.CONNECTOR_VERSION.asName(), getLabel("label.webserver.connector.info"), 85, ADD_ROW_BEFORE);
	}
}
