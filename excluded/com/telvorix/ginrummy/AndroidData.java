package com.telvorix.ginrummy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps players, games and their hands in one SQLite database shared by every instance, and
 * answers statistics queries over the local player's finished games.
 */
public class AndroidData {

    private static Integer openConnections = 0;

    private final Context ctx;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase sqlDatabase;

    public final static int TYPE_PLAYER = 1;
    public final static int TYPE_AI = 2;
    public final static int TYPE_ONLINE = 3;

    /**
     * These are the values stored in Result. A game row keeps Result 0 from createNewGame until
     * updateGame writes a final result, and every statistics query skips Result 0.
     */
    public final static int PLAYER_WON = 1;
    public final static int OPPONENT_WON = 2;
    /**
     * The literal "!= 1" in getPlayerID, fetchOpponentIDs and fetchPlayerNames stands for this id.
     * Changing the constant means changing those strings too.
     */
    public final static int DEFAULT_PLAYER_ID = 1;

    private static final int VERSION = 1;

    private static final String GAME_TABLE = "GameTable";
    private static final String GAME_ID = "GameID";
    private static final String MATCH_TYPE = "MatchType";
    private static final String PLAYER_ID = "PlayerID";
    private static final String OPPONENT_ID = "OpponentID";
    private static final String PLAYER_SCORE = "PlayerScore";
    private static final String OPPONENT_SCORE = "OpponentScore";
    private static final String PLAYER_FINAL_SCORE = "PlayerFinalScore";
    private static final String OPPONENT_FINAL_SCORE = "OpponentFinalScore";
    private static final String RESULT = "Result";
    private static final String PLAYER_RATING = "PlayerRating";
    private static final String OPPONENT_RATING = "OpponentRating";
    private static final String DATE_TIME = "DateTime";

    private static final String HAND_TABLE = "HandTable";
    private static final String HAND_ID = "HandID";
    private static final String HAND_NUMBER = "HandNumber";

    private static final String PLAYER_TABLE = "PlayerTable";
    private static final String PLAYER_NAME = "PlayerName";
    private static final String PLAYER_TYPE = "PlayerType";
    private static final String PLAYER_LEVEL = "PlayerLevel";
    private static final String PLAYER_STYLE = "PlayerStyle";
    private static final String PLAYER_DESCRIPTION = "PlayerDescription";



    private static final String NAME = "gamedata.db";


    /**
     * Open the game database, creating it if it does not exist yet.
     *
     * @return true if the database could be opened, false otherwise
     */
    public boolean open()  {
        // Every call raises the count, including one that fails, so each open() needs a matching
        // close() to keep the count balanced.
        synchronized (AndroidData.class) {
            openConnections++;
            try {
                // The helper is built once, from the first context it receives. Passing the
                // application context keeps it from holding on to an Activity.
                dbHelper = DatabaseHelper.getInstance(ctx.getApplicationContext());
                sqlDatabase = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public AndroidData(Context context) {
        this.ctx = context;
    }


    /**
     * This only lowers the count. The shared database held by DatabaseHelper stays open for other
     * AndroidData instances.
     */
    public void close() {
        synchronized (AndroidData.class) {
            openConnections--;
        }
    }


    /**
     * ctx must be an Activity. Otherwise the cast throws, and the callers' catch blocks turn that
     * into their default result: 0 from getPlayerID and getIntFromSQL, false from playerExists.
     * Those callers still close the cursor themselves in finally, after stopManagingCursor, so
     * the Activity does not requery the closed cursor when the user comes back to it.
     */
    private void startManagingCursor (Cursor c) {
        Activity act = (Activity) ctx;
        act.startManagingCursor(c);
    }

    private void stopManagingCursor (Cursor c) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).stopManagingCursor(c);
        }
    }


    /**
     * Creates the tables and hands out the shared database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        final private Context helperContext;
        private static DatabaseHelper databaseInstance = null;
        private static SQLiteDatabase database = null;

        /**
         * Get instance of database.
         * @param context
         * @return instance of database.
         */
        public static DatabaseHelper getInstance(Context context) {
            synchronized (DatabaseHelper.class) {
                if (databaseInstance == null) {
                    databaseInstance = new DatabaseHelper(context);
                }
            }
            return databaseInstance;
        }

        /**
         * The database is cached in a static field. Every AndroidData therefore shares one
         * connection, and later calls never reach SQLiteOpenHelper again.
         */
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            if (database == null) {
                synchronized (DatabaseHelper.class) {
                    database = super.getWritableDatabase();
                }
            }
            return database;
        }


        /**
         * Constructor is private because its a singleton
         */
        private DatabaseHelper(Context context) {
            super(context, NAME, null, VERSION);
            this.helperContext = context;
        }

        /**
         * This runs only when the database file does not exist yet. Schema or seed changes made
         * here reach existing databases only once VERSION is raised and onUpgrade applies them.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("Create TABLE " + PLAYER_TABLE + "("
                    + PLAYER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PLAYER_NAME + " TEXT, "
                    + PLAYER_TYPE + " INTEGER, "
                    + PLAYER_LEVEL + " INTEGER, "
                    + PLAYER_STYLE + " TEXT, "
                    + PLAYER_DESCRIPTION + " TEXT, "
                    + PLAYER_RATING + " INTEGER)");


            db.execSQL("Create TABLE " + GAME_TABLE + "("
                    + GAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MATCH_TYPE + " INTEGER, "
                    + PLAYER_ID + " INTEGER, "
                    + OPPONENT_ID + " INTEGER, "
                    + PLAYER_FINAL_SCORE + " INTEGER, "
                    + OPPONENT_FINAL_SCORE + " INTEGER, "
                    + RESULT + " INTEGER, "
                    + PLAYER_RATING + " INTEGER, "
                    + OPPONENT_RATING + " INTEGER, "
                    + DATE_TIME + " INTEGER)");


            db.execSQL("Create TABLE " + HAND_TABLE + "("
                    + HAND_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GAME_ID + " INTEGER, "
                    + HAND_NUMBER + " INTEGER, "
                    + PLAYER_SCORE + " INTEGER, "
                    + OPPONENT_SCORE + " INTEGER, "
                    + RESULT + " INTEGER)");



            // The local player is inserted first with the explicit id 1, so the five AI rows that
            // follow get ids 2 to 6 from AUTOINCREMENT.
            ContentValues values = new ContentValues();
            values.put(PLAYER_ID, DEFAULT_PLAYER_ID);
            values.put(PLAYER_NAME,  "Player");
            values.put(PLAYER_TYPE,  TYPE_PLAYER);
            db.insert(PLAYER_TABLE, null, values);


            // AI info: name at index 0, rating at index 2, style at index 3
            for (int i = 0; i < 5; i++) {
                values.clear();
                String[] aiValues = AIFactory.getAIinfo(i, helperContext);
                values.put(PLAYER_NAME, aiValues[0]);
                values.put(PLAYER_TYPE, TYPE_AI);
                // Levels run from 1 to 5 for i = 0 to 4.
                values.put(PLAYER_LEVEL, i + 1);
                values.put(PLAYER_STYLE, aiValues[3]);
                // The rating arrives as text. The INTEGER column affinity stores numeric text as
                // an integer.
                values.put(PLAYER_RATING, aiValues[2]);
                db.insert(PLAYER_TABLE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    /**
     * Add a hand to the data base:
     * Game ID
     * player score
     * computer score
     * result
     * hand number
     * Must be exactly 5 items in the array.
     *
     * @param items is game id, player score, computer score, result, hand number
     */
    public void addHand (Object[] items) {


        // Any other length is silently ignored. The elements must be boxed exactly as Long,
        // Integer, Integer, Integer, Integer. Another type, for example an Integer game id, throws
        // ClassCastException here, outside the try.
        if (items.length == 5) {
            long gameID = (Long)items[0];
            int playerScore = (Integer)items[1];
            int opponentScore = (Integer)items[2];
            int result = (Integer)items[3];
            int handNumber = (Integer)items[4];


            ContentValues values = new ContentValues();

            values.put(GAME_ID, gameID);
            values.put(HAND_NUMBER, handNumber);
            values.put(PLAYER_SCORE, playerScore);
            values.put(OPPONENT_SCORE, opponentScore);
            values.put(RESULT, result);

            try {
                sqlDatabase.insert(HAND_TABLE, null, values);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Update the game state.
     * @param items are game id, match type, player name, opponent name, player score,
     *              opponent score, result of game, player rating, opponent rating, and datetime
     */
    public long updateGame(Object... items) {
        long retVal = 0;
        // With the wrong length the method returns 0 without touching the database. The elements
        // must match the casts below, with items[0] and items[9] as Long; a mismatch throws
        // ClassCastException to the caller.
        if (items.length == 10) {
             retVal = (Long)items[0];
             long gameID = retVal;
             int matchType = (Integer)items[1];
             String playerName = (String)items[2];
             String opponentName = (String)items[3];
             int playerScore = (Integer)items[4];
             int oppoentScore = (Integer)items[5];
             int result = (Integer)items[6];
             int playerRating = (Integer)items[7];
             int oppoentRating = (Integer)items[8];
             long dateTime = (Long)items[9];

             int playerID;
             // Every statistics query filters on PlayerID = DEFAULT_PLAYER_ID. getPlayerID never
             // returns 1, so games saved with matchType 3 never appear in those statistics.
             if (matchType != 3) {
                 playerID = DEFAULT_PLAYER_ID;
             } else {
                 playerID = getPlayerID(playerName);
             }

             // This is 0 when the name is not found, and that 0 is stored as OpponentID.
             int opponentID = getPlayerID(opponentName);

             ContentValues values = new ContentValues();

             values.put(MATCH_TYPE, matchType);
             values.put(PLAYER_ID, playerID);
             values.put(OPPONENT_ID, opponentID);
             values.put(PLAYER_FINAL_SCORE, playerScore);
             values.put(OPPONENT_FINAL_SCORE, oppoentScore);
             values.put(RESULT, result);
             values.put(PLAYER_RATING, playerRating);
             values.put(OPPONENT_RATING, oppoentRating);
             values.put(DATE_TIME, dateTime);

             try {
                 // The id is written into the SQL text. When no row has that id, 0 rows are
                 // updated and 0 is returned.
                 retVal = sqlDatabase.update(GAME_TABLE, values, GAME_ID + " = " + Long.toString(gameID), null);
             } catch (Exception e) {
                 //ignore
             }
         }
        // returns number of rows updated, or the game id if the update failed
     return retVal;
    }

    /**
     * Create a new game.This allows us to store the game ID to add hand data.
     * @return the game id.
     */
    public long createNewGame () {
        // The new row holds only Result = 0; every other column stays null until updateGame fills
        // it in. The returned id is what addHand and updateGame expect as the game id.
        long retVal = 0;
        ContentValues values = new ContentValues();
        values.put(RESULT, 0);
        try {
            retVal = sqlDatabase.insert(GAME_TABLE, null, values);
        } catch (Exception e) {
            //ignore
        }
        return retVal;
    }


    /**
     * Get the player ID from name.
     * @param playerName is name of player.
     * @return the ID if opponent can be determined, zero otherwise
     */
    public int getPlayerID (String playerName) {
        int returnValue = 0;

        // String.valueOf turns a null name into the text "null". The query runs outside the try,
        // so a database error here reaches the caller. If several rows match, the first one
        // returned wins.
        Cursor c = sqlDatabase.query(PLAYER_TABLE, new String[] {PLAYER_ID}, PLAYER_NAME + " = ?" + " and " +  PLAYER_ID + " != 1",
                new String[] {String.valueOf(playerName)}, null, null, null);
        try {
            startManagingCursor(c);
            c.moveToFirst();
            // An empty result keeps the default 0, which no row can hold because ids start at 1.
            if (c.isAfterLast() == false) {
                returnValue = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                stopManagingCursor(c);
                c.close();
            }
        }
        return returnValue;
    }

    /**
     * Update the player name.
     * @param newPlayerName is new name.
     * @return the new player name
     */
    public String updateName (String newPlayerName) {
        try {
            ContentValues values = new ContentValues();
            values.put(PLAYER_NAME, newPlayerName);
            // This always renames row 1, the local player. The argument is returned whether or not
            // the update succeeded.
            sqlDatabase.update(PLAYER_TABLE, values, PLAYER_ID + " = " + DEFAULT_PLAYER_ID, null);
        } catch (Exception e) {
            //ignore
        }
        return newPlayerName;
    }


    /**
     * Add online opponent in the player table.
     * @param playerName name of player
     * @return name actually added if the name was not unique
     */
    public String addPlayer (String playerName) {
        // The uniqueness check includes the local player's row, so an online opponent cannot take
        // the local player's name.
        playerName = fingUniqueName(playerName);
        try {
            ContentValues values = new ContentValues();
            values.put(PLAYER_NAME, playerName);
            // New online opponents start at rating 300.
            values.put(PLAYER_RATING, 300);
            sqlDatabase.insert(PLAYER_TABLE, null, values);
        } catch (Exception e) {
            //ignore
        }
        return playerName;
    }

    /**
     * Find a unique player name.
     * @param playerName is name of player.
     * @return a unique player name.
     */
    private String fingUniqueName ( String playerName) {
        int trial = 2;
        String retVal = playerName;
        // playerExists returns false on any error, which also ends this loop.
        while (playerExists(retVal)) {
            retVal = playerName + "_" +  Integer.toString(trial);
            trial++;
        }
        return retVal;
    }

    /**
     * Check if the player name exists
     * @param playerName is name of player
     * @return true if the player exists
     */
    private boolean playerExists (String playerName) {
        boolean retVal = false;
        Cursor c = null;
        try {
            // Plain "=" compares names case-sensitively, so "sam" and "Sam" count as different
            // players.
            c = sqlDatabase.query(PLAYER_TABLE, new String[]{PLAYER_ID}, PLAYER_NAME + " = ?",
                    new String[] {String.valueOf(playerName)}, null, null, null);
            startManagingCursor(c);
            if (c.getCount()> 0) {
                retVal = true;
            }
        } catch (Exception e) {
            //do nothing;
        } finally {
            if (c != null) {
                stopManagingCursor(c);
                c.close();
            }
        }
        return retVal;
    }


    /**
     * Run a query returning a single integer.
     *
     * @param sqlCommand is the sql code
     * @return the first column of the first row, zero otherwise
     */
    private int getIntFromSQL (String sqlCommand) {
        // max and avg over no rows give NULL. Whether getInt reads that as 0 or throws into the
        // catch, the method returns 0, so "no games" and a real 0 look the same. getInt also
        // truncates averages: 72.6 comes back as 72.
        int returnValue= 0;


        Cursor c = null;


        try {
            c = sqlDatabase.rawQuery(sqlCommand, null);
            startManagingCursor(c);
            c.moveToFirst();
            if (c.isAfterLast() == false) {
                returnValue = c.getInt(0);
            }
        } catch (Exception e) {
            //do nothing;
        } finally {
            if (c != null) {
                stopManagingCursor(c);
                c.close();
            }
        }

        return returnValue;
    }




    /**
     * @return The number of matches played.
     */
    public int fetchAllMatchesPlayed (long startDate, long endData, int playerID) {

        String sqlString = "SELECT count(" + GAME_ID +") from " + GAME_TABLE +
                " where " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        // -1 means every opponent; any other value restricts the count to that opponent id. Both
        // date bounds are inclusive.
        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }

        return getIntFromSQL(sqlString);
    }

    /**
     * This method gets the Player's name.
     * @return the Player's name.
     */
    private String getPlayerName() {
        return GameSettings.getUserName(ctx);
    }

    /**
     * @return The number of matches won.
     */
    public int fetchAllMatchesWon (long startDate, long endData, int playerID) {
        String sqlString = "SELECT count(" + GAME_ID +") from " + GAME_TABLE +
                " where " + RESULT + " = " + PLAYER_WON +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The percent of matches won.
     */
    public int fetchAllMatchesPercentWon (long startDate, long endData, int playerID) {
        int retVal;
        float allMatchesPlayed =  (float) fetchAllMatchesPlayed(startDate, endData, playerID);
        if (allMatchesPlayed  == 0.0f) {
            retVal = 0;
        } else {
            // The division is done in float and then truncated: 2 wins out of 3 matches gives 66,
            // not 67.
            retVal = (int)  ((float) fetchAllMatchesWon(startDate, endData, playerID) / allMatchesPlayed * 100.0f);
        }
        return retVal;
    }

    /**
     * @return The height match score
     */
    public int fetchAllMatchesHighScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT max(" + PLAYER_FINAL_SCORE +") from " + GAME_TABLE +
                " where " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The average match score.
     */
    public int fetchAllMatchesAverageScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT avg(" + PLAYER_FINAL_SCORE +") from " + GAME_TABLE +
                " where " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @return The number of traditional matches played.
     */
    public int fetchTradMatchesPlayed (long startDate, long endData, int playerID) {
        // Match type 0 counts as traditional here; the simple queries use 1 and the tournament
        // queries use 2.
        String sqlString = "SELECT count(" + GAME_ID +") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 0" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The number of traditional matches won.
     */
    public int fetchTradMatchesWon (long startDate, long endData, int playerID) {
        String sqlString = "SELECT count(" + GAME_ID + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 0" +
                " and " + RESULT + " = " + PLAYER_WON +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The percent of traditional matches won.
     */
    public int fetchTradMatchesPercentWon (long startDate, long endData, int playerID) {
        int retVal;
        float allMatchesPlayed =  (float) fetchTradMatchesPlayed(startDate, endData, playerID);
        if (allMatchesPlayed  == 0.0f) {
            retVal = 0;
        } else {
            retVal = (int)  ((float) fetchTradMatchesWon(startDate, endData, playerID) / allMatchesPlayed * 100.0f);
        }
        return retVal;
    }

    /**
     * @return The high score from all traditional playerID.
     */
    public int fetchTradMatchesHighScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT max(" + PLAYER_FINAL_SCORE + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 0" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @return The average score from all traditional playerID.
     */
    public int fetchTradMatchesAverageScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT avg(" + PLAYER_FINAL_SCORE + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 0" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @return The number of simple matches played.
     */
    public int fetchSimpleMatchesPlayed (long startDate, long endData, int playerID) {
        String sqlString = "SELECT count(" + GAME_ID + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 1" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The number of simple matches won.
     */
    public int fetchSimpleMatchesWon (long startDate, long endData, int playerID) {
        String sqlString = "SELECT count(" + GAME_ID + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 1" +
                " and " + RESULT + " = " + PLAYER_WON +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The percent of simple matches won.
     */
    public int fetchSimpleMatchesPercentWon (long startDate, long endData, int playerID) {
        int retVal;
        float allMatchesPlayed =  (float) fetchSimpleMatchesPlayed(startDate, endData, playerID);
        if (allMatchesPlayed  == 0.0f) {
            retVal = 0;
        } else {
            retVal = (int)  ((float) fetchSimpleMatchesWon(startDate, endData, playerID) / allMatchesPlayed * 100.0f);
        }
        return retVal;
    }

    /**
     * @return The high score from all simple playerID.
     */
    public int fetchSimpleMatchesHighScore (long startDate, long endData, int playerID) {
        // Every finished simple match counts toward this high score, won or lost.
        String sqlString = "SELECT max(" + PLAYER_FINAL_SCORE + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 1" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @return The average score from all simple playerID.
     */
    public int fetchSimpleMatchesAverageScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT avg(" + PLAYER_FINAL_SCORE + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 1" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @return The number of tournament matches played.
     */
    public int fetchTournamentMatchesPlayed (long startDate, long endData, int playerID) {
        String sqlString = "SELECT count(" + GAME_ID + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 2" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The number of tournament matches won.
     */
    public int fetchTournamentMatchesWon (long startDate, long endData, int playerID) {
        String sqlString = "SELECT count(" + GAME_ID + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 2" +
                " and " + RESULT + " = " + PLAYER_WON +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }

    /**
     * @return The percent of tournament matches won.
     */
    public int fetchTournamentMatchesPercentWon (long startDate, long endData, int playerID) {
        int retVal;
        float allMatchesPlayed =  (float) fetchTournamentMatchesPlayed(startDate, endData, playerID);
        if (allMatchesPlayed  == 0.0f) {
            retVal = 0;
        } else {
            retVal = (int)  ((float) fetchTournamentMatchesWon(startDate, endData, playerID) / allMatchesPlayed * 100.0f);
        }
        return retVal;
    }

    /**
     * @return The high score from all tournament playerID.
     */
    public int fetchTournamentMatchesHighScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT max(" + PLAYER_FINAL_SCORE + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 2" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @return The average score from all tournament playerID.
     */
    public int fetchTournamentMatchesAverageScore (long startDate, long endData, int playerID) {
        String sqlString = "SELECT avg(" + PLAYER_FINAL_SCORE + ") from " + GAME_TABLE +
                " where " + MATCH_TYPE + " = 2" +
                " and " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * @param handResult is winner of hand
     * @param asPercent is true is percent should be returns
     * @return the number of hands won = result
     * or percent of hands won.
     */
    public int fetchNumberOfHandsByResult (long startDate, long endData, int handResult, boolean asPercent, int playerID) {
        // HandTable has no PlayerID, OpponentID or DateTime column, so those unqualified names
        // resolve to the game row G. Adding any of them to HandTable would make this query
        // ambiguous; the same holds for fetchTotalHandsPlayed.
        String sqlString = "select count(" + HAND_ID + ") from " + HAND_TABLE + " as H, " +
                GAME_TABLE + " as G" +
                " where G." + GAME_ID + " = " + "H." + GAME_ID +
                " and G." + RESULT + " != 0" +
                " and " + "H." + RESULT + " = " + handResult +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        int handCount = getIntFromSQL(sqlString);
        int retVal;
        if (asPercent) {
            // The total uses the same game filters without the hand result, so the percentage is
            // taken over all hands of the matching finished games. For example, 5 of 12 hands
            // gives 41.
            float totalHands = fetchTotalHandsPlayed(startDate, endData, playerID);
            if (totalHands > 0) {
                retVal = (int) (handCount / totalHands * 100.0f);
            } else {
                retVal = 0;
            }
        } else {
            retVal = handCount;
        }
        return retVal;
    }


    /**
     * This method fetches the total number of hands played.
     *
     *
     * @return the total number of hands played
     */
    private int fetchTotalHandsPlayed(long startDate, long endData, int playerID) {
        String sqlString = "select count(" + HAND_ID + ") from " + HAND_TABLE + " as H, " +
                GAME_TABLE + " as G" +
                " where G." + GAME_ID + " = " + "H." + GAME_ID +
                " and G." + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        if (playerID != -1) {
            sqlString = sqlString + " and " + OPPONENT_ID + " = " + playerID;
        }
        return getIntFromSQL(sqlString);
    }


    /**
     * This method fetches the players avgerage rating.
     *
     *
     * @return the player's average rating
     */
    public int fetchAverageRating(long startDate, long endData) {

        // Ratings are read from the game rows, not the player table, and are never filtered by
        // opponent.
        String sqlString = "SELECT avg(" + PLAYER_RATING + ") from " + GAME_TABLE +
                " where " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        return getIntFromSQL(sqlString);
    }

    /**
     * This method fetches the players hightest rating.
     *
     *
     * @return the player's high rating
     */
    public int fetchHighRating(long startDate, long endData) {
        String sqlString = "SELECT max(" + PLAYER_RATING + ") from " + GAME_TABLE +
                " where " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;

        return getIntFromSQL(sqlString);
    }

    /**
     * This method fetches the players lowest rating.
     *
     *
     * @return the player's lowest rating
     */
    public int fetchLowRating(long startDate, long endData) {
        String sqlString = "SELECT min(" + PLAYER_RATING + ") from " + GAME_TABLE +
                " where " + RESULT + " != 0" +
                " and " + PLAYER_ID + " = " + DEFAULT_PLAYER_ID +
                " and " + DATE_TIME + " >= " + startDate +
                " and " + DATE_TIME + " <= " + endData;
        return getIntFromSQL(sqlString);
    }


    /**
     * This gets all opponent ID's
     * @return returns the opponent ID's from database
     */
    public ArrayList<Integer> fetchOpponentIDs() {
        ArrayList<Integer> retVal = new ArrayList<Integer>();
        Cursor c = null;
        try {
            // This returns every row except the local player, so AI and online opponents alike.
            // The cursor is not handed to startManagingCursor, so this method works with any
            // Context; the same applies to fetchPlayerNames.
            c = sqlDatabase.query(PLAYER_TABLE, new String[]{PLAYER_ID}, PLAYER_ID + " != 1",
                    null, null, null, null);
            while (c.moveToNext()) {
                retVal.add(c.getInt(0));
            }
        } catch (Exception e) {
            //ignore
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retVal;
    }


    /**
     * This gets all opponent names
     * @return returns the opponent names from database
     */
    public ArrayList<String> fetchPlayerNames() {
        ArrayList<String> retVal = new ArrayList<String>();
        Cursor c = null;
        try {
            c = sqlDatabase.query(PLAYER_TABLE, new String[]{PLAYER_NAME}, PLAYER_ID + " != 1",
                    null, null, null, null);
            while (c.moveToNext()) {
                retVal.add(c.getString(0));
            }
        } catch (Exception e) {
            //ignore
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retVal;
    }
}
