/*
 * Read-only view of one list entry: an integer value with text, background color and image
 * strings.
 */
package com.branerix.form.shared;

public interface IListItem
{
  int getValue();
  
  String getText();
  
  String getBackgroundColor();
  
  String getImage();
}
