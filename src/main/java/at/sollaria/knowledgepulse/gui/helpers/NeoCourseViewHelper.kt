package at.sollaria.knowledgepulse.gui.helpers

import android.graphics.Bitmap

import at.sollaria.knowledgepulse.business.ServerDocuments
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.common.Course

class NeoCourseViewHelper(private val settingsManager: SettingsManager) {

    /**
     * The course's picture from the server, or null when it has none.
     */
    fun loadCourseImage(course: Course): Bitmap? =
        course.image?.let { ServerDocuments.loadBitmap(settingsManager, it) }
}
