/*
 * Shows courses as tiles in a RecyclerView and lets a Filter narrow them by title. The list passed
 * in is never changed: performFiltering builds a new list from it, and publishResults swaps that
 * list into shownCourses, which binding and the item count both read. A tap on a tile goes first
 * to the positionClicks stream, then to the optional click handler.
 */
package at.sollaria.knowledgepulse.helpers.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import at.sollaria.knowledgepulse.gui.widgets.OnCourseListViewClickHandler

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.Locale

/**
 * One tile per course; the filter keeps the courses whose title holds the query.
 */
class NeoVerticalCourseAdapter(
    private val context: Context?,
    private val courses: List<Course>,
    private val clickHandler: OnCourseListViewClickHandler?
) : RecyclerView.Adapter<NeoVerticalCourseAdapter.ViewHolder>(), Filterable {

    class ViewHolder(val courseView: NeoCourseView) : RecyclerView.ViewHolder(courseView)

    data class PositionClick(val position: Int, val course: Course)

    /**
     * A PublishSubject sends each tap only to subscribers present at that moment; taps made before
     * anyone subscribes are not replayed.
     */
    private val clicks = PublishSubject.create<PositionClick>()

    /**
     * Each tap on a tile, with its position in the shown list and its course.
     */
    val positionClicks: Observable<PositionClick> = clicks

    /**
     * This starts as the full list and is replaced by each filter result, so positions in clicks
     * index this list and not courses.
     */
    private var shownCourses: List<Course> = courses

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Without an adapter context, the tile is built with the RecyclerView's own context.
        val courseView = NeoCourseView(context ?: parent.context)
        // Multiplying before dividing keeps the half: an icon size of 45 px gives 45 * 5 / 2 = 112
        // px, where 5 / 2 first would give 90 px.
        val width = parent.resources.getDimensionPixelSize(R.dimen.iconsize) * 5 / 2
        courseView.layoutParams = RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT)
        return ViewHolder(courseView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = shownCourses[position]
        holder.courseView.refreshForCourse(course, null)
        holder.courseView.setOnClickListener {
            // The position is the one captured when the tile was bound, taken as an index into
            // shownCourses.
            clicks.onNext(PositionClick(position, course))
            clickHandler?.handleCourseClick(it, course)
        }
    }

    override fun getItemCount() = shownCourses.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes an empty query, which every title contains, so no query
            // shows all courses. Locale.ROOT makes the case folding independent of the device's
            // language.
            val query = constraint?.toString().orEmpty().lowercase(Locale.ROOT)
            // Every search starts from the full list, so widening a query brings courses back.
            val matches = courses.filter { it.title.lowercase(Locale.ROOT).contains(query) }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // FilterResults.values is an untyped Object; it holds the List<Course> built in
            // performFiltering above.
            shownCourses = results.values as List<Course>
            notifyDataSetChanged()
        }
    }
}
