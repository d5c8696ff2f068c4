package com.tormelin.component.pointscenter.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.component.pointscenter.R
import com.tormelin.component.pointscenter.model.EnergyBall

/** One energy ball of a home page: the ball with its grams, and above it the grams just gained. */
class EnergyBallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The ball shown; null leaves the slot empty. */
    var energyBall: EnergyBall? = null
        private set

    val gainTextView = TextView(context).apply {
        setTextColor(Color.parseColor("#2e9e4f"))
        visibility = GONE
    }

    val ballTextView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#1b5e20"))
    }

    private var nightMode = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = (56 * resources.displayMetrics.density).toInt()
        addView(gainTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(ballTextView, LayoutParams(size, size))
        visibility = INVISIBLE
    }

    fun applyNightMode() {
        nightMode = true
        ballTextView.setTextColor(Color.WHITE)
        gainTextView.setTextColor(Color.WHITE)
        bindEnergyBall(energyBall)
    }

    /** Ripe balls that others may collect are green, growing ones pale, the owner's own (vip) ones gold. */
    fun bindEnergyBall(ball: EnergyBall?) {
        energyBall = ball
        gainTextView.visibility = GONE
        if (ball == null) {
            visibility = INVISIBLE
            return
        }
        visibility = VISIBLE
        ballTextView.text = context.getString(R.string.cdc_pc_gram_placeholder, "${ball.energy}")
        val color = when {
            ball.vipType != 0 -> if (nightMode) "#8d6e00" else "#ffd54f"
            ball.status == 1 -> if (nightMode) "#2e7d32" else "#81c784"
            else -> if (nightMode) "#33691e" else "#dcedc8"
        }
        ballTextView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor(color))
        }
    }
}
