/*
 * Turns a JSON object into a CheckingResultModel: author nickname and avatar, video cover, one
 * VideoData per bit-rate entry, description and image urls. Nested objects and arrays are read
 * with opt methods, so a missing one yields null. A missing string comes back from optString as an
 * empty string.
 */
package checkresult;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckingResultParser {
   /**
    * Returns null when there is no images array. Otherwise it returns the first url of each
    * image's urlList, in array order, and skips entries without a urlList.
    */
   @Nullable
   public static final List<String> parseImages(@NotNull JSONObject json) throws JSONException {
      JSONArray images = json.optJSONArray("images");
      List<String> result;
      if (images == null) {
         result = null;
      } else {
         result = new ArrayList<>();
         int length = images.length();
         if (length >= 0) {
            int index = 0;

            while(true) {
               JSONObject image = images.optJSONObject(index);
               if (image != null) {
                  JSONArray urlList = image.optJSONArray("urlList");
                  if (urlList != null) {
                     // An empty urlList gives null, and that image is skipped.
                     String url = urlList.optString(0, null);
                     if (url != null) {
                        result.add(url);
                     }
                  }
               }

               if (index == length) {
                  break;
               }

               ++index;
            }
         }
      }

      return result;
   }

   @NotNull
   public static final CheckingResultModel parseModel(@NotNull JSONObject json) throws JSONException {
      JSONObject authorInfo = json.optJSONObject("authorInfo");
      // optString gives an empty string, not null, when authorInfo has no nickname. The dialog
      // treats both the same when it decides whether to hide the author row.
      String nickname = authorInfo != null ? authorInfo.optString("nickname") : null;
      JSONObject avatarThumb;
      JSONArray avatarUrls;
      String avatar;
      if (authorInfo != null && (avatarThumb = authorInfo.optJSONObject("avatarThumb")) != null
            && (avatarUrls = avatarThumb.optJSONArray("urlList")) != null) {
         // Only the first url is taken, and an empty list yields an empty string.
         avatar = avatarUrls.optString(0);
      } else {
         avatar = null;
      }

      JSONObject video = json.optJSONObject("video");
      JSONArray coverUrls;
      String videoCover;
      if (video != null && (coverUrls = video.optJSONArray("coverUrlList")) != null) {
         videoCover = coverUrls.optString(0);
      } else {
         videoCover = null;
      }

      JSONArray bitRates;
      if (video != null) {
         bitRates = video.optJSONArray("bitRateList");
      } else {
         bitRates = null;
      }

      List<VideoData> videoList = new ArrayList<>();
      int count = bitRates != null ? bitRates.length() : 0;
      for (int index = 0; index < count; index++) {
         JSONObject bitRate;
         if (bitRates != null) {
            bitRate = bitRates.optJSONObject(index);
         } else {
            bitRate = null;
         }

         if (bitRate != null) {
            // The bitRate value is stored as the VideoData size. Missing numbers read as 0 and a
            // missing playApi as an empty string. Order is kept, so entries 0 and 1 become the
            // dialog's first and second cards.
            long size = bitRate.optLong("bitRate");
            String url = bitRate.optString("playApi");
            int width = bitRate.optInt("width");
            int height = bitRate.optInt("height");
            videoList.add(new VideoData(url, width, height, size));
         }
      }

      String desc = json.optString("desc");
      List<String> images = parseImages(json);
      // The first image is preferred as the cover; otherwise the video cover is used.
      String cover = images != null && !images.isEmpty() ? CollectionsKt.getOrNull(images, 0) : videoCover;
      // Parsed a second time, giving a separate list with the same contents as images.
      List<String> imgList = parseImages(json);
      return new CheckingResultModel(cover, avatar, nickname, desc, videoList, imgList);
   }
}
