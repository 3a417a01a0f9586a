package at.sollaria.knowledgepulse.gui.widgets

import android.view.View

import at.sollaria.knowledgepulse.common.Category

interface OnCategoryViewClickHandler {
    /**
     * category is null for the row of courses without a category.
     */
    fun handleViewCourseClick(v: View?, category: Category?)
}
