package com.ralvaria.folder;

import android.content.Context;

import java.util.List;

/**
 * A source of folders kept outside this application (e.g. by the other app's package), which
 * FolderManager imports when it has no folders of its own yet.
 */
public interface ExternalFolderProvider {

	List<Folder> getFolders(Context context);
}
