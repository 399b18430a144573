package com.branerix.gwtui.server.shortcuts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteUtils {

  /**
   * A DEM process flow shortcut always gets the fixed action <process/>, replacing any action
   * already set, so call this after setAction.
   */
  public static void checkAction(ShortcutItem shortcut) {
    if(shortcut.isDem() && shortcut.getType() == ShortcutItem.Type.processflow) {
      shortcut.setAction("<process/>");
    }
  }

  /**
   * Joins the nodes as self-closing p elements separated by commas, e.g. ["a","b"] gives <p
   * id="a"/>,<p id="b"/>. Returns null for a null or empty list.
   */
  public static String serializePath(final List<String> path) {
    String result = null;
    if(path != null && !path.isEmpty()) {
      StringBuilder pathBuffer = new StringBuilder();
      for(String node : path) {
        pathBuffer.append("<p id=\""+node+"\"/>,");
      }
      // Drops the comma left after the last node.
      result = pathBuffer.substring(0, pathBuffer.length()-1);
    }
    return result;
  }

  /**
   * Tests whether the string is a valid json file content.
   * @param fileContent The content of the file
   * @return {@code true} if it is a legal json content and {@code false} otherwise.
   */
  public static boolean isJsonContent(final String fileContent) {
    // Accepts either a JSON object or a JSON array, so a bare scalar such as 42 counts as not
    // JSON.
    try {
      new JSONObject(fileContent);
    } catch(JSONException ex) {
      try {
        new JSONArray(fileContent);
      } catch(JSONException ex1) {
        return false;
      }
    }
    return true;
  }
}
