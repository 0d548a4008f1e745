/*
 * Parses a big-endian, chunked binary mesh format into direct NIO buffers ready for rendering.
 * Each loader reads a 16-byte header, a 64-byte type block and a chunk count, then reads each
 * chunk's 16-byte type name, size and 64-byte description, parsing the chunks it recognises and
 * skipping the rest by size. LoadMesh descends into the geometry chunk's model-data sub-chunks and
 * fills a UffMesh with interleaved vertices, 16-bit indices, bind matrices and skin records in
 * native byte order, using ConvertToFloat for half-float fields. LoadMeshDebug repeats that path
 * for an Android raw resource, and LoadSkeleton walks the same chunk list; LoadMesh and
 * LoadSkeleton leave the stream open.
 */
package selberel.android.liquidas;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class UFFLoader 
{
	
	private static final int UFF_HEADER_SIZE = 16;
    private static final int UFF_HEADER_TYPE = 64;
    private static final int UFF_CHUNK_TYPE_SIZE = 16;
    private static final int UFF_CHUNK_DESC_SIZE = 64;
    /**
     * Chunk type names are matched with String.contains against the fixed 16-byte type field, so
     * trailing padding in the file does not stop a match.
     */
    private static final String szUFF_VertexBuffer = "VB Data";
    private static final String szUFF_FaceIndex = "Face Index";
    private static final String szUFF_Geometry = "Geometry Data";
    private static final String szModel_Data = "Model Data";
    private static final String szUFF_SkinData = "VB Skin Data";
	private static final String szUFF_Transform = "Transform Info";
	private static final int UFF_STRLEN = 32;
    private static final int UFF_MESH_NAME = UFF_STRLEN;
    private static final int UFF_SHADER_NAME = UFF_STRLEN;
    private static final int UFF_TEXTURE_NAME_LEN = UFF_STRLEN;	
    private static final int UFF_ANIM_NAME = UFF_STRLEN;	
    private static final int UFF_BONE_NAME_SIZE = UFF_STRLEN;

    static final int FLOAT_SIZE = 4;
    static final int SHORT_SIZE = 2;
	static final int INT_SIZE = 4;
  
    static final int HALF_FLOAT_SIZE = SHORT_SIZE;
    /**
     * One output vertex is 8 floats of 4 bytes: 3 position, 3 normal and 2 texture coordinates.
     */
    static final int VERTEX_SIZE = 32;
    static final int MATRIX_SIZE = FLOAT_SIZE * 4 * 4;
    /**
     * One skin record is eight 4-byte values, copied as floats.
     */
    static final int SKIN_INFO_SIZE = INT_SIZE * 8;
    
	/**
	 * All loading is done through static methods, so instances carry no state.
	 */
	UFFLoader(){}
	
    /**
     * Rebuilds the IEEE 754 single-precision bit pattern of a half float and reinterprets it. For
     * example 0x3C00 has sign 0, exponent 15 and mantissa 0, giving ((15 + 112) << 10) << 13 =
     * 0x3F800000, which is 1.0f.
     */
    public static float ConvertToFloat(short Float16)
    {
        float ret;
        
        // Numeric constants
        final int EXPONENT_MASK_FLOAT32    = 0x7F800000;

        final int SIGN_SHIFT_FLOAT16       = 15;
        final int MANTISSA_MASK_FLOAT16    = 0x03FF;

        final int EXPONENT_BIAS_16_TO_32   = 127 - 15;

        final int EXPONENT_MASK            = 0x1F;
        final int EXPONENT_SHIFT           = 10;

        int mantissa32 = 0;

        // The shift is applied before the mask, and the mask is needed because a negative short
        // sign-extends when shifted.
        int sign = (Float16 >> SIGN_SHIFT_FLOAT16 & 1);
        int exponent = ((Float16 >> EXPONENT_SHIFT) & EXPONENT_MASK);
        int mantissa = (Float16 & MANTISSA_MASK_FLOAT16);

        int sign32 = (sign << 31);

        // Exponent 0 with mantissa 0 falls through with mantissa32 still 0, so the result is plus
        // or minus zero depending on the sign bit.
        if (exponent == 0)
        {
            // Subnormal half floats are computed directly; zero keeps its sign
            if (mantissa != 0)
            {
                float mantissadec = mantissa / 1024.0f;
                // A subnormal half is mantissa/1024 times 2^-14; for example mantissa 512 gives
                // 0.5 * 2^-14.
                ret = (sign > 0 ? -1 : 1) * mantissadec * (float)Math.pow(2, -14);
                return ret;
            }
        }
        else if (exponent == 31)
        {
            // Infinity, or NaN when the mantissa is set
            mantissa32 = EXPONENT_MASK_FLOAT32 | (mantissa != 0 ? 1 : 0);
        }
        else
        {
            // Rebiasing the exponent from 15 to 127 and shifting by 13 moves the 10-bit mantissa
            // to the top of the 23-bit float mantissa.
            mantissa32 = ((mantissa | ((exponent + EXPONENT_BIAS_16_TO_32) << 10)) << 13);        
        }

        int intfloat = sign32 | mantissa32;

        // The int and float views share one buffer and one byte order, so writing the int bits and
        // reading them as a float reinterprets the pattern unchanged.
        ByteBuffer tempBytes = ByteBuffer.allocateDirect(4);
        IntBuffer tempInt = tempBytes.asIntBuffer();
        tempInt.put(intfloat);
        FloatBuffer tempFloat = tempBytes.asFloatBuffer();
        ret = tempFloat.get(0);

        return ret;
    }

	public static class UffSkeleton
	{
		
		UffSkeleton()
		{
		
		}
	}
	

	public static class UffMesh
	{
		/**
		 * Interleaved vertices in native order, nVertices * 32 bytes; each mesh field stays unset
		 * when its sub-chunk is absent.
		 */
		public ByteBuffer vboByteBuffer;
		public int nVertices;
		public ByteBuffer indexByteBuffer;
		public int nIndices;
		/**
		 * nMatrices 4x4 float matrices, 64 bytes each, in native order.
		 */
		public ByteBuffer bindMatrixByteBuffer;
		public int nMatrices;
		/**
		 * Skin records of 32 bytes each in native order; their count is not stored separately.
		 */
		public ByteBuffer skinWeightsByteBuffer;		
		
		UffMesh()
		{
			
		}
	}

	/**
	 * Walks the chunk list but only consumes transform names; uffDat is not filled. Non-transform
	 * chunks are skipped by their size, as in LoadMesh.
	 */
	public static void LoadSkeleton(InputStream is, UffSkeleton uffDat) throws IOException 
	{
		DataInputStream inStream = new DataInputStream(is);
		
		byte[] uffHeader = new byte[UFF_HEADER_SIZE];
		inStream.readFully(uffHeader, 0, UFF_HEADER_SIZE);
		
		byte[] uffType = new byte[UFF_HEADER_TYPE];
		inStream.readFully(uffType, 0, UFF_HEADER_TYPE);
		
		// DataInputStream reads big-endian, matching the file's multi-byte values.
		int nChunks = inStream.readInt();
		for (int i = 0; i < nChunks;i++)
		{
			byte[] chunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
	    	inStream.readFully(chunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
	    	String chunkType = new String(chunkDesc);
			int nSkipSize = inStream.readInt();		
			
			byte[] dataFormat = new byte[UFF_CHUNK_DESC_SIZE];
			inStream.readFully(dataFormat, 0, UFF_CHUNK_DESC_SIZE);
			
			//Check if the chunk is transform info
			if (chunkType.contains(szUFF_Transform))
			{
				// A transform entry is two 32-byte names, so this branch consumes 4 + 64 *
				// nTransforms bytes instead of skipping by the chunk size.
				int nTransforms = inStream.readInt();
				for (int j = 0; j < nTransforms;j++)
				{
					byte[] matName = new byte[UFF_MESH_NAME];
					inStream.readFully(matName, 0, UFF_MESH_NAME);
					
					byte[] parentName = new byte[UFF_MESH_NAME];
					inStream.readFully(parentName, 0, UFF_MESH_NAME);
				}
			}
			else
				inStream.skipBytes(nSkipSize - UFF_CHUNK_DESC_SIZE);
		}
	}

	public static void LoadMesh(InputStream is, UffMesh uffDat) throws IOException 
	{
		DataInputStream inStream = new DataInputStream(is);
		
		byte[] uffHeader = new byte[UFF_HEADER_SIZE];
		inStream.readFully(uffHeader, 0, UFF_HEADER_SIZE);
		
		byte[] uffType = new byte[UFF_HEADER_TYPE];
		inStream.readFully(uffType, 0, UFF_HEADER_TYPE);
		
		int nChunks = inStream.readInt();
		for (int i = 0; i < nChunks;i++)
		{
			
			//Chunk layout//

			//Chunk type
			byte[] chunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
	    	inStream.readFully(chunkDesc, 0, UFF_CHUNK_TYPE_SIZE);

	    	String chunkType = new String(chunkDesc);

			//Chunk size
			int nSkipSize = inStream.readInt();		

			//Description data
			byte[] dataFormat = new byte[UFF_CHUNK_DESC_SIZE];
			inStream.readFully(dataFormat, 0, UFF_CHUNK_DESC_SIZE);
			
			//Check if the chunk is geometry data
			if (chunkType.contains(szUFF_Geometry))
			{				
				// The leading int and the nested chunk size are read and discarded; only the
				// nested type decides whether sub-chunks follow.
				inStream.readInt();
								
				byte[] geoChunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
		    	inStream.readFully(geoChunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
		    	String geoChunkType = new String(geoChunkDesc);
				inStream.readInt();
				
				byte[] geoDataFormat = new byte[UFF_CHUNK_DESC_SIZE];
				inStream.readFully(geoDataFormat, 0, UFF_CHUNK_DESC_SIZE);
				
				if (geoChunkType.contains(szModel_Data))
				{
					// Sub-chunks share the outer chunk layout: type, size, description, then
					// payload.
					int nSubChunks = inStream.readInt();
					for (int j = 0; j < nSubChunks;j++)
					{
						byte[] subChunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
				    	inStream.readFully(subChunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
				    	
				    	String subChunkType = new String(subChunkDesc);
						int nSubSkipSize = inStream.readInt();	
						
						byte[] subDataFormat = new byte[UFF_CHUNK_DESC_SIZE];
						inStream.readFully(subDataFormat, 0, UFF_CHUNK_DESC_SIZE);
						
						if (subChunkType.contains(szUFF_VertexBuffer))
						{
							byte[] meshName = new byte[UFF_MESH_NAME];
							inStream.readFully(meshName, 0, UFF_MESH_NAME);
							
							// Writing nVertices before the vertex data is read means a failed read
							// can leave the count set with no buffer.
							int nVerts = inStream.readInt();		
							uffDat.nVertices = nVerts;
							
							inStream.readInt();
							// nVertSize is the per-vertex stride in bytes; the reads below require
							// it to be a multiple of 4 and at least 24.
							int nVertSize = inStream.readInt() ;
							
							byte[] VertexData = new byte[nVerts * nVertSize];
							inStream.readFully(VertexData, 0, nVerts * nVertSize);

							//Read in the UFF Mesh to a temporary float buffer
							ByteBuffer uffByteBuffer = ByteBuffer.allocateDirect(nVerts * nVertSize);;
							uffByteBuffer.put(VertexData);
							uffByteBuffer.order(ByteOrder.BIG_ENDIAN);
							// asFloatBuffer starts at the current position, which put left at the
							// end, so the position must return to 0 first or the view would be
							// empty.
							uffByteBuffer.position(0);
							FloatBuffer uffFloatBuffer =  uffByteBuffer.asFloatBuffer();
							uffFloatBuffer.position(0);
							uffByteBuffer.position(0);
							
							//Convert the UFF Mesh to an interleaved format
							//Each vertex contains [Vx, Vy, Vz, Nx, NY, NZ, Tu, Tv].
							uffDat.vboByteBuffer = ByteBuffer.allocateDirect(VERTEX_SIZE * nVerts);
							// The order is set before the float view is created because the view
							// fixes its byte order when made.
							uffDat.vboByteBuffer.order(ByteOrder.nativeOrder());
							
							FloatBuffer vboFloatBuffer =  uffDat.vboByteBuffer.asFloatBuffer();
							uffDat.vboByteBuffer.position(0);
							vboFloatBuffer.position(0);
							
							// k walks whole vertices in bytes; with a 24-byte stride, vertex 2
							// starts at k = 48 and its position floats are at float indices 12 to
							// 14.
							for (int k = 0; k < nVerts * nVertSize; k+=nVertSize)
							{
								//Disassemble the mesh format
								//Each vertex contains [Vx, Vy, Vz, Normals (Nx, Ny, Nz), UVs(U, V)].
								
								//Position
								int floatI = k/FLOAT_SIZE;
								vboFloatBuffer.put(uffFloatBuffer.get(floatI));
								vboFloatBuffer.put(uffFloatBuffer.get(floatI + 1));
								vboFloatBuffer.put(uffFloatBuffer.get(floatI + 2));
								
								//Normal				
								for (int normI = 0; normI < 3; normI++)
								{
									int offSet = 12 + k + normI*HALF_FLOAT_SIZE; //Offset by vertex then offset by normal elements j elements into the buffer. 
									short Byte0 = uffByteBuffer.get(offSet);
									short Byte1 =  (short)(uffByteBuffer.get(offSet+1) & 0xFF);
									// Byte0 is sign-extended but the cast to short drops
									// everything above bit 15, so bytes 0x3C and 0x00 give 0x3C00.
									// Byte1 is masked to 0..255 so it cannot subtract from the
									// high byte.
									short Byte01 =  (short)((Byte0 << 8) + Byte1);

									float normal = ConvertToFloat(Byte01);
									vboFloatBuffer.put(normal);
								}

								//UVs	
								for (int texI = 0; texI < 2; texI++)
								{
									// Normals occupy bytes 12 to 17; bytes 18 and 19 are passed
									// over, so U and V are read at 20 and 22.
									int offSet = 18 + k + texI*HALF_FLOAT_SIZE + HALF_FLOAT_SIZE; //Offset by vertex then offset by texture coordinate, skipping one short of padding before the UVs
									short Byte0 = uffByteBuffer.get(offSet);
									short Byte1 =  (short)(uffByteBuffer.get(offSet+1) & 0xFF);
									short Byte01 =  (short)((Byte0 << 8) + Byte1);

									float textureCoord = ConvertToFloat(Byte01);
									vboFloatBuffer.put(textureCoord);
								}
							}
							
							// Only the float view was advanced, so vboByteBuffer's position is
							// still 0 for the caller.
							vboFloatBuffer.position(0);
						}
						else if (subChunkType.contains(szUFF_FaceIndex))
						{
							int nIndices = inStream.readInt();
							uffDat.nIndices = nIndices;
							
							byte[] IndexData = new byte[nIndices * SHORT_SIZE];
							inStream.readFully(IndexData, 0, nIndices * SHORT_SIZE);
													
							// The indices keep file order here; the swap below rewrites them in
							// place for little-endian devices.
							uffDat.indexByteBuffer = ByteBuffer.allocateDirect(nIndices * SHORT_SIZE);
							uffDat.indexByteBuffer.put(IndexData);
							uffDat.indexByteBuffer.order(ByteOrder.BIG_ENDIAN);
							uffDat.indexByteBuffer.position(0);		
							
							//Since indices are stored in BIG ENDIAN we need to convert to LITTLE
							if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
							{
								// Each iteration handles one 2-byte index because k also advances
								// inside the loop; bytes 0x01 0x02 (index 258 big-endian) become
								// 0x02 0x01, which is 258 little-endian.
								for (int k = 0; k < nIndices * SHORT_SIZE; k++)
								{
									byte high = uffDat.indexByteBuffer.get(k);
									k++;
									byte low = uffDat.indexByteBuffer.get(k);
									uffDat.indexByteBuffer.put(k-1, low);
									uffDat.indexByteBuffer.put(k, high);
								}
							}

							// An odd count leaves two trailing pad bytes, and reading them puts
							// the stream at the next sub-chunk header.
							if (nIndices % 2 != 0)
								inStream.skipBytes(2);
						}
						else if (subChunkType.contains(szUFF_SkinData))
						{
							
							byte[] meshName = new byte[UFF_MESH_NAME];
							inStream.readFully(meshName, 0, UFF_MESH_NAME);
							
							int nMatrices = inStream.readInt();
							uffDat.nMatrices = nMatrices;
							
							byte[] MatrixData = new byte[nMatrices * MATRIX_SIZE];
							inStream.readFully(MatrixData, 0, nMatrices * MATRIX_SIZE);

							//Read in the UFF Bind Matrices to a temporary float buffer
							ByteBuffer uffByteBuffer = ByteBuffer.wrap(MatrixData);
							uffByteBuffer.order(ByteOrder.BIG_ENDIAN);
							uffByteBuffer.position(0);
							FloatBuffer uffFloatBuffer =  uffByteBuffer.asFloatBuffer();
							uffFloatBuffer.position(0);
							uffByteBuffer.position(0);
							
							uffDat.bindMatrixByteBuffer = ByteBuffer.allocateDirect(nMatrices * MATRIX_SIZE);
							uffDat.bindMatrixByteBuffer.order(ByteOrder.nativeOrder());
							uffDat.bindMatrixByteBuffer.position(0);
							
							FloatBuffer skelFloatBuffer =  uffDat.bindMatrixByteBuffer.asFloatBuffer();		
							uffDat.bindMatrixByteBuffer.position(0);
							skelFloatBuffer.position(0);	

							// Copying float by float through two views converts big-endian file
							// order to native order; 3 matrices are 48 floats.
							for (int k = 0; k < nMatrices * MATRIX_SIZE/FLOAT_SIZE; k++)
							{
								skelFloatBuffer.put(uffFloatBuffer.get(k));
							}
							
							// The int read after the matrices is discarded; the int after it is
							// the number of 32-byte skin records.
							inStream.readInt();
							
							//Get the number of skin (link to bone for vertex) info structs
							int nSkinInfoSize = inStream.readInt();
							
							byte[] SkinData = new byte[nSkinInfoSize * SKIN_INFO_SIZE];
							inStream.readFully(SkinData, 0, nSkinInfoSize * SKIN_INFO_SIZE);

							//Read in the UFF Skin Weights to a temporary float buffer
							ByteBuffer uffByteBuffer1 = ByteBuffer.wrap(SkinData);
							uffByteBuffer1.order(ByteOrder.BIG_ENDIAN);
							uffByteBuffer1.position(0);
							uffFloatBuffer =  uffByteBuffer1.asFloatBuffer();
							uffFloatBuffer.position(0);
							uffByteBuffer1.position(0);
							
							uffDat.skinWeightsByteBuffer = ByteBuffer.allocateDirect(nSkinInfoSize * SKIN_INFO_SIZE);
							uffDat.skinWeightsByteBuffer.order(ByteOrder.nativeOrder());
							uffDat.skinWeightsByteBuffer.position(0);
							
							skelFloatBuffer =  uffDat.skinWeightsByteBuffer.asFloatBuffer();		
							uffDat.skinWeightsByteBuffer.position(0);
							skelFloatBuffer.position(0);	
							
							// Each record is copied as 8 floats into the native-order buffer, so a
							// count of 10 copies 80 values.
							for (int k = 0; k < nSkinInfoSize * SKIN_INFO_SIZE/FLOAT_SIZE; k ++)
							{
								float val = uffFloatBuffer.get(k);
								skelFloatBuffer.put(val);
							}
						}
						else
						{
							// Any other sub-chunk is skipped by its size minus the description
							// already read.
							inStream.skipBytes(nSubSkipSize - UFF_CHUNK_DESC_SIZE);
						}
					}
				}
			}
			else
			{
				inStream.skipBytes(nSkipSize - UFF_CHUNK_DESC_SIZE);
			}
		}
	}
	
	/**
	 * Same decoding as LoadMesh for a raw resource, without skin data. The stream is closed when
	 * this method ends, also when it throws.
	 */
	public static void LoadMeshDebug(Context context, int id, UffMesh uffDat) throws IOException 
	{
		// The stream is opened here and released in the finally block, so callers pass only a
		// resource id.
		InputStream is = context.getResources().openRawResource(id);
		try {
		// From here the parsing matches LoadMesh step for step, apart from the skin branch.
		DataInputStream inStream = new DataInputStream(is);
		
		byte[] uffHeader = new byte[UFF_HEADER_SIZE];
		inStream.readFully(uffHeader, 0, UFF_HEADER_SIZE);
		
		byte[] uffType = new byte[UFF_HEADER_TYPE];
		inStream.readFully(uffType, 0, UFF_HEADER_TYPE);
		
		int nChunks = inStream.readInt();
		for (int i = 0; i < nChunks;i++)
		{
			byte[] chunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
	    	inStream.readFully(chunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
	    	String chunkType = new String(chunkDesc);
			int nSkipSize = inStream.readInt();		
			
			byte[] dataFormat = new byte[UFF_CHUNK_DESC_SIZE];
			inStream.readFully(dataFormat, 0, UFF_CHUNK_DESC_SIZE);
			
			//Check if the chunk is geometry data
			if (chunkType.contains(szUFF_Geometry))
			{				
				inStream.readInt();
				
				byte[] geoChunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
		    	inStream.readFully(geoChunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
		    	String geoChunkType = new String(geoChunkDesc);
				inStream.readInt();
				
				byte[] geoDataFormat = new byte[UFF_CHUNK_DESC_SIZE];
				inStream.readFully(geoDataFormat, 0, UFF_CHUNK_DESC_SIZE);
				
				if (geoChunkType.contains(szModel_Data))
				{
					int nSubChunks = inStream.readInt();
					for (int j = 0; j < nSubChunks;j++)
					{
						byte[] subChunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
				    	inStream.readFully(subChunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
				    	String subChunkType = new String(subChunkDesc);
						int nSubSkipSize = inStream.readInt();	
						
						byte[] subDataFormat = new byte[UFF_CHUNK_DESC_SIZE];
						inStream.readFully(subDataFormat, 0, UFF_CHUNK_DESC_SIZE);
						
						//Check if the chunk is vertex data
						if (subChunkType.contains(szUFF_VertexBuffer))
						{
							byte[] meshName = new byte[UFF_MESH_NAME];
							inStream.readFully(meshName, 0, UFF_MESH_NAME);
							
							int nVerts = inStream.readInt();
							uffDat.nVertices = nVerts;
							
							inStream.readInt();
							int nVertSize = inStream.readInt() ;
							
							byte[] VertexData = new byte[nVerts * nVertSize];
							inStream.readFully(VertexData, 0, nVerts * nVertSize);
														
							//Read in the UFF Mesh to a temporary float buffer
							ByteBuffer uffByteBuffer = ByteBuffer.allocateDirect(nVerts * nVertSize);;
							uffByteBuffer.put(VertexData);
							uffByteBuffer.order(ByteOrder.BIG_ENDIAN);
							uffByteBuffer.position(0);
							FloatBuffer uffFloatBuffer =  uffByteBuffer.asFloatBuffer();
							uffFloatBuffer.position(0);
							uffByteBuffer.position(0);
							
							//Convert the UFF Mesh to an interleaved format
							//Each vertex contains [Vx, Vy, Vz, Nx, NY, NZ, Tu, Tv].
							uffDat.vboByteBuffer = ByteBuffer.allocateDirect(VERTEX_SIZE * nVerts);
							uffDat.vboByteBuffer.order(ByteOrder.nativeOrder());// use the device hardware's native byte order
							
							FloatBuffer vboFloatBuffer =  uffDat.vboByteBuffer.asFloatBuffer();
							uffDat.vboByteBuffer.position(0);
							vboFloatBuffer.position(0);
							
							// The stride and offset rules match LoadMesh: 12 bytes of position, 3
							// half-float normals and 2 half-float UVs after two skipped bytes.
							for (int k = 0; k < nVerts * nVertSize; k+=nVertSize)
							{
								//Disassemble the mesh format
								//Each vertex contains [Vx, Vy, Vz, Normals (Nx, Ny, Nz), UVs(U, V)].
								
								//Position
								int floatI = k/FLOAT_SIZE;
								vboFloatBuffer.put(uffFloatBuffer.get(floatI));
								vboFloatBuffer.put(uffFloatBuffer.get(floatI + 1));
								vboFloatBuffer.put(uffFloatBuffer.get(floatI + 2));
								
								//Normal
								for (int normI = 0; normI < 3; normI++)
								{
									//Offset by vertex then offset by normal elements j elements into the buffer. 
									int offSet = 12 + k + normI*HALF_FLOAT_SIZE;
									short Byte0 = uffByteBuffer.get(offSet);
									short Byte1 =  (short)(uffByteBuffer.get(offSet+1) & 0xFF);
									short Byte01 =  (short)((Byte0 << 8) + Byte1);

									float normal = ConvertToFloat(Byte01);
									vboFloatBuffer.put(normal);
								}
								
								//UVs
								for (int texI = 0; texI < 2; texI++)
								{
									int offSet = 18 + k + texI*HALF_FLOAT_SIZE + HALF_FLOAT_SIZE; //+ 2 byte padding
									short Byte0 = uffByteBuffer.get(offSet);
									short Byte1 =  (short)(uffByteBuffer.get(offSet+1) & 0xFF);
									short Byte01 =  (short)((Byte0 << 8) + Byte1);

									float textureCoord = ConvertToFloat(Byte01);
									vboFloatBuffer.put(textureCoord);
								}
							}
							vboFloatBuffer.position(0);
						}
						else if (subChunkType.contains(szUFF_FaceIndex))
						{
							int nIndices = inStream.readInt();
							uffDat.nIndices = nIndices;
							
							byte[] IndexData = new byte[nIndices * 2];
							inStream.readFully(IndexData, 0, nIndices * 2);
													
							uffDat.indexByteBuffer = ByteBuffer.allocateDirect(nIndices * 2);
							uffDat.indexByteBuffer.put(IndexData);
							uffDat.indexByteBuffer.order(ByteOrder.BIG_ENDIAN);
							uffDat.indexByteBuffer.position(0);		
							
							//Since indices are stored in BIG ENDIAN we need to convert to LITTLE
							if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
							{
								for (int k = 0; k < nIndices * 2; k++)
								{
									byte high = uffDat.indexByteBuffer.get(k);
									k++;
									byte low = uffDat.indexByteBuffer.get(k);
									uffDat.indexByteBuffer.put(k-1, low);
									uffDat.indexByteBuffer.put(k, high);
								}
							}

							// The two pad bytes after an odd index count are consumed so the next
							// sub-chunk header lines up.
							if (nIndices % 2 != 0)
								inStream.skipBytes(2);
						}
						else
						{
							// Skin sub-chunks fall through to here and are skipped by size with
							// any other unrecognised type.
							inStream.skipBytes(nSubSkipSize - UFF_CHUNK_DESC_SIZE);
						}
					}
				}
			}
			else
			{
				inStream.skipBytes(nSkipSize - UFF_CHUNK_DESC_SIZE);
			}
		}
		} finally {
			// Closing the resource stream also ends any read left unfinished by an exception.
			is.close();
		}
	}

}
