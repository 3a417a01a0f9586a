package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.Turn
import at.sollaria.knowledgepulse.helpers.TurnUtil

/**
 * One mark per turn of the round, by the signed-in user's answer: right, wrong or open.
 */
class KMRoundProgressIndicatorView(context: Context) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setRoundTurns(match: Match, roundTurns: List<Turn>) {
        removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.iconsize) / 4
        val margin = resources.getDimensionPixelSize(R.dimen.realMicroPadding)
        for (turn in roundTurns.sortedBy { it.position }) {
            val color = when (TurnUtil.getMyCorrect(match, turn)) {
                true -> R.color.km_right
                false -> R.color.km_wrong
                null -> R.color.km_open
            }
            val mark = View(context)
            mark.setBackgroundColor(ContextCompat.getColor(context, color))
            addView(mark, LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
        }
    }
}
