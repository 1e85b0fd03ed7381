/*
 * Supplies Glide with a fixed 300 ms cross-fade for every drawable load, whatever the data source
 * and whether or not the resource is the first one.
 */
package dordarel.com.peinados.utils

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableAlwaysCrossFadeFactory: TransitionFactory<Drawable> {
    /**
     * A single transition instance is built once and returned from every build call; true enables
     * the cross-fade.
     */
    private val resourceTransition = DrawableCrossFadeTransition(300, true)
    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> {
        return resourceTransition
    }
}
