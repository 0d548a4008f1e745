package selberel.android.liquidasLite;

import java.io.IOException;
import java.io.InputStream;

public class ActCollectionLoader {
	public static final int MAX_INI_SIZE = 65536;
	private static byte[] ActCollectionFile = new byte[MAX_INI_SIZE];
	
	ActCollectionLoader(){
	}
	
	public static native void SetActFileBuffer(byte[] buffer, int size, int difficulty);

	public static void LoadActCollection(InputStream is, int difficulty) throws IOException{
		// Reads until the buffer is full or the stream ends, so a file delivered in several chunks
		// arrives whole; an empty stream gives a size of 0.
		int size = 0, read;
		while (size < MAX_INI_SIZE && (read = is.read(ActCollectionFile, size, MAX_INI_SIZE - size)) > 0)
			size += read;
		SetActFileBuffer(ActCollectionFile, size, difficulty);
	}
}
