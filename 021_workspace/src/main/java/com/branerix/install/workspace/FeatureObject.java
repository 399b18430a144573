/*
 * Holds the key, display name, description, path and selected flag of one feature tree node. The
 * constructor overwrites every field default and there are no setters, so the values only change
 * by building a new object.
 */
package com.branerix.install.workspace;

// the user object class for a feature tree node

   public class FeatureObject
   {
     String m_name = "";
     String m_desc = "";
     String m_key = "";
     String m_path = "";
     boolean m_selected = false;
     
     public FeatureObject(String key,
    		 			  String name, 
                          String desc, 
                          String path,
                          boolean selected) 
     { 
    	m_key = key;
        m_name = name; 
        m_desc = desc; 
        m_path = path;
        m_selected = selected;
      }
     
     public String getKey() { return m_key; }
     public String getName() { return m_name;}
     public String getDesc() { return m_desc;}
     public String getPath() { return m_path;}
     public boolean isSelected() { return m_selected;}
     /**
      * Returns the display name, so anything that prints the node through toString shows that
      * name.
      */
     public String toString() { return m_name;}
   }
