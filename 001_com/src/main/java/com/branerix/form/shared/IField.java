package com.branerix.form.shared;

import java.util.List;

/**
 * Interface for the FieldDTO
 * 
 * 
 */

public interface IField
{
   /**
    * Get how to display the data 
    * 
    * @return display type
    */
   DisplayType getType();

   /**
    * Get model type (the LN basic field type)
    * 
    * @return
    */
   ModelType getModelItemType();

   /**
    * Get max length
    * @return value or 0 if there is none
    */
   int getMaxLength();
   
   /**
    * Get field width
    * @return
    */
   int getWidth();

   /**
    * Get field height
    * @return
    */
   int getHeight();

   /**
    * Get field width in pixels
    * @return
    */
   int getPixelWidth();

   /**
    * Get field height in pixels
    * @return
    */
   int getPixelHeight();

   /**
    * Get the height (the pixel height, not the height*20 LN height definition) of the cell above this field
    * @return
    */
   int getAboveHeight();

   /**
    * Do we want a separate label control (sometimes the label is put in a tab control and generated elsewhere)
    * @return
    */
   boolean hasSeparateLabel();

   /**
    * If this field has a corresponding cell above it
    * @return
    */
   boolean isAboveField();

   /**
    * Only label, no other field
    * @return
    */
   boolean isLabelOnly();

   /**
    * Retrieve the name of the field
    * @return
    */
   String getName();

   /**
    * Is this field hidden in the current display mode?
    * @return
    */
   boolean isFieldHidden();

   /**
    * Is this field part of an enum?
    * @return
    */
   boolean isOptionSet();

   /**
    * Paired with getBehindListItem.
    */
   boolean hasBehindListItem();

   /**
    * Read this only together with hasBehindListItem.
    */
   int getBehindListItem();

   /**
    * List entries of this field, each with an integer value, text, background color and image.
    */
   List<IListItem> getListItems();

   /** Gets is check box corresponds to group **/
   boolean isCheckboxOnGroup();

   /**
    * Returns the label
    */
   String getLabel();
   
   /**
    * Returns the labels, if more than one
    */
   List<String> getLabels();
   
   /** Gets whether we should align the label and field to the right **/
   boolean isAlignRight();

   /** Indicates whether this field has a personalization label style **/
   boolean hasPersoLabelStyle();
   /** Returns the label CSS style definition from the personalization **/
   String getPersoLabelStyle();
   /**
    * Tells whether the field is editable.
    * @return
    */
   boolean isEditable();
   /**
    * Tells whether the field is a zoom field.
    * @return
    */
   boolean isZoomField();
   /**
    * Tells whether the field is mandatory.
    * @return
    */
   boolean isMandatory();
   /**
    * Tells whether the field is an input field.
    * @return
    */
   boolean isInput();
   
   /** Default false, only for Time type, show seconds **/
   boolean isShowSeconds();
   /** Returns whether this field is part of special swatch color only group **/
   boolean isSwatchOnly();
   /** Default false, only for swatch color grid, when color no color value **/
   boolean isNoColor();

   /**
    * Paired with getFieldButton, which returns the button only when one is set.
    */
   boolean hasFieldButton();
   
   /**
    * Gets the button if set
    */
   IFieldButton getFieldButton();

   /** Gets the data button command */
   String getDButtonCommand();
}
