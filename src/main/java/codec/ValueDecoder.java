package codec;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vb.a_2;

import xb.f_2;

/**
 * Reads single values. A structured value goes through beginStructure, whose ElementDecoder reads
 * its parts.
 */
public interface ValueDecoder {
    boolean decodeBoolean();

    byte decodeByte();

    char decodeChar();

    @NotNull
    ElementDecoder beginStructure(@NotNull f_2 descriptor);

    double decodeDouble();

    int decodeEnum(@NotNull f_2 descriptor);

    float decodeFloat();

    @NotNull
    ValueDecoder decodeInline(@NotNull f_2 descriptor);

    int decodeInt();

    @Nullable
    Void decodeNull();

    boolean decodeNotNullMark();

    short decodeShort();

    @NotNull
    String decodeString();

    long decodeLong();

    <T> T decodeSerializableValue(@NotNull a_2<T> deserializationStrategy);

    public static final class ValueDecoderDefaults {
        public static <T> T decodeSerializableValueDefault(@NotNull ValueDecoder decoder, @NotNull a_2<T> deserializationStrategy) {
            Intrinsics.checkNotNullParameter(deserializationStrategy, "deserializer");
            // The strategy drives decoding and calls back into this same decoder for each part.
            return deserializationStrategy.deserialize(decoder);
        }
    }
}
