package EvriVex;

import java.util.ResourceBundle;

/**
 * 
 * <p>
 * Localized texts of EvriVex program, from the bundle EvriVex/messages.
 * </p>
 */
public final class L {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("EvriVex.messages");

  private L() {
  }

  public static String t(String key) {
    return BUNDLE.getString(key);
  }
}
