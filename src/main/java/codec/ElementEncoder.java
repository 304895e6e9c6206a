/*
 * Declares an encoder that writes one structure's elements by descriptor and index, extending
 * kotlinx CompositeEncoder with typed element writes, a ValueEncoder for inline elements and
 * endStructure to close the structure. shouldEncodeElement lets an implementation skip an element
 * before it is written, and ElementEncoderDefaults supplies a fallback that writes every element.
 */
package codec;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.serialization.SerializationStrategy;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;

public interface ElementEncoder extends CompositeEncoder {
    boolean shouldEncodeElement(@NotNull SerialDescriptor descriptor, int index);

    void encodeBooleanElement(@NotNull SerialDescriptor descriptor, int index, boolean value);

    void encodeByteElement(@NotNull SerialDescriptor descriptor, int index, byte value);

    void encodeCharElement(@NotNull SerialDescriptor descriptor, int index, char value);

    void encodeDoubleElement(@NotNull SerialDescriptor descriptor, int index, double value);

    void encodeFloatElement(@NotNull SerialDescriptor descriptor, int index, float value);

    void encodeIntElement(@NotNull SerialDescriptor descriptor, int index, int value);

    void encodeLongElement(@NotNull SerialDescriptor descriptor, int index, long value);

    <T> void encodeNullableSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull SerializationStrategy<? super T> serializer, @Nullable T value);

    <T> void encodeSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull SerializationStrategy<? super T> serializer, T value);

    void encodeShortElement(@NotNull SerialDescriptor descriptor, int index, short value);

    void encodeStringElement(@NotNull SerialDescriptor descriptor, int index, @NotNull String value);

    /**
     * Returns a ValueEncoder that the inline value at index is written through, rather than
     * writing it here.
     */
    @NotNull
    ValueEncoder encodeInlineElement(@NotNull SerialDescriptor descriptor, int index);

    void endStructure(@NotNull SerialDescriptor descriptor);

    public static final class ElementEncoderDefaults {
        public static boolean shouldEncodeElementDefault(@NotNull ElementEncoder elementEncoder, @NotNull SerialDescriptor descriptor, int index) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            // Always true for any index, so an encoder that delegates here never skips an element;
            // only the descriptor is null-checked.
            return true;
        }
    }
}
