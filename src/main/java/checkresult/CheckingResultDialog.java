/*
 * Shows the result of a content check as a dialog with a cover image, an author row, a description
 * and up to two choice cards, all built from a CheckingResultModel. The caller passes the model
 * and a selection callback to setCheckingResult before the view is created, because onViewCreated
 * reads the model once to fill and wire the views. A card click passes a VideoData and the model's
 * image list to the callback, then dismisses the dialog and logs an analytics event. onDismiss
 * then runs the optional dismiss listener. Views are looked up through findCachedView, whose cache
 * is emptied in onDestroyView.
 */
package checkresult;

import analytics.Analytics;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.res.ViewIds;

import base.BaseDialog;

import bility.dy.downloader.R;

import download.DialogUtils;
import download.ImageLoader;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

import units.Dimens;

public final class CheckingResultDialog extends BaseDialog {
   /**
    * Set by setCheckingResult. While it is null, the views get null or empty values and no card
    * gets a click handler.
    */
   @Nullable
   private CheckingResultModel model;
   /**
    * Receives the chosen video and the image list. A click with no callback set still dismisses
    * the dialog.
    */
   @Nullable
   private Function2<? super VideoData, ? super List<String>, Unit> selectedCallback;
   @Nullable
   private Function0<Unit> dismissCallback;
   /**
    * Maps view ids to views found in the current view hierarchy, and only non-null lookups are
    * stored.
    */
   @NotNull
   public Map<Integer, View> viewCache = new LinkedHashMap();

   /**
    * Dismisses through dismissAllowingStateLoss. Any exception is printed and swallowed, so the
    * click handlers still go on to log their event.
    */
   private final void dismissSafely() {
      try {
         this.dismissAllowingStateLoss();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Handles the first card. The callback gets the first VideoData and the model's image list
    * (null without a model), then the dialog closes and the high-quality click is logged.
    */
   private static final void onHighQualityClick(CheckingResultDialog dialog, VideoData videoData, View view) {
      Function2 callback = dialog.selectedCallback;
      if (callback != null) {
         CheckingResultModel model = dialog.model;
         List imgList;
         if (model == null) {
            imgList = null;
         } else {
            imgList = model.getImgList();
         }

         callback.invoke(videoData, imgList);
      }

      dialog.dismissSafely();
      Analytics.INSTANCE.logEvent("check_result_click_high", null);
   }

   /**
    * Same flow as onHighQualityClick, but for the second VideoData and logging the middle-quality
    * event.
    */
   private static final void onMiddleQualityClick(CheckingResultDialog dialog, VideoData videoData, View view) {
      Function2 callback = dialog.selectedCallback;
      if (callback != null) {
         CheckingResultModel model = dialog.model;
         List imgList;
         if (model == null) {
            imgList = null;
         } else {
            imgList = model.getImgList();
         }

         callback.invoke(videoData, imgList);
      }

      dialog.dismissSafely();
      Analytics.INSTANCE.logEvent("check_result_click_middle", null);
   }

   /**
    * Used when there are no videos but there are images. The callback gets a placeholder VideoData
    * with an empty url, zero width and height, and zero size through mask bit 8, so the receiver
    * has only the image list to work with.
    */
   private static final void onDownloadAlbumClick(CheckingResultDialog dialog, View view) {
      Function2 callback = dialog.selectedCallback;
      if (callback != null) {
         VideoData emptyVideo = new VideoData("", 0, 0, 0L, 8, null);
         CheckingResultModel model = dialog.model;
         List imgList;
         if (model == null) {
            imgList = null;
         } else {
            imgList = model.getImgList();
         }

         callback.invoke(emptyVideo, imgList);
      }

      dialog.dismissSafely();
      Analytics.INSTANCE.logEvent("check_result_click_high", null);
   }

   @Override
   public void clearViewCache() {
      this.viewCache.clear();
   }

   /**
    * Returns the cached view for the id, or else looks it up under getView and caches a hit.
    * Before the view exists, or after it is destroyed and the cache cleared, getView is null and
    * so is the result.
    */
   @Override
   @Nullable
   public View findCachedView(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            view = null;
         } else {
            view = root.findViewById(id);
            if (view != null) {
               cache.put(id, view);
            }
         }
      }

      return view;
   }

   @Override
   @Nullable
   public View createContentView() {
      // Passing a null root means no parent supplies layout params to the inflated root view.
      return LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_result_check_view, null);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after destroy stops views of the old hierarchy from being returned once a new
      // hierarchy is created.
      this.clearViewCache();
   }

   @Override
   public void onDismiss(@NotNull DialogInterface dialog) {
      // The dismiss listener runs before super.onDismiss.
      Function0<Unit> callback = this.dismissCallback;
      if (callback != null) {
         callback.invoke();
      }

      super.onDismiss(dialog);
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Every lookup below is used without a null check, so each id must exist in the inflated
      // layout.
      Analytics.INSTANCE.logEvent("check_result_show", null);
      ImageLoader imageLoader = ImageLoader.INSTANCE;
      Context context = this.requireContext();
      ImageView cover = (ImageView)this.findCachedView(ViewIds.cover);
      CheckingResultModel current = this.model;
      String videoCover;
      if (current != null) {
         videoCover = current.getVideoCover();
      } else {
         videoCover = null;
      }

      // A missing cover is passed as an empty string. The last argument is 5 dp converted to
      // pixels.
      imageLoader.load(context, cover, videoCover == null ? "" : videoCover, (int)Dimens.dpToPx(5));
      Context avatarContext = this.requireContext();
      ImageView avatar = (ImageView)this.findCachedView(ViewIds.avatar);
      current = this.model;
      String avatarUrl;
      if (current != null) {
         avatarUrl = current.getAvatar();
      } else {
         avatarUrl = null;
      }

      // A null avatar is likewise passed as an empty string.
      imageLoader.loadWithOptions(avatarContext, avatar, avatarUrl != null ? avatarUrl : "");
      TextView nicknameView = (TextView)this.findCachedView(ViewIds.nickname);
      current = this.model;
      // TextView shows null as empty text, so a null model or nickname leaves the field blank.
      nicknameView.setText(current != null ? current.getNickname() : null);
      current = this.model;
      String nickname;
      if (current != null) {
         nickname = current.getNickname();
      } else {
         nickname = null;
      }

      // The author row is hidden when there is neither a nickname nor an avatar.
      if (nickname == null || nickname.length() == 0) {
         current = this.model;
         String avatarText;
         if (current != null) {
            avatarText = current.getAvatar();
         } else {
            avatarText = null;
         }

         if (avatarText == null || avatarText.length() == 0) {
            LinearLayout avatarContainer = (LinearLayout)this.findCachedView(ViewIds.avatar_container);
            DialogUtils.INSTANCE.hideView(avatarContainer);
         }
      }

      TextView descView = (TextView)this.findCachedView(ViewIds.desc);
      current = this.model;
      descView.setText(current != null ? current.getDesc() : null);
      current = this.model;
      // A non-empty video list takes priority. The image-only layout is used only when that list
      // is null or empty.
      Collection<?> videoList = current != null ? current.getVideoList() : null;
      if (videoList != null && !videoList.isEmpty()) {
         current = this.model;
         if (current != null) {
            List<VideoData> videos = current.getVideoList();
            if (videos != null) {
               // getOrNull returns null for a missing index, so the first card is set up only if
               // element 0 exists.
               VideoData highQuality = CollectionsKt.getOrNull(videos, 0);
               if (highQuality != null) {
                  ((CardView)this.findCachedView(ViewIds.video_quality_high)).setVisibility(View.VISIBLE);
                  TextView highText;
                  String highLabel;
                  // The sized label needs both sides positive; for example, 1080 and 1920 are
                  // formatted into no_watermark. A 0 from missing JSON falls back to
                  // no_watermark_text.
                  if (highQuality.getWidth() > 0 && highQuality.getHeight() > 0) {
                     highText = (TextView)this.findCachedView(ViewIds.video_quality_high_text);
                     highLabel = this.getResources().getString(R.string.no_watermark, highQuality.getWidth(), highQuality.getHeight());
                  } else {
                     highText = (TextView)this.findCachedView(ViewIds.video_quality_high_text);
                     highLabel = this.getResources().getString(R.string.no_watermark_text);
                  }

                  highText.setText(highLabel);
                  ((CardView)this.findCachedView(ViewIds.video_quality_high)).setOnClickListener((clicked) -> {
                     onHighQualityClick(this, highQuality, clicked);
                  });
               }
            }
         }

         current = this.model;
         if (current != null) {
            List<VideoData> videos = current.getVideoList();
            if (videos != null) {
               // Element 1, if present, fills the second card the same way. A one-element list
               // leaves this card untouched.
               VideoData middleQuality = CollectionsKt.getOrNull(videos, 1);
               if (middleQuality != null) {
                  ((CardView)this.findCachedView(ViewIds.video_quality_middle)).setVisibility(View.VISIBLE);
                  TextView middleText = (TextView)this.findCachedView(ViewIds.video_quality_middle_text);
                  String middleLabel;
                  if (middleQuality.getWidth() > 0 && middleQuality.getHeight() > 0) {
                     middleLabel = this.getResources().getString(R.string.no_watermark, middleQuality.getWidth(), middleQuality.getHeight());
                  } else {
                     middleLabel = this.getResources().getString(R.string.no_watermark_text);
                  }

                  middleText.setText(middleLabel);
                  ((CardView)this.findCachedView(ViewIds.video_quality_middle)).setOnClickListener((clicked) -> {
                     onMiddleQualityClick(this, middleQuality, clicked);
                  });
               }
            }
         }
      } else {
         current = this.model;
         Collection<?> imgList = current != null ? current.getImgList() : null;
         // For an image-only result, the second card is hidden and the first card is relabeled to
         // download the album.
         if (imgList != null && !imgList.isEmpty()) {
            CardView middleCard = (CardView)this.findCachedView(ViewIds.video_quality_middle);
            DialogUtils.INSTANCE.hideView(middleCard);
            current = this.model;
            if (current != null && current.getImgList() != null) {
               ((CardView)this.findCachedView(ViewIds.video_quality_high)).setVisibility(View.VISIBLE);
               ((TextView)this.findCachedView(ViewIds.video_quality_high_text)).setText(this.getString(R.string.download_album));
               ((CardView)this.findCachedView(ViewIds.video_quality_high)).setOnClickListener((clicked) -> {
                  onDownloadAlbumClick(this, clicked);
               });
            }
         }
      }
   }

   /**
    * Only stores the values and updates nothing on screen, so it must be called before the view is
    * created.
    */
   public final void setCheckingResult(@NotNull CheckingResultModel checkingResultModel, @NotNull Function2<? super VideoData, ? super List<String>, Unit> selectedCallback) {
      this.model = checkingResultModel;
      this.selectedCallback = selectedCallback;
   }

   /**
    * Stores the listener that onDismiss runs.
    */
   public final void setOnDismissListener(@NotNull Function0<Unit> callback) {
      this.dismissCallback = callback;
   }
}
