/*
 * Computes a SHA-256 digest of a file's bytes and renders a digest as lowercase hex. getSHA256
 * streams the file through the digest in fixed-size chunks and returns the digest unfinished, or
 * null on any failure. messageDigestToString then finishes it with digest(), which also resets it,
 * so one returned digest yields its hex string only once.
 */
package org.ixvanix.installer.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.common.ISDKInstallerConstants;

public class ChecksumUtil {
	private static final Logger logger = Log.getLogger(ChecksumUtil.class);
	public final static String SHA_256_TYPE = "SHA-256";

	/**
	 * Returns null if the algorithm is missing, the file cannot be opened or a read fails, so
	 * callers must check for null.
	 */
	public static MessageDigest getSHA256(String filePath) {
		MessageDigest mDigest = null;
		InputStream is = null;

		try {
			mDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			logger.error("No such algorithem => " + filePath);
			return null;
		}

		try {
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException fnfException) {
			logger.error("Checksum getSHA256 file not found => " + filePath);
			return null;
		}

		byte[] buf = new byte[ISDKInstallerConstants.BUF_SIZE];
		int readSize = 0;

		try {
			// read returns -1 at end of file; a zero-length read adds nothing.
			while ((readSize = is.read(buf)) >= 0) {
				mDigest.update(buf, 0, readSize);
			}
		} catch (IOException e) {
			logger.error("Checksum getSHA256 IOException");
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("checksum getSHA256 fail to close output stream");
				}
			}
		}
		return mDigest;
	}

	public static String messageDigestToString(MessageDigest digest) {
		byte[] bDigest = digest.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bDigest.length; i++) {
			hexString.append(hexDigit(bDigest[i]));
		}
		return hexString.toString();
	}

	/**
	 * Always returns two characters, so leading zeros are kept. For byte 0xA5 (-91), x >> 4
	 * sign-extends, but & 0xf keeps 0xa, giving 'a'; the low nibble 0x5 gives '5', so the result
	 * is "a5". For 0x07 the result is "07".
	 */
	private static String hexDigit(byte x) {
		StringBuffer sb = new StringBuffer();
		char c;

		c = (char) ((x >> 4) & 0xf);
		if (c > 9) {
			c = (char) ((c - 10) + 'a');
		} else {
			c = (char) (c + '0');
		}
		sb.append(c);

		c = (char) (x & 0xf);
		if (c > 9) {
			c = (char) ((c - 10) + 'a');
		} else {
			c = (char) (c + '0');
		}
		sb.append(c);

		return sb.toString();
	}
}
