/*
 * Parses a personalization state name, ignoring case, into NONE, READONLY or MANDATORY.
 */
package com.branerix.form.shared;

public enum PersoState
{
   NONE, READONLY, MANDATORY;
   
   public static PersoState toEnum(String a_str)
   {
      // A null string, or a name that matches no constant, leaves the NONE default.
      PersoState result = NONE;
      if (a_str != null)
      {
         try
         {
            result = valueOf(a_str.toUpperCase());
         }
         catch (Exception ex) { }
      }
      
      return result;
   }
   
}
