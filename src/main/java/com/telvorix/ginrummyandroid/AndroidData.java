/*
 * Records players, games and hands in a local SQLite database and answers statistics questions
 * about them. A shared helper singleton creates the three tables. It seeds the local player as
 * PlayerID 1 plus twelve opponents, and on upgrade from versions below 3 it refreshes opponent
 * rows by level. open() must succeed first, since each database call uses the connection it sets.
 * A game starts as a Result 0 row from insertGame and is filled in by updateGame; statistics count
 * only PlayerID 1 games with a nonzero Result, most within an inclusive DateTime range. Most
 * failures are caught and become 0, an empty list or no change.
 */
package com.telvorix.ginrummyandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telvorix.androidgamesdk.Constants;
import com.telvorix.ginrummyandroid.activities.AvatarData;
import com.telvorix.ginrummyandroid.activities.GameSettings;

import java.util.ArrayList;

public class AndroidData {
	
	/**
	 * Raised by open() and lowered by release() across all instances under the class lock; nothing
	 * else in the class reads it.
	 */
	private static Integer openCount = 0;

	private DatabaseHelper dbHelper;
	/**
	 * Null until open() succeeds; every query and write goes through it.
	 */
	private SQLiteDatabase database;
	private final Context context;

	public AndroidData(Context context) {
		this.context = context;
	}

	/**
	 * Process-wide SQLiteOpenHelper, so all AndroidData objects share one helper and one cached
	 * writable connection.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 3;
		private static final String DATABASE_NAME = "gamedata.db";
		private final Context context;

		private static DatabaseHelper instance;
		
		/**
		 * Cached by getWritableDatabase so every caller gets the same connection object.
		 */
		private static SQLiteDatabase database;

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}
		
		/**
		 * Creates the helper once under the class lock; the first context passed is kept and later
		 * ones are ignored. open() passes the application context.
		 */
		public static DatabaseHelper getInstance(Context context){
			synchronized (DatabaseHelper.class){
				if (instance == null){
					instance = new DatabaseHelper(context);
				}
			}
			
			return instance;
		}
		
		/**
		 * The first successful open runs onCreate or onUpgrade as needed; after that the cached
		 * object is returned without reopening.
		 */
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			if (database == null){
				synchronized (DatabaseHelper.class) {
					database = super.getWritableDatabase();
				}
			}
			return database;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// GameTable rows point at PlayerTable through PlayerID and OpponentID, and HandTable
			// rows point at a game through GameID; none of these links is declared as a foreign
			// key.
			String createPlayerTable = "Create TABLE PlayerTable(PlayerID INTEGER PRIMARY KEY AUTOINCREMENT, PlayerName "
					+ "TEXT, PlayerType INTEGER, PlayerLevel INTEGER, PlayerStyle "
					+ "TEXT, PlayerDescription TEXT, PlayerRating INTEGER)";

			db.execSQL(createPlayerTable);

			String createGameTable = "Create TABLE GameTable(GameID INTEGER PRIMARY KEY AUTOINCREMENT, MatchType "
					+ "INTEGER, PlayerID INTEGER, OpponentID INTEGER, PlayerFinalScore "
					+ "INTEGER, OpponentFinalScore INTEGER, Result INTEGER, PlayerRating "
					+ "INTEGER, OpponentRating INTEGER, DateTime INTEGER)";

			db.execSQL(createGameTable);

			String createHandTable = "Create TABLE HandTable(HandID INTEGER PRIMARY KEY AUTOINCREMENT, GameID INTEGER, HandNumber INTEGER, PlayerScore "
					+ "INTEGER, OpponentScore INTEGER, Result INTEGER)";
			db.execSQL(createHandTable);

			// insert "default" player
			ContentValues values = new ContentValues();
			// Set explicitly so the local player is id 1, the value every statistics query filters
			// on.
			values.put("PlayerID", 1);// default player
			values.put("PlayerName", "Player");
			values.put("PlayerType", 1);
			db.insert("PlayerTable", null, values);

			// insert opponents
			for (int i = 1; i <= 12; ++i) {
				// The same ContentValues is reused, so clearing drops the PlayerID of 1 from the
				// first insert, which would otherwise collide; on a fresh table the opponents get
				// AUTOINCREMENT ids 2 to 13.
				values.clear();
				AvatarData avatar = AvatarData.fromOpponent(i, context);
				values.put("PlayerName", avatar.name);
				values.put("PlayerType", 2);
				values.put("PlayerLevel", i);
				values.put("PlayerStyle", avatar.title);
				values.put("PlayerRating", avatar.rating);

				db.insert("PlayerTable", null, values);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only databases starting below version 3 are touched; opponent names, titles and
			// ratings are rewritten from AvatarData.
			if (oldVersion < 3) {
				final ContentValues values = new ContentValues();
				for (int i = 1; i <= 12; i++) {
					values.clear();
					AvatarData ad = AvatarData.fromOpponent(i, context);
					values.put("PlayerName", ad.name);
					values.put("PlayerType", 2);
					values.put("PlayerLevel", i);
					values.put("PlayerStyle", ad.title);
					values.put("PlayerRating", ad.rating);
					// Matches an opponent by PlayerLevel and updates it in place so its PlayerID,
					// and the games pointing to it, stay the same; a level with no row is inserted
					// fresh.
					if( db.update("PlayerTable", values, "PlayerLevel = ?", new String[]{Integer.toString(i)})== 0){
						db.insert("PlayerTable", null, values);
					}
					
				}
			}
		}
	}

	/**
	 * Increments the counter even when opening fails; returns false if the helper or database
	 * cannot be obtained, leaving the database field as it was.
	 */
	public boolean open() {
		
		synchronized (AndroidData.class) {
			++openCount;
			try{
				dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
				database = dbHelper.getWritableDatabase();
			}catch(Exception ex){
				return false;
			}
			return true;	
		}
		
		
	}

	/**
	 * Deletes all games and hands but keeps players, then resets the stored rating to 300; if a
	 * delete throws, the remaining steps, including the rating reset, are skipped silently.
	 */
	public void clearData() {
		try {
			database.delete("GameTable", null, null);
			database.delete("HandTable", null, null);
			GameSettings.setRating(context, 300);
		} catch (Exception ex) {

		}
	}

	/**
	 * Expects exactly ten boxed arguments in this order: game id (Long), match type, player name,
	 * opponent name, player score, opponent score, result, player rating, opponent rating
	 * (Integers), and date-time (Long). Any other count returns 0 with nothing written, and a
	 * wrong boxed type throws ClassCastException, which this method does not catch.
	 */
	public long updateGame(Object... args) {
		long retval = 0;
		if (args.length == 10) {
			final long gameId = (long) args[0];
			final int matchType = (int) args[1];
			final String playerName = (String) args[2];
			final String opponentName = (String) args[3];
			final int playerScore = (int) args[4];
			final int opponentScore = (int) args[5];
			final int result = (int) args[6];
			final int playerRating = (int) args[7];
			final int opponentRating = (int) args[8];
			final long datetime = (long) args[9];
			final int playerId;
			// Only match type 3 looks the player up by name; every other type records the local
			// player, id 1, and findPlayerId gives 0 for an unknown name.
			if (matchType == 3) {
				playerId = findPlayerId(playerName);
			} else {
				playerId = 1;
			}
			final int opponentId = findPlayerId(opponentName);

			ContentValues values = new ContentValues();
			values.put("MatchType", matchType);
			values.put("PlayerID", playerId);
			values.put("OpponentID", opponentId);
			values.put("PlayerFinalScore", playerScore);
			values.put("OpponentFinalScore", opponentScore);
			values.put("Result", result);
			values.put("PlayerRating", playerRating);
			values.put("OpponentRating", opponentRating);
			values.put("DateTime", datetime);
			try {
				// Yields the number of rows changed: 1 for an existing game id, 0 if none matches.
				retval = database.update("GameTable", values, "GameID = " + Long.toString(gameId), null);
			} catch (Exception ex) {
				// when the update fails the game id itself is returned
				retval = gameId;
				if (Constants.DEBUG) {
					Log.d("AndroidData", "Error updating game.", ex);
					throw new RuntimeException(ex);					
				}

			}
		}
		return retval;
	}

	/**
	 * Renames the local player only and returns the given name whether or not the update worked.
	 */
	public String setPlayerName(String playerName) {
		try {
			ContentValues values = new ContentValues();
			values.put("PlayerName", playerName);
			database.update("PlayerTable", values, "PlayerID = 1", null);
		} catch (Exception ex) {

		}
		return playerName;
	}

	/**
	 * Expects five boxed arguments: game id (Long), player score, opponent score, result and hand
	 * number (Integers); hand number comes last here though it is stored second, and any other
	 * count is ignored.
	 */
	public void insertHand(Object[] args) {
		if (args.length == 5) {
			final long gameId = (long) args[0];
			final int playerScore = (int) args[1];
			final int opponentScore = (int) args[2];
			final int result = (int) args[3];
			final int handNumber = (int) args[4];
			ContentValues values = new ContentValues();
			values.put("GameID", gameId);
			values.put("HandNumber", handNumber);
			values.put("PlayerScore", playerScore);
			values.put("OpponentScore", opponentScore);
			values.put("Result", result);
			try{
				database.insert("HandTable", null, values);	
			}catch(Exception ex){}
		}
	}

	/**
	 * Only lowers the shared counter; the database connection is neither closed nor cleared.
	 */
	public void release() {
		synchronized (AndroidData.class) {
			--openCount;
		}
		
	}

	/**
	 * Creates a placeholder game with Result 0, which every statistics query skips until
	 * updateGame sets a result; returns the new GameID, 0 if an exception is thrown, while
	 * SQLiteDatabase.insert itself reports failure as -1.
	 */
	public long insertGame() {
		ContentValues values = new ContentValues();
		values.put("Result", 0);
		long gameId = 0;
		try{
			gameId = database.insert("GameTable", null, values);	
		}catch(Exception ex){}
		return gameId;
	}

	/**
	 * Averages the final score of the local player's finished games between start and end
	 * inclusive; opponentId -1 means all opponents, and the range queries below use the same
	 * filter.
	 */
	public int averageScore(final long start, final long end, int opponentId) {
		String sql = "SELECT avg(PlayerFinalScore) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}

	public int maxScore(final long start, final long end, int opponentId) {
		String sql = "SELECT max(PlayerFinalScore) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	/**
	 * Divides wins by finished games in float and then truncates: 7 wins in 9 games is 77.7,
	 * returned as 77; with no games it returns 0 instead of dividing by zero.
	 */
	public int winPercent(final long start, final long end, int opponentId){
		float total = gameCount(start, end, opponentId);
		if (total == 0f)
			return 0;
		return (int)((winCount(start, end, opponentId)/(total)) * 100f);
	}

	/**
	 * Counts finished games of any nonzero result, which is the denominator of winPercent.
	 */
	public int gameCount(final long start, final long end, int opponentId) {
		String sql = "SELECT count(GameID) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}

	/**
	 * Counts only games whose Result is 1.
	 */
	public int winCount(final long start, final long end, int opponentId) {
		String sql;
			sql = "SELECT count(GameID) from GameTable where Result = 1 and playerID = 1 and DateTime >= " + start
					+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}

	/**
	 * The average rating is a real value that queryInt reads back as an int.
	 */
	public int averageRating(final long start, final long end) {
		final String sql = "SELECT avg(PlayerRating) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		return queryInt(sql);
	}

	public int maxRating(final long start, final long end) {
		final String sql = "SELECT max(PlayerRating) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		return queryInt(sql);
	}

	/**
	 * Takes the all-time average rating, raises it to at least 301, and returns the rating of the
	 * newest finished game (highest GameID) at or above that threshold. For example, an average of
	 * 280 gives a threshold of 301; if the newest game is rated 290 and the one before it 320, the
	 * result is 320. With no qualifying game it returns 0.
	 */
	public int currentRating() {
		final int avg = queryInt("SELECT avg(PlayerRating) from GameTable where Result != 0 and playerID = 1");
		final String sql = "SELECT PlayerRating from GameTable where Result != 0 and playerID = 1 and PlayerRating >= "
				+ Math.max(avg, 301) + " ORDER BY GameID DESC LIMIT 1";
		return queryInt(sql);
	}

	public int minRating(final long start, final long end) {
		final String sql = "SELECT min(PlayerRating) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		return queryInt(sql);
	}

	/**
	 * Joins hands to finished games, so hands of a game still at Result 0 are never counted. With
	 * asPercent the count is divided by countHands over the same filters: 3 matching hands out of
	 * 12 gives 25, and no hands gives 0.
	 */
	public int handCountByResult(final long start, final long end, int result, boolean asPercent, int opponentId) {
		String sql = "select count(HandID) from HandTable as H, GameTable as G where G.GameID = H.GameID and G.Result != 0 and H.Result = "
				+ result + " and PlayerID = 1" + " and DateTime >= " + start + " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		final int retval = queryInt(sql);

		if (asPercent) {
			final float hands = countHands(start, end, opponentId);
			if (hands > 0) {
				return (int) ((retval / hands) * 100);
			} else {
				return 0;
			}

		}

		return retval;
	}

	// counts all hands played in finished games
	private int countHands(final long start, final long end, int opponentId) {
		String sql = "select count(HandID) from HandTable as H, GameTable as G where G.GameID = H.GameID and G.Result != 0 and PlayerID = 1"
				+ " and DateTime >= " + start + " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}

	/**
	 * Returns column 0 of the first row, or 0 when there is no row or any exception occurs; the
	 * cursor is closed either way.
	 */
	private int queryInt(final String sql) {
		Cursor c = null;
		int retval = 0;
		try {

			c = database.rawQuery(sql, null);
			if (c.moveToFirst()) {
				retval = c.getInt(0);
			}

		} catch (Exception ex) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return retval;
	}

	/**
	 * Lists every player except the local one, or an empty list on error; neither this query nor
	 * getPlayerNames sets an order.
	 */
	public ArrayList<Integer> getPlayerIds() {
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = null;
		try {

			c = database.query("PlayerTable", 
					new String[] { "PlayerID" }, 
					"PlayerID != 1", null, null, null, null);
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		} catch (Exception ex) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids;
	}

	public ArrayList<String> getPlayerNames() {
		final ArrayList<String> names = new ArrayList<String>();
		Cursor c = null;
		try {

			c = database.query("PlayerTable", 
					new String[] { "PlayerName" }, "PlayerID != 1", null, null, null, null);
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} catch (Exception ex) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return names;
	}

	/**
	 * Finds an opponent by exact name. The local player is excluded, so its name gives 0, as does
	 * an unknown name. String.valueOf turns a null name into the text null. The query runs outside
	 * the try, so a failure there reaches the caller.
	 */
	public int findPlayerId(final String playerName) {
		int retval = 0;
		Cursor c = database.query("PlayerTable", 
				new String[] { "PlayerID" }, 
				"PlayerName = ? and PlayerID != 1", new String[] { String.valueOf(playerName) }, null, null, null);
		try {

			if (c.moveToFirst()) {
				retval = c.getInt(0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return retval;
	}
	
	

	/**
	 * Same as averageScore but limited to MatchType 0; the groups below repeat each query for
	 * MatchType 1 and 2.
	 */
	public int averageScoreMatchType0(final long start, final long end, final int opponentId) {
		String sql = "SELECT avg(PlayerFinalScore) from GameTable where MatchType = 0 and Result != 0 and PlayerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int maxScoreMatchType0(final long start, final long end, final int opponentId) {
		String sql = "SELECT max(PlayerFinalScore) from GameTable where MatchType = 0 and Result != 0 and PlayerID = 1 and DateTime >= " + start
		+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	/**
	 * Percentage of MatchType 0 games won, truncated, or 0 with no such games.
	 */
	public int winPercentMatchType0(final long start, final long end, int opponentId){
		float total = gameCountMatchType0(start, end, opponentId);
		if (total == 0f)
			return 0;
		return (int)((winCountMatchType0(start, end, opponentId)/(total)) * 100f);
	}
	
	public int gameCountMatchType0(final long start, final long end, int opponentId) {
		String sql = "SELECT count(GameID) from GameTable where MatchType = 0 and Result != 0 and PlayerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int winCountMatchType0(final long start, final long end, int opponentId) {
		String sql;
			sql = "SELECT count(GameID) from GameTable where MatchType = 0 and Result = 1 and PlayerID = 1 and DateTime >= " + start
					+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}	
	
	/**
	 * MatchType 1 versions of the score, count and win-percent queries.
	 */
	public int averageScoreMatchType1(final long start, final long end, final int opponentId) {
		String sql = "SELECT avg(PlayerFinalScore) from GameTable where MatchType = 1 and Result != 0 and PlayerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int maxScoreMatchType1(final long start, final long end, final int opponentId) {
		String sql = "SELECT max(PlayerFinalScore) from GameTable where MatchType = 1 and Result != 0 and PlayerID = 1 and DateTime >= " + start
		+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int winPercentMatchType1(final long start, final long end, int opponentId){
		float total = gameCountMatchType1(start, end, opponentId);
		if (total == 0f)
			return 0;
		return (int)((winCountMatchType1(start, end, opponentId)/(total)) * 100f);
	}
	
	public int gameCountMatchType1(final long start, final long end, int opponentId) {
		String sql = "SELECT count(GameID) from GameTable where MatchType = 1 and Result != 0 and PlayerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int winCountMatchType1(final long start, final long end, int opponentId) {
		String sql;
			sql = "SELECT count(GameID) from GameTable where MatchType = 1 and Result = 1 and PlayerID = 1 and DateTime >= " + start
					+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}	
	
	/**
	 * MatchType 2 versions of the same queries.
	 */
	public int averageScoreMatchType2(final long start, final long end, final int opponentId) {
		String sql = "SELECT avg(PlayerFinalScore) from GameTable where MatchType = 2 and Result != 0 and PlayerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int maxScoreMatchType2(final long start, final long end, final int opponentId) {
		String sql = "SELECT max(PlayerFinalScore) from GameTable where MatchType = 2 and Result != 0 and PlayerID = 1 and DateTime >= " + start
		+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int winPercentMatchType2(final long start, final long end, int opponentId){
		float total = gameCountMatchType2(start, end, opponentId);
		if (total == 0f)
			return 0;
		return (int)((winCountMatchType2(start, end, opponentId)/(total)) * 100f);
	}
	
	public int gameCountMatchType2(final long start, final long end, int opponentId) {
		String sql = "SELECT count(GameID) from GameTable where MatchType = 2 and Result != 0 and PlayerID = 1 and DateTime >= " + start
				+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}
	
	public int winCountMatchType2(final long start, final long end, int opponentId) {
		String sql;
			sql = "SELECT count(GameID) from GameTable where MatchType = 2 and Result = 1 and PlayerID = 1 and DateTime >= " + start
					+ " and DateTime <= " + end;
		if (opponentId != -1) {
			sql += " and OpponentID = " + opponentId;
		}
		return queryInt(sql);
	}	
}
