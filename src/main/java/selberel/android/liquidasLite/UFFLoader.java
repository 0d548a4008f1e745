package selberel.android.liquidasLite;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class UFFLoader {

  private final static int UFF_HEADER_SIZE = 16;
  private final static int UFF_CHUNK_TYPE_SIZE = 16;
  private final static int UFF_CHUNK_DESC_SIZE = 64;
  
  
  private final static int UFF_HEADER_TYPE = 64;
  private final static String szUFF_Transform = "Transform Info";
  private final static String szUFF_Geometry = "Geometry Data";
  private final static String szUFF_SkinData = "VB Skin Data";
  private final static String szUFF_VertexBuffer = "VB Data";
  private final static String szUFF_FaceIndex = "Face Index";
  
  private final static String szModel_Data = "Model Data";
  
  private final static int UFF_STRLEN = 32;
  
  private final static int UFF_TEXTURE_NAME_LEN = 32;
  private final static int UFF_SHADER_NAME = 32;
  private final static int UFF_MESH_NAME = 32;
  private final static int UFF_ANIM_NAME = 32;
  private final static int UFF_BONE_NAME_SIZE = 32;
  
  static final int INT_SIZE = 4;
  static final int VERTEX_SIZE = 32;    // 3 floats and shorts for the vertex position, normal and UV
  static final int FLOAT_SIZE = 4;
  static final int SHORT_SIZE = 2;
  static final int HALF_FLOAT_SIZE = 2;
  
  static final int MATRIX_SIZE = 4 * 4 * 4;
  static final int SKIN_INFO_SIZE = 4 * 1 + 4 * 7;
  
  UFFLoader() {}
  
  public static class UffSkeleton 
  {
    
    UffSkeleton()
    {
      // Do nothing
    }
    
  }
  
  
  public static class UffMesh 
  {
    
    public int nMatrices;
    public ByteBuffer bindMatrixByteBuffer;
    public ByteBuffer skinWeightsByteBuffer;
    public ByteBuffer vboByteBuffer;
    public ByteBuffer indexByteBuffer;
    public int nVertices;
    public int nIndices;
    
    UffMesh()
    {
      // Do nothing
    }
    
  }
  
  
  /**
   * The half's bits are split into 1 sign, 5 exponent and 10 mantissa bits. Because the sign shift
   * is arithmetic, it is masked with & 1.
   */
  public static float ConvertToFloat(short float16){
    int sign = (float16 >> 15) & 1;         // 1 bit sign
    int exponent = (float16 >> 10) & 0x1f;  // 5 bits exponent
    int mantissa = float16 & 0x3ff;         // 10 bits mantissa
    int intfloat = sign << 31;
    float ret;
    if (exponent == 0)
    {
      if (mantissa != 0)                    // subnormal: mantissa / 1024 * 2^-14
      {
        float m = mantissa / 1024.0f;
        // 6.1035156e-05 is 2^-14, the scale of the smallest half exponent. Mantissa 0x200 gives
        // 0.5 * 2^-14.
        ret = (sign > 0 ? -1.0f : 1.0f) * m * 6.1035156e-05f;
        return ret;
      }
      // else +/-0 -> +/-0
    }
    else if (exponent == 31)                // NaN/Inf
    {
      // An all-ones exponent maps to the float Inf pattern. A non-zero mantissa sets bit 0, which
      // turns the value into a NaN, and the half's payload is not carried over.
      intfloat |= 0x7f800000;
      if (mantissa != 0)
        intfloat |= 1;
    }
    else                                    // normalized value, exp - 15 + 127
    {
      // The two exponent biases differ by 127 - 15 = 112. For example, half 0x3C00 (exp 15,
      // mantissa 0) becomes float bits 0x3F800000, which is 1.0.
      intfloat = (sign << 31) | ((exponent + 112) << 23) | (mantissa << 13);
    }
    
    // Reinterpret the bits as a float through a byte buffer
    ByteBuffer tempBytes = ByteBuffer.allocateDirect(4);
    IntBuffer tempInt = tempBytes.asIntBuffer();
    tempInt.put(intfloat);
    // A newly allocated ByteBuffer is big endian, and the int and float views share that order, so
    // the bits written as an int come back unchanged as a float.
    ret = tempBytes.asFloatBuffer().get(0);
    return ret;
  }
  
  /*
  *   Reads through the header and the transform chunks. The bone names are read but not kept.
  */
  public static void LoadSkeleton(InputStream is, UffSkeleton uffDat)
    throws IOException
  {
    DataInputStream inStream = new DataInputStream(is);

    // Read the UFF header
    byte[] uffHeader = new byte[UFF_HEADER_SIZE];
    // readFully waits for the whole field, so every later offset lines up even when the stream
    // delivers its bytes in several reads.
    inStream.readFully(uffHeader, 0, UFF_HEADER_SIZE);

    // Read in the header data type
    byte[] uffType = new byte[UFF_HEADER_TYPE];
    inStream.readFully(uffType, 0, UFF_HEADER_TYPE);

    // Get the total number of chunks in this file
    int chunkCount = inStream.readInt();

    // Only chunks of type Transform Info are parsed here. Any other chunk's body is skipped by its
    // size, as in LoadMesh.
    for (int i = 0; i < chunkCount; i++) {
      byte[] chunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
      inStream.readFully(chunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
      String chunkType = new String(chunkDesc);

      // read in the length of the chunk
      int chunkSize = inStream.readInt();

      // read in the specific uff datatype
      byte[] dataFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
      inStream.readFully(dataFormat, 0, UFF_CHUNK_TYPE_SIZE*4);

      // Each transform entry is two 32-byte names, the bone and its parent, which is 64 bytes per
      // bone.
      if (chunkType.contains(szUFF_Transform)) {
        int transformCount = inStream.readInt();
        for (int j = 0; j < transformCount; j++) {
          // Get the name of the bone
          byte[] matName = new byte[UFF_BONE_NAME_SIZE];
          inStream.readFully(matName, 0, UFF_BONE_NAME_SIZE);

          // Get the name of the parent bone
          byte[] parentName = new byte[UFF_BONE_NAME_SIZE];
          inStream.readFully(parentName, 0, UFF_BONE_NAME_SIZE);
        }
      } else {
        inStream.skipBytes(chunkSize - UFF_CHUNK_DESC_SIZE);
      }
    }
  }
  
  
  public static void LoadMesh(InputStream is, UffMesh uffDat)
      throws IOException {

    DataInputStream inStream = new DataInputStream(is);

    // Read the UFF header
    byte[] uffHeader = new byte[UFF_HEADER_SIZE];
    inStream.readFully(uffHeader, 0, UFF_HEADER_SIZE);

    // Read in the header data type
    byte[] uffType = new byte[UFF_HEADER_TYPE];
    inStream.readFully(uffType, 0, UFF_HEADER_TYPE);

    // Get the total number of chunks in this file
    int chunkCount = inStream.readInt();

    // A chunk count of zero or less reads nothing further and leaves uffDat unchanged.
    for (int i = 0; i < chunkCount; i++) {
      byte[] chunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
      inStream.readFully(chunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
      String chunkType = new String(chunkDesc);
      
      // read in the length of the chunk
      int chunkSize = inStream.readInt();

      // read in the specific uff datatype
      byte[] dataFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
      inStream.readFully(dataFormat, 0, UFF_CHUNK_TYPE_SIZE * 4);

      // We're currently only interested in the model data
      if (!chunkType.contains(szUFF_Geometry)) {
        // chunkSize is taken to include the descriptor. The bytes skipped equal chunkSize minus
        // 64, even though 84 descriptor bytes have already been read.
        inStream.skipBytes(chunkSize - UFF_CHUNK_DESC_SIZE);
        continue;
      }

      // Unused value in front of the model block
      inStream.readInt();

      // Read the chunk header for the model block
      byte[] modelBlockDesc = new byte[UFF_CHUNK_TYPE_SIZE];
      inStream.readFully(modelBlockDesc, 0, UFF_CHUNK_TYPE_SIZE);
      String modelBlockName = new String(modelBlockDesc);

      // Length of the model block, unused
      inStream.readInt();

      // Read in the specific uff datatype
      byte[] modelBlockFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
      inStream.readFully(modelBlockFormat, 0, UFF_CHUNK_TYPE_SIZE * 4);

      // Yet another level for the actual model stuff
      if (modelBlockName.contains(szModel_Data)) {
        
        // Read out the number of model chunks
        int modsecCount = inStream.readInt();
        for (int k = 0; k < modsecCount; k++) {
          byte[] modsecDesc = new byte[UFF_CHUNK_TYPE_SIZE];
          inStream.readFully(modsecDesc, 0, UFF_CHUNK_TYPE_SIZE);
          String modsecSectionName = new String(modsecDesc);

          int modsecSize = inStream.readInt();

          byte[] modsecFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
          inStream.readFully(modsecFormat, 0, UFF_CHUNK_TYPE_SIZE * 4);

          // Branch according to the kind of model chunk, unknown ones are skipped
          if (modsecSectionName.contains(szUFF_VertexBuffer)) {

            // Mesh name, unused
            byte[] meshName = new byte[UFF_MESH_NAME];
            inStream.readFully(meshName, 0, UFF_MESH_NAME);
            
            // Number of vertices
            int nVert = inStream.readInt();
            // nVertices is set before the vertex data is read. An IOException after this point
            // leaves it set while vboByteBuffer is not.
            uffDat.nVertices = nVert;

            // Unused flags
            inStream.readInt();

            // Size of one vertex in bytes
            int nVertSize = inStream.readInt();

            // nVert * nVertSize is an int product, so large or negative header values overflow or
            // make the array allocation fail.
            byte[] buffer = new byte[nVert * nVertSize];
            inStream.readFully(buffer, 0, nVert * nVertSize);
            
            ByteBuffer uffByteBuffer = ByteBuffer.allocateDirect(nVert * nVertSize);
            
            uffByteBuffer.put(buffer);
            
            // The FloatBuffer view takes its order from the byte buffer when it is created, so the
            // order must be set before asFloatBuffer.
            uffByteBuffer.order(ByteOrder.BIG_ENDIAN);
            
            uffByteBuffer.position(0);
            FloatBuffer uffFloatBuffer = uffByteBuffer.asFloatBuffer();
            uffFloatBuffer.position(0);
            uffByteBuffer.position(0);
            
            // vertex (3) - normal (3) - uv (2) with all floats for now
            uffDat.vboByteBuffer = ByteBuffer.allocateDirect(nVert * 4 * (3 + 3 + 2) );
            // The GL-facing buffer uses native order so that the floats can be handed to the
            // platform without swapping.
            uffDat.vboByteBuffer.order(ByteOrder.nativeOrder());
            
            FloatBuffer vboFloatBuffer = uffDat.vboByteBuffer.asFloatBuffer();
            uffDat.vboByteBuffer.position(0);
            vboFloatBuffer.position(0);
            
            // The file data is big endian. Java doesn't have halfs (16-bit floats), so the normal and UV
            // halfs are assembled from their bytes and converted to floats
            short Byte0, Byte1, Byte01;
            
            int offSet;
            
            // The records are walked nVertSize bytes apart, and each one adds 8 floats to the
            // output. Only 24 bytes of each record are read, so any extra bytes are ignored.
            for (int nByteIterator = 0; nByteIterator < nVert*nVertSize; nByteIterator += nVertSize)
            {
              // Vertex position: x, y, z
              int floatI = nByteIterator / FLOAT_SIZE;
              vboFloatBuffer.put(uffFloatBuffer.get(floatI));
              vboFloatBuffer.put(uffFloatBuffer.get(floatI + 1));
              vboFloatBuffer.put(uffFloatBuffer.get(floatI + 2));
              
              // Normal
              for (int nFloatIt = 0; nFloatIt < 3; nFloatIt++) {
                
                // With nVertSize 24, vertex 1's normals come from bytes 36, 38 and 40, which
                // follow its 12 position bytes.
                offSet = nByteIterator + 12 + (nFloatIt * 2);
                
                Byte0 = uffByteBuffer.get(offSet);
                Byte1 = uffByteBuffer.get(offSet+1);
                
                // Byte1 holds a sign-extended byte (0x80 reads as -128), so the mask keeps only
                // its low 8 bits before it joins the high byte. Byte0 needs no mask, because the
                // cast to short drops its extended bits after the shift.
                Byte1 &= 0xFF;
                // The high byte comes first because the file data is big endian. For example,
                // bytes 0x3C and 0x00 give 0x3C00, which ConvertToFloat turns into 1.0.
                Byte01 = (short) ((Byte0 << 8) + Byte1);
                
                float normal = ConvertToFloat(Byte01);
                vboFloatBuffer.put(normal);
              }
              
              // UV
              for (int nFloatIt = 0; nFloatIt < 2; nFloatIt++) {
                
                // Each vertex record holds 12 bytes of position (byte 0), three normal halfs
                // (bytes 12, 14, 16) and two UV halfs; the UVs are read at bytes 20 and 22, so the
                // two bytes at 18 are passed over. With a 24-byte record, vertex 1's first UV sits
                // at 24 + 18 + 0 + 2 = 44.
                offSet = nByteIterator + 18 + (nFloatIt * 2) + 2;
                
                Byte0 = uffByteBuffer.get(offSet);
                Byte1 = uffByteBuffer.get(offSet+1);
                
                Byte1 &= 0xFF;
                Byte01 = (short) ((Byte0 << 8) + Byte1);
                float textureCoord = ConvertToFloat(Byte01);
                
                vboFloatBuffer.put(textureCoord);
              }
            }
            vboFloatBuffer.position(0);
            
          } else if (modsecSectionName.contains(szUFF_FaceIndex)) {
            int nFaceSize = inStream.readInt();
            
            // nIndices counts 16-bit indices, not faces or bytes.
            uffDat.nIndices = nFaceSize;
            
            byte[] buffer = new byte[nFaceSize*2];
            inStream.readFully(buffer, 0, nFaceSize*2);
            
            // The indices stay 2-byte shorts here and are not widened like the vertex halfs.
            uffDat.indexByteBuffer = ByteBuffer.allocateDirect(nFaceSize *2);
            
            uffDat.indexByteBuffer.put(buffer);
            uffDat.indexByteBuffer.order(ByteOrder.BIG_ENDIAN);
            uffDat.indexByteBuffer.position(0);
            
            // Swap each 16-bit index into native byte order
            if ( ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN )
            {
              byte lowOrder;
              byte highOrder;
              // The counter moves by 2 on each pass, once in the loop header and once in the body,
              // so each pair of bytes is swapped in place. The limit nFaceSize*2 is even, so no
              // pass starts on a lone byte.
              for (int nIndexIterator = 0; nIndexIterator < nFaceSize*2; nIndexIterator++)
              {
                highOrder = uffDat.indexByteBuffer.get(nIndexIterator);
                nIndexIterator++;
                lowOrder = uffDat.indexByteBuffer.get(nIndexIterator);
                uffDat.indexByteBuffer.put(nIndexIterator-1,lowOrder);
                uffDat.indexByteBuffer.put(nIndexIterator,highOrder);
              
              }
            }
            
            // An odd index count is padded with 2 bytes
            if (nFaceSize%2!=0)
            {
              inStream.skipBytes(0x02);
            }
            
          } else if (modsecSectionName.contains(szUFF_SkinData)) {
            // Skinning info
            
            byte[] meshName = new byte[UFF_MESH_NAME];
            inStream.readFully(meshName, 0, UFF_MESH_NAME);
            
            // Bind matrices
            int nMatricesSize = inStream.readInt();
            uffDat.nMatrices = nMatricesSize;
            byte[] buffer = new byte[nMatricesSize*MATRIX_SIZE];
            inStream.readFully(buffer, 0, nMatricesSize*MATRIX_SIZE);
            
            // A wrapped heap buffer is enough for this temporary, because only the direct copy
            // below is kept.
            ByteBuffer uffByteBuffer = ByteBuffer.wrap(buffer);
            uffByteBuffer.order(ByteOrder.BIG_ENDIAN);
            
            uffByteBuffer.position(0);
            FloatBuffer uffFloatBuffer = uffByteBuffer.asFloatBuffer();
            uffFloatBuffer.position(0);
            uffByteBuffer.position(0);
            
            uffDat.bindMatrixByteBuffer = ByteBuffer.allocateDirect(nMatricesSize*MATRIX_SIZE);
            uffDat.bindMatrixByteBuffer.order(ByteOrder.nativeOrder());
            uffDat.bindMatrixByteBuffer.position(0);
            FloatBuffer skelFloatBuffer = uffDat.bindMatrixByteBuffer.asFloatBuffer();
            uffDat.bindMatrixByteBuffer.position(0);
            skelFloatBuffer.position(0);
            
            // The loop copies nMatricesSize * 16 floats, one 4x4 float matrix per bind matrix,
            // from big-endian file order into native order.
            for (int nFloatIt = 0; nFloatIt < nMatricesSize*MATRIX_SIZE/4; nFloatIt++)
            {
              skelFloatBuffer.put(uffFloatBuffer.get(nFloatIt));
            }
            
            // Unused value in front of the skin weights
            inStream.readInt();
            
            // Skin weights
            int nSkinInfoSize = inStream.readInt();
            byte[] skinBuffer = new byte[nSkinInfoSize*SKIN_INFO_SIZE];
            inStream.readFully(skinBuffer, 0, nSkinInfoSize*SKIN_INFO_SIZE);
            
            ByteBuffer skinByteBuffer = ByteBuffer.wrap(skinBuffer);
            skinByteBuffer.order(ByteOrder.BIG_ENDIAN);
            
            skinByteBuffer.position(0);
            uffFloatBuffer = skinByteBuffer.asFloatBuffer();
            uffFloatBuffer.position(0);
            skinByteBuffer.position(0);
            
            uffDat.skinWeightsByteBuffer = ByteBuffer.allocateDirect(nSkinInfoSize*SKIN_INFO_SIZE);
            uffDat.skinWeightsByteBuffer.order(ByteOrder.nativeOrder());
            uffDat.skinWeightsByteBuffer.position(0);
            skelFloatBuffer = uffDat.skinWeightsByteBuffer.asFloatBuffer();
            uffDat.skinWeightsByteBuffer.position(0);
            skelFloatBuffer.position(0);
            
            // Each skin record is SKIN_INFO_SIZE = 32 bytes, which is 8 floats. Five records give
            // 40 floats copied.
            for (int nFloatIt = 0; nFloatIt < nSkinInfoSize*SKIN_INFO_SIZE/4; nFloatIt++)
            {
              skelFloatBuffer.put(uffFloatBuffer.get(nFloatIt));
            }
          } else {
            // modsecSize is taken as the section's full length including its 84-byte descriptor,
            // which is a 16-byte name, a 4-byte length and a 64-byte format. Only 64 is subtracted
            // here.
            inStream.skipBytes(modsecSize - UFF_CHUNK_DESC_SIZE);
          }
        }
        
      }
      
    }
    
  }
  
  /*
   *  Debug variant that loads the mesh from a raw resource. Skinning chunks are skipped.
   */
  public static void LoadMeshDebug(Context context,int id,UffMesh uffDat)
      throws IOException {

    // The stream opened here is closed when this method ends, also when it throws.
    InputStream is = context.getResources().openRawResource(id);
    try {
    DataInputStream inStream = new DataInputStream(is);

    // Read the UFF header
    byte[] uffHeader = new byte[UFF_HEADER_SIZE];
    inStream.readFully(uffHeader, 0, UFF_HEADER_SIZE);

    // Read in the header data type
    byte[] uffType = new byte[UFF_HEADER_TYPE];
    inStream.readFully(uffType, 0, UFF_HEADER_TYPE);

    // Get the total number of chunks in this file
    int chunkCount = inStream.readInt();

    for (int i = 0; i < chunkCount; i++) {
      byte[] chunkDesc = new byte[UFF_CHUNK_TYPE_SIZE];
      inStream.readFully(chunkDesc, 0, UFF_CHUNK_TYPE_SIZE);
      String chunkType = new String(chunkDesc);
      
      // read in the length of the chunk
      int chunkSize = inStream.readInt();

      // read in the specific uff datatype
      byte[] dataFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
      inStream.readFully(dataFormat, 0, UFF_CHUNK_TYPE_SIZE * 4);

      // We're currently only interested in the model data
      if (!chunkType.contains(szUFF_Geometry)) {
        inStream.skipBytes(chunkSize - UFF_CHUNK_DESC_SIZE);
        continue;
      }

      // Unused value in front of the model block
      inStream.readInt();

      // Read the chunk header for the model block
      byte[] modelBlockDesc = new byte[UFF_CHUNK_TYPE_SIZE];
      inStream.readFully(modelBlockDesc, 0, UFF_CHUNK_TYPE_SIZE);
      String modelBlockName = new String(modelBlockDesc);

      // Length of the model block, unused
      inStream.readInt();

      // Read in the specific uff datatype
      byte[] modelBlockFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
      inStream.readFully(modelBlockFormat, 0, UFF_CHUNK_TYPE_SIZE * 4);

      // Yet another level for the actual model stuff
      if (modelBlockName.contains(szModel_Data)) {
        
        // Read out the number of model chunks
        int modsecCount = inStream.readInt();
        for (int k = 0; k < modsecCount; k++) {
          byte[] modsecDesc = new byte[UFF_CHUNK_TYPE_SIZE];
          inStream.readFully(modsecDesc, 0, UFF_CHUNK_TYPE_SIZE);
          String modsecSectionName = new String(modsecDesc);

          int modsecSize = inStream.readInt();

          byte[] modsecFormat = new byte[UFF_CHUNK_TYPE_SIZE * 4];
          inStream.readFully(modsecFormat, 0, UFF_CHUNK_TYPE_SIZE * 4);

          // Branch according to the kind of model chunk, unknown ones are skipped
          if (modsecSectionName.contains(szUFF_VertexBuffer)) {

            // Mesh name, unused
            byte[] meshName = new byte[UFF_MESH_NAME];
            inStream.readFully(meshName, 0, UFF_MESH_NAME);
            
            // Number of vertices
            int nVert = inStream.readInt();
            uffDat.nVertices = nVert;

            // Unused flags
            inStream.readInt();

            // Size of one vertex in bytes
            int nVertSize = inStream.readInt();

            byte[] buffer = new byte[nVert * nVertSize];
            inStream.readFully(buffer, 0, nVert * nVertSize);
            
            ByteBuffer uffByteBuffer = ByteBuffer.allocateDirect(nVert * nVertSize);
            
            uffByteBuffer.put(buffer);
            
            uffByteBuffer.order(ByteOrder.BIG_ENDIAN);
            
            uffByteBuffer.position(0);
            FloatBuffer uffFloatBuffer = uffByteBuffer.asFloatBuffer();
            uffFloatBuffer.position(0);
            uffByteBuffer.position(0);
            
            // vertex (3) - normal (3) - uv (2) with all floats for now
            uffDat.vboByteBuffer = ByteBuffer.allocateDirect(nVert * 4 * (3 + 3 + 2) );
            uffDat.vboByteBuffer.order(ByteOrder.nativeOrder());
            
            FloatBuffer vboFloatBuffer = uffDat.vboByteBuffer.asFloatBuffer();
            uffDat.vboByteBuffer.position(0);
            vboFloatBuffer.position(0);
            
            // The file data is big endian. Java doesn't have halfs (16-bit floats), so the normal and UV
            // halfs are assembled from their bytes and converted to floats
            short Byte0, Byte1, Byte01;
            
            int offSet;
            
            for (int nByteIterator = 0; nByteIterator < nVert*nVertSize; nByteIterator += nVertSize)
            {
              // Vertex position: x, y, z
              int floatI = nByteIterator / FLOAT_SIZE;
              vboFloatBuffer.put(uffFloatBuffer.get(floatI));
              vboFloatBuffer.put(uffFloatBuffer.get(floatI + 1));
              vboFloatBuffer.put(uffFloatBuffer.get(floatI + 2));
              
              // Normal
              for (int nFloatIt = 0; nFloatIt < 3; nFloatIt++) {
                
                offSet = nByteIterator + 12 + (nFloatIt * 2);
                
                Byte0 = uffByteBuffer.get(offSet);
                Byte1 = uffByteBuffer.get(offSet+1);
                
                Byte1 &= 0xFF;
                Byte01 = (short) ((Byte0 << 8) + Byte1);
                
                float normal = ConvertToFloat(Byte01);
                vboFloatBuffer.put(normal);
              }
              
              // UV
              for (int nFloatIt = 0; nFloatIt < 2; nFloatIt++) {
                
                offSet = nByteIterator + 18 + (nFloatIt * 2) + 2;
                
                Byte0 = uffByteBuffer.get(offSet);
                Byte1 = uffByteBuffer.get(offSet+1);
                
                Byte1 &= 0xFF;
                Byte01 = (short) ((Byte0 << 8) + Byte1);
                float textureCoord = ConvertToFloat(Byte01);
                
                vboFloatBuffer.put(textureCoord);
              }
            }
            vboFloatBuffer.position(0);
            
          } else if (modsecSectionName.contains(szUFF_FaceIndex)) {
            int nFaceSize = inStream.readInt();
            
            uffDat.nIndices = nFaceSize;
            
            byte[] buffer = new byte[nFaceSize*2];
            inStream.readFully(buffer, 0, nFaceSize*2);
            
            uffDat.indexByteBuffer = ByteBuffer.allocateDirect(nFaceSize *2);
            
            uffDat.indexByteBuffer.put(buffer);
            uffDat.indexByteBuffer.order(ByteOrder.BIG_ENDIAN);
            uffDat.indexByteBuffer.position(0);
            
            // Swap each 16-bit index into native byte order
            if ( ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN )
            {
              byte lowOrder;
              byte highOrder;
              for (int nIndexIterator = 0; nIndexIterator < nFaceSize*2; nIndexIterator++)
              {
                highOrder = uffDat.indexByteBuffer.get(nIndexIterator);
                nIndexIterator++;
                lowOrder = uffDat.indexByteBuffer.get(nIndexIterator);
                uffDat.indexByteBuffer.put(nIndexIterator-1,lowOrder);
                uffDat.indexByteBuffer.put(nIndexIterator,highOrder);
              
              }
            }
            
            // An odd index count is padded with 2 bytes
            if (nFaceSize%2!=0)
            {
              inStream.skipBytes(0x02);
            }
            
          } else {
            inStream.skipBytes(modsecSize - UFF_CHUNK_DESC_SIZE);
          }
        }
      }
    }
    } finally {
      is.close();
    }
  }

}
