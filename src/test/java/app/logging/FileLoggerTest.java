package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.files.LocalFileSystem;
import app.tls.ConnectionFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLoggerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileLogger logger(int maxSize) {
		return new FileLogger(new ConnectionFactory(), new LocalFileSystem(null),
				"file://" + folder.getRoot().getPath() + "/Logs/Trace", maxSize);
	}

	private File logs() {
		return new File(folder.getRoot(), "Logs");
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String line(char c) {
		char[] chars = new char[60];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	@Test
	public void linesBelowTheLevelAreDroppedAndAFullFileRollsOver() throws Exception {
		FileLogger logger = logger(150);
		logger.setLevel(3);

		logger.log("", "hidden trace", null, 1);
		logger.log("", line('a'), null, 3);
		Thread.sleep(5);
		// the second line passes 150 characters, so the next line opens a new file
		logger.log("", line('b'), new IllegalStateException("broken"), 5);
		Thread.sleep(5);
		logger.log("", line('c'), null, 4);

		File[] files = logs().listFiles();
		Arrays.sort(files);
		assertEquals(2, files.length);
		assertTrue(files[0].getName().startsWith("Trace_"));
		String first = text(files[0]);
		assertFalse(first.contains("hidden trace"));
		assertTrue(first.startsWith("[INFO] - "));
		assertTrue(first.contains(line('a')));
		assertTrue(first.contains("[ERROR] - "));
		assertTrue(first.contains(line('b') + ". Exception details: java.lang.IllegalStateException: broken"));
		assertTrue(text(files[1]).startsWith("[WARN] - "));
		assertTrue(text(files[1]).contains(line('c')));
	}

	@Test
	public void openingALogDeletesExpiredLogsOfItsOwnNameOnly() throws Exception {
		logs().mkdirs();
		long expired = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
		File old = new File(logs(), "Trace_1000.txt");
		File other = new File(logs(), "notes.txt");
		File recent = new File(logs(), "Trace_2000.txt");
		for (File file : new File[] {old, other, recent}) {
			Files.write(file.toPath(), new byte[] {'x'});
		}
		old.setLastModified(expired);
		other.setLastModified(expired);

		logger(1000).log("", "started", null, 3);

		assertFalse(old.exists());
		assertTrue(other.exists());
		assertTrue(recent.exists());
		assertEquals(3, logs().list().length);
	}
}
