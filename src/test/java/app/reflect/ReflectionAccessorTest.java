/*
 * Checks that every ReflectionAccessor makes a private field readable: the accessor that
 * getInstance picks under the Robolectric runner's Android release, and a new instance of each of
 * the two concrete kinds.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionAccessorTest {
    static class Holder {
        private final String secret = "s";
    }

    @Test
    public void privateFieldBecomesAccessible() throws Exception {
        // Android 15 (SDK 35) is past 9, so the modern accessor is picked.
        assertTrue(ReflectionAccessor.getInstance() instanceof ModernReflectionAccessor);
        for (ReflectionAccessor accessor : new ReflectionAccessor[]{ReflectionAccessor.getInstance(),
                new LegacyReflectionAccessor(), new ModernReflectionAccessor()}) {
            // Looked up again on each pass, so each accessor works on its own Field object and one
            // accessor's success cannot carry over to the next.
            Field field = Holder.class.getDeclaredField("secret");
            accessor.makeAccessible(field);
            assertEquals("s", field.get(new Holder()));
        }
    }
}
