/*
 * Checks that MasterDataMem.getInstance rejects, with IllegalArgumentException, a table list that
 * is empty or names a table it does not know.
 */
package gls.common.md;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The table list that MasterDataMem refuses.
 */
public class MasterDataMemArgumentsTest {

  @Test
  public void emptyOrUnknownTableListIsRefused() {
    for (String[] arTables : new String[][] { {}, { "TBUNKNOWN" } }) {
      try {
        MasterDataMem.getInstance(false, new ArrayList<String>(Arrays.asList(arTables)), false);
        // Reached only when the call returns, so any list that is accepted fails the test.
        fail("Refused: " + Arrays.toString(arTables));
      } catch (IllegalArgumentException ex) {
        // refused
      }
    }
  }
}
