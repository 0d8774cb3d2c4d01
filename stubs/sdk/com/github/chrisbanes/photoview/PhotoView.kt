// Stand-in for PhotoView (not reachable here): only the members this app calls. It shows the
// image like an ImageView; there is no pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {
    private var zoomable = true

    /**
     * The flag is only stored here; the real view turns pinch zoom on or off with it.
     */
    fun setZoomable(zoomable: Boolean) {
        this.zoomable = zoomable
    }
}
