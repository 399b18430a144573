package com.branerix.gwtui.server.admin.forms;

import com.branerix.form.shared.ModelType;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Form.Field;
import com.branerix.gwtui.shared.Form.Field.Position;
import com.branerix.gwtui.shared.Form.Field.Type;
import com.branerix.gwtui.shared.Form.Grid;
import com.branerix.gwtui.shared.Form.Grid.Column;
import com.branerix.gwtui.shared.Form.ListItem;
import com.branerix.gwtui.shared.Form.ModelData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasicForm {

    /**
     *
     * Creates fields for a form.
     *
     *
     * This class will be used in various windows of administration,
     * In systems with or without tenants. To create the right windows
     * and fieldnames, we use a form generator. The BasicForm creates
     * a list of all the possible fields. Then, later on, the fields
     * are filtered. Filtering is done by using tabnr, because in tabs
     * you can group fields.
     *
     * Moreover, you need two methods to make a form:
     *
     * createGridView and createDetailsView. The first one creates the
     * grid columns, the last creates the fields.
     *
     * Workflow:
     * BasicForm.create -> allFields
     *   createDetailsView
     *   createGridView   : allFields create columns from "allFields"
     */


    public enum FieldOption {
        /**
         * Each option sets one flag in FormField; passing the same option twice has the same
         * effect as passing it once.
         */
        READONLY
        ,IN_OVERVIEW
        ,ADD_ROW_BEFORE
        ,FIELD_BEHIND
        ,IN_VIEW
    }

    /**
     * Inner class, so asGridColumn reads the owning form's m_isGridEditable when the grid is
     * built, not when the field is added.
     */
    public class FormField {

        protected final String  m_fieldName;
        protected final String  m_title;
        protected final int     m_width;
        protected final int     m_heigth;
        private final Type      m_fieldType;
        private final ModelType m_dataType;
        private boolean         m_inOverview   = false;
        /**
         * Fields show in the details view unless setInDetails(false) is called; no FieldOption
         * clears this.
         */
        private boolean         m_inDetails    = true;
        private boolean         m_inView       = false;
        private boolean         m_isReadOnly   = false;
        private boolean         m_checkmark    = false;
        private boolean         m_addRowBefore = false;
        private final String    m_extra;
        /**
         * Tab 0 is both the default and the tab that createDetailsView() and createViewFields()
         * render.
         */
        private int             m_tabNr        = 0;
        private boolean         m_fieldBehind  = false;

        /**
         * Method to add a field into the form. Only used for certain fields
         * that doesn't need additional information
         *
         * @param a_fieldType  The type of form-field
         * @param a_dataType the type of the data that is filled in the fields
         * @param a_fieldName fieldName. Unique id
         * @param a_title title of the field. in most cases a label is added.
         *                When FieldOption.FIELD_BEHIND is set, the next field
         *                is placed behind this one without a label.
         * @param a_width the width of the field.
         * @param a_option options defined in the FieldOption
         */
        private FormField( Type a_fieldType, ModelType a_dataType, String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
            // Short form: no extra text and a height of one row.
            this( a_fieldType, a_dataType, a_fieldName, a_title, null, a_width, 1, a_option);

        }

        /**
         * Method to add a field into the form
         *
         * @param a_fieldType  The type of form-field
         * @param a_dataType the type of the data that is filled in the fields
         * @param a_fieldName fieldName. Unique id
         * @param a_title title of the field. in most cases a label is added.
         *                When FieldOption.FIELD_BEHIND is set, the next field
         *                is placed behind this one without a label.
         * @param a_extra extra field text like a button text
         * @param a_width the width of the field.
         * @param a_heigth the height of the field.
         * @param a_option options defined in the FieldOption
         */
        private FormField( Type a_fieldType, ModelType a_dataType, String a_fieldName, String a_title, String a_extra, int a_width, int a_heigth, FieldOption... a_option) {
            // With no options the field is editable, in the details view only, and absent from
            // both the grid and the view tab.
            for ( int ind = 0; ind < a_option.length; ind++) {
                switch( a_option[ind]) {
                    case IN_OVERVIEW:
                        m_inOverview = true;
                        break;
                    case READONLY:
                        m_isReadOnly = true;
                        break;
                    case ADD_ROW_BEFORE:
                        m_addRowBefore = true;
                        break;
                    case FIELD_BEHIND:
                        m_fieldBehind = true;
                        break;
                    case IN_VIEW:
                        m_inView = true;
                        break;
                    default:
                        // Not reached with the current constants; a new FieldOption that is not
                        // handled here fails as soon as a field is constructed.
                        throw new IllegalArgumentException( a_option[ind].toString());
                }
            }

            // A field may not be both in the view tab and in the grid; this is checked only when
            // assertions are enabled.
            assert !m_inView || !m_inOverview;

            m_fieldType = a_fieldType;
            m_dataType  = a_dataType;
            m_fieldName = a_fieldName;
            m_title     = a_title;
            m_extra     = a_extra;
            m_width     = a_width;
            m_heigth    = a_heigth;
        }

        /**
         * Keyed by field name, so a later field with the same name replaces the earlier model
         * entry.
         */
        void addModelData( HashMap<String, ModelData> a_model) {
            ModelData modelData = new ModelData( m_fieldName, m_dataType, null, false, 0, null);
            a_model.put( m_fieldName, modelData);
        }

        /**
         * Convert to a grid column.
         */
        private Column asGridColumn() {
            if ( m_inOverview) {
                Type type = m_fieldType;
                boolean isReadOnly = m_isReadOnly;
                // A read-only grid turns INPUT into OUTPUT and forces every column read-only,
                // whatever READONLY said.
                if ( !m_isGridEditable) {
                    if ( type == Type.INPUT) {
                        type = Type.OUTPUT;
                    }
                    isReadOnly = true;
                }

                // Each column cell is one row high and m_width wide; the title becomes the column
                // text.
                Field field = new Field( type, m_fieldName, new Position( 1, 1, m_width, 1), null, m_title, false, false, false, isReadOnly, null);
                field.setCheckmark( isCheckmark());

                Column gridColumn = new Column( field, false, 0);
                return( gridColumn);
            }
            return( null);

        }

        /**
         * The tabnr defines whether a field is in tab1 or tab2 etc.
         * The default value is 0. (no-tab is also 0)
         *
         * @param a_tabNr the number of the tabs.
         */
        public void setTabNr( int a_tabNr) {
            m_tabNr = a_tabNr;
        }

        /**
         * Return the number of the tabs where you are supposed to be in
         */
        public int getTabNr() {
            return( m_tabNr);
        }

        /**
         * If the popup form is too small, the details
         * view can be shown in a separate view-tab. In order
         * to filter out the fields in the details (popup) or
         * in the view-tab, you can exclude fields from the details
         * or view.
         *
         * @param a_inDetails The field is included in the details or not.
         */
        public void setInDetails( boolean a_inDetails) {
            m_inDetails = a_inDetails;
        }

        /**
         * Defines wheter the field is in the details view or not.
         */
        public boolean isInDetails() {
            return( m_inDetails);
        }

        /**
         * Returns the value of field as checkmark
         */
        public boolean isCheckmark() {
            return m_checkmark;
        }

        /**
         * Set the checkmark value to true/false
         */
        public void setCheckmark( boolean a_checkmark) {
            m_checkmark = a_checkmark;
        }

    }

    public class EnumField extends FormField{

        /**
         * Stays null until addItems is called; the model entry then carries null items.
         */
        private ListItem[] m_listItem;

        EnumField( Type a_fieldType, String a_fieldName, String a_title, int a_width, int a_height, FieldOption... a_option) {
            super( a_fieldType, ModelType.ENUM, a_fieldName, a_title, "", a_width, a_height, a_option);
        }

        @Override
        void addModelData( HashMap<String, ModelData> a_model) {
            ModelData modelData = new ModelData( m_fieldName, ModelType.ENUM, null, false, 0, m_listItem);
            a_model.put( m_fieldName, modelData);
        }

        /**
         * Replaces rather than appends earlier items, and returns the field so setTabNr can be
         * chained.
         */
        public FormField addItems( ListItem ... a_listItem)  {
            this.m_listItem = a_listItem;
            return this;
        }
    }

    class FieldButton extends FormField{

        /**
         * Button is a special kind of field
         */
        FieldButton( String a_fieldName, String a_title, String a_buttonText, int a_width, FieldOption... a_option) {
            // No data type is given; a button gets no model entry, see the empty addModelData
            // below.
            super( Type.FLDBUTTON, null, a_fieldName, a_title, a_buttonText, a_width, 1, a_option);
        }

        @Override
        void addModelData( HashMap<String, ModelData> a_model) {
        }
    }

    private final List<FormField> m_allFields = new ArrayList<BasicForm.FormField>();
    private final ApplicationState m_application;
    /**
     * The grid is read-only unless setGridEditable(true) is called before createGridView.
     */
    private boolean m_isGridEditable =  false;

    public BasicForm( ApplicationState a_application) {
        this.m_isGridEditable =  false;
        m_application = a_application;
    }

    public void setGridEditable( boolean isEditable) {
        m_isGridEditable = isEditable;
    }

    protected String getLabel( String a_code, Object ... a_parameters) {
        return m_application.getLabel( a_code, a_parameters);
    }

    public FormField addStringField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        return addStringField( a_fieldName, a_title, a_width, 1, a_option);
    }

    public FormField addStringField( String a_fieldName, String a_title, int a_width, int a_heigth, FieldOption... a_option) {
        FormField field = new FormField( Type.INPUT, ModelType.STRING, a_fieldName, a_title, null, a_width, a_heigth, a_option);
        m_allFields.add( field);
        return( field);
    }

    /**
     * Add a field for the output, used in the View-Tab
     *
     * @param a_fieldName my name
     * @param a_title description of the field
     * @param a_width number of columns
     * @param a_option options defined in the FieldOption
     */
    public FormField addOutputField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        return addOutputField( a_fieldName, a_title, a_width, 1, a_option);
    }

    /**
     * Add a field for the output, used in the View-Tab
     *
     * @param a_fieldName my name
     * @param a_title description of the field
     * @param a_width number of columns
     * @param a_heigth number of rows
     * @param a_option options defined in the FieldOption
     */
    public FormField addOutputField( String a_fieldName, String a_title, int a_width, int a_heigth, FieldOption... a_option) {
        FormField field = new FormField( Type.OUTPUT, ModelType.STRING, a_fieldName, a_title, null, a_width, a_heigth, a_option);
        m_allFields.add( field);
        return( field);
    }

    public FormField addFormButton( String a_commandId, String a_title, String a_buttonText, int a_width, FieldOption... a_option) {
        FormField field = new FieldButton( a_commandId, a_title, a_buttonText, a_width, a_option);
            m_allFields.add( field);
            return( field);
    }

    public FormField addIntegerField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        // Uses the short constructor, so an integer field is always one row high.
        FormField field = new FormField( Type.INPUT, ModelType.INTEGER, a_fieldName, a_title, a_width, a_option);
        m_allFields.add( field);
        return( field);
    }

    public EnumField addListBoxField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        EnumField field = new EnumField( Type.LISTBOX, a_fieldName, a_title, a_width, 1, a_option);
        m_allFields.add( field);
        return( field);
    }

    public FormField addStringListBoxField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        FormField field = new FormField( Type.LISTBOX, ModelType.STRING, a_fieldName, a_title, null, a_width, 1, a_option);
        m_allFields.add( field);
        return( field);
    }

    public EnumField addYesNoField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        EnumField field = new EnumField( Type.CHECKBOX, a_fieldName, a_title, a_width, 1, a_option);
        m_allFields.add( field);
        return( field);
    }

    public EnumField addOptionSetField( String a_fieldName, String a_title, int a_width, int a_height, FieldOption... a_option) {
        EnumField field = new EnumField( Type.OPTIONSET, a_fieldName, a_title, a_width, a_height, a_option);
        m_allFields.add( field);
        return( field);
    }

    public FormField addZoomField( String a_fieldName, String a_title, int a_width, FieldOption... a_option) {
        FormField field = new FormField( Type.BROWSE, ModelType.STRING, a_fieldName, a_title, a_width, a_option);
        m_allFields.add( field);
        return( field);
    }

    /**
     * The name is empty and the width fixed at 80; a_nRows becomes the group height. No options
     * are passed, so the group shows in the details view only.
     */
    public FormField addGroup( String a_title, int a_nRows) {
        FormField field = new FormField( Type.GROUP, ModelType.STRING, "", a_title, "", 80, a_nRows);
        m_allFields.add( field);
        return( field);
    }

    public Grid createGridView() {

        List<Column> allColumns = new ArrayList<Column>();
        for( FormField field : m_allFields) {
            Column column = field.asGridColumn();
            if ( column != null) {
                allColumns.add( column);
            }
        }
        // Fields without IN_OVERVIEW are skipped, and column order follows the order the fields
        // were added. The last argument is the inverse of the editable flag.
        return( new Grid( allColumns.toArray( new Column[allColumns.size()]), false, 0, !m_isGridEditable));
    }

    /**
     * View fields come from tab 0 only and include just IN_VIEW fields, whatever setInDetails was
     * given.
     */
    public Field[] createViewFields() {
        return( createDetailsView( 0, true));
    }

    public Field[] createDetailsView() {
        return( createDetailsView( 0));
    }

    public Field[] createDetailsView( int a_tabnr) {
        return( createDetailsView( a_tabnr, false));
    }

    /**
     * Lays out included fields in insertion order: labels at column 2 (12 wide), fields from
     * column 32, rows from 1. Example: a width-10 field with FIELD_BEHIND on row 3 sits at column
     * 32, and the next field at 32 + 10 + 1 = 43 on row 3 with no label.
     */
    public Field[] createDetailsView( int a_tabnr, boolean a_viewFields) {

        final int FIELD_COLUMN = 32;

        List<Field> allFields = new ArrayList<Field>();
        int         row         = 1;
        boolean     fieldBehind = false;
        int         fieldColumn = FIELD_COLUMN;

        for( FormField formField : m_allFields) {
            // The tab must match. Details mode then needs m_inDetails, and view mode needs
            // m_inView.
            boolean includeField = ( formField.getTabNr() == a_tabnr)
                     && (( !a_viewFields && formField.m_inDetails) || ( a_viewFields && formField.m_inView));

            if ( includeField) {
                // ADD_ROW_BEFORE leaves one empty row. A group gets one too, unless it opens the
                // form on row 1.
                if( formField.m_addRowBefore || (( formField.m_fieldType == Type.GROUP) && (row > 1))) {
                    row++;
                }

                // Checkboxes and groups carry their title themselves, and a field placed behind
                // another gets no label of its own.
                if ((formField.m_fieldType != Type.CHECKBOX) && (formField.m_fieldType != Type.GROUP) && !fieldBehind) {
                    Field formItem = new Field( Type.LABEL
                            , null // model field name
                            , new Position( 2, row, 12, 1)
                            , formField.m_fieldName
                            , formField.m_title
                            , false
                            , false, false, false, null);
                    allFields.add( formItem);

                }

                Field formItem;
                switch( formField.m_fieldType) {
                    // Only INPUT uses its own height for the position, so a multi-line string
                    // field spans several rows.
                    case INPUT:
                        formItem = new Field(
                                 Type.INPUT
                                , formField.m_fieldName // model field name
                                , new Position( fieldColumn, row, formField.m_width, formField.m_heigth)
                                , null
                                , null
                                , false, false, false, formField.m_isReadOnly, null);
                        break;

                    case LISTBOX:
                    case CHECKBOX:
                    case OPTIONSET:
                    case BROWSE:
                    case OUTPUT:
                        // These types are placed one row high, yet the row counter still advances
                        // by m_heigth afterwards.
                        formItem = new Field(
                                formField.m_fieldType
                                , formField.m_fieldName // model field name
                                , new Position( fieldColumn, row, formField.m_width, 1)
                                , null
                                , formField.m_title
                                , false, false, false, formField.m_isReadOnly, null);
                        formItem.setCheckmark( formField.isCheckmark());
                    break;
                    
                    // The text shown is the button text from m_extra, not the title; buttons are
                    // never read-only.
                    case FLDBUTTON:
                        formItem = new Field(
                                formField.m_fieldType
                                , formField.m_fieldName // model field name
                                , new Position( fieldColumn, row, formField.m_width, 1)
                                , null
                                , formField.m_extra
                                , false, false, false, false, null);
                    break;

                    case GROUP:
                        // 32 / 16 = 2, the same column as the labels, so the group spans both
                        // labels and fields.
                        formItem = new Field(
                                  formField.m_fieldType
                                , ""    // model field name
                                , new Position( FIELD_COLUMN/ 16, row, formField.m_width, formField.m_heigth)
                                , null  // Fieldname. empty, because it is a grouping node
                                , formField.m_title // Text
                                , false, false, false, false, null);
                        break;

                    // LABEL and any other type not listed cannot be placed as a form field.
                    default:
                        throw new IllegalArgumentException( formField.m_fieldType.toString());

                }

                allFields.add( formItem)                ;

                // The flag carries to the next included field only; fields skipped by the filter
                // leave it unchanged.
                fieldBehind = formField.m_fieldBehind;
                if ( fieldBehind) {
                    fieldColumn = fieldColumn + formField.m_width + 1;
                }
                else {
                    // A group advances one row whatever its height, which only sizes the group box
                    // itself.
                    if ( formField.m_fieldType == Type.GROUP) {
                        row++;
                    }
                    else {
                        // Ending a chain of behind fields advances the row by the last field's
                        // height only, then returns to column 32.
                        row += formField.m_heigth;
                    }
                    fieldColumn = FIELD_COLUMN;
                }
            }
        }

        return( allFields.toArray( new Field[allFields.size()]));
    }

    // Update our model
    public void addModelDataToForm( Form form) {
        // Includes every field whatever its tab, view or details flags; the map replaces the
        // form's model.
        HashMap<String, ModelData> model = new HashMap<String, ModelData>();
        for ( FormField formField : m_allFields) {
            formField.addModelData( model);
        }
        form.setModel( model);
    }


}
