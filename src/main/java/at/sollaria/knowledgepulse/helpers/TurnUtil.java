package at.sollaria.knowledgepulse.helpers;

import at.sollaria.knowledgepulse.business.SettingsManager;
import at.sollaria.knowledgepulse.common.Match;
import at.sollaria.knowledgepulse.common.Turn;

import org.koin.java.KoinJavaComponent;

/**
 * Util class for turns
 */
public class TurnUtil
{
    /**
     * Returns the round number of a turn.
     */
    public static int getRoundOfTurn(Match _match, Turn _turn) {
        if (_turn == null) { return 0; }
        if (_match == null) { return 0; }

        // Example with 3 cards per round: position 3 gives 2/3+1 = 1, and position 4 gives 3/3+1 =
        // 2. Zero cards per round throws ArithmeticException. Null input gives 0, which real turns
        // never reach.
        return ((_turn.getPosition() - 1) / _match.getNumCardsPerRound()) + 1;   // positions start with 1!
    }

    /**
     * Returns the 'correct' value of the current user.
     * The value on the turn is user1/user2Correct
     */
    public static Boolean getMyCorrect(Match _match, Turn _turn) {
        SettingsManager settingsManager = KoinJavaComponent.get(SettingsManager.class);

        // Any user who is not user1 gets user2's value.
        if (_match.getUser1Id() == settingsManager.getUserId())
            return _turn.getUser1Correct();
        else
            return _turn.getUser2Correct();
    }

    public static Turn getTurnOfMatchById(Match _match, Long _turnId) {
        for (Turn t : _match.getTurnList()) {
            // Returns the first turn with that id, or null if none matches. A null _turnId throws.
            if (t.getTurnId().longValue() == _turnId.longValue())
                return t;
        }
        return null;
    }
}
