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
		// One read call fills at most MAX_INI_SIZE bytes; larger or slowly delivered files arrive
		// truncated, and end of stream yields -1.
		int size = is.read(ActCollectionFile);
		SetActFileBuffer(ActCollectionFile, size, difficulty);
	}
}
