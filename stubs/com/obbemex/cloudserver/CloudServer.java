package com.obbemex.cloudserver;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the Dropbox and Google Drive servers, which are out of reach here. It keeps each
 * provider's files in its own folder on this machine (file name -> bytes, an absent file is
 * missing) and stands in for the provider's sign-in with a plain linked/unlinked state.
 */
public class CloudServer {

	private final File folder;
	private final File linked;

	public CloudServer(Context context, String provider) {
		File root = new File(context.getDir("cloudserver", Context.MODE_PRIVATE), provider);
		folder = new File(root, "files");
		linked = new File(root, "linked");
		folder.mkdirs();
	}

	public boolean isLinked() {
		return linked.exists();
	}

	/** The user signs in and grants the app access. */
	public void link() throws IOException {
		linked.createNewFile();
	}

	/** The app's access is revoked. */
	public void unlink() {
		linked.delete();
	}

	/** The file's bytes, or null when there is no such file. */
	public byte[] read(String name) throws IOException {
		File file = new File(folder, name);
		return file.exists() ? FileUtils.readFileToByteArray(file) : null;
	}

	/** Creates the file or replaces its bytes. */
	public void write(String name, byte[] bytes) throws IOException {
		FileUtils.writeByteArrayToFile(new File(folder, name), bytes);
	}
}
