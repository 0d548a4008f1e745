package selberel.android.liquidas;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one collection file into a fixed static buffer and passes it to native code.
 */
public class ActCollectionLoader {
	public static final int MAX_INI_SIZE   = 65536;	
	private static byte[] ActCollectionFile = new byte[MAX_INI_SIZE];

	ActCollectionLoader() {}

	public static void LoadActCollection(InputStream fisCol,int diffActCol) throws IOException {
		// A single read may return fewer bytes than the stream holds, and returns -1 on an empty
		// stream; that value is passed on as the size.
		int size = fisCol.read(ActCollectionFile);      
		SetActFileBuffer(ActCollectionFile, size,diffActCol);
	}
	
	public static native void SetActFileBuffer(byte[] name, int size,int diffActCol);
}
