/*
 * Drives MainActivity under Robolectric by tapping its cell views and radio buttons, then reads
 * the board back through the activity's ar array and its calculate method. Every test starts from
 * the fresh activity that launch builds, and stored scores carry over because launch can be called
 * again mid-test to reread the preferences. The final test plays out every sequence of the
 * person's moves to check that the computer never loses, with or without swapped signs and with
 * either side opening.
 */
package tictac.parth.precious.com.tictac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity a;

    @Before
    public void launch() {
        // Called again by some tests to get a new activity that must reload its scores from the
        // preferences.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the rows in row-major order, so a cell's index in the string is row*3+col and 'N'
     * marks an empty cell.
     */
    String board() {
        StringBuilder s = new StringBuilder();
        for (char[] row : a.ar) s.append(row);
        return s.toString();
    }

    /**
     * Maps the same 0..8 index back to its row and column, so indexes taken from board() can be
     * tapped directly.
     */
    void tap(int cell) {
        a.tv[cell / 3][cell % 3].performClick();
    }

    /** The person taps the first empty cell until the game ends. */
    void playFirstEmptyUntilEnd() {
        while (a.calculate(a.ar) == 100) tap(board().indexOf('N'));
    }

    /**
     * Returns -1 when the key was never stored, which tells "never saved" apart from a stored 0.
     */
    int saved(String key) {
        return a.getPreferences(Context.MODE_PRIVATE).getInt(key, -1);
    }

    @Test
    public void startShowsEmptyBoardNamesSignsScoresAndSinglePlayer() {
        assertEquals("NNNNNNNNN", board());
        assertEquals("TicTac", a.getSupportActionBar().getTitle().toString());
        assertEquals("Player 1", text(R.id.tv_player1));
        assertEquals("Computer", text(R.id.tv_player2));
        assertEquals("Computer", text(R.id.tv_scp2));
        assertEquals("X", text(R.id.tv_player1type));
        assertEquals(a.getResources().getColor(R.color.xcolor), ((TextView) a.findViewById(R.id.tv_player1type)).getCurrentTextColor());
        assertEquals("O", text(R.id.tv_player2type));
        assertEquals(a.getResources().getColor(R.color.ocolor), ((TextView) a.findViewById(R.id.tv_player2type)).getCurrentTextColor());
        assertEquals("0", text(R.id.tv_sc1));
        assertEquals("0", text(R.id.tv_sc2));
        assertTrue(a.rb1.isChecked());
    }

    /**
     * In single-player mode one tap must leave exactly one computer O on the board, and tapping
     * either filled cell must leave the board unchanged.
     */
    @Test
    public void computerAnswersATapAtOnceAndATakenCellChangesNothing() {
        tap(4);
        String after = board();
        assertEquals('X', after.charAt(4));
        assertEquals(1, after.replaceAll("[^O]", "").length());
        tap(4);
        tap(after.indexOf('O'));
        assertEquals(after, board());
    }

    /**
     * The first-empty strategy loses to the computer here, and further taps on the ended board are
     * ignored until the delayed restart.
     */
    @Test
    public void aWinCountsAndSavesThenTheOtherSlotOpensAfter1500ms() {
        playFirstEmptyUntilEnd();
        assertEquals("Computer won ", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.tv_sc2));
        assertEquals(1, saved("gam1player2"));
        String ended = board();
        tap(ended.indexOf('N'));
        assertEquals(ended, board());

        // After 1500 ms a new round starts with the computer opening alone, and its first O must
        // be in a corner (cell 0, 2, 6 or 8).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        String next = board();
        assertEquals("NNNNNNNNN", next.replace('O', 'N'));
        assertEquals(1, next.replaceAll("[^O]", "").length());
        assertTrue("0268".contains(String.valueOf(next.indexOf('O'))));
    }

    /**
     * In two-player mode the taps alternate X,O: 0X 1O 2X 4O 3X 5O 7X 6O 8X gives XOXXOOOXX, with
     * no line.
     */
    @Test
    public void aFullBoardWithNoLineIsADrawAndScoresNothing() {
        a.rb2.performClick();
        for (int cell : new int[]{0, 1, 2, 4, 3, 5, 7, 6, 8}) tap(cell);
        assertEquals("XOXXOOOXX", board());
        assertEquals("game draw", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.tv_sc1));
        assertEquals("0", text(R.id.tv_sc2));
    }

    @Test
    public void twoPlayersAlternateAndKeepTheirOwnScores() {
        // Scores are stored per mode, so a score stored for mode 2 appears only once rb2 is
        // selected, and switching mode also clears the board.
        a.getPreferences(Context.MODE_PRIVATE).edit().putInt("gam2player1", 3).commit();
        tap(0);
        a.rb2.performClick();
        assertEquals("Player 2", text(R.id.tv_player2));
        assertEquals("Player 2", text(R.id.tv_scp2));
        assertEquals("NNNNNNNNN", board());
        assertEquals("3", text(R.id.tv_sc1));
        tap(0);
        tap(4);
        tap(8);
        // Taps 0, 4 and 8 give X, O, X, which shows that no computer move was added between them.
        assertEquals("XNNNONNNX", board());

        a.rb1.performClick();
        assertEquals("Computer", text(R.id.tv_player2));
        // Back in mode 1, nothing is stored for player 1, so the score reads 0.
        assertEquals("0", text(R.id.tv_sc1));
    }

    @Test
    public void swapGivesPlayer1OAndRestartsWithScoresKept() {
        playFirstEmptyUntilEnd();
        a.findViewById(R.id.ib_change).performClick();
        assertEquals("O", text(R.id.tv_player1type));
        assertEquals(a.getResources().getColor(R.color.ocolor), ((TextView) a.findViewById(R.id.tv_player1type)).getCurrentTextColor());
        assertEquals("X", text(R.id.tv_player2type));
        assertEquals("NNNNNNNNN", board());
        assertEquals("1", text(R.id.tv_sc2));
        // With the signs swapped the person plays O and the computer answers with a single X;
        // since this round has not ended, waiting 1500 ms must not reset the board.
        tap(4);
        String after = board();
        assertEquals('O', after.charAt(4));
        assertEquals(1, after.replaceAll("[^X]", "").length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(after, board());
    }

    @Test
    public void clearZeroesOnlyTheCurrentMode() {
        a.getPreferences(Context.MODE_PRIVATE).edit().putInt("gam1player2", 2).putInt("gam2player2", 5).commit();
        // The second launch is what loads the stored values into the screen.
        launch();
        assertEquals("2", text(R.id.tv_sc2));
        a.findViewById(R.id.bt_clear).performClick();
        assertEquals("0", text(R.id.tv_sc2));
        assertEquals(0, saved("gam1player2"));
        assertEquals(5, saved("gam2player2"));
    }

    @Test
    public void scoresComeBackOnANewLaunch() {
        playFirstEmptyUntilEnd();
        launch();
        assertEquals("1", text(R.id.tv_sc2));
    }

    @Test
    public void optionsMenuHoldsSettingsAndHandlesIt() {
        Toolbar bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("Settings", bar.getMenu().findItem(R.id.action_settings).getTitle().toString());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    }

    /**
     * A line of O scores 10 and a line of X scores -10, while 100 means the game goes on and 0
     * means a full board with no line. The last case is full but still -10, so a line outranks the
     * full-board check.
     */
    @Test
    public void calculateScoresLinesFromOsSide() {
        assertEquals(10, a.calculate(new char[][]{{'N', 'X', 'X'}, {'O', 'O', 'O'}, {'N', 'N', 'N'}}));
        assertEquals(-10, a.calculate(new char[][]{{'N', 'X', 'O'}, {'N', 'X', 'O'}, {'N', 'X', 'N'}}));
        assertEquals(10, a.calculate(new char[][]{{'O', 'X', 'X'}, {'N', 'O', 'N'}, {'N', 'N', 'O'}}));
        assertEquals(-10, a.calculate(new char[][]{{'O', 'N', 'X'}, {'N', 'X', 'N'}, {'X', 'O', 'N'}}));
        assertEquals(100, a.calculate(new char[][]{{'X', 'O', 'N'}, {'N', 'N', 'N'}, {'N', 'N', 'N'}}));
        assertEquals(0, a.calculate(new char[][]{{'X', 'O', 'X'}, {'X', 'O', 'O'}, {'O', 'X', 'X'}}));
        assertEquals(-10, a.calculate(new char[][]{{'X', 'O', 'X'}, {'O', 'X', 'O'}, {'O', 'X', 'X'}}));
    }

    /** Every sequence of the person's taps, from the position given; none may end in its win. */
    void personNeverWins(int personWins) {
        // Each empty cell is tried from this saved position, so the board, the turn and the click
        // flag are put back before every try.
        String start = board();
        for (int cell = 0; cell < 9; cell++) {
            if (start.charAt(cell) != 'N') continue;
            for (int k = 0; k < 9; k++) a.ar[k / 3][k % 3] = start.charAt(k);
            a.currentPlayer = a.players[0];
            a.isClickValid = true;
            tap(cell);
            // The tap also makes the computer answer, so score is checked after both moves; a
            // score of 100 means the game goes on and the search goes one level deeper.
            int score = a.calculate(a.ar);
            // The board is the failure message, so a failing assertion shows the losing position.
            assertNotEquals(board(), personWins, score);
            if (score == 100) personNeverWins(personWins);
        }
    }

    @Test
    public void computerNeverLosesAsOOrXOpeningOrNot() {
        // Four runs: signs swapped or not, times the person or the computer opening.
        for (int swaps = 0; swaps < 2; swaps++) {
            for (int cpuOpens = 0; cpuOpens < 2; cpuOpens++) {
                launch();
                if (swaps == 1) a.findViewById(R.id.ib_change).performClick();
                if (cpuOpens == 1) {
                    // The computer opens only in the round after a game has ended, so one game is
                    // played out and then the delayed restart is awaited, which must leave exactly
                    // one mark.
                    playFirstEmptyUntilEnd();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                    assertEquals(1, board().replace("N", "").length());
                }
                // The person's win score depends on the sign they hold: 10 when they play O and
                // -10 when they play X.
                personNeverWins(a.players[0].type == 'O' ? 10 : -10);
            }
        }
    }
}
