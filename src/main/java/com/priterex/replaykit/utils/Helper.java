/*
 * Static helpers shared by the recording code. hasPermissions checks grants, and requestPermission
 * goes through PermissionRequestFragment. The class also builds the recording folders, copies
 * files, and adds or removes gallery entries. shareVideo offers a recording through a FileProvider
 * whose authority is built here.
 */
package com.priterex.replaykit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.priterex.replaykit.interfaces.IPermissionRequestCallback;
import com.priterex.replaykit.internal.PermissionRequestFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Helper {
	private static final String TAG = "ReplayKitHelper";

	/**
	 * Authority of the FileProvider declared in the manifest for the recordings.
	 */
	public static String getFileProviderAuthorityName(Context context) {
		// For a package "com.example.game" this gives "com.example.game.replaykit.fileprovider".
		// getUriForFile in shareVideo throws IllegalArgumentException when no provider in the
		// manifest has this authority.
		return context.getPackageName() + ".replaykit.fileprovider";
	}

	/**
	 * Removes the file's gallery entry, then the file itself if it is still there.
	 */
	public static void deleteFileFromMediaStore(Context context, File file) {
		// Matches gallery rows whose DATA column equals the file's absolute path.
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?", new String[] {file.getAbsolutePath()});
		if (file.exists()) {
			file.delete();
		}
	}

	public static void scanMedia(Context context, String path) {
		// The scan runs in the background with no callback, so the video may not be in the gallery
		// yet when this returns.
		MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {"video/mp4"}, null);
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Shows the reason first when the user has refused the permission before.
	 */
	public static void requestPermission(Context context, String permission, String reason, IPermissionRequestCallback callback) {
		// The reason toast appears only when the permission is missing and the system advises a
		// rationale. The request goes ahead either way.
		if (!hasPermissions(context, permission) && ((Activity) context).shouldShowRequestPermissionRationale(permission)) {
			Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
		}
		ArrayList<String> permissions = new ArrayList<>();
		permissions.add(permission);
		// When the permission is already held, PermissionRequestFragment reports a grant at once
		// without asking.
		PermissionRequestFragment.requestPermissions(context, permissions, callback);
	}

	/**
	 * The app's own folder for new recordings, or with shared true the gallery's Movies folder
	 * for this app.
	 */
	public static String getRecordingsFolder(Context context, boolean shared) {
		if (shared) {
			// With shared true, the path is Movies/<app label> on external storage.
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), getApplicationName(context)).getAbsolutePath();
		}
		// The private folder is filesDir/Recordings, where ScreenRecorderController writes new
		// files.
		return new File(context.getFilesDir(), "Recordings").getAbsolutePath();
	}

	public static void copyFile(File source, File destination) {
		// Both streams close on every path and the destination is overwritten. A failure is only
		// logged, so the caller cannot tell whether the copy was partial or complete.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			Log.e(TAG, "Copy failed: " + source + " -> " + destination, e);
		}
	}

	public static void shareVideo(Context context, String path, String text, String subject) {
		// The read grant lets the receiving app open the content URI without storage permission.
		Uri uri = FileProvider.getUriForFile(context, getFileProviderAuthorityName(context), new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("video/mp4")
				.putExtra(Intent.EXTRA_STREAM, uri)
				.putExtra(Intent.EXTRA_TEXT, text)
				.putExtra(Intent.EXTRA_SUBJECT, subject)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * Returns true for no permissions at all, and false at the first one that is not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
