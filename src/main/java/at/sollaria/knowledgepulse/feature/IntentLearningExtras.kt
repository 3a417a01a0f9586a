package at.sollaria.knowledgepulse.feature

import android.app.Activity
import android.content.Intent

import at.sollaria.knowledgepulse.feature.learning.LearningScreen

object IntentLearningExtras {

    /**
     * Continues learning the active course.
     */
    fun startLearning(activity: Activity) {
        activity.startActivity(Intent(activity, LearningScreen::class.java))
    }
}
