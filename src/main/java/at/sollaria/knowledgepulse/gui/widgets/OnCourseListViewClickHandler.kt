package at.sollaria.knowledgepulse.gui.widgets

import android.view.View

import at.sollaria.knowledgepulse.common.Course

interface OnCourseListViewClickHandler {
    fun handleCourseClick(v: View?, course: Course)
}
