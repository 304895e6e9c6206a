/*
 * Declares an encoder for single values on top of kotlinx Encoder, with beginStructure and
 * beginElement returning this code's ElementEncoder. ValueEncoderDefaults supplies fallbacks:
 * beginElement opens an ordinary structure, and a serializable value is handed to its serializer.
 * A nullable value is wrapped in a null or not-null marker unless its descriptor already allows
 * null.
 */
package codec;

import kotlinx.serialization.modules.SerializersModule;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.serialization.SerializationStrategy;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface ValueEncoder extends Encoder {
    void encodeBoolean(boolean value);

    void encodeByte(byte value);

    void encodeChar(char value);

    @NotNull
    ElementEncoder beginStructure(@NotNull SerialDescriptor descriptor);

    void encodeDouble(double value);

    void encodeEnum(@NotNull SerialDescriptor descriptor, int index);

    void encodeFloat(float value);

    void encodeInt(int value);

    void encodeLong(long value);

    void encodeNull();

    void encodeShort(short value);

    void encodeString(@NotNull String value);

    @NotNull
    SerializersModule getSerializersModule();

    /**
     * The index is ignored by the fallback, which opens the same structure beginStructure would.
     */
    @NotNull
    ElementEncoder beginElement(@NotNull SerialDescriptor descriptor, int index);

    @NotNull
    ValueEncoder encodeInline(@NotNull SerialDescriptor descriptor);

    void encodeNotNullMark();

    <T> void encodeSerializableValue(@NotNull SerializationStrategy<? super T> serializer, T value);

    public static final class ValueEncoderDefaults {
        @NotNull
        public static ElementEncoder beginElementDefault(@NotNull ValueEncoder encoder, @NotNull SerialDescriptor descriptor, int index) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return encoder.beginStructure(descriptor);
        }

        /**
         * Writes nothing for Unit.
         */
        public static void encodeUnitDefault(@NotNull ValueEncoder encoder) {
        }

        public static <T> void encodeNullableSerializableValueDefault(@NotNull ValueEncoder encoder, @NotNull SerializationStrategy<? super T> serializer, @Nullable T value) {
            Intrinsics.checkNotNullParameter(serializer, "serializer");
            // When the descriptor is nullable, the value goes straight to the serializer, null
            // or not, and no marker is written.
            if (serializer.getDescriptor().isNullable()) {
                encoder.encodeSerializableValue(serializer, value);
            } else if (value == null) {
                // A null value for a non-nullable descriptor is written only as the null marker;
                // the serializer is not called.
                encoder.encodeNull();
            } else {
                // The not-null mark comes first so a reader can tell the value that follows from a
                // null.
                encoder.encodeNotNullMark();
                encoder.encodeSerializableValue(serializer, value);
            }
        }

        public static <T> void encodeSerializableValueDefault(@NotNull ValueEncoder encoder, @NotNull SerializationStrategy<? super T> serializer, T value) {
            Intrinsics.checkNotNullParameter(serializer, "serializer");
            // The serializer drives the write, calling back into this encoder for each part of the
            // value.
            serializer.serialize(encoder, value);
        }
    }
}
