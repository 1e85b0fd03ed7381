// Stand-in for the kotlin-please-animate library (not served): please(duration) { animate(view).toBe { … } }
// moves and scales each view to the state described, with Android's ViewPropertyAnimator.
package com.github.florent37.kotlin.pleaseanimate

import android.view.View

fun please(duration: Long, block: PleaseAnim.() -> Unit) = PleaseAnim(duration).apply(block)

class PleaseAnim(private val duration: Long) {

    private val animaciones = mutableListOf<Pair<View, Expectations>>()

    fun animate(view: View) = ViewAnim(view)

    inner class ViewAnim(private val view: View) {
        fun toBe(block: Expectations.() -> Unit) {
            animaciones.add(view to Expectations().apply(block))
        }
    }

    fun start() {
        animaciones.forEach { (view, expectations) -> expectations.animar(view, duration) }
    }
}

class Expectations {

    private var escalaX: Float? = null
    private var escalaY: Float? = null
    private var posicionOriginal = false
    private var abajo = false
    private var derecha = false

    fun originalScale() = scale(1f, 1f)

    fun originalPosition() {
        posicionOriginal = true
    }

    fun bottomOfItsParent() {
        abajo = true
    }

    fun rightOfItsParent() {
        derecha = true
    }

    fun scale(x: Float, y: Float) {
        escalaX = x
        escalaY = y
    }

    internal fun animar(view: View, duration: Long) {
        val padre = view.parent as View
        val sx = escalaX ?: view.scaleX
        val sy = escalaY ?: view.scaleY
        val animador = view.animate().setDuration(duration).scaleX(sx).scaleY(sy)
        if (posicionOriginal) animador.translationX(0f).translationY(0f)
        // Scaled about its centre, the view falls short of each edge by (1 - scale) / 2 of its size.
        if (abajo) animador.translationY(padre.height - view.bottom + view.height * (1 - sy) / 2)
        if (derecha) animador.translationX(padre.width - view.right + view.width * (1 - sx) / 2)
        animador.start()
    }
}
