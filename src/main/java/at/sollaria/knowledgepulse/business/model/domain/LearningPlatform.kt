package at.sollaria.knowledgepulse.business.model.domain

data class LearningPlatform(val host: String, val overrideCockpitTitle: String?)
