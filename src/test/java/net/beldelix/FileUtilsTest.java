/*
 * Tests file helpers, each in a JUnit temporary folder that is removed after the test.
 * Utils.rename must strip a ".rated" ending only from names starting with cdr_.
 * MainTest.common_exec must wait for a script that sleeps a second before writing a marker file.
 * MainTest.splitFile must cut a file into numbered 10 MiB parts beside it, and the parts joined
 * must equal the original bytes.
 */
package net.beldelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void renameDropsRatedFromCdrFilesOnly() throws Exception {
		// Covers two cdr_ files carrying the suffix, one non-cdr_ file carrying it, and one cdr_
		// file without it.
		for (String name : new String[] { "cdr_1.csv.rated", "cdr_2.rated", "data_3.csv.rated", "cdr_4.csv" })
			dir.newFile(name);

		Utils.rename(dir.getRoot().getPath() + File.separator);

		String[] names = dir.getRoot().list();
		// list gives no set order, so the names are sorted before comparing.
		Arrays.sort(names);
		// data_3.csv.rated keeps its suffix, so the cdr_ prefix decides. cdr_2.rated becomes
		// cdr_2, so only the suffix goes, not an extension.
		assertArrayEquals(new String[] { "cdr_1.csv", "cdr_2", "cdr_4.csv", "data_3.csv.rated" }, names);
	}

	@Test
	public void billingScriptRunsPastASecond() throws Exception {
		// The test expects common_exec to run the script at this fixed path, so it is created here
		// along with its parent folders.
		File script = new File("D:/working/OneDrive/project/code/billing/VNPBilling/VNPRun/VNPRun_05042017.cmd");
		File marker = new File(dir.getRoot(), "done");
		script.getParentFile().mkdirs();
		// The marker is written only after a 1-second sleep, so it exists at the assert only if
		// common_exec waited for the script to end.
		Files.write(script.toPath(), ("#!/bin/sh\nsleep 1\ntouch " + marker.getPath() + "\n").getBytes());
		script.setExecutable(true);
		try {
			MainTest.common_exec();

			assertTrue(marker.exists());
		} finally {
			// Deletes the script, then each parent up to but not including D:, which is deleted
			// next. delete quietly fails on a folder that is not empty, so folders holding other
			// files stay.
			for (File f = script; !f.getPath().equals("D:"); f = f.getParentFile())
				f.delete();
			new File("D:").delete();
		}
	}

	@Test
	public void splitFileGivesTenMegabyteParts() throws Exception {
		// Fills 25 MiB from a Random seeded with 7, so the content is the same on every run.
		byte[] content = new byte[25 * 1024 * 1024];
		new Random(7).nextBytes(content);
		File file = dir.newFile("big.dat");
		Files.write(file.toPath(), content);

		MainTest.splitFile(file);

		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		// 25 MiB in 10 MiB parts gives 10, 10 and the remaining 5, read as big.dat.001 to
		// big.dat.003.
		int[] sizes = { 10, 10, 5 };
		for (int i = 0; i < sizes.length; i++) {
			byte[] part = Files.readAllBytes(new File(dir.getRoot(), "big.dat.00" + (i + 1)).toPath());
			assertEquals(sizes[i] * 1024 * 1024, part.length);
			joined.write(part);
		}
		// Four entries: the original, which splitFile leaves in place, plus the three parts.
		assertEquals(4, dir.getRoot().list().length);
		assertArrayEquals(content, joined.toByteArray());
	}
}
