/*
 * Holds one parsed check result: cover, avatar, nickname, description, video variants and image
 * urls, all nullable and fixed at construction. equals, hashCode and toString work over all six
 * fields, so two models built from equal values compare equal and hash alike.
 */
package checkresult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CheckingResultModel {
   @Nullable
   private final String videoCover;
   @Nullable
   private final String avatar;
   @Nullable
   private final String nickname;
   @Nullable
   private final String desc;
   @Nullable
   private final List<VideoData> videoList;
   @Nullable
   private final List<String> imgList;

   /**
    * Stores the lists by reference exactly as given.
    */
   public CheckingResultModel(@Nullable String videoCover, @Nullable String avatar, @Nullable String nickname, @Nullable String desc, @Nullable List<VideoData> videoList, @Nullable List<String> imgList) {
      this.videoCover = videoCover;
      this.avatar = avatar;
      this.nickname = nickname;
      this.desc = desc;
      this.videoList = videoList;
      this.imgList = imgList;
   }

   // Default-arguments constructor: bits 16 and 32 of the mask reset videoList and imgList to null.
   public CheckingResultModel(String videoCover, String avatar, String nickname, String desc, List videoList, List imgList, int mask, DefaultConstructorMarker marker) {
      // Any other mask bits have no effect, and the marker is not read.
      this(videoCover, avatar, nickname, desc, (mask & 16) != 0 ? null : videoList, (mask & 32) != 0 ? null : imgList);
   }

   @Nullable
   public final String getAvatar() {
      return this.avatar;
   }

   @Nullable
   public final String getDesc() {
      return this.desc;
   }

   @Nullable
   public final List<String> getImgList() {
      return this.imgList;
   }

   @Nullable
   public final String getNickname() {
      return this.nickname;
   }

   @Nullable
   public final String getVideoCover() {
      return this.videoCover;
   }

   @Nullable
   public final List<VideoData> getVideoList() {
      return this.videoList;
   }

   /**
    * Fields are compared in declaration order with Intrinsics.areEqual, which treats two nulls as
    * equal. The first mismatch returns false.
    */
   @Override
   public boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CheckingResultModel)) {
         return false;
      } else {
         CheckingResultModel model = (CheckingResultModel)other;
         if (!Intrinsics.areEqual(this.videoCover, model.videoCover)) {
            return false;
         } else if (!Intrinsics.areEqual(this.avatar, model.avatar)) {
            return false;
         } else if (!Intrinsics.areEqual(this.nickname, model.nickname)) {
            return false;
         } else if (!Intrinsics.areEqual(this.desc, model.desc)) {
            return false;
         } else if (!Intrinsics.areEqual(this.videoList, model.videoList)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.imgList, model.imgList);
         }
      }
   }

   /**
    * Combines the field hashes with the multiplier 31, counting a null field as 0. For example, a
    * model whose only non-null field is imgList hashes to exactly that list's hash, because every
    * earlier term is 0.
    */
   @Override
   public int hashCode() {
      int imgListHash = 0;
      String text = this.videoCover;
      int videoCoverHash;
      if (text == null) {
         videoCoverHash = 0;
      } else {
         videoCoverHash = text.hashCode();
      }

      text = this.avatar;
      int avatarHash;
      if (text == null) {
         avatarHash = 0;
      } else {
         avatarHash = text.hashCode();
      }

      text = this.nickname;
      int nicknameHash;
      if (text == null) {
         nicknameHash = 0;
      } else {
         nicknameHash = text.hashCode();
      }

      text = this.desc;
      int descHash;
      if (text == null) {
         descHash = 0;
      } else {
         descHash = text.hashCode();
      }

      List list = this.videoList;
      int videoListHash;
      if (list == null) {
         videoListHash = 0;
      } else {
         videoListHash = list.hashCode();
      }

      list = this.imgList;
      if (list != null) {
         imgListHash = list.hashCode();
      }

      return ((((videoCoverHash * 31 + avatarHash) * 31 + nicknameHash) * 31 + descHash) * 31 + videoListHash) * 31 + imgListHash;
   }

   @Override
   @NotNull
   public String toString() {
      // The lists appear through their own toString.
      return "CheckingResultModel(" + "videoCover=" + this.videoCover + ", avatar=" + this.avatar + ", nickname=" + this.nickname + ", desc=" + this.desc + ", videoList=" + this.videoList + ", imgList=" + this.imgList + ')';
   }
}
