package gls.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;

/**
 * Static helpers of the GLS server classes: splitting, escaping, trimming and process locks.
 */
public final class GLSServerUtils {

  /** Starts every escape sequence of encodeChar. */
  private static final String ESCAPE = "%";

  private GLSServerUtils() {
  }

  /**
   * Splits a string on a literal delimiter. A delimiter at the end closes the last field and gives
   * no empty field after it ("A|B|" gives A, B); empty fields in between stay ("1||x|" gives 1, "",
   * x).
   *
   * @param strValue the string to split, null gives no fields
   * @param strDelimiter the literal delimiter
   * @return the fields
   */
  public static String[] split(String strValue, String strDelimiter) {
    ArrayList<String> lstFields = new ArrayList<String>();
    if (strValue == null) {
      return new String[0];
    }
    int iStart = 0;
    int iPos;
    // strDelimiter must not be empty: an empty one is found at iStart every time and iStart never
    // moves.
    while ((iPos = strValue.indexOf(strDelimiter, iStart)) != -1) {
      lstFields.add(strValue.substring(iStart, iPos));
      iStart = iPos + strDelimiter.length();
    }
    // Only text after the last delimiter makes a field, so "A|B|" and "" add nothing here.
    if (iStart < strValue.length()) {
      lstFields.add(strValue.substring(iStart));
    }
    return lstFields.toArray(new String[lstFields.size()]);
  }

  /**
   * Encodes every strChar of a value, so that the result holds no strChar. The escape character
   * itself is encoded too, so {@link #decodeChar(String, String)} gives back exactly this value.
   *
   * @param strValue the value
   * @param strChar the character to encode
   * @return the encoded value
   */
  public static String encodeChar(String strValue, String strChar) {
    // The escape character goes first; otherwise the '%' of each new strChar sequence would be
    // encoded again. For example encodeChar("5%|", "|") gives "5%25%7C".
    return strValue.replace(ESCAPE, escapeCode(ESCAPE)).replace(strChar, escapeCode(strChar));
  }

  /**
   * Reverses {@link #encodeChar(String, String)}.
   *
   * @param strValue the encoded value
   * @param strChar the encoded character
   * @return the value as it was before encoding
   */
  public static String decodeChar(String strValue, String strChar) {
    // Reverse order of encodeChar. A literal "%7C" was encoded as "%257C"; decoding "%25" first
    // would give "%7C" and then a wrong "|".
    return strValue.replace(escapeCode(strChar), strChar).replace(escapeCode(ESCAPE), ESCAPE);
  }

  /**
   * @return the escape sequence of each character of strChar, as the escape character and two
   *         hex digits
   */
  private static String escapeCode(String strChar) {
    StringBuilder sbCode = new StringBuilder();
    for (char cChar : strChar.toCharArray()) {
      // Two hex digits for chars up to 0xFF; a higher char gives more, e.g. 0x20AC gives "%20AC".
      sbCode.append(ESCAPE).append(String.format("%02X", (int) cChar));
    }
    return sbCode.toString();
  }

  /**
   * @param strValue the value
   * @return the value without trailing whitespace
   */
  public static String trimRight(String strValue) {
    int iEnd = strValue.length();
    // Leading whitespace stays; an all-whitespace value gives "".
    while (iEnd > 0 && Character.isWhitespace(strValue.charAt(iEnd - 1))) {
      iEnd--;
    }
    return strValue.substring(0, iEnd);
  }

  /**
   * Locks a file named after strName in java.io.tmpdir exclusively, across processes.
   *
   * @param strName the name of the lock
   * @return the open file that holds the lock (closing it releases the lock), or null while the
   *         lock is held by someone else
   * @throws IOException if the lock file cannot be opened
   */
  public static RandomAccessFile lockProcess(String strName) throws IOException {
    // Mode "rw" creates the file when it is missing; the file stays on disk, and only the lock
    // ends on close.
    RandomAccessFile rafLock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), strName + ".lock"), "rw");
    FileLock flLock = null;
    try {
      // tryLock returns null while another process holds the lock.
      flLock = rafLock.getChannel().tryLock();
    } catch (OverlappingFileLockException ex) {
      // Another thread of this JVM holds the lock.
    }
    if (flLock == null) {
      // Closed at once so a failed attempt keeps no file handle open.
      rafLock.close();
      return null;
    }
    return rafLock;
  }
}
