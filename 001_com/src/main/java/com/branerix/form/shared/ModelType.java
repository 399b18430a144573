package com.branerix.form.shared;

 /** Enum with basic model types like integer and float **/
 public enum ModelType
 {
   STRING, INTEGER, DATE, FLOAT, ENUM, UTC, IMAGE, CHART;
   
   /**
    * Matching ignores case. A null or unrecognized name falls back to STRING.
    */
   public static ModelType toEnum(String a_str)
   {
      try
      {
         return valueOf(a_str.toUpperCase());
      }
      catch (Exception ex)
      {
         return STRING;
      }
   }
   
}
