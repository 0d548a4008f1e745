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
		// Reads until the buffer is full or the stream ends, so data delivered in several chunks
		// arrives whole; an empty stream gives a size of 0.
		int size = 0, read;
		while (size < MAX_INI_SIZE && (read = fisCol.read(ActCollectionFile, size, MAX_INI_SIZE - size)) > 0)
			size += read;
		SetActFileBuffer(ActCollectionFile, size,diffActCol);
	}
	
	public static native void SetActFileBuffer(byte[] name, int size,int diffActCol);
}
