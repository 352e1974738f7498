package com.lanveria.patchupdate;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Makes the new APK from the old one and a bsdiff patch: patchUpdate.oldApkPath (the installed APK
 * when unset) + patchUpdate.patchPath -> patchUpdate.newApkPath.
 */
public class ApkMerge {

	public void Execute() {
		String oldApk = AppActivity.dict_get_string("patchUpdate", "oldApkPath");
		// When oldApkPath is unset, the installed APK (sourceDir) is patched.
		final String oldPath = oldApk != null ? oldApk : AppActivity.mActivity.getApplicationInfo().sourceDir;
		final String patchPath = AppActivity.dict_get_string("patchUpdate", "patchPath");
		final String newPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {
			// Set in onThreadRun and read in onAfterUIRun. It stays false on any failure.
			boolean merged = false;

			@Override
			public void onThreadRun() {
				try {
					// Both files are read whole into memory, because the patch takes them as
					// arrays.
					byte[] old = Files.readAllBytes(new File(oldPath).toPath());
					byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
					OutputStream out = new FileOutputStream(newPath);
					try {
						Patch.patch(old, patch, out);
					} finally {
						// Closed in finally, so the output file is released even when the patch
						// throws.
						out.close();
					}
					merged = true;
				} catch (Exception e) {
					// Any failure removes the part-written file, so newPath never holds half an
					// APK.
					new File(newPath).delete();
				}
			}

			@Override
			public void onAfterUIRun() {
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						// Lua gets the new path only when the merge succeeded, otherwise null.
						HandlerManager.getHandlerManager().luaCallEvent("MergeNewApk", merged ? newPath : null);
					}
				});
			}

			@Override
			public void onUIBackPressed() {
			}
		});
	}
}
