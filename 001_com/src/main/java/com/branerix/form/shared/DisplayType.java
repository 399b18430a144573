package com.branerix.form.shared;

/** 
 * The display type is an enum that contains information on how to display
 * the data, e.g. display a check box, display the data as an image, ...
 * 
 * 
 */
 public enum DisplayType
{
   /** A simple text field */
   TEXT,
   /** A drop down list box field */
   DDLISTBOX,
   /** A drop down combo box field */
   DDCOMBOBOX,
   /** A check box */
   CHECKBOX,
   /** A check mark */
   CHECKMARK,
   /** An option set, aka radio button group */
   OPTIONSET,
   /** A date field */
   DATE,
   /** A time field */
   TIME,
   /** A text area field */
   TEXTAREA,
   /** An image field */
   IMAGE,
   /** An embedded web page field */
   IFRAME,
   /** A image list box field */
   IMGLISTBOX, 
   /** A color list box field */
   COLORLISTBOX,
   /** Chart field */
   CHART,
   /** Button */
   DBUTTON,
   /** Swatch color picker */
   COLORPICKER,
   /** Unknown display type */
   UNKNOWN;

   /**
    * Matching ignores case. A null or unrecognized name returns UNKNOWN instead of throwing,
    * because the exception from toUpperCase or valueOf is caught.
    */
   public static DisplayType toEnum(String a_str)
   {
      try
      {
         return valueOf(a_str.toUpperCase());
      }
      catch (Exception ex)
      {
         return UNKNOWN;
      }
   }

}
