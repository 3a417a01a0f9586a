package at.sollaria.knowledgepulse.common

import at.sollaria.knowledgepulse.business.optNullableString

import org.json.JSONObject

/**
 * A course; image is its picture's path on the server.
 */
data class Course(
    val courseId: Long,
    val title: String,
    val categoryId: Long?,
    val language: String,
    val image: String?
) {
    companion object {
        fun fromJson(json: JSONObject) = Course(
            json.getLong("courseId"),
            json.getString("title"),
            if (json.isNull("categoryId")) null else json.getLong("categoryId"),
            json.optString("language"),
            json.optNullableString("image")
        )
    }
}
