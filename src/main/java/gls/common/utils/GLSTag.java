package gls.common.utils;

import java.util.HashMap;

/**
 * The tags of one message: each tag name with its value.
 */
public class GLSTag {

  /**
   * One value per name: setTag replaces an earlier value. A null value is stored, so tagExists may
   * be true while getTag gives null.
   */
  private HashMap<String, String> mpTags = new HashMap<String, String>();

  /**
   * @param strTagName the tag name
   * @return true if the message holds the tag
   */
  public boolean tagExists(String strTagName) {
    return mpTags.containsKey(strTagName);
  }

  /**
   * @param strTagName the tag name
   * @return the value of the tag, or null if the message does not hold it
   */
  public String getTag(String strTagName) {
    return mpTags.get(strTagName);
  }

  /**
   * @param strTagName the tag name
   * @param strValue the value of the tag
   */
  public void setTag(String strTagName, String strValue) {
    mpTags.put(strTagName, strValue);
  }
}
