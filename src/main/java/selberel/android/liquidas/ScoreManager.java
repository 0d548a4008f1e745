/*
 * Keeps the score table in one 65536-byte static buffer shared with native code. LoadScore reads
 * the private file "score_manager_data" into it and passes the byte count to native code.
 * ScoreUpdate asks native code for a one-byte flag and, when it is 1, SaveScore copies the native
 * table back into the buffer and writes it out. LoadScore must run first, because it stores the
 * Context that SaveScore uses.
 */
package selberel.android.liquidas;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScoreManager {
	public static final int MAX_INI_SIZE   = 65536;	
	static Context mContext;	
	private static byte[] ScoreFile = new byte[MAX_INI_SIZE];
	private static byte[] ScoreUpdate = new byte[1];

	ScoreManager() {}

	public static void LoadScore(Context ctx) throws IOException {
		mContext = ctx;
		FileInputStream fisCol = mContext.openFileInput("score_manager_data");		
		// Reads until 65536 bytes or the end of the file; a larger file is cut off, and an empty
		// file gives 0.
		int size = 0, read;
		while (size < MAX_INI_SIZE && (read = fisCol.read(ScoreFile, size, MAX_INI_SIZE - size)) > 0)
			size += read;
		fisCol.close();
		SetScoreBuffer(ScoreFile, size);
	}
	
	public static void ScoreUpdate() {
		GetScoreUpdate(ScoreUpdate);
		if (ScoreUpdate[0] == 1) {
			try {
				SaveScore();
			} catch (IOException e) {}
		}
	}
	
	public static void SaveScore() throws IOException {
		//Save local scores			
		GetScoreBuffer(ScoreFile);		
		
		FileOutputStream fosScr = mContext.openFileOutput("score_manager_data", Context.MODE_PRIVATE);
		try {
			// The whole 65536-byte buffer is written, whatever size was read at load time.
			fosScr.write(ScoreFile);
		} finally {
			fosScr.close();
		}
	}
	
	public static byte[] GetScoreTableBuffer(){
		GetScoreBuffer(ScoreFile);
		return ScoreFile;
	}
	
	public static native void SetScoreBuffer(byte[] buffer, int size);
	public static native void GetScoreUpdate(byte[] buffer);
	public static native void GetScoreBuffer(byte[] buffer);
}
