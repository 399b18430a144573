package com.branerix.gwtui.server.admin.forms;

import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.IN_OVERVIEW;

import com.branerix.gwtui.server.ApplicationState;

/**
 *	Admin Tool: Language Fallback Maintenance Screen
 */
public class LanguageFallbackForm extends BasicForm
{
	/**
	 *	Use Enums to prevent work on the wrong field, instead of using strings everywhere
	 */
	public enum FormField
	{
		LANGUAGE_CODE,
		FALLBACK,

		/**
		 * UNKNOWN is never added as a field. Only toEnum returns it.
		 */
		UNKNOWN;  // out of range entry

		/**
		 *	@param value	String of an enum element (not case sensitive)
		 *	@return 		Enum representation of the string value or 'UNKNOWN' (out of range entry)
		 */
		public static FormField toEnum(String value)
		{
			try
			{
				return valueOf(value.toUpperCase());
			}
			catch (Exception ex) // may be IllegalArgumentException or NullPointerException
			{
				// Null or unknown input yields UNKNOWN instead of an exception.
				return UNKNOWN;
			}
		}

		/**
		 *	Return name in lower case
		 */
		public String asName()
		{
			return toString().toLowerCase();
		}
	}

	/**
	 *	For label texts, use a special Resource to see all required entries
	 */
	public enum ResourceText
	{
		LANGUAGE_CODE			("label.language.code"),
		FALLBACK				("label.fallback"),

		/**
		 * OK is the only constant not used for a field label in this form.
		 */
		OK						("mess.ok");
		/** Saved labelcode */
		private final String		m_labelCode;

		/**
		 *	Enum constructor - needed for each label
		 *
		 *	@param labelCode	a resource id from the ResourcBundle
		 */
		ResourceText(String labelCode)
		{
			m_labelCode = labelCode;
		}

		/**
		 *	@return			the saved label code
		 */
		public String asLabelCode()
		{
			return m_labelCode;
		}
    }

	/**
	 *	Get the <b>translated</b> text from the resource bundle
	 *
	 *	@param id			id of the text to get
	 *	@return				the translated text
	 */
	public String getLabel(ResourceText id)
	{
		// Delegates to the String overload of the base form.
		return getLabel(id.asLabelCode());
	}

    /* ************************************************** */

    /**
     *	Create a new instance
     */
    public static LanguageFallbackForm getInstance(ApplicationState applicationState)
  	{
    	// Every call builds a new form, and nothing is cached.
    	return new LanguageFallbackForm(applicationState);
  	}

    /** Private constructor (use getInstance) */
    private LanguageFallbackForm(ApplicationState applState)
	{
		super(applState);

		/*	Editable -> selectable etc.		*/
		setGridEditable(true);

		/*	Overview Entry			*/
		addStringField( 	FormField.LANGUAGE_CODE		.asName()
						, 	getLabel(ResourceText.LANGUAGE_CODE), 	10, IN_OVERVIEW);
		// Both fields are IN_OVERVIEW, and their ids are the lower-case FormField names.
		addStringField( 	FormField.FALLBACK.asName()
						, 	getLabel(ResourceText.FALLBACK)	, 		10, IN_OVERVIEW);
	}
}
