/*
 * Declares a decoder that reads one structure's elements by descriptor and index, on top of
 * kotlinx CompositeDecoder. It returns typed values, and a ValueDecoder for inline elements.
 * Callers ask decodeElementIndex for each next index, or read in order when decodeSequentially is
 * true, and call endStructure when done. ElementDecoderDefaults holds fallback bodies that
 * implementations can delegate to: no sequential reading, no elements, and a forward for
 * default-argument calls.
 */
package codec;

import kotlinx.serialization.modules.SerializersModule;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.serialization.DeserializationStrategy;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;

public interface ElementDecoder extends CompositeDecoder {
    boolean decodeSequentially();

    /**
     * The fallback in ElementDecoderDefaults answers -1, the value kotlinx names
     * CompositeDecoder.DECODE_DONE, so a decoder that uses it yields no elements.
     */
    int decodeElementIndex(@NotNull SerialDescriptor descriptor);

    @NotNull
    String decodeStringElement(@NotNull SerialDescriptor descriptor, int index);

    <T> T decodeSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull DeserializationStrategy<? extends T> deserializer, @Nullable T previousValue);

    @Nullable
    <T> T decodeNullableSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull DeserializationStrategy<? extends T> deserializer, @Nullable T previousValue);

    boolean decodeBooleanElement(@NotNull SerialDescriptor descriptor, int index);

    byte decodeByteElement(@NotNull SerialDescriptor descriptor, int index);

    short decodeShortElement(@NotNull SerialDescriptor descriptor, int index);

    int decodeIntElement(@NotNull SerialDescriptor descriptor, int index);

    long decodeLongElement(@NotNull SerialDescriptor descriptor, int index);

    float decodeFloatElement(@NotNull SerialDescriptor descriptor, int index);

    double decodeDoubleElement(@NotNull SerialDescriptor descriptor, int index);

    char decodeCharElement(@NotNull SerialDescriptor descriptor, int index);

    @NotNull
    ValueDecoder decodeInlineElement(@NotNull SerialDescriptor descriptor, int index);

    @NotNull
    SerializersModule getSerializersModule();

    int decodeCollectionSize(@NotNull SerialDescriptor descriptor);

    void endStructure(@NotNull SerialDescriptor descriptor);

    public static final class ElementDecoderDefaults {
        public static int decodeElementIndexDefault(@NotNull ElementDecoder elementDecoder, @NotNull SerialDescriptor descriptor) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            // Returning -1 at once ends a caller's index loop before any element is read; the
            // descriptor is only null-checked.
            return -1;
        }

        public static boolean decodeSequentiallyDefault(@NotNull ElementDecoder elementDecoder) {
            return false;
        }

        // Default-argument bridge: bit 8 of the mask replaces the previous value with null.
        public static Object decodeSerializableElementDefault(ElementDecoder elementDecoder, SerialDescriptor descriptor, int index, DeserializationStrategy deserializer, Object previousValue, int mask, Object marker) {
            // A non-null marker signals a super call through this bridge, which is refused.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            // For example, mask 9 has bit 8 set and passes null, while mask 1 passes previousValue
            // unchanged.
            return elementDecoder.decodeSerializableElement(descriptor, index, deserializer, (mask & 8) != 0 ? null : previousValue);
        }
    }
}
