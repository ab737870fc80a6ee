// Stand-in for the draggable image viewer's ImageViewerHelper (not served): a full-screen zoomable image, PhotoView + Glide.
package com.draggable.library.extension

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoView

/**
 * Shows the image at url full screen (the thumbnail first, when given); pinch to zoom, tap to
 * close. The viewer does not animate out of view, and offers no download button (every caller
 * turns it off).
 */
object ImageViewerHelper {

    fun showSimpleImage(context: Context, url: String, thumbUrl: String? = "", view: View? = null, showDownLoadBtn: Boolean = true) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val photoView = PhotoView(context)
        photoView.setBackgroundColor(Color.BLACK)
        photoView.setOnViewTapListener { _, _, _ -> dialog.dismiss() }
        dialog.setContentView(photoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val request = Glide.with(context).load(url)
        if (!thumbUrl.isNullOrEmpty()) {
            request.thumbnail(Glide.with(context).load(thumbUrl)).into(photoView)
        } else {
            request.into(photoView)
        }
        dialog.show()
    }
}
