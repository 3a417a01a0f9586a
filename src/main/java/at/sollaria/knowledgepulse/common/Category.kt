package at.sollaria.knowledgepulse.common

data class Category(val categoryId: Long, val name: String)
