/*
 * Loads folders from an XML shared-preferences file belonging to another package. It takes the
 * text of the first string element and parses it as a JSON array of folders, each marked as
 * imported. A failure at any step is logged, and the folders parsed up to that point are returned,
 * so the list is empty if the file cannot be read or parsed.
 */
package com.ralvaria.gc.launchpad;

import android.content.Context;

import com.ralvaria.folder.ExternalFolderProvider;
import com.ralvaria.folder.Folder;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.slf.SLF;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This manager is responsible for loading launchpad external folders.
 */
public class FolderImportManager implements ExternalFolderProvider {

	@Override
	public List<Folder> getFolders(Context context) {
		List<Folder> folders = new ArrayList<Folder>();
		try {

			String source;
			// The whole file is read into a string first, and the pull parser then reads from that
			// string.
			source = ProcessUtil.getFileAsString(context,
					"/data/data/com.dalvodex.gesturecontrol/shared_prefs/folders.xml");
			SLF.d("parse: " + source);

			// Factory
			XmlPullParserFactory factory;

			factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(false);

			XmlPullParser xpp;

			// Get an XmlPullParser object from the Factory
			xpp = factory.newPullParser();

			// Setting the source XML to the XmlPullParser instance
			xpp.setInput(new StringReader(source));

			// Get the XmlPullParser`s event type
			int eventType = xpp.getEventType();

			String foldersString = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Only the first string element is used; the loop stops once it is found.
				if (eventType == XmlPullParser.START_TAG

				&& xpp.getName().equals("string")) {

					// Moves to the event after the start tag; for an empty element this is the end
					// tag, whose getText is null, so no folders load.
					xpp.next();
					// Getting text in between

					foldersString = xpp.getText();
					break;

				}
				eventType = xpp.next();

			}
			SLF.d("parsed: " + foldersString);

			if (foldersString != null) {
				try {
					JSONArray foldersArray = new JSONArray(foldersString);
					for (int i = 0; i < foldersArray.length(); i++) {
						// The id 0 and null name are placeholders that fromJson fills from the
						// JSON object.
						Folder folder = new Folder(0L, null);
						folder.fromJson(context, foldersArray.getJSONObject(i));
						folder.setImported(true);
						folders.add(folder);
					}

				} catch (JSONException e) {
					// A JSON error stops the loop, and folders added before it stay in the result.
					SLF.e("load folder", e);
				}
			}

		}

		catch (Exception e) {
			// Read or XML errors end the import with whatever list has been built so far.
			SLF.e("FolderImportManager.load", e);
		}
		return folders;
	}

}
