package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.graphics.Color
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import at.sollaria.knowledgepulse.helpers.ObservableTimer

import java.util.Locale

/**
 * Shows the remaining time of the timer it follows, as minutes and seconds.
 */
class TimerView(context: Context) : AppCompatTextView(context) {

    private var currentTimer: ObservableTimer? = null

    private val showSeconds: (Int) -> Unit = { seconds ->
        text = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
    }

    init {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    fun setTimer(timer: ObservableTimer?) {
        currentTimer?.removeObserver(showSeconds)
        currentTimer = timer
        timer?.observe(showSeconds)
    }
}
