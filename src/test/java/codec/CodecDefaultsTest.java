/*
 * Tests the static default helpers of ValueEncoder, ElementEncoder, ValueDecoder and
 * ElementDecoder against dynamic proxies. One handler serves both proxies. It routes the value and
 * element calls to those helpers, takes the results of decodeString and decodeNotNullMark from the
 * input queue, runs interface default methods, and writes every other call into the log. Each test
 * then asserts the exact order of the logged calls, which checks the primitive calls each helper
 * chooses to make.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.StringCompanionObject;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;

import org.junit.Test;

public class CodecDefaultsTest {
    private final KSerializer<String> string = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
    /**
     * Shared by both proxies: log collects call names in order, and input hands out decoded values
     * first in, first out.
     */
    private final List<String> log = new ArrayList<>();
    private final ArrayDeque<Object> input = new ArrayDeque<>();

    // A codec whose own members are the defaults under test; other calls are logged or read from input.
    @SuppressWarnings("unchecked")
    private Object handle(Object self, Method m, Object[] a) throws Throwable {
        // Element calls are handled like value calls, so a structure's elements land in the same
        // log as plain values.
        switch (m.getName()) {
            case "encodeSerializableValue": ValueEncoder.ValueEncoderDefaults.encodeSerializableValueDefault((ValueEncoder) self, (SerializationStrategy<Object>) a[0], a[1]); return null;
            // encodeSerializableElement takes (descriptor, index, strategy, value); the descriptor
            // and index are dropped and the value goes through the plain value default.
            case "encodeSerializableElement": ValueEncoder.ValueEncoderDefaults.encodeSerializableValueDefault((ValueEncoder) self, (SerializationStrategy<Object>) a[2], a[3]); return null;
            case "decodeSerializableValue": return ValueDecoder.ValueDecoderDefaults.decodeSerializableValueDefault((ValueDecoder) self, (DeserializationStrategy<?>) a[0]);
            // a[3] is the previous value given to decodeSerializableElement; logging it shows
            // which value the element default forwarded before decoding on as a plain value.
            case "decodeSerializableElement": log.add("previous " + a[3]); return ((ValueDecoder) self).decodeSerializableValue((DeserializationStrategy<?>) a[2]);
            case "decodeSequentially": return ElementDecoder.ElementDecoderDefaults.decodeSequentiallyDefault((ElementDecoder) self);
            case "decodeElementIndex": return ElementDecoder.ElementDecoderDefaults.decodeElementIndexDefault((ElementDecoder) self, (SerialDescriptor) a[0]);
            // Values come out in the order decodeDefaults queued them; on an empty queue, remove
            // throws NoSuchElementException.
            case "decodeString": case "decodeNotNullMark": return input.remove();
            // Returning the proxy itself sends a structure's element and end calls back through
            // this handler.
            case "beginStructure": log.add("beginStructure"); return self;
        }
        // InvocationHandler.invokeDefault needs Java 16 or later; an interface method with a body
        // runs that body against the proxy, so its inner calls come back here.
        if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, a);
        // Logs the name, plus the last argument unless there is none or it is a descriptor:
        // encodeString("a") gives "encodeString a", endStructure(descriptor) gives "endStructure",
        // and encodeNull() gives "encodeNull".
        log.add(a == null || a[a.length - 1] instanceof SerialDescriptor ? m.getName() : m.getName() + " " + a[a.length - 1]);
        return null;
    }

    /**
     * Implements both interfaces, so the same object can be cast to ElementEncoder for the element
     * helpers.
     */
    private final ValueEncoder encoder = (ValueEncoder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ValueEncoder.class, ElementEncoder.class}, this::handle);
    private final ValueDecoder decoder = (ValueDecoder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ValueDecoder.class, ElementDecoder.class}, this::handle);

    @Test
    public void nullableValueGetsExactlyOneMark() {
        ValueEncoder.ValueEncoderDefaults.encodeNullableSerializableValueDefault(encoder, string, null);
        ValueEncoder.ValueEncoderDefaults.encodeNullableSerializableValueDefault(encoder, string, "a");
        // null gives only encodeNull; "a" gives encodeNotNullMark, then the serializer's own
        // encodeString.
        assertEquals(Arrays.asList("encodeNull", "encodeNotNullMark", "encodeString a"), log);
        log.clear();
        // a nullable serializer writes its own marks: none is added
        KSerializer<String> nullable = BuiltinSerializersKt.getNullable(string);
        ValueEncoder.ValueEncoderDefaults.encodeNullableSerializableValueDefault(encoder, nullable, null);
        ValueEncoder.ValueEncoderDefaults.encodeNullableSerializableValueDefault(encoder, nullable, "b");
        assertEquals(Arrays.asList("encodeNull", "encodeNotNullMark", "encodeString b"), log);
    }

    @Test
    public void structuresAndElementDefaults() {
        KSerializer<List<String>> list = BuiltinSerializersKt.ListSerializer(string);
        encoder.encodeSerializableValue(list, Arrays.asList("x", "y"));
        // Each element goes through encodeSerializableElement, which the handler turns into a
        // value call; this gives one encodeString per item between beginStructure and
        // endStructure.
        assertEquals(Arrays.asList("beginStructure", "encodeString x", "encodeString y", "endStructure"), log);
        // The default begin for a collection returns the encoder itself, whatever the collection
        // size (here 5).
        assertSame(encoder, ValueEncoder.ValueEncoderDefaults.beginElementDefault(encoder, list.getDescriptor(), 5));
        assertTrue(ElementEncoder.ElementEncoderDefaults.shouldEncodeElementDefault((ElementEncoder) encoder, list.getDescriptor(), 1));
        // with the defaults (not sequential, index -1 = done) a list reads as empty
        assertEquals(Collections.emptyList(), decoder.decodeSerializableValue(list));
    }

    @Test
    public void decodeDefaults() {
        // Consumed in order: false for the first decode, true and "x" for the second, then "y" and
        // "z" for the two element decodes.
        input.addAll(Arrays.asList(false, true, "x", "y", "z"));
        KSerializer<String> nullable = BuiltinSerializersKt.getNullable(string);
        // Mark false: the default calls decodeNull, which is logged and returns null.
        assertNull(ValueDecoder.ValueDecoderDefaults.decodeSerializableValueDefault(decoder, nullable));
        assertEquals("x", ValueDecoder.ValueDecoderDefaults.decodeSerializableValueDefault(decoder, nullable));
        ElementDecoder elements = (ElementDecoder) decoder;
        // With 8 as the mask, the "old" argument is not used and the element call receives null,
        // as "previous null" in the log shows; the next call, with 0, forwards "old". Either way
        // the value comes from the queued input.
        assertEquals("y", ElementDecoder.ElementDecoderDefaults.decodeSerializableElementDefault(elements, string.getDescriptor(), 0, string, "old", 8, null));
        assertEquals("z", ElementDecoder.ElementDecoderDefaults.decodeSerializableElementDefault(elements, string.getDescriptor(), 0, string, "old", 0, null));
        assertEquals(Arrays.asList("decodeNull", "previous null", "previous old"), log);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void superCallBridgeIsRefused() {
        // The last argument must be null; any other object makes the helper throw
        // UnsupportedOperationException.
        ElementDecoder.ElementDecoderDefaults.decodeSerializableElementDefault((ElementDecoder) decoder, string.getDescriptor(), 0, string, null, 0, new Object());
    }
}
