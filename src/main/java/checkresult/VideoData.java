/*
 * Immutable description of one video variant: url, pixel width and height, and a size value.
 * equals, hashCode and toString are value-based over all four fields.
 */
package checkresult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VideoData {
   @NotNull
   private final String url;
   private final int width;
   private final int height;
   private final long size;

   /**
    * url must not be null, because hashCode calls url.hashCode() without a check.
    */
   public VideoData(@NotNull String url, int width, int height, long size) {
      this.url = url;
      this.width = width;
      this.height = height;
      this.size = size;
   }

   // Default-arguments constructor: bit 8 of the mask resets size to 0.
   public VideoData(String url, int width, int height, long size, int mask, DefaultConstructorMarker marker) {
      this(url, width, height, (mask & 8) != 0 ? 0L : size);
   }

   public final int getHeight() {
      return this.height;
   }

   @NotNull
   public final String getUrl() {
      return this.url;
   }

   public final int getWidth() {
      return this.width;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof VideoData)) {
         return false;
      } else {
         VideoData data = (VideoData)other;
         if (!Intrinsics.areEqual(this.url, data.url)) {
            return false;
         } else if (this.width != data.width) {
            return false;
         } else if (this.height != data.height) {
            return false;
         } else {
            return this.size == data.size;
         }
      }
   }

   @Override
   public int hashCode() {
      // Long.hashCode folds the high and low 32 bits of size together. For example, with width 720
      // and height 1280 the partial result is (urlHash*31+720)*31+1280 before the size term is
      // added.
      return ((this.url.hashCode() * 31 + this.width) * 31 + this.height) * 31 + Long.hashCode(this.size);
   }

   @Override
   @NotNull
   public String toString() {
      return "VideoData(" + "url=" + this.url + ", width=" + this.width + ", height=" + this.height + ", size=" + this.size + ')';
   }
}
