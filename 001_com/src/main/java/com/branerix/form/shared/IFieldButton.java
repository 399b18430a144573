package com.branerix.form.shared;

/**
 * A button attached to a field, as returned by IField.getFieldButton.
 */
public interface IFieldButton
{
   /** Gets label **/
   public String getLabel();
   
   /** Gets name **/
   public String getName();

}
