package at.sollaria.knowledgepulse.common

/**
 * One card of a match; each user's answer is right, wrong or, while open, null. Positions start with 1.
 */
class Turn(
    val turnId: Long?,
    val position: Int,
    val user1Correct: Boolean?,
    val user2Correct: Boolean?
)
