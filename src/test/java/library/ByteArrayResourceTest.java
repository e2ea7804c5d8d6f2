/*
 * Checks that ByteArrayResource reports its array length as its size and refuses a null array with
 * NullPointerException.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import resource.ByteArrayResource;

public class ByteArrayResourceTest {

    @Test
    public void sizeIsTheByteCountAndNullIsRefused() {
        assertEquals(3, new ByteArrayResource(new byte[3]).getSize());
        assertThrows(NullPointerException.class, () -> new ByteArrayResource(null));
    }
}
