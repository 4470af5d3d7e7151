/*
 * Checks that ChecksumUtil hashes a file's contents with SHA-256 and formats the digest as
 * lowercase hex through messageDigestToString.
 */
package org.ixvanix.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.ixvanix.installer.TestImage;
import org.junit.jupiter.api.Test;

class ChecksumUtilTest {

	@Test
	void sha256OfAFile() throws Exception {
		File file = new File(TestImage.home(), "abc.txt");
		TestImage.write(file, "abc");

		// The expected hex is the SHA-256 of the three bytes "abc" that were just written.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				ChecksumUtil.messageDigestToString(ChecksumUtil.getSHA256(file.getPath())));
		// A path that does not exist yields null rather than an exception.
		assertNull(ChecksumUtil.getSHA256(new File(TestImage.home(), "missing").getPath()));
	}
}
