/*
 * Builds a grey top bar for a knowledge match, with round text on the left, a timer in the centre
 * and a progress indicator for the current round on the right. The constructor creates the three
 * child views once. Each loadBarForMatch overload finds the current turn, works out its round and
 * collects every turn in that round to feed the children. The deprecated overload fetches the
 * match and timer through the match manager, while the other takes both from the caller. A turn id
 * not found in the match leaves the children as they were.
 */
package at.sollaria.knowledgepulse.gui.helpers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import at.sollaria.knowledgepulse.R;
import at.sollaria.knowledgepulse.common.Match;
import at.sollaria.knowledgepulse.common.Turn;
import at.sollaria.knowledgepulse.helpers.ObservableTimer;
import at.sollaria.knowledgepulse.helpers.TurnUtil;
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class KMTopBar extends FrameLayout
{

    private KMRoundProgressIndicatorView mRoundProgressIndicatorView;
    private RoundIndicatorView mRoundIndicatorView;
    private TimerView mTimerView;

    public KMTopBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
        setBackgroundColor(getResources().getColor(R.color.KmTopbar_grey));
        int padding = getResources().getDimensionPixelSize(R.dimen.realMicroPadding);
        // The same micro padding is used on all four sides.
        setPadding(padding, padding, padding, padding);

        // No gravity is set on menuParams, so the FrameLayout default places the round text at the
        // top-left.
        final FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                .MATCH_PARENT);
        final FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                .MATCH_PARENT);
        final FrameLayout.LayoutParams roundsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                .MATCH_PARENT);
        timerParams.gravity = Gravity.CENTER;
        // RIGHT is absolute, so the progress indicator stays on the right even in right-to-left
        // layouts.
        roundsParams.gravity = Gravity.RIGHT;

        mRoundIndicatorView = new RoundIndicatorView(getContext());
        addView(mRoundIndicatorView, menuParams);
        mTimerView = new TimerView(getContext());
        addView(mTimerView, timerParams);
        mRoundProgressIndicatorView = new KMRoundProgressIndicatorView(getContext());
        addView(mRoundProgressIndicatorView, roundsParams);
    }

    /**
     * Loads appearance of the bar for given KM based on matchId and current turnId.
     * Also sets the Timer of the turn.
     * @param _matchId id of current match
     * @param _turnId id of current turn
     */
    @Deprecated
    public void loadBarForMatch(long _matchId, long _turnId)
    {
        Match match;
        Turn currTurn;
        int round;
        List<Turn> roundTurns;

        KnowledgeMatchManager matchManager = KoinJavaComponent.get(KnowledgeMatchManager.class);
        // blockingGet makes the calling thread wait until the manager delivers the match.
        match = matchManager.getMatch(_matchId).blockingGet();

        currTurn = TurnUtil.getTurnOfMatchById(match, _turnId);

        // An unknown turn id returns early, leaving every child view unchanged.
        if (currTurn == null) { return; }

        // The round is (position - 1) / cardsPerRound + 1; for example, position 7 with 3 cards
        // per round gives 6 / 3 + 1 = 3.
        round = TurnUtil.getRoundOfTurn(match, currTurn);

        mRoundIndicatorView.setRoundOf(round, match.getNumRounds());
        roundTurns = new ArrayList<>(); // get Questions for Round
        // The whole turn list is scanned, so roundTurns keeps the match's order; with 3 cards per
        // round, positions 7 to 9 land in round 3.
        for (Turn t : match.getTurnList())
        {
            if (TurnUtil.getRoundOfTurn(match, t) == round)
            {
                roundTurns.add(t);
            }
        }
        // The manager takes the turn id first and the match id second.
        mTimerView.setTimer(matchManager.getTimerForTurn(_turnId, _matchId));
        mRoundProgressIndicatorView.setRoundTurns(match, roundTurns);
    }

    /**
     * Loads appearance of the bar for given KM based on the match and current turnId.
     * Also sets the given Timer.
     * @param match match
     * @param timer timer of the current turn
     * @param _turnId id of current turn
     */
    public void loadBarForMatch(Match match, ObservableTimer timer, Long _turnId)
    {
        Turn currTurn;
        int round;
        List<Turn> roundTurns;
        // _turnId must not be null, because the lookup unboxes it to compare ids.
        currTurn = TurnUtil.getTurnOfMatchById(match, _turnId);

        if (currTurn == null) { return; }

        round = TurnUtil.getRoundOfTurn(match, currTurn);

        mRoundIndicatorView.setRoundOf(round, match.getNumRounds());
        roundTurns = new ArrayList<>(); // get Questions for Round
        for (Turn t : match.getTurnList())
        {
            if (TurnUtil.getRoundOfTurn(match, t) == round)
            {
                roundTurns.add(t);
            }
        }
        mTimerView.setTimer(timer);
        mRoundProgressIndicatorView.setRoundTurns(match, roundTurns);
    }

    private static class RoundIndicatorView extends AppCompatTextView
    {
        public RoundIndicatorView(Context context)
        {
            super(context);
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
            // These padding values are raw pixels.
            setPadding(2, 1, 8, 1);
        }

        public void setRoundOf(int round, int totalRounds)
        {
            // The round and total fill the format string, for example 2 and 5.
            setText(getResources().getString(R.string.match_RoundXOfY, round, totalRounds));
        }
    }
}
