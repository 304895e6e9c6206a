/*
 * Declares a decoder for single values on top of kotlinx Decoder, with beginStructure returning
 * this code's ElementDecoder for composite values and decodeInline returning another ValueDecoder.
 * ValueDecoderDefaults reads a serializable value by handing this decoder to the deserializer.
 */
package codec;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.serialization.DeserializationStrategy;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface ValueDecoder extends Decoder {
    boolean decodeBoolean();

    byte decodeByte();

    char decodeChar();

    @NotNull
    ElementDecoder beginStructure(@NotNull SerialDescriptor descriptor);

    double decodeDouble();

    int decodeEnum(@NotNull SerialDescriptor descriptor);

    float decodeFloat();

    @NotNull
    ValueDecoder decodeInline(@NotNull SerialDescriptor descriptor);

    int decodeInt();

    @Nullable
    Void decodeNull();

    /**
     * Reports whether a non-null value follows; decodeNull consumes the null case.
     */
    boolean decodeNotNullMark();

    short decodeShort();

    @NotNull
    String decodeString();

    long decodeLong();

    <T> T decodeSerializableValue(@NotNull DeserializationStrategy<? extends T> deserializer);

    public static final class ValueDecoderDefaults {
        public static <T> T decodeSerializableValueDefault(@NotNull ValueDecoder decoder, @NotNull DeserializationStrategy<? extends T> deserializer) {
            Intrinsics.checkNotNullParameter(deserializer, "deserializer");
            // The deserializer drives the read, calling back into this decoder for primitives and
            // structures.
            return deserializer.deserialize(decoder);
        }
    }
}
