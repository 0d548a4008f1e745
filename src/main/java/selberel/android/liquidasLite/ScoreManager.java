package selberel.android.liquidasLite;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// **************************************
// Java side of the native score manager:
// moves the score table between disk
// and the native code.
// **************************************

public class ScoreManager {

	/**
	 * Maximum size of a byte stream shared between the c++ lib and the Java
	 * code
	 */
	public final static int MAX_INI_SIZE = 65536;

	// ***********************************
	// Private data members
	// ***********************************
	/**
	 * A Byte buffer containing the file read from the disk.
	 */
	private static byte[] ScoreFile = new byte[MAX_INI_SIZE];

	/**
	 * The content of this array will be set to 1 to indicate to the Java code
	 * that a score has been added to the internal table of the ScoreManager
	 */
	private static byte[] ScoreUpdate = new byte[1];

	/**
	 * The context of the activity using this manager.
	 */
	static Context mContext;

	// ***********************************
	// Native methods
	// ***********************************

	/**
	 * Sets the content of the buffer ScoreFile
	 * 
	 * @param file
	 *            : The byte array to transmit to the native side
	 * @param len
	 *            : The size of the buffer to send
	 */
	public static native void SetScoreBuffer(byte[] file, int len);

	/**
	 * Retrieves the content of the ScoreFile buffer.
	 * 
	 * @param file
	 *            : The byte array into which the data must be copied
	 */
	public static native void GetScoreBuffer(byte[] file);

	/**
	 * Retrieves the content of the ScoreUpdate buffer
	 * 
	 * @param file
	 *            : The byte array into which the data must be copied
	 */
	public static native void GetScoreUpdate(byte[] file);

	// ***********************************
	// Public methods
	// ***********************************

	ScoreManager() {
	}

	/**
	 * Fetches the game score table from disk and passes it to the native side.
	 * 
	 * @param _context
	 *            : The caller context.
	 * @throws IOException
	 */
	public static void LoadScore(Context _context) throws IOException {
		// The context is kept in a static field because SaveScore later opens the same file
		// through it, so LoadScore must run before any save.
		mContext = _context;

		// Throws FileNotFoundException when no score file has been written yet, so callers see
		// that case as the IOException declared here.
		FileInputStream is = mContext.openFileInput("score_manager_data");
		// Reads until MAX_INI_SIZE bytes or the end of the file; len is the number of bytes actually
		// read and is what the native side is told is valid.
		int len = 0, read;
		while (len < MAX_INI_SIZE && (read = is.read(ScoreFile, len, MAX_INI_SIZE - len)) > 0)
			len += read;
		is.close();

		SetScoreBuffer(ScoreFile, len);

	}

	/**
	 * Tests for a score update. If the score table has been updated, the new
	 * score table is committed to disk.
	 */
	public static void ScoreUpdate() {
		// The native side copies its one-byte flag into ScoreUpdate; a value of 1 means a score
		// was added since the table was last fetched.
		GetScoreUpdate(ScoreUpdate);

		if (ScoreUpdate[0] == 1) {
			try {				
				// A failure to open or write the file is dropped, so the score table stays only in
				// native memory until the next update.
				SaveScore();				
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Copies the score table from the native side and saves it on disk.
	 * 
	 * @throws IOException
	 */
	public static void SaveScore() throws IOException {
		// The native table is copied into the shared buffer first, so the disk write below holds
		// the current scores.
		GetScoreBuffer(ScoreFile);
		FileOutputStream is = mContext.openFileOutput("score_manager_data",
				Context.MODE_PRIVATE);
		try {
			// The whole 65536-byte buffer is written every time, not just the used part, so the
			// file size is always MAX_INI_SIZE.
			is.write(ScoreFile);
		} finally {
			is.close();
		}

	}

	/**
	 * Returns the buffer containing the score information.
	 * 
	 * @return The ScoreFile buffer
	 */
	public static byte[] GetScoreTableBuffer() {
		// The same static buffer is refreshed and returned, so the caller's array changes on every
		// later fetch or save.
		GetScoreBuffer(ScoreFile);
		return ScoreFile;
	}
}
