package at.sollaria.knowledgepulse.common

/**
 * A knowledge match between user 1 and user 2, played in rounds of numCardsPerRound turns.
 */
class Match(
    val matchId: Long,
    val user1Id: Long,
    val numRounds: Int,
    val numCardsPerRound: Int,
    val secondsPerTurn: Int,
    val turnList: List<Turn>
)
