/*
 * Runs a three-by-three noughts-and-crosses game on one screen, either for two people or for one
 * person against a computer opponent. Taps on the nine cells go through onClick, which writes the
 * mover's mark into the char board, scores it with calculate, and then either passes the turn or
 * announces the result and schedules the next game after 1500 ms. When the computer is to move,
 * makeCpuMove searches the scratch board tem with the recursive makeWin2 and then taps its chosen
 * cell through callOnClick, so its moves follow the same path as human taps. Win counts per player
 * are kept in activity preferences, under separate keys for each mode.
 */
package tictac.parth.precious.com.tictac;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cell views indexed [row][column], matching ar.
     */
    TextView[][] tv = new TextView[3][3];
    /**
     * Board state: 'N' marks an empty cell, otherwise the cell holds 'X' or 'O'. onClick,
     * calculate and the CPU search all rely on these three values.
     */
    char ar[][] = new char[][]{
            {'N', 'N', 'N'},
            {'N', 'N', 'N'},
            {'N', 'N', 'N'},
    };

    /**
     * Gate for cell taps. It is cleared as soon as a move is placed, and set again only when a
     * human is to move or right before the CPU taps its own cell, so taps after a finished game or
     * between moves are ignored.
     */
    boolean isClickValid = true;
    boolean isX = false;
    boolean isXCPU = true;
    boolean isOCPU = false;
    boolean player1 = true;
    boolean is2cpu = false;

    Player currentPlayer;
    Player firstTurn;

    /**
     * players[0] is Player 1, shown in the views ending in 1; players[1] becomes the computer in
     * single mode.
     */
    Player[] players = new Player[2];

    TextView sign1 ,sign2,tvPlayerName1,tvPlayerName2,tvscp1,tvscp2,tvsc1,tvsc2;
    RadioButton rb1,rb2;
    /**
     * Win counts for players[0] and players[1], loaded from and saved to preferences for the
     * selected mode.
     */
    int sc1,sc2;

    Handler handler;
    /**
     * Scratch copy of ar that makeCpuMove fills and makeWin2 changes and restores during its
     * search.
     */
    char[][] tem;

    int temcount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv[0][0] = findViewById(R.id.oneone);
        tv[0][1] = findViewById(R.id.onetwo);
        tv[0][2] = findViewById(R.id.onethree);
        tv[1][0] = findViewById(R.id.twoone);
        tv[1][1] = findViewById(R.id.twotwo);
        tv[1][2] = findViewById(R.id.twothree);
        tv[2][0] = findViewById(R.id.threeone);
        tv[2][1] = findViewById(R.id.threetwo);
        tv[2][2] = findViewById(R.id.threethree);

        sign1 = findViewById(R.id.tv_player1type);
        sign2 = findViewById(R.id.tv_player2type);
        tvPlayerName1 = findViewById(R.id.tv_player1);
        tvPlayerName2 = findViewById(R.id.tv_player2);
        tvscp1 = findViewById(R.id.tv_scp1);
        tvscp2 = findViewById(R.id.tv_scp2);
        tvsc1 = findViewById(R.id.tv_sc1);
        tvsc2 = findViewById(R.id.tv_sc2);

        findViewById(R.id.ib_change).setOnClickListener(this);
        findViewById(R.id.bt_clear).setOnClickListener(this);

        RadioGroup rg = findViewById(R.id.rg);

        // Every mode change starts a fresh game, and the listener also fires from setChecked
        // below, which is how the first game gets set up.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_single) {
                    init(1);
                } else {
                    init(2);
                }
            }
        });

        // rb1 must be assigned before setChecked fires the listener, because init reads it through
        // readscores.
        rb1 = findViewById(R.id.rb_single);
        rb2 = findViewById(R.id.rb_double);

        players[0] = new Player('X');
        setText(sign1, players[0].type);
        players[1] = new Player('O');
        setText(sign2, players[1].type);
        // Registers the cell click listeners and paints the empty board before any game exists.
        updateUI();
        rb1.setChecked(true);

        // Created after setChecked, so the init call fired there sees a null handler, which init
        // checks for.
        handler = new Handler();

    }

    public class Player {
        boolean isTurn = false;
        char type;
        boolean isCpu = false;
        String name;

        public Player(char t) {
            type = t;
        }
    }

    /**
     * Starts a new game in the given mode with player 2 as the computer in mode 1. Player 1 always
     * moves first, the board is emptied, and sc1 and sc2 are replaced by the mode's stored scores.
     */
    public void init(int number) // 1 = single 2= Double
    {

        if (number == 1) {
            players[1].isCpu = true;
            players[1].name = "Computer";
            tvPlayerName2.setText("Computer");
            tvscp2.setText("Computer");
        } else {
            players[1].isCpu = false;
            players[1].name = "Player 2";
            tvPlayerName2.setText("Player 2");
            tvscp2.setText("Player 2");
        }


        players[0].name = "Player 1";
        tvPlayerName1.setText("Player 1");
        tvscp1.setText("Player 1");

        players[0].isCpu = false;
        players[0].isTurn = true;

        firstTurn = players[0];
        currentPlayer = players[0];

        for (int pp = 0; pp < 3; pp++)
            for (int qq = 0; qq < 3; qq++)
                ar[pp][qq] = 'N';

        updateUI();

        isClickValid = true;
        // A game that just ended must not restart this fresh one 1500 ms later.
        if (handler != null) handler.removeCallbacksAndMessages(null);

        readscores();
    }

    /**
     * Each mode keeps its own keys, so single-player and two-player tallies never mix; missing
     * keys read as 0.
     */
    public void readscores() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        if (rb1.isChecked()) {
            sc1 = sharedPref.getInt("gam1player1", 0);
            sc2 = sharedPref.getInt("gam1player2", 0);
        } else {
            sc1 = sharedPref.getInt("gam2player1", 0);
            sc2 = sharedPref.getInt("gam2player2", 0);
        }

        tvsc1.setText(String.valueOf(sc1));
        tvsc2.setText(String.valueOf(sc2));
    }

    /**
     * Saves under the keys of the currently checked mode with commit, which writes synchronously,
     * and refreshes both score views.
     */
    public void writescores() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (rb1.isChecked()) {
            editor.putInt("gam1player1", sc1);
            editor.putInt("gam1player2", sc2);

        } else {
            editor.putInt("gam2player1", sc1);
            editor.putInt("gam2player2", sc2);
        }
        tvsc1.setText(String.valueOf(sc1));
        tvsc2.setText(String.valueOf(sc2));

        editor.commit();
    }

    /**
     * Alternates who opens each game: if players[0] opened the last one, players[1] opens this
     * one, and the reverse. A CPU opener skips the search and takes a random corner: temp is 0 to
     * 99, so temp % 4 picks one of the four corners; for example, 57 gives 1, the top-right cell.
     */
    public void nextGame() {
        if (firstTurn == players[0]) {
            firstTurn = players[1];
            players[1].isTurn = true;
            players[0].isTurn = false;
        } else {
            firstTurn = players[0];
            players[0].isTurn = true;
            players[1].isTurn = false;
        }
        currentPlayer = firstTurn;


        for (int pp = 0; pp < 3; pp++)
            for (int qq = 0; qq < 3; qq++)
                ar[pp][qq] = 'N';

        updateUI();
        isClickValid = true;

        if (firstTurn.isCpu == true) {
            int temp = (int) (Math.random() * 100);
            isClickValid = true;
            switch (temp % 4) {
                case 0:
                    tv[0][0].callOnClick();
                    break;
                case 1:
                    tv[0][2].callOnClick();
                    break;
                case 2:
                    tv[2][0].callOnClick();
                    break;
                case 3:
                    tv[2][2].callOnClick();
                    break;

            }
        }
    }

    /**
     * Swapping marks restarts the game in the current mode through init, so a game in progress is
     * discarded; scores stay with the players, not the marks.
     */
    public void swapSign() {
        char tem = players[0].type;
        players[0].type = players[1].type;
        players[1].type = tem;
        setText(sign1, players[0].type);
        setText(sign2, players[1].type);

        if (rb1.isChecked()) {
            init(1);
        } else {
            init(2);
        }

    }

    /**
     * Called only after a move that did not end the game. isClickValid is still false at this
     * point, so human taps are unlocked only when the new current player is not the CPU.
     */
    public void turnChange() {
        boolean tem = players[0].isTurn;
        players[0].isTurn = players[1].isTurn;
        players[1].isTurn = tem;

        if (currentPlayer == players[0])
            currentPlayer = players[1];
        else
            currentPlayer = players[0];

        if (currentPlayer.isCpu == true) {
            makeCpuMove();
        } else {
            isClickValid = true;
        }
    }

    /**
     * Only 'X' and 'O' change the view; any other char, such as 'N', leaves its text and color as
     * they were.
     */
    public void setText(TextView v, char c) {
        if (c == 'X') {
            v.setText("X");
            v.setTextColor(getResources().getColor(R.color.xcolor));
        } else if (c == 'O') {
            v.setText("O");
            v.setTextColor(getResources().getColor(R.color.ocolor));
        }
    }

    /**
     * Picks the CPU's cell by trying each empty cell on tem. A move that wins outright or fills
     * the board as a draw is taken at once. Otherwise makeWin2 scores the opponent's best reply,
     * and X keeps the lowest score while O keeps the highest, since calculate counts O wins as
     * positive.
     */
    public void makeCpuMove() {
        tem = new char[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                tem[i][j] = ar[i][j];
            }
        }
        int p = 0, q = 0;
        // Starts at the opponent's win value, so the first candidate that scores better replaces
        // it; p and q stay at 0,0 if none does.
        int best = 0;
        if (currentPlayer.type == 'X')
            best = 10;
        else
            best = -10;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (tem[i][j] == 'N') {
                    tem[i][j] = currentPlayer.type;


                    int score = calculate(tem);
                    // Parsed as (X and -10) or score == 0, so a drawn board is taken for either
                    // mark; a freshly placed mark can only complete a line for its own side.
                    if (currentPlayer.type == 'X' && score == -10 || score == 0) {
                        isClickValid = true;
                        tv[i][j].callOnClick();
                        return;
                    } else if (currentPlayer.type == 'O' && score == 10 || score == 0) {
                        isClickValid = true;
                        tv[i][j].callOnClick();
                        return;
                    }

                    // Passing depth 1 makes the opponent's reply the second ply, so a win there
                    // scores 10 - 2 = 8 for O or -10 + 2 = -8 for X.
                    score = makeWin2(getOther(currentPlayer.type), 1);
                    if (currentPlayer.type == 'X' && score < best) {
                        best = score;
                        p = i;
                        q = j;
                    }
                    if (currentPlayer.type == 'O' && score > best) {
                        best = score;
                        p = i;
                        q = j;
                    }
                    // Restores the cell so the next candidate is tried on the real position.
                    tem[i][j] = 'N';
                }
            }
        }
        isClickValid = true;
        tv[p][q].callOnClick();
    }

    /**
     * Any char other than 'X', including 'N', maps to 'X'.
     */
    char getOther(char c) {
        return c == 'X' ? 'O' : 'X';
    }

    /**
     * Minimax over tem with c to move, where O maximizes and X minimizes. Each placement raises
     * depth by one, and a win is moved toward zero by depth, so a sooner win ranks above a later
     * one: an O win at depth 3 gives 7, at depth 5 gives 5. The search returns as soon as any
     * tried cell ends the game, without trying the remaining cells. Every cell it marks is set
     * back to 'N' before it returns or moves on.
     */
    int makeWin2(char c, int depth) {

            int best;
            if (c == 'X')
                best = 10;
            else
                best = -10;

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    if (tem[i][j] == 'N') {
                        tem[i][j] = c;
                        depth++;

                        int score = calculate(tem);
                        if (score == 10) {
                            Log.d("TicTac", "score == 10 char is " + c);
                            tem[i][j] = 'N';
                            return score - depth;
                        } else if (score == -10) {
                            Log.d("TicTac", "score == -10 char is " + c);
                            tem[i][j] = 'N';
                            return score + depth;
                        } else if (score == 0) {
                            Log.d("TicTac", "score == 0 char is " + c);
                            tem[i][j] = 'N';
                            return 0;
                        }
                        score = makeWin2(getOther(c), depth);
                        if (c == 'X' && score < best) {
                            best = score;
                        }
                        if (c == 'O' && score > best) {
                            best = score;
                        }
                        // Undoes this cell's depth step so sibling cells are scored at the same
                        // ply.
                        depth--;
                        tem[i][j] = 'N';
                    }
                }
            }
            Log.d("TicTac", "returning from makewin2 with best score = " + best + " and char = " + c);
            return best;
    }


    /**
     * Empty cells show a white "O" placeholder; setText alone would keep an old mark, so the 'N'
     * branch is what visibly clears the board after a reset.
     */
    public void updateUI() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                tv[i][j].setOnClickListener(this);
                if (ar[i][j] == 'N') {
                    tv[i][j].setText("O");
                    tv[i][j].setTextColor(getResources().getColor(android.R.color.white));
                } else
                    setText(tv[i][j], ar[i][j]);
            }
        }
    }

    /**
     * Handles the nine cells plus the swap and clear-score buttons. Cell ids map to ar indices,
     * and any other id is left at -1 and ignored.
     */
    @Override
    public void onClick(View v) {
        int i, j;

        switch (v.getId()) {
            case R.id.oneone:
                i = 0;
                j = 0;
                break;
            case R.id.onetwo:
                i = 0;
                j = 1;
                break;
            case R.id.onethree:
                i = 0;
                j = 2;
                break;
            case R.id.twoone:
                i = 1;
                j = 0;
                break;
            case R.id.twotwo:
                i = 1;
                j = 1;
                break;
            case R.id.twothree:
                i = 1;
                j = 2;
                break;
            case R.id.threeone:
                i = 2;
                j = 0;
                break;
            case R.id.threetwo:
                i = 2;
                j = 1;
                break;
            case R.id.threethree:
                i = 2;
                j = 2;
                break;
            case R.id.ib_change:
                swapSign();
                return;
            // Resets and saves the tallies of the current mode only.
            case R.id.bt_clear:
                sc1 = 0;
                sc2 = 0;
                writescores();

                return;
            default:
                i = j = -1;
                break;
        }
        // A move needs an open gate, a board cell and an empty square, so repeated taps on a
        // filled cell do nothing.
        if (isClickValid && i > -1 && j > -1 && ar[i][j] == 'N') {
            isClickValid = false;
            ar[i][j] = currentPlayer.type;
            setText(tv[i][j], ar[i][j]);
            int score = calculate(ar);


            // 100 means no line is complete and empty cells remain.
            if (score == 100) {
                turnChange();

            } else {

                String display = "default";
                if (score == 0) {
                    display = "game draw";
                }


                // Positive scores are O wins, so the winner is whichever player currently holds O;
                // the tally follows the player, not the mark.
                if (score > 0) {
                    Player winner = players[0].type == 'O' ? players[0] : players[1];
                    display = winner.name + " won ";
                    if (winner == players[0]) sc1++;
                    else sc2++;
                    writescores();
                }
                if (score < 0) {
                    Player winner = players[0].type == 'X' ? players[0] : players[1];
                    display = winner.name + " won ";
                    if (winner == players[0]) sc1++;
                    else sc2++;
                    writescores();
                }

                Toast.makeText(getApplication(), display, Toast.LENGTH_LONG).show();
                // Keeps the finished board locked until nextGame reopens it; init cancels this
                // pending call if the mode or marks change first.
                isClickValid = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextGame();
                    }
                }, 1500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Scores a board: 10 when O has a full row, column or diagonal, -10 for X, 100 when no line is
     * complete and some cell is still 'N', and 0 for a full board with no line. A line of three
     * 'N's passes the equality test but falls through to the next check.
     */
    public int calculate(char arr[][]) {
        int result = 10;
        for (int k = 0; k < 3; k++) {
            if (arr[k][0] == arr[k][1] && arr[k][1] == arr[k][2]) {
                if (arr[k][0] == 'O') {
                    return result;
                } else if (arr[k][0] == 'X') {

                    return -result;
                }
            }
            if (arr[0][k] == arr[1][k] && arr[1][k] == arr[2][k]) {
                if (arr[0][k] == 'O') {
                    return result;
                } else if (arr[0][k] == 'X') {

                    return -result;
                }
            }
        }

        if (arr[0][0] == arr[1][1] && arr[1][1] == arr[2][2]) {
            if (arr[1][1] == 'O') {
                return result;
            } else if (arr[1][1] == 'X') {
                return -result;
            }
        }
        if (arr[0][2] == arr[1][1] && arr[1][1] == arr[2][0]) {
            if (arr[1][1] == 'O') {
                return result;
            } else if (arr[1][1] == 'X') {
                return -result;
            }
        }

        for (int k = 0; k < 3; k++)
            for (int j = 0; j < 3; j++)
                if (arr[k][j] == 'N') return 100;


        return 0;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
