package at.sollaria.knowledgepulse.gui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Course

/**
 * A course's picture (when it has one) above its title.
 */
class NeoCourseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val imageView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.microPadding) * 2
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        titleView.textSize = 18f
        titleView.setTextColor(ContextCompat.getColor(context, R.color.skin_text))
        titleView.setPadding(padding, padding, padding, padding)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.iconsize) * 2))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun refreshForCourse(course: Course, image: Bitmap?) {
        titleView.text = course.title
        imageView.setImageBitmap(image)
        imageView.visibility = if (image == null) GONE else VISIBLE
    }
}
