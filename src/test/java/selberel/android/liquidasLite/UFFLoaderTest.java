/*
 * Parameterised Robolectric tests that run the same checks on the UFFLoader of both packages,
 * reached by class name and reflection. The helpers build big-endian UFF bytes: a file is an
 * 80-byte header, a chunk count and the chunks. Each chunk is a 16-byte tag, a size, a 64-byte
 * description and a body. Geometry nests its sections inside a Model Data chunk. Loaded meshes
 * hold native-order ByteBuffers, which are read back as float and short arrays and compared with
 * the values written.
 */
package selberel.android.liquidasLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Both packages' UFFLoader, on big-endian mesh bytes built here. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UFFLoaderTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> packages() {
		// Each row is a package name, and the parameter name {0} shows it in the test names.
		return Arrays.asList(new Object[] {"selberel.android.liquidasLite"}, new Object[] {"selberel.android.liquidas"});
	}

	private final Class<?> loader;
	private final String pkg;

	public UFFLoaderTest(String pkg) throws ClassNotFoundException {
		this.pkg = pkg;
		// Class.forName throws if a package has no UFFLoader, which fails that row.
		loader = Class.forName(pkg + ".UFFLoader");
	}

	// ---- mesh bytes ----

	static byte[] bytes(ByteBuffer b) {
		// position marks the end of the bytes written, so unused capacity is cut off, such as the
		// index pad space when the count is even.
		return Arrays.copyOf(b.array(), b.position());
	}

	/** A chunk or sub-chunk: 16-byte tag, size that counts the 64-byte description, description, body. */
	static byte[] chunk(String tag, byte[] body) {
		// 84 is 16 tag bytes plus 4 size bytes plus 64 description bytes. The size counts the
		// description, so a 5-byte body stores 69 and the chunk totals 89 bytes.
		return bytes(ByteBuffer.allocate(84 + body.length).put(Arrays.copyOf(tag.getBytes(), 16)).putInt(64 + body.length).put(new byte[64]).put(body));
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.writeBytes(part);
		return out.toByteArray();
	}

	static byte[] file(byte[]... chunks) {
		// 80 zero header bytes, then the chunk count as a big-endian int, since ByteBuffer
		// defaults to big-endian.
		return concat(new byte[16 + 64], ByteBuffer.allocate(4).putInt(chunks.length).array(), concat(chunks));
	}

	static byte[] geometry(byte[]... sections) {
		byte[] model = concat(ByteBuffer.allocate(4).putInt(sections.length).array(), concat(sections));
		// The Geometry Data body is 4 zero bytes, then a Model Data chunk holding the section
		// count and the sections.
		return chunk("Geometry Data", concat(new byte[4], chunk("Model Data", model)));
	}

	/** Each vertex: 3 floats, then 6 halfs (normal x, y, z, a pad, u, v), padded to vertexSize. */
	static byte[] vertices(int vertexSize, float[] positions, int... halfs) {
		int count = positions.length / 3;
		// 44 is 32 zero bytes, then the vertex count, a zero int and the vertex record size.
		ByteBuffer b = ByteBuffer.allocate(44 + count * vertexSize).put(new byte[32]).putInt(count).putInt(0).putInt(vertexSize);
		for (int v = 0; v < count; v++) {
			int start = b.position();
			for (int i = 0; i < 3; i++) b.putFloat(positions[v * 3 + i]);
			for (int i = 0; i < 6; i++) b.putShort((short) halfs[v * 6 + i]);
			// Jumps to the next record and leaves zero padding behind: 24 bytes exactly fits 3
			// floats and 6 halfs, while 28 leaves 4 spare bytes.
			b.position(start + vertexSize);
		}
		return chunk("VB Data", bytes(b));
	}

	static byte[] indices(int... index) {
		ByteBuffer b = ByteBuffer.allocate(4 + index.length * 2 + 2).putInt(index.length);
		for (int i : index) b.putShort((short) i);
		// An odd count is padded to a 4-byte boundary with 0x7777, which must never be read as an
		// index.
		if (index.length % 2 != 0) b.putShort((short) 0x7777);
		return chunk("Face Index", bytes(b));
	}

	static byte[] skin(float[] matrices, float[] weights) {
		// 44 is 32 zero bytes, then the matrix count at 16 floats each; a zero int and the weight
		// count at 8 floats each follow the matrices.
		ByteBuffer b = ByteBuffer.allocate(44 + 4 * (matrices.length + weights.length)).put(new byte[32]).putInt(matrices.length / 16);
		for (float f : matrices) b.putFloat(f);
		b.putInt(0).putInt(weights.length / 8);
		for (float f : weights) b.putFloat(f);
		return chunk("VB Skin Data", b.array());
	}

	/** A stream that hands over at most five bytes a read, as asset and network streams may. */
	static InputStream chunked(byte[] data) {
		return new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Only the array read is capped at five bytes; single-byte read() is left
				// unchanged.
				return super.read(b, off, Math.min(len, 5));
			}
		};
	}

	// ---- the loader under test ----

	private Object newObject(String nested) throws Exception {
		// Nested classes are named with $, and the constructor is made accessible in case it is
		// not public.
		Constructor<?> constructor = Class.forName(pkg + ".UFFLoader$" + nested).getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private Object load(byte[] data) throws Exception {
		return load(new ByteArrayInputStream(data));
	}

	private Object load(InputStream in) throws Exception {
		Object mesh = newObject("UffMesh");
		// LoadMesh fills the mesh it is handed instead of returning one.
		ReflectionHelpers.callStaticMethod(loader, "LoadMesh", ClassParameter.from(InputStream.class, in),
				ClassParameter.from(mesh.getClass(), mesh));
		return mesh;
	}

	/** LoadMeshDebug reads a raw resource: a context whose resources hand back these bytes. */
	private Object loadDebug(byte[] data) throws Exception {
		// Every openRawResource call returns the test bytes, whatever id LoadMeshDebug passes.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				Resources app = super.getResources();
				return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(data);
					}
				};
			}
		};
		Object mesh = newObject("UffMesh");
		ReflectionHelpers.callStaticMethod(loader, "LoadMeshDebug", ClassParameter.from(Context.class, context),
				ClassParameter.from(int.class, 1), ClassParameter.from(mesh.getClass(), mesh));
		return mesh;
	}

	private static <T> T field(Object mesh, String name) {
		return ReflectionHelpers.getField(mesh, name);
	}

	private static float[] floats(Object mesh, String name) {
		// duplicate keeps the mesh buffer's own position unchanged, and native order matches how
		// the loader stores values.
		ByteBuffer b = ((ByteBuffer) field(mesh, name)).duplicate().order(ByteOrder.nativeOrder());
		b.position(0);
		float[] f = new float[b.capacity() / 4];
		b.asFloatBuffer().get(f);
		return f;
	}

	private static short[] shorts(Object mesh) {
		ByteBuffer b = ((ByteBuffer) field(mesh, "indexByteBuffer")).duplicate().order(ByteOrder.nativeOrder());
		b.position(0);
		short[] s = new short[b.capacity() / 2];
		b.asShortBuffer().get(s);
		return s;
	}

	private float half(int bits) {
		return ReflectionHelpers.callStaticMethod(loader, "ConvertToFloat", ClassParameter.from(short.class, (short) bits));
	}

	// ---- tests ----

	@Test
	public void loadMeshReadsVerticesIndicesAndSkinIntoNativeOrderBuffers() throws Exception {
		// Eight floats make exactly one weight record.
		float[] matrix = new float[16], weights = {0, 1, 2, 3, 0.5f, 0.25f, 0.125f, 1};
		for (int i = 0; i < 16; i++) matrix[i] = i * 1.5f;
		Object mesh = load(file(geometry(
				vertices(24, new float[] {1, 2, 3, -4, 5.5f, 6}, 0x3C00, 0xBC00, 0, 0x7777, 0x3800, 0x4000, 0, 0x3C00, 0, 0, 0x3400, 0),
				indices(0, 1, 0x0102),
				skin(matrix, weights))));

		assertEquals(2, (int) field(mesh, "nVertices"));
		// Each vertex becomes 8 floats: position, normal and u, v. The pad half is dropped, so
		// 0x3C00, 0xBC00, 0, 0x3800, 0x4000 give 1, -1, 0, 0.5, 2.
		assertArrayEquals(new float[] {1, 2, 3, 1, -1, 0, 0.5f, 2, -4, 5.5f, 6, 0, 1, 0, 0.25f, 0}, floats(mesh, "vboByteBuffer"), 0);
		assertEquals(3, (int) field(mesh, "nIndices"));
		// Three indices come back, without the 0x7777 pad.
		assertArrayEquals(new short[] {0, 1, 0x0102}, shorts(mesh));
		assertEquals(1, (int) field(mesh, "nMatrices"));
		assertArrayEquals(matrix, floats(mesh, "bindMatrixByteBuffer"), 0);
		assertArrayEquals(weights, floats(mesh, "skinWeightsByteBuffer"), 0);
	}

	@Test
	public void streamDeliveringShortReadsGivesTheSameMesh() throws Exception {
		byte[] data = file(geometry(vertices(24, new float[] {1, 2, 3}, 0x3C00, 0, 0, 0, 0x3800, 0x4000), indices(0, 0, 0),
				skin(new float[16], new float[] {1, 2, 3, 4, 5, 6, 7, 8})));
		Object whole = load(data), chunked = load(chunked(data));
		assertArrayEquals(floats(whole, "vboByteBuffer"), floats(chunked, "vboByteBuffer"), 0);
		assertArrayEquals(shorts(whole), shorts(chunked));
		assertArrayEquals(floats(whole, "skinWeightsByteBuffer"), floats(chunked, "skinWeightsByteBuffer"), 0);
	}

	@Test
	public void halfFloatsConvertNormalSubnormalSignedZeroInfinityAndNaN() {
		assertEquals(1.0f, half(0x3C00), 0);
		// 0xC100 has the sign bit set, exponent 16 and mantissa 256 out of 1024, giving -2 × 1.25
		// = -2.5.
		assertEquals(-2.5f, half(0xC100), 0);
		assertEquals(65504f, half(0x7BFF), 0);
		assertEquals((float) Math.pow(2, -24), half(0x0001), 0);
		// A subnormal: mantissa 0x200 is 512 out of 1024, or 0.5, times 2^-14, with the sign set.
		assertEquals(-0.5f * (float) Math.pow(2, -14), half(0x8200), 0);
		assertEquals(Float.floatToIntBits(0.0f), Float.floatToIntBits(half(0x0000)));
		assertEquals(Float.floatToIntBits(-0.0f), Float.floatToIntBits(half(0x8000)));
		assertEquals(Float.POSITIVE_INFINITY, half(0x7C00), 0);
		assertEquals(Float.NEGATIVE_INFINITY, half(0xFC00), 0);
		assertTrue(Float.isNaN(half(0x7E00)));
	}

	@Test
	public void longerVertexRecordsWidenToEightFloatsAndUnknownChunksAreSkippedBySize() throws Exception {
		// The unknown Material Info chunk and the unknown Bounds section must be skipped using
		// their sizes.
		Object mesh = load(file(
				chunk("Material Info", new byte[] {9, 9, 9, 9, 9}),
				geometry(chunk("Bounds", new byte[] {8, 8, 8}),
						vertices(28, new float[] {1, 2, 3, 4, 5, 6}, 0, 0, 0x3C00, 0, 0, 0x3C00, 0x3C00, 0, 0, 0, 0x3C00, 0),
						indices(2, 1, 0, 3))));
		// The 4 spare bytes in each 28-byte record are ignored, giving the same 8 floats per
		// vertex.
		assertArrayEquals(new float[] {1, 2, 3, 0, 0, 1, 0, 1, 4, 5, 6, 1, 0, 0, 1, 0}, floats(mesh, "vboByteBuffer"), 0);
		assertArrayEquals(new short[] {2, 1, 0, 3}, shorts(mesh));
	}

	@Test
	public void loadMeshDebugReadsEvenIndexCountThenVerticesLikeLoadMesh() throws Exception {
		// Here the indices come before the vertices, and the count of 6 is even, so there is no
		// pad.
		byte[] data = file(geometry(indices(0, 1, 2, 2, 3, 0), vertices(24, new float[] {7, 8, 9}, 0x3C00, 0, 0, 0, 0x3800, 0x3800)));
		Object mesh = load(data), debug = loadDebug(data);
		assertEquals(1, (int) field(debug, "nVertices"));
		assertArrayEquals(floats(mesh, "vboByteBuffer"), floats(debug, "vboByteBuffer"), 0);
		assertArrayEquals(new float[] {7, 8, 9, 1, 0, 0, 0.5f, 0.5f}, floats(debug, "vboByteBuffer"), 0);
		assertArrayEquals(shorts(mesh), shorts(debug));
	}

	@Test
	public void loadSkeletonReadsBothNamesOfEachBone() throws Exception {
		// Two bones with 64 zero bytes each.
		byte[] bones = concat(ByteBuffer.allocate(4).putInt(2).array(), new byte[2 * 64]);
		ByteArrayInputStream in = new ByteArrayInputStream(concat(file(chunk("Transform Info", bones)), new byte[] {1, 2, 3}));
		ReflectionHelpers.callStaticMethod(loader, "LoadSkeleton", ClassParameter.from(InputStream.class, in),
				ClassParameter.from(Class.forName(pkg + ".UFFLoader$UffSkeleton"), newObject("UffSkeleton")));
		// The three bytes after the file stay unread, so the skeleton loader reads exactly to the
		// end of the file.
		assertEquals(3, in.available());
	}
}
