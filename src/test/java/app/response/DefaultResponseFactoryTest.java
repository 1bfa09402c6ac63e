package app.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DefaultResponseFactoryTest {

    @Test
    public void makesAResponseWithItsStatusAndRefusesNoStatusLine() {
        assertEquals(404, DefaultResponseFactory.DEFAULT.a(() -> 404, null).h().a());
        assertThrows(IllegalArgumentException.class, () -> DefaultResponseFactory.DEFAULT.a(null, null));
    }
}
