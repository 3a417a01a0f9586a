/*
 * Reads a match document from the active server into a Match with its turns, and keeps one
 * countdown timer for each turn. getMatch does its reading on the IO scheduler. getTimerForTurn
 * blocks on it the first time a turn is asked for, then returns the cached timer.
 */
package at.sollaria.knowledgepulse.logic.knowledgematch

import at.sollaria.knowledgepulse.business.ServerDocuments
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.objects
import at.sollaria.knowledgepulse.business.optNullableBoolean
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.Turn
import at.sollaria.knowledgepulse.helpers.ObservableTimer

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class KnowledgeMatchManager(private val settingsManager: SettingsManager) {

    /**
     * Timers are keyed by turn id alone; a later call for the same turn never looks at its match
     * id.
     */
    private val turnTimers = mutableMapOf<Long, ObservableTimer>()

    /**
     * The match from the server's matches/<matchId>.json; an error when there is none.
     */
    fun getMatch(matchId: Long): Single<Match> = Single.fromCallable {
        // A missing document turns into the Single's error. This is a NoSuchElementException
        // naming the match id.
        val document = ServerDocuments.loadText(settingsManager, "matches/$matchId.json")
            ?: throw NoSuchElementException("No match $matchId")
        // Malformed JSON, or a missing or mistyped key below, throws JSONException, which also
        // becomes the Single's error.
        val json = JSONObject(document)
        Match(
            json.getLong("matchId"),
            json.getLong("user1Id"),
            json.getInt("numRounds"),
            json.getInt("numCardsPerRound"),
            json.getInt("secondsPerTurn"),
            json.getJSONArray("turns").objects().map {
                Turn(
                    it.getLong("turnId"),
                    it.getInt("position"),
                    it.optNullableBoolean("user1Correct"),
                    it.optNullableBoolean("user2Correct")
                )
            }
        )
    }.subscribeOn(Schedulers.io())

    /**
     * The turn's timer: started on the first call with the match's seconds per turn, the same one
     * on every later call.
     */
    fun getTimerForTurn(turnId: Long, matchId: Long): ObservableTimer = turnTimers.getOrPut(turnId) {
        // blockingGet waits for the IO thread and rethrows a load error here. getOrPut stores
        // nothing when this block throws, so the next call tries again. The timer starts at once,
        // so it counts from the first request for the turn.
        ObservableTimer(getMatch(matchId).blockingGet().secondsPerTurn).also { it.start() }
    }
}
