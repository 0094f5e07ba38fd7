package app.reflect;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

public class ReflectionAccessorTest {
    static final class Holder { private final String secret = "s"; }

    @Test
    public void makesAPrivateFieldReadable() throws Exception {
        Field field = Holder.class.getDeclaredField("secret");
        ReflectionAccessor.instance.makeAccessible(field);
        assertEquals("s", field.get(new Holder()));
    }
}
