package codec;

import bc.c_2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vb.a_2;

import xb.f_2;

/**
 * Reads the elements of one structure opened by ValueDecoder.beginStructure. Every read passes the
 * structure's descriptor and the index of the element within it.
 */
public interface ElementDecoder {
    boolean decodeSequentially();

    int decodeElementIndex(@NotNull f_2 descriptor);

    @NotNull
    String decodeStringElement(@NotNull f_2 descriptor, int i);

    <T> T decodeSerializableElement(@NotNull f_2 descriptor, int i, @NotNull a_2<T> deserializationStrategy, @Nullable T t);

    @Nullable
    <T> T decodeNullableSerializableElement(@NotNull f_2 descriptor, int i, @NotNull a_2<T> deserializationStrategy, @Nullable T t);

    boolean decodeBooleanElement(@NotNull f_2 descriptor, int i);

    byte decodeByteElement(@NotNull f_2 descriptor, int i);

    short decodeShortElement(@NotNull f_2 descriptor, int i);

    int decodeIntElement(@NotNull f_2 descriptor, int i);

    long decodeLongElement(@NotNull f_2 descriptor, int i);

    float decodeFloatElement(@NotNull f_2 descriptor, int i);

    double decodeDoubleElement(@NotNull f_2 descriptor, int i);

    char decodeCharElement(@NotNull f_2 descriptor, int i);

    @NotNull
    ValueDecoder decodeInlineElement(@NotNull f_2 descriptor, int i);

    @NotNull
    c_2 getSerializersModule();

    int decodeCollectionSize(@NotNull f_2 descriptor);

    void endStructure(@NotNull f_2 descriptor);

    public static final class ElementDecoderDefaults {
        /**
         * The default ignores both the decoder and the descriptor and always returns -1.
         */
        public static int decodeElementIndexDefault(@NotNull ElementDecoder elementDecoder, @NotNull f_2 descriptor) {
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            return -1;
        }

        /**
         * The default reports false for every decoder.
         */
        public static boolean decodeSequentiallyDefault(@NotNull ElementDecoder elementDecoder) {
            return false;
        }

        // Default-argument bridge: bit 8 of the mask replaces the previous value with null.
        public static Object decodeSerializableElementDefault(ElementDecoder elementDecoder, f_2 descriptor, int i, a_2 deserializationStrategy, Object obj, int i2, Object obj2) {
            // A non-null last argument means a super call with default arguments, which this
            // bridge cannot serve, so it throws.
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            // Other mask bits are ignored. The call is dispatched on the instance, so an override
            // of decodeSerializableElement still runs.
            return elementDecoder.decodeSerializableElement(descriptor, i, deserializationStrategy, (i2 & 8) != 0 ? null : obj);
        }
    }
}
