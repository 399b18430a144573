package com.branerix.form.shared;

/**
 * The group align is an enum that contains information on how the group's
 * labels and fields should be aligned.
 *
 *
 */
public enum GroupAlign
{
   /** The default, which means the labels are on the left of the fields */
   DEFAULT,
   /** The labels are on the left of the corresponding fields, each label/field pair is aligned horizontally */
   DEPENDENT,
   /** The labels are aligned horizontally, the fields too */
   INDEPENDENT;

   /**
    * Matching ignores case. A null or unrecognized name falls back to DEFAULT.
    */
   public static GroupAlign toEnum(String a_str)
   {
      try
      {
         return valueOf(a_str.toUpperCase());
      }
      catch (Exception ex)
      {
         return DEFAULT;
      }
   }

}
