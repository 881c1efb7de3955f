package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import io.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.ObjectComparator;

@RunWith(RobolectricTestRunner.class)
public class LocalFileSystemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LocalFileSystem fs = new LocalFileSystem(RuntimeEnvironment.getApplication());

	@Test
	public void pathsAreJoinedSplitAndTurnedIntoFileUrls() {
		assertEquals("a/b", fs.combinePath("a/", "/b"));
		assertEquals("a/b", fs.combinePath("a", "b"));
		assertEquals("file:///sdcard/Logs", fs.decodeName("file://sdcard//Logs"));
		assertEquals("file:///sdcard/x", fs.decodeName("\\sdcard\\x"));
		assertEquals("///sdcard/Logs", fs.stripSuffix("file:///sdcard/Logs/Trace"));
		assertEquals("b", fs.getParentName("/a/b/"));
		assertEquals("jpg", fs.resolveAlias("photo.JPG"));
		assertNull(fs.resolveAlias("README"));
		assertEquals("/sdcard/a b.jpg", fs.buildNameWithIndex("file:///sdcard/a%20b.jpg", 0));
	}

	@Test
	public void listingGivesTheDirectorysVisibleFilesInTheCallersOrder() throws Exception {
		File dir = folder.newFolder("logs");
		write(new File(dir, "b.txt"), 3);
		write(new File(dir, "a.txt"), 5);
		write(new File(dir, ".hidden"), 1);
		new File(dir, "sub").mkdir();
		String url = "file://" + dir.getPath() + "/";

		Enumeration entries = fs.listEntries(url, new ObjectComparator() {
			public int compare(Object first, Object second) {
				return ((FileInfo) first).name.compareTo(((FileInfo) second).name);
			}
		});

		FileInfo first = (FileInfo) entries.nextElement();
		assertEquals("a.txt", first.name);
		assertEquals(url + "a.txt", first.path);
		assertEquals(5, first.length);
		assertFalse(first.isDirectory);
		assertEquals("b.txt", ((FileInfo) entries.nextElement()).name);
		assertFalse(entries.hasMoreElements());
	}

	@Test
	public void missingFoldersAreMadeAndBytesWrittenIntoANewFile() throws Exception {
		String deep = folder.getRoot().getPath() + "/Mangga/Image/";
		fs.makeDirectories(deep);
		assertTrue(new File(deep).isDirectory());

		File image = fs.resolveFile(deep, "Mangga-title", ".jpg");
		byte[] bytes = {1, 2, 3};
		assertEquals(image.getPath(), fs.encodeKey(image.getPath(), bytes));
		assertArrayEquals(bytes, Files.readAllBytes(image.toPath()));
	}

	@Test
	public void filesGoToTheFolderOfTheirTypeOrElseToDownloads() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		pictures.mkdirs();
		downloads.delete();

		assertEquals("file://" + pictures + "/", fs.normalizeName("image/png"));
		assertEquals("file://" + downloads + "/", fs.normalizeName("application/pdf"));
		assertTrue(downloads.isDirectory());
	}

	private static void write(File file, int length) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
	}
}
