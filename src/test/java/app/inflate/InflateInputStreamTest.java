package app.inflate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

import org.junit.Test;

public class InflateInputStreamTest {

	private static byte[] deflate(byte[] data, int level, int flush) {
		Deflater deflater = new Deflater(level, true);
		deflater.setInput(data);
		if (flush == Deflater.NO_FLUSH) {
			deflater.finish();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		while ((n = deflater.deflate(buffer, 0, buffer.length, flush)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void storedFixedAndDynamicBlocksInflateToTheOriginal() throws IOException {
		StringBuilder stanzas = new StringBuilder();
		for (int i = 0; i < 400; i++) {
			stanzas.append("<message to='user").append(i % 7).append("@localhost' id='").append(i * 31)
					.append("'><body>hello ").append(i).append("</body></message>");
		}
		byte[] big = stanzas.toString().getBytes("UTF-8");
		byte[] small = "<presence/>".getBytes("UTF-8");

		assertArrayEquals(big, readAll(new InflateInputStream(new BitInputStream(
				new ByteArrayInputStream(deflate(big, 0, Deflater.NO_FLUSH))))));
		assertArrayEquals(small, readAll(new InflateInputStream(new BitInputStream(
				new ByteArrayInputStream(deflate(small, 9, Deflater.NO_FLUSH))))));
		assertArrayEquals(big, readAll(new InflateInputStream(new BitInputStream(
				new ByteArrayInputStream(deflate(big, 9, Deflater.NO_FLUSH))))));
		byte[] zeros = {0, 'a', 0, 0, 'b'};
		assertArrayEquals(zeros, readAll(new InflateInputStream(new BitInputStream(
				new ByteArrayInputStream(deflate(zeros, 9, Deflater.NO_FLUSH))))));
	}

	@Test
	public void aFlushedStanzaIsReadWithoutWaitingForMoreInput() throws IOException {
		final byte[] stanza = "<message><body>hi</body></message>".getBytes("UTF-8");
		final ByteArrayInputStream flushed = new ByteArrayInputStream(deflate(stanza, 6, Deflater.SYNC_FLUSH));
		InputStream socket = new InputStream() {
			public int read() throws IOException {
				throw new UnsupportedOperationException();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (flushed.available() == 0) {
					throw new IOException("read past the flushed data; a socket would block here");
				}
				return flushed.read(b, off, len);
			}
		};

		byte[] buffer = new byte[100];
		int n = new InflateInputStream(new BitInputStream(socket)).read(buffer);
		assertEquals(new String(stanza, "UTF-8"), new String(buffer, 0, n, "UTF-8"));
	}
}
