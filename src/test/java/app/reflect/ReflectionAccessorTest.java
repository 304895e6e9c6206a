package app.reflect;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class ReflectionAccessorTest {
    static class Holder {
        private final String secret = "s";
    }

    @Test
    public void privateFieldBecomesAccessible() throws Exception {
        for (ReflectionAccessor accessor : new ReflectionAccessor[]{ReflectionAccessor.getInstance(),
                new LegacyReflectionAccessor(), new ModernReflectionAccessor()}) {
            Field field = Holder.class.getDeclaredField("secret");
            accessor.makeAccessible(field);
            assertEquals("s", field.get(new Holder()));
        }
    }
}
