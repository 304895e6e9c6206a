package codec;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vb.g_2;

import xb.f_2;

/**
 * Writes the elements of one structure opened by ValueEncoder.beginStructure. Every call passes
 * the structure's descriptor and the index of the element within it.
 */
public interface ElementEncoder {
    boolean shouldEncodeElement(@NotNull f_2 descriptor, int i);

    void encodeBooleanElement(@NotNull f_2 descriptor, int i, boolean z);

    void encodeByteElement(@NotNull f_2 descriptor, int i, byte b);

    void encodeCharElement(@NotNull f_2 descriptor, int i, char c);

    void encodeDoubleElement(@NotNull f_2 descriptor, int i, double d);

    void encodeFloatElement(@NotNull f_2 descriptor, int i, float f);

    void encodeIntElement(@NotNull f_2 descriptor, int i, int i2);

    void encodeLongElement(@NotNull f_2 descriptor, int i, long j);

    <T> void encodeNullableSerializableElement(@NotNull f_2 descriptor, int i, @NotNull g_2<? super T> serializationStrategy, @Nullable T t);

    <T> void encodeSerializableElement(@NotNull f_2 descriptor, int i, @NotNull g_2<? super T> serializationStrategy, T t);

    void encodeShortElement(@NotNull f_2 descriptor, int i, short s);

    void encodeStringElement(@NotNull f_2 descriptor, int i, @NotNull String str);

    @NotNull
    ValueEncoder encodeInlineElement(@NotNull f_2 descriptor, int i);

    void endStructure(@NotNull f_2 descriptor);

    public static final class ElementEncoderDefaults {
        /**
         * The default is always true, whatever the index, so no element is skipped unless an
         * implementation overrides this.
         */
        public static boolean shouldEncodeElementDefault(@NotNull ElementEncoder elementEncoder, @NotNull f_2 descriptor, int i) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return true;
        }
    }
}
