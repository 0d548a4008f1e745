package selberel.android.liquidas;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
		// One read fills at most 65536 bytes; a larger file is cut off, and an empty file gives
		// -1.
		int size = fisCol.read(ScoreFile);
		fisCol.close();
		SetScoreBuffer(ScoreFile, size);
	}
	
	public static void ScoreUpdate() {
		// The native side writes 1 into this flag byte when scores have changed.
		GetScoreUpdate(ScoreUpdate);
		if (ScoreUpdate[0] == 1) {
			try {
				SaveScore();
			} catch (FileNotFoundException e) {}
		}
	}
	
	public static void SaveScore() throws FileNotFoundException {
		//Save local scores			
		GetScoreBuffer(ScoreFile);		
		
		FileOutputStream fosScr = mContext.openFileOutput("score_manager_data", Context.MODE_PRIVATE);
		try {
			// The whole 65536-byte buffer is written, whatever length the score data has.
			fosScr.write(ScoreFile);
			fosScr.close();
		} catch (IOException e) {}		
	}
	
	public static byte[] GetScoreTableBuffer(){
		GetScoreBuffer(ScoreFile);
		// The same shared static buffer is returned, so a later call overwrites what the caller
		// holds.
		return ScoreFile;
	}
	
	public static native void SetScoreBuffer(byte[] buffer, int size);
	public static native void GetScoreUpdate(byte[] buffer);
	public static native void GetScoreBuffer(byte[] buffer);
}
