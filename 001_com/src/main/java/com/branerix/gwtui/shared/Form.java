package com.branerix.gwtui.shared;

import com.google.gwt.user.client.ui.HasEnabled;
import com.branerix.form.shared.IListItem;
import com.branerix.form.shared.ModelType;
import com.branerix.gwtui.shared.xform.XGroupRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Definition of form.
 *
 */
public final class Form implements Serializable
{
   /**
    * Form data model definition.
    */
   public static final class ModelData implements Serializable
   {
      private String m_columnName;
      private ModelType m_type;
      private String m_smartLink;
      private boolean m_mandatory;
      private boolean m_hasLabel;
      private int m_maxLength;
      private ListItem[] m_enumData;
      
      /**
       * Default ctor.
       */
      private ModelData() {}
      
      /**
       * Sole ctor.
       * @param columnName
       * @param type
       * @param smartLink
       * @param mandatory
       * @param enumData if field is enum then this item is non-empty
       */
      public ModelData(String columnName, ModelType type, String smartLink, boolean mandatory, int maxLength, ListItem[] enumData)
      {
         m_columnName = columnName;
         m_type = type;
         m_smartLink = smartLink;
         m_mandatory = mandatory;
         // The array is kept by reference, so later changes to the caller's array show through
         // getEnumData. m_hasLabel is not a ctor argument and stays false until setHasLabel is
         // called.
         m_enumData = enumData;
         m_maxLength = maxLength;
      }
      
      public void setMaxLength(int maxLength)
      {
         m_maxLength = maxLength;
      }
      
      public int getMaxLength()
      {
         return m_maxLength;
      }
      
      public void setEnumData(ListItem[] data)
      {
         m_enumData = data;
      }
      
      public ListItem[] getEnumData()
      {
         return m_enumData;
      }
      
      public String getColumnName()
      {
         return m_columnName;
      }
      
      public ModelType getType()
      {
         return m_type;
      }
      
      public void setType(ModelType type)
      {
         m_type = type;
      }
      
      public String getSmartLink()
      {
         return m_smartLink;
      }
      
      public boolean isMandatory()
      {
         return m_mandatory;
      }
      
      public void setMandatory(boolean set)
      {
         m_mandatory = set;
      }
      
      public boolean hasLabel()
      {
         return m_hasLabel;
      }
      
      public void setHasLabel(boolean a_hasLabel)
      {
         m_hasLabel = a_hasLabel;
      }
   }

   /**
    * MenuItem definition.
    */
   public static final class MenuItem implements Serializable
   {
      private CommandId m_command;
      private boolean m_quickFlow;
      private boolean m_default;
      private Menu m_menu;
      private String m_mname;

      /**
       * Returns command.
       * @return command
       */
      public CommandId getCommand()
      {
         return m_command;
      }

      /**
       * Returns quick flow flag.
       * @return quick flow flag
       */
      public boolean hasQuickFlow()
      {
         return m_quickFlow;
      }

      /**
       * Returns default flag.
       * @return default flag
       */
      public boolean isDefault()
      {
         return m_default;
      }

      /**
       * Returns name of Baan menu to which the menu item belongs.
       * @return mname
       */
      public String getMName()
      {
         return m_mname;
      }

      /**
       * Returns non-null sub-menu if this item has it.
       * @return non-null sub-menu if this item has it
       */
      public Menu getMenu()
      {
         return m_menu;
      }
      
      /**
       * Default ctor.
       */
      public MenuItem() {}

      /**
       * Ctor.
       * @param command menu item total command
       * @param quickFlow 
       * @param isDefault
       * @param mname name of BaaN menu
       */
      public MenuItem(CommandId command, boolean quickFlow, boolean isDefault, String mname)
      {
         m_command = command;
         m_quickFlow = quickFlow;
         m_default = isDefault;
         m_mname = mname;
      }

      /**
       * Ctor for glabal menu.
       * @param command menu item total command
       * @param quickFlow 
       * @param isDefault
       */
      public MenuItem(CommandId command, boolean quickFlow, boolean isDefault)
      {
         // A global-menu item has no Baan menu name, so getMName returns null.
         this(command, quickFlow, isDefault, null);
      }
      

      /**
       * Ctor.
       * @param menu menu item sub-menu
       */
      public MenuItem(Menu menu)
      {
         // A sub-menu item has no command and all flags false. getCommand returns null for it.
         m_menu = menu;
      }
      
   }
   
   /**
    * Command.
    */
   public static final class Command implements Serializable
   {
      private CommandId m_id;
      private CommandId m_alias;
      private String m_shortdesc;
      private String m_description;
      private String m_tooltip;
      private String m_iconData;
      private boolean m_isRadio;
      private boolean m_isChecked;
      private boolean m_isFilter;
      private int m_radioGroup;
      private char m_accessKey;
      private String m_shortcutKey;
      
      public CommandId getId()
      {
         return m_id;
      }
      
      public CommandId getAlias()
      {
         return m_alias;
      }
      
      public String getShortDesc()
      {
         return m_shortdesc;
      }
      
      public String getDescription()
      {
         return m_description;
      }
      
      public String getTooltip()
      {
         return m_tooltip;
      }
      
      public String getIconData()
      {
         return m_iconData;
      }
      
      public boolean isRadio()
      {
         return m_isRadio;
      }
      
      public boolean isFilter()
      {
         return m_isFilter;
      }
      
      public boolean isChecked()
      {
         return m_isChecked;
      }
      
      public int getRadioGroup()
      {
         return m_radioGroup;
      }
      
      public char getAccessKey()
      {
         return m_accessKey;
      }
      
      public String getShortcutKey()
      {
         return m_shortcutKey;
      }

      /**
       * Default ctor.
       */
      private Command() {}
      
      public Command(CommandId id, CommandId alias, String shortdesc, String description,
            String tooltip, String iconData, boolean isRadio, boolean isFilter,
            boolean isChecked, int radioGroup, char accessKey, String shortcutKey)
      {
         m_id = id;
         m_alias = alias;
         m_shortdesc = shortdesc;
         m_description = description;
         m_tooltip = tooltip;
         m_iconData = iconData;
         m_isRadio = isRadio;
         m_isFilter = isFilter;
         m_isChecked = isChecked;
         m_radioGroup = radioGroup;
         m_accessKey = accessKey;
         m_shortcutKey = shortcutKey;
      }
   }
   
   /**
    * Menu definition.
    */
   public static final class Menu implements Serializable
   {
      private String m_name;
      private String m_description;
      private MenuItem[] m_items;

      /**
       * Returns name of menu.
       * @return name of menu
       */
      public String getName()
      {
         return m_name;
      }
      
      /**
       * Returns description of menu.
       * @return description of menu
       */
      public String getDescription()
      {
         return m_description;
      }
      
      /**
       * Returns all menu items.
       * @return all menu items
       */
      public MenuItem[] getItems()
      {
         return m_items;
      }
      
      /**
       * Default ctor.
       */
      private Menu() {}
      
      /**
       * Sole ctor.
       * @param name
       * @param description
       * @param items
       */
      public Menu(String name, String description, MenuItem[] items)
      {
         m_name = name;
         m_description = description;
         m_items = items;
      }
   }
   
   /**
    * Tool bar definition.
    */
   public static final class ToolBar implements Serializable
   {
      /**
       * Tool bar item.
       *
       */
      public final static class Item implements Serializable
      {
         private CommandId m_cmdid;
         private String m_mname;
         private String m_desc;
         private boolean m_isIcon;
         private boolean m_isSplit;
         private boolean m_isDefault;

         public CommandId getCommandId()
         {
            return m_cmdid;
         }

         public String getMenuName()
         {
            return m_mname;
         }

         public boolean isSeparator()
         {
            // A separator is an item with neither a command nor a menu name. The description is
            // deliberately left out of the test.
            return m_cmdid == null && m_mname == null; // actually "m_desc == null" 
                                                       //+ ignored -> to avoid problems during customizing
                                                       //+ BaaN does not send m_desc == null
         }

         public String getDescription()
         {
            return m_desc;
         }

         public boolean isIconButton()
         {
            return m_isIcon;
         }

         public boolean isSplitButton()
         {
            return m_isSplit;
         }

         public boolean isDefault()
         {
            return m_isDefault;
         }

         public Item(CommandId cmdid, String mname, String desc,
               boolean isIcon, boolean isSplit, boolean isDefault)
         {
            m_cmdid = cmdid;
            m_mname = mname;
            m_desc = desc;
            m_isIcon = isIcon;
            m_isSplit = isSplit;
            m_isDefault = isDefault;
         }

         /**
          * Default ctor.
          */
         public Item() {}
      }
      
      private Item[] m_items;
      private boolean m_right;
      private boolean m_grid;
      
      /**
       * Returns all items.
       * @return all items
       */
      public Item[] getItems()
      {
         return m_items;
      }
      
      /**
       * Returns right flag.
       * @return right flag
       */
      public boolean isRight()
      {
         return m_right;
      }
      
      /**
       * Returns true if this is a grid tool bar.
       * @return true if this is a grid tool bar
       */
      public boolean isGrid()
      {
         return m_grid;
      }
      
      /**
       * Default ctor.
       */
      private ToolBar() {}
      
      /**
       * Sole ctor.
       * @param items
       * @param isRight
       */
      public ToolBar(Item[] items, boolean isRight)
      {
         // Toolbars built this way are never grid toolbars.
         this(items, isRight, false);
      }
      
      /**
       * Sole ctor.
       * @param items
       * @param isRight
       * @param isGrid
       */
      public ToolBar(Item[] items, boolean isRight, boolean isGrid)
      {
         m_items = items;
         m_right = isRight;
         m_grid = isGrid;
      }
      
   }
   
   /**
    * Item for list and combo boxes.
    */
   public static final class ListItem implements Serializable, HasEnabled, IListItem
   {
      public enum ItemIcon
      {
         ALERT,
         CONFIRM,
         ERROR,
         INFO,
         PENDING,
         NONE; // keep this last

         /**
          * valueOf is case-sensitive and throws for unknown names and for null. Both outcomes map
          * to NONE here, so "info" or "" becomes NONE rather than INFO.
          */
         public static ItemIcon toEnum(String a_str)
         {
            try
            {
               return ItemIcon.valueOf(a_str);
            }
            catch (Exception ex)
            {
               return ItemIcon.NONE;
            }
         }
      }

      private int m_value;
      private String m_image;
      private String m_text;
      private boolean m_enabled;
      private String m_backgroundColor;
      private Form.ListItem.ItemIcon m_icon;
      
      @Override
      public int getValue()
      {
         return m_value;
      }
      
      @Override
      public String getImage()
      {
         return m_image;
      }
      
      @Override
      public String getText()
      {
         return m_text;
      }
      
      public void setText(String text)
      {
         m_text = text;
      }

      @Override
      public boolean isEnabled()
      {
         return m_enabled;
      }
      
      @Override
      public void setEnabled(boolean enabled)
      {
         m_enabled = enabled;
      }
      
      @Override
      public String getBackgroundColor()
      {
         return m_backgroundColor;
      }
      
      public Form.ListItem.ItemIcon getIcon()
      {
         return m_icon;
      }
      
      /**
       * Default ctor.
       */
      private ListItem() {}
      
      /**
       * Ctor.
       * @param value
       * @param image
       * @param text
       */
      public ListItem(int value, String image, String text)
      {
         m_value = value;
         m_image = image;
         m_text = text;
         // Items from the argument ctors start enabled. An item made by the no-arg ctor has
         // m_enabled false.
         m_enabled = true;
      }
      
      /**
       * Ctor.
       * @param value
       * @param image
       * @param text
       * @param bgcolor to use in non-colored background case
       */
      public ListItem(int value, String image, String text, String bgcolor, String icon)
      {
         m_value = value;
         m_image = image;
         m_text = text;
         m_enabled = true;
         m_backgroundColor = bgcolor;
         // Null or empty icon text leaves m_icon null, not NONE. Any other unrecognised text
         // becomes NONE through toEnum. Callers of getIcon must handle both null and NONE.
         m_icon = (icon==null || icon.equals(""))?null:Form.ListItem.ItemIcon.toEnum(icon);
      }
   }

   /**
    * Field definition.
    */
   public static class Field implements Serializable, Comparable<Field>
   {
      public enum Type
      {
         /**
          * Text input.
          */
         INPUT,

         /**
          * Floating point output.
          */
         OUTPUT,

         /**
          * Controlling browse button.
          */
         BROWSE,

         /**
          * Checkbox.
          */
         CHECKBOX,

         /**
          * Option set, standalone or in groups.
          */
         OPTIONSET,

         /**
          * Image list box.
          */
         IMGLISTBOX,

         /**
          * Color list box.
          */
         COLORLISTBOX,

         /**
          * List box.
          */
         LISTBOX,

         /**
          * Combo box.
          */
         COMBOBOX,

         /**
          * Image.
          */
         IMAGE,

         /**
          * Chart.
          */
         CHART,

         /**
          * Label.
          */
         LABEL,

         /**
          * Group (of option sets).
          */
         GROUP,

         /**
          * Dash push button.
          */
         DBUTTON,

         /**
          * Field push button.
          */
         FLDBUTTON,

         /**
          * IFrame.
          */
         IFRAME,
         
         /**
          * Color picker.
          */
         COLORPICKER;
      }

      public enum Format
      {
         /**
          * Dash input/output-as-label.
          */
         ASLABEL,

         /**
          * Dash time-with-milliseconds.
          */
         SECONDS,

         /**
          * Dash multi-select listbox.
          */
         MULTISELECT,

         /**
          * Field-or-group-is-right-aligned.
          */
         RIGHTALIGNED,

         /**
          * Dash group with box-around.
          */
         DASHGROUP,

         /**
          * Field is checkmark.
          */
         CHECKMARK,
      }

      public final static class Position implements Serializable
      {
         private int m_x;
         private int m_y;
         private int m_width;
         private int m_height;

         public int getX()
         {
            return m_x;
         }

         public int getY()
         {
            return m_y;
         }

         public int getWidth()
         {
            return m_width;
         }

         public int getHeight()
         {
            return m_height;
         }

         /**
          * Default ctor.
          */
         private Position() {}

         public Position(int x, int y, int width, int height)
         {
            m_x = x;
            m_y = y;
            m_width = width;
            m_height = height;
         }
      }

      private Type m_type;
      private String m_name;
      private Position m_position;
      private String m_owner;
      private String m_text; // for labels, this is label's text, all other cases not applicable
      private HashSet<Format> m_format;
      /**
       * This default also applies to fields made through the no-arg ctor. The argument ctors
       * overwrite it.
       */
      private boolean m_readonly = true; // define as read-only by default
      private Field[] m_children = null;

      private int m_groupNr;

      /**
       * May be used for Label only.
       * @return
       */
      public final String getText()
      {
         return m_text;
      }

      public Type getType()
      {
         return m_type;
      }

      public Position getPosition()
      {
         return m_position;
      }

      public String getName()
      {
         return m_name;
      }

      public String getOwner()
      {
         return m_owner;
      }

      public boolean showAsLabel()
      {
         return m_format.contains(Format.ASLABEL);
      }

      public boolean showSeconds()
      {
         return m_format.contains(Format.SECONDS);
      }

      public boolean isMultiSelect()
      {
         return m_format.contains(Format.MULTISELECT);
      }

      public boolean isReadOnly()
      {
         return m_readonly;
      }

      public boolean isDashGroup()
      {
         return m_format.contains(Format.DASHGROUP);
      }

      public void setDashGroup(boolean dashGroup)
      {
         setFormat(Format.DASHGROUP, dashGroup);
      }

      /**
       * Sets position.
       * @param position position
       * Used for positioning open fields that happen on the XForm->Form way
       */
      public void setPosition(Position position)
      {
         m_position = position;
      }

      public int getGroupNumber()
      {
         return m_groupNr;
      }

      /**
       * Sets group number.
       * Used for setting positions of fields to be behind its parent in the tab order.
       * @param groupNr group number
       */
      public void setGroupNr(int groupNr)
      {
         m_groupNr = groupNr;
      }

      /**
       * Right aligns this item (if feasible for this item type).
       */
      public void rightAlign()
      {
         // One-way only. Nothing in this class clears RIGHTALIGNED except replacing the whole set
         // with setFormat(HashSet).
         m_format.add(Format.RIGHTALIGNED);
      }

      public boolean isRightAligned()
      {
         return m_format.contains(Format.RIGHTALIGNED);
      }

      public boolean isCheckmark()
      {
         return m_format.contains(Format.CHECKMARK);
      }

      public void setCheckmark(boolean checkmark)
      {
         setFormat(Format.CHECKMARK, checkmark);
      }

      // for group expand only

      public HashSet<Format> getFormat()
      {
         return m_format;
      }

      public void setFormat(HashSet<Format> format)
      {
         // The set is stored by reference, not copied. Passing null makes showAsLabel,
         // isRightAligned and the other format queries throw NullPointerException.
         m_format = format;
      }

      public Field[] getChildren()
      {
         return m_children;
      }

      public void setChildren(Field[] a_children)
      {
         m_children = a_children;
      }

      /**
       * Adding to a HashSet twice or removing an absent flag is a no-op, so this is idempotent in
       * both directions.
       */
      private void setFormat(Format format, boolean set)
      {
         if (set)
         {
            m_format.add(format);
         }
         else
         {
            m_format.remove(format);
         }
      }

      /**
       * Default ctor.
       */
      private Field()
      {
         // Every Field built without arguments gets a non-null format set. The show* and is*
         // queries dereference it.
         m_format = new HashSet<Format>();
      }

      /**
       * Copy ctor.
       * @param f
       */
      public Field(Field f)
      {
         // Reads the source's fields directly, so f must be non-null.
         m_type = f.m_type;
         m_name = f.m_name;
         m_position = f.m_position;
         m_owner = f.m_owner;
         m_text = f.m_text;
         m_readonly = f.m_readonly;
         m_children = f.m_children;
         // The copy is shallow. The format set, the children array and the Position are shared
         // with the source, so rightAlign or setCheckmark on either field changes both. m_groupNr
         // is not copied and the copy starts at 0.
         m_format = f.m_format;
      }

      /**
       * Sole ctor.
       * @param type field type
       * @param name internal field name
       * @param position position
       * @param owner owner field name, non-null only for window-relative fields (such as a label,
       * edits, and buttons)
       * @param text text for label object
       * @param asLabel input/output
       * @param seconds
       * @param multiSelect true if selection should be multi
       * @param readonly
       * @param children
       */
      public Field(Type type, String name, Position position, String owner, String text, boolean asLabel,
            boolean seconds, boolean multiSelect, boolean readonly, Field[] children)
      {
         // hashCode and compareTo dereference the position, so it must be non-null. This check
         // only runs when Java assertions are enabled.
         assert (position != null);

         // The set must exist before the setFormat calls below, which add to or remove from it.
         m_format = new HashSet<Format>();

         m_type = type;
         m_name = name;
         m_position = position;
         m_owner = owner;

         m_text = text;

         setFormat(Format.ASLABEL, asLabel);
         setFormat(Format.SECONDS, seconds);
         setFormat(Format.MULTISELECT, multiSelect);

         m_readonly = readonly;
         m_children = children;

         // Every new field starts in group 0 until setGroupNr assigns it to a parent's tab-order
         // group.
         m_groupNr = 0;
      }

      @Override
      public int hashCode()
      {
         // Position must be non-null or this throws NullPointerException. Different positions can
         // share a hash, for example (1,2) and (2,1) both give 3. This stays consistent with
         // equals, which only matches the same instance.
         return getPosition().getX() + getPosition().getY();
      }

      @Override
      public boolean equals(Object other)
      {
         // Equality is identity, so two separately built fields with identical data are not equal.
         // Hash-based collections hold them as distinct entries.
         return (this == other);
      }

      /**
       * Returns 0 whenever both fields sit at the same x and y, whatever their type or name. Only
       * a GROUP receiver can return -1. It does so when it lies above the other field, or on the
       * same row further left. For example, a GROUP at (0,5) against a field at (3,9) gives -1.
       * Every other case returns 1, including a non-GROUP compared with a field above it.
       */
      @Override
      public int compareTo(Field field)
      {
         if (this.getPosition().getX() == field.getPosition().getX()
               && this.getPosition().getY() == field.getPosition().getY())
         {
            return 0; // equal
         }

         /* for GROUP object only */
         if (this.getType() == Form.Field.Type.GROUP)
         {
            // for group frame (there should be only one!)
            if (this.getPosition().getY() < field.getPosition().getY())
               return -1;
            if (this.getPosition().getY() == field.getPosition().getY() && this.getPosition().getX() < field.getPosition().getX())
               return -1;
         }
         return 1; // non-equal
      }
   }

   /**
    * Image field definition.
    */
   public final static class FieldImage extends Field
   { 
      private int m_pixelWidth;
      private int m_pixelHeight;

      /**
       * Default ctor.
       */
      private FieldImage()
      {
         super();
      }

      public int getPixelWidth()
      {
         return m_pixelWidth;
      }
      
      public int getPixelHeight()
      {
         return m_pixelHeight;
      }
      
      /**
       * Sole ctor for combo/list boxes.
       * @see Field#Field
       * @wbp.nonvisual location=93,135
       */
      public FieldImage(Field.Type type, String name, Field.Position position, String owner,
            String text, boolean asLabel, boolean seconds, boolean multiSelect, boolean readonly, Field[] children,
            int pixelWidth, int pixelHeight)
      {
         super(type, name, position, owner, text, asLabel, seconds, multiSelect, readonly, children);
         m_pixelWidth = pixelWidth;
         m_pixelHeight = pixelHeight;
      }
      
      @Override
      public int hashCode()
      {
         // Keeps the base identity-based equality and position-based hash for image fields.
         return super.hashCode();
      }
      
      @Override
      public boolean equals(Object other)
      {
         return super.equals(other);
      }

   }

   /**
    * Field definition for combo box.
    */
   public final static class BigField extends Field
   {
      private String m_extra1;
      private String m_extra2;

      /**
       * Default ctor.
       */
      private BigField()
      {
         super();
      }

      /**
       * Copy ctor.
       * @param f
       */
      public BigField(BigField f)
      {
         // Goes through the full constructor, so only the ASLABEL, SECONDS and MULTISELECT flags
         // carry over into a fresh format set. RIGHTALIGNED, DASHGROUP and CHECKMARK are dropped,
         // and the group number starts at 0. Position and children are still shared with the
         // source.
         this(f.getType(), f.getName(), f.getPosition(), f.getOwner(), f.getText(), f.showAsLabel(), f.showSeconds(),
               f.isMultiSelect(), f.isReadOnly(), f.getChildren(), f.m_extra1, f.m_extra2);
      }

      /**
       * Sole ctor for combo/list boxes.
       * @see Field#Field
       * @param extra1 url for desktop/default icon (non-desktop or home)
       * @param extra2 url for tablet/large icon; if url not specified and for desktop the field is
       * hidden, else if desktop shows the text
       * @wbp.nonvisual location=93,135
       */
      public BigField(Field.Type type, String name, Field.Position position, String owner,
            String text, boolean asLabel, boolean seconds, boolean multiSelect, boolean readonly, Field[] children,
            String extra1, String extra2)
      {
         super(type, name, position, owner, text, asLabel, seconds, multiSelect, readonly, children);
         m_extra1 = extra1;
         m_extra2 = extra2;
      }
      
      @Override
      public int hashCode()
      {
         return super.hashCode();
      }
      
      @Override
      public boolean equals(Object other)
      {
         // Keeps identity equality, so a BigField copy is never equal to its source.
         return super.equals(other);
      }

      public String getExtra1()
      {
         return m_extra1;
      }

      public String getExtra2()
      {
         return m_extra2;
      }
   }

   /**
    * Page definition for composite (dialog). Top form: Above Page + Pages + Grid + Toolbar => Tabs
    * Satellite: Pages + Grid + Toolbar => Tabs
    *
    */
   public final static class Page implements Serializable
   {
      private String m_label;
      private Field[] m_fields;
      private Grid m_grid;
      private ToolBar m_tabSpecificToolBar;
      private Menu m_tabSpecificMenuItems;
      private XGroupRef m_groupRef;

      public String getLabel()
      {
         return m_label;
      }
      
      public Field[] getFields()
      {
         return m_fields;
      }
      
      public void setFields(Field[] fields)
      {
         m_fields = fields;
      }

      public Grid getGrid()
      {
         return m_grid;
      }

      /**
       * May return null if not set.
       * @return tab specific toolbar or null
       */
      public ToolBar getTabSpecificToolBar()
      {
         return m_tabSpecificToolBar;
      }

      /**
       * Return tab specific menu items
       * @return 1 item menu if there are tab specific items, otherwise returns 0 items menu
       */
      public Menu getTabSpecificMenuItems()
      {
         return m_tabSpecificMenuItems;
      }

      /**
       * Default ctor.
       */
      private Page() {}
      
      /**
       * Sole ctor.
       * @param fields this is non-null only for Above Pages
       * @param grid
       */
      public Page(String label, Field[] fields, Grid grid)
      {
         // The short ctor leaves the tab-specific toolbar and menu null. getTabSpecificToolBar can
         // therefore return null for such pages.
         this(label, fields, grid, null, null);
      }
      
      /**
       * Sole ctor.
       * @param fields this is non-null only for Above Pages
       * @param grid
       * @param toolBar
       * @param menuItems
       */
      public Page(String label, Field[] fields, Grid grid, ToolBar toolBar, Menu menuItems)
      {
         m_label = label;
         m_fields = fields;
         m_grid = grid;
         m_tabSpecificToolBar = toolBar;
         m_tabSpecificMenuItems = menuItems;
      }

      public Page(String label, XGroupRef groupRef, Grid grid, ToolBar toolBar, Menu menuItems)
      {
         m_label = label;
         m_groupRef = groupRef;
         // A page built from a group reference always starts with null fields. Its content comes
         // from the group ref, not from getFields.
         m_fields = null;
         m_grid = grid;
         m_tabSpecificToolBar = toolBar;
         m_tabSpecificMenuItems = menuItems;
      }

      public XGroupRef getGroupRef()
      {
         return m_groupRef;
      }

      public void setGroupRef(XGroupRef groupRef)
      {
         m_groupRef = groupRef;
      }
   }

   /**
    * Grid definition.
    */
   public final static class Grid implements Serializable
   {
      /**
       * Column definition.
       */
      public final static class Column extends Field
      {
         private boolean m_alignRight;
         private int m_pxWidth;

         public final boolean getAlignRight()
         {
            return m_alignRight;
         }

         public int getPixelWidth()
         {
            return m_pxWidth;
         }
         
         public final int getWidth()
         {
            // This is the layout width from the position, which is separate from the pixel width
            // passed to the ctor.
            return getPosition().getWidth();
         }

         /**
          * Default ctor.
          */
         private Column()
         {
            super();
         }

         /**
          * Ctor for fields pointing to column.
          * @param type
          * @param name
          * @param position
          * @param text
          * @param seconds
          * @param readonly
          * @param alignRight true if align-right should be applied
          * @param pxWidth
          */
         public Column(Field.Type type, String name, Field.Position position, String text, boolean seconds,
               boolean readonly, boolean alignRight, int pxWidth)
         {
            // A column has no owner and no children, and is never shown as a label or
            // multi-select. Only the seconds flag is taken from the caller.
            super(type, name, position, null, text, false, seconds, false, readonly, null);
            m_alignRight = alignRight;
            m_pxWidth = pxWidth;
         }

         /**
          * Ctor for base fields (those that column refers to).
          * @param field field
          * @param alignRight
          * @param pxWidth
          */
         public Column(Field field, boolean alignRight, int pxWidth)
         {
            // Delegates to the shallow copy ctor, so this column shares its format set, position
            // and children with the given field.
            super(field);
            m_alignRight = alignRight;
            m_pxWidth = pxWidth;
         }
         
         @Override
         public int hashCode()
         {
            return super.hashCode();
         }
         
         @Override
         public boolean equals(Object other)
         {
            // Columns compare by identity like any other Field, even when two columns have the
            // same name.
            return super.equals(other);
         }

      }

      private Column[] m_columns;
      private boolean m_isVertical;
      private int m_frozenColumnCount;
      private boolean m_isReadOnly;
      
      public Column[] getColumns()
      {
         return m_columns;
      }
      
      public boolean isVertical()
      {
         return m_isVertical;
      }
      
      public int getFrozenColumnCount()
      {
         return m_frozenColumnCount;
      }

      
      public boolean isReadOnly()
      {
         return m_isReadOnly;
      }
      
      /**
       * Default ctor.
       */
      private Grid() {}
      
      /**
       * Sole ctor.
       * @param columns
       * @param isVertical
       * @param frozenColumnCount
       * @param isReadOnly
       */
      public Grid(Column[] columns, boolean isVertical, int frozenColumnCount, boolean isReadOnly)
      {
         m_columns = columns;
         m_isVertical = isVertical;
         m_frozenColumnCount = frozenColumnCount;
         m_isReadOnly = isReadOnly;
      }
   }

   /**
    * Satellite definition.
    * Sub-composites are supported only for single-instance forms.
    * This is because in case of multiple-instances how to create them would become too complicated.
    *
    */
   public final static class Satellite implements Serializable
   {
      private String m_id;
      private String m_name;
      private String m_desc;
      
      public String getId()
      {
         return m_id;
      }
      
      public String getName()
      {
         return m_name;
      }
      
      public String getDesc()
      {
         return m_desc;
      }
      
      /**
       * Default ctor.
       */
      private Satellite() {}
      
      /**
       * Sole ctor.
       * @param id this is used as a second part of identification in XForm->Form conversion
       * @param name name appearing in menu
       * @param desc satellite name in header
       */
      public Satellite(String id, String name, String desc)
      {
         m_id = id;
         m_name = name;
         m_desc = desc;
      }
   }

   /**
    * Element of composite.
    *
    */
   public final static class CompositeElement implements Serializable
   {
      /**
       * Element orientation.
       *
       */
      public static enum Orientation
      {
         HORIZONTAL,
         VERTICAL,
      }
      
      private String m_cpsId;
      
      private Orientation m_orientation;
      /**
       * The value is a percentage, for example 30 for a 30/70 split. For open-fields it is a pixel
       * count instead, so the same number reads differently depending on the content.
       */
      private int m_splitPos; // percents, except for open-fields, then in pixels
      private CompositeElement m_firstChild;
      private CompositeElement m_secondChild;

      public String getCpsId()
      {
         return m_cpsId;
      }
      
      public Orientation getOrientation()
      {
         return m_orientation;
      }
      
      public int getSplitPos()
      {
         return m_splitPos;
      }
      
      public CompositeElement getFirstChild()
      {
         return m_firstChild;
      }
      
      public CompositeElement getSecondChild()
      {
         return m_secondChild;
      }
      
      /**
       * Default ctor.
       */
      private CompositeElement() {}
      
      /**
       * Ctor for composites.
       * @param cpsId composite's id
       */
      public CompositeElement(String cpsId)
      {
         m_cpsId = cpsId;
      }
      
      /**
       * Ctor for splitters.
       * @param splitPos
       * @param orientation
       * @param first
       * @param second
       */
      public CompositeElement(int splitPos, Orientation orientation, CompositeElement first, CompositeElement second)
      {
         // A splitter has a null cpsId. A leaf made by the single-argument ctor has a non-null
         // cpsId and null children. Code walking the tree can use cpsId to tell them apart.
         m_cpsId = null;
         m_splitPos = splitPos;
         m_orientation = orientation;
         m_firstChild = first;
         m_secondChild = second;
      }
   }

   public enum SpecialButton
   {
      GRID,
      FILTER,
      SELECT;
   }

   /**
    * The maps start non-null and empty. setModel and setCommands may replace them with null, and
    * getCommands returns whatever was set.
    */
   private Map<String, ModelData> m_model = new HashMap<String, ModelData>();
   private Map<CommandId, Command> m_commands = new HashMap<CommandId, Command>();
   private Menu[] m_menus;
   private Menu m_contextMenu = null; // may be non-null for sub-forms - this is context menu
   private ArrayList<ToolBar> m_toolBarsSession = new ArrayList<ToolBar>();
   private ArrayList<ToolBar> m_toolBarsGrid = new ArrayList<ToolBar>();

   /**
    * The length 3 must match the number of SpecialButton constants because setSpecialButton and
    * getSpecialButton index by ordinal. A null slot means that button was never set.
    */
   private String[] m_specialButtons = new String[3]; // null -> not specified
   private Page[] m_pages;
   private Page m_abovePages; // non-null for forms that use above-pages
   private Satellite[] m_satellites; // non-null for composite main form
   private CompositeElement m_composite; // non-null for composite

   private String m_secondaryTitle; // may be null

   public void setSpecialButton(SpecialButton button, String mname)
   {
      // The button's ordinal is the array index, so m_specialButtons must have one slot per
      // SpecialButton constant. There are three today (GRID=0, FILTER=1, SELECT=2). A fourth
      // constant would make this throw ArrayIndexOutOfBoundsException unless the array grows too.
      m_specialButtons[button.ordinal()] = mname;
   }

   public String getSpecialButton(SpecialButton button)
   {
      return m_specialButtons[button.ordinal()];
   }

   /**
    * An empty model map is reported as null, so callers cannot tell "no model" from "empty model".
    * A model set to null also comes back as null. Callers must null-check before iterating.
    */
   public Map<String, ModelData> getModel()
   {
      // if size 0, then model is null (important: extending of map for grids may ignore the model part)
      if ((m_model != null) && (m_model.size() == 0))
      {
         return null;
      }

      return m_model;
   }

   public void setModel(Map<String, ModelData> model)
   {
      m_model = model;
   }

   public Map<CommandId, Command> getCommands()
   {
      return m_commands;
   }

   public void setCommands(Map<CommandId, Command> commands)
   {
      m_commands = commands;
   }

   public Menu[] getMenus()
   {
      return m_menus;
   }

   public void setMenus(Menu[] menus)
   {
      m_menus = menus;
   }
   
   public Menu getContextMenu()
   {
      return m_contextMenu;
   }
   
   public void setContextMenu(Menu menu)
   {
      m_contextMenu = menu;
   }

   public ArrayList<ToolBar> getSessionToolBars()
   {
      // Returns the live list. Additions made by callers become part of this form.
      return m_toolBarsSession;
   }

   public ArrayList<ToolBar> getGridToolBars()
   {
      return m_toolBarsGrid;
   }

   /**
    * The grid argument, not toolBar.isGrid(), decides which list receives the toolbar. The two can
    * disagree if a caller passes mismatched values.
    */
   public void addToolBar(boolean grid, ToolBar toolBar)
   {
      if (grid)
      {
         m_toolBarsGrid.add(toolBar);
      }
      else
      {
         m_toolBarsSession.add(toolBar);
      }
   }

   public Satellite[] getSatellites()
   {
      return m_satellites;
   }

   public void setSatellites(Satellite[] satellites)
   {
      m_satellites = satellites;
   }

   public Page[] getPages()
   {
      return m_pages;
   }

   public void setPages(Page[] pages)
   {
      m_pages = pages;
   }

   public Page getAbovePages()
   {
      return m_abovePages;
   }

   public void setAbovePages(Page abovePages)
   {
      m_abovePages = abovePages;
   }

   public CompositeElement getComposite()
   {
      return m_composite;
   }

   public void setComposite(CompositeElement composite)
   {
      m_composite = composite;
   }

   public void setSecondaryTitle(String title)
   {
      m_secondaryTitle = title;
   }

   public String getSecondaryTitle()
   {
      return m_secondaryTitle;
   }

}
