/*
 * Byte I/O helpers for whole contents. readAsset and readFile open a stream, read it fully through
 * readAll, and close it even when reading throws. writeFile replaces a file's contents with the
 * given bytes.
 */
package plugin.feedback;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static byte[] readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	public static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	public static void writeFile(byte[] bytes, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies 4096-byte chunks until read returns -1, keeps the whole content in memory, and leaves
	 * the stream open.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
