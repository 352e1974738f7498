package com.lanveria.patchupdate;

import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;

public class PatchUpdateDir {

	/** Makes the folder that patches and new APKs go to, and tells Lua as patchUpdate.dir. */
	public static void createDir() {
		// Lua reads this path back as patchUpdate.dir.
		AppActivity.dict_set_string("patchUpdate", "dir", SystemInfo.getInternalUpdatePath(AppActivity.mActivity));
	}
}
