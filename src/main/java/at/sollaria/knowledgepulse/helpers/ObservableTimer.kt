package at.sollaria.knowledgepulse.helpers

import android.os.Handler
import android.os.Looper

/**
 * Counts down from totalSeconds once started, one tick a second on the main thread, and stops at
 * zero. Observers get the remaining seconds when they start observing and on every tick.
 */
class ObservableTimer(val totalSeconds: Int) {

    var remainingSeconds = totalSeconds
        private set

    var isRunning = false
        private set

    private val observers = mutableListOf<(Int) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            remainingSeconds--
            observers.toList().forEach { it(remainingSeconds) }
            if (remainingSeconds > 0) handler.postDelayed(this, 1000) else isRunning = false
        }
    }

    fun start() {
        if (!isRunning && remainingSeconds > 0) {
            isRunning = true
            handler.postDelayed(tick, 1000)
        }
    }

    fun observe(observer: (Int) -> Unit) {
        observers += observer
        observer(remainingSeconds)
    }

    fun removeObserver(observer: (Int) -> Unit) {
        observers -= observer
    }
}
