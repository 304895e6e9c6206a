package codec;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.serialization.SerializationStrategy;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;

/**
 * Writes the elements of one structure opened by ValueEncoder.beginStructure. Every call passes
 * the structure's descriptor and the index of the element within it.
 */
public interface ElementEncoder extends CompositeEncoder {
    boolean shouldEncodeElement(@NotNull SerialDescriptor descriptor, int i);

    void encodeBooleanElement(@NotNull SerialDescriptor descriptor, int i, boolean z);

    void encodeByteElement(@NotNull SerialDescriptor descriptor, int i, byte b);

    void encodeCharElement(@NotNull SerialDescriptor descriptor, int i, char c);

    void encodeDoubleElement(@NotNull SerialDescriptor descriptor, int i, double d);

    void encodeFloatElement(@NotNull SerialDescriptor descriptor, int i, float f);

    void encodeIntElement(@NotNull SerialDescriptor descriptor, int i, int i2);

    void encodeLongElement(@NotNull SerialDescriptor descriptor, int i, long j);

    <T> void encodeNullableSerializableElement(@NotNull SerialDescriptor descriptor, int i, @NotNull SerializationStrategy<? super T> serializationStrategy, @Nullable T t);

    <T> void encodeSerializableElement(@NotNull SerialDescriptor descriptor, int i, @NotNull SerializationStrategy<? super T> serializationStrategy, T t);

    void encodeShortElement(@NotNull SerialDescriptor descriptor, int i, short s);

    void encodeStringElement(@NotNull SerialDescriptor descriptor, int i, @NotNull String str);

    @NotNull
    ValueEncoder encodeInlineElement(@NotNull SerialDescriptor descriptor, int i);

    void endStructure(@NotNull SerialDescriptor descriptor);

    public static final class ElementEncoderDefaults {
        /**
         * The default is always true, whatever the index, so no element is skipped unless an
         * implementation overrides this.
         */
        public static boolean shouldEncodeElementDefault(@NotNull ElementEncoder elementEncoder, @NotNull SerialDescriptor descriptor, int i) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return true;
        }
    }
}
