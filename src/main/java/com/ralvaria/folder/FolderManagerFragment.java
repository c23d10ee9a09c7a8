package com.ralvaria.folder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.launchpad.R;

import java.util.Set;

/**
 * Edits the folders of a launchpad launch: a tap puts a folder on the launchpad or takes it off
 * (LaunchPropertyKey.FOLDERS_KEY), a long press edits the folder's items, and the button adds a
 * folder. Every change is saved and reported through LaunchPropertiesListener.onChange.
 */
public class FolderManagerFragment extends Fragment {

	private LaunchPropertiesListener launchPropertiesListener;

	private ListView listView;

	private ArrayAdapter<Folder> adapter;

	public void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		this.launchPropertiesListener = launchPropertiesListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_folder_manager, container, false);

		listView = (ListView) view.findViewById(R.id.folderList);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<Folder>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
				FolderManager.getFolders(getActivity()));
		listView.setAdapter(adapter);
		updateChecked();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Launch launch = launchPropertiesListener.getLaunch();
				Set<Long> folderIds = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
				if (listView.isItemChecked(position)) {
					folderIds.add(adapter.getItem(position).getId());
				} else {
					folderIds.remove(adapter.getItem(position).getId());
				}
				launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folderIds);
				launchPropertiesListener.onChange(launch);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showFolderDialog(adapter.getItem(position));
				return true;
			}
		});

		view.findViewById(R.id.buttonAddFolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddFolderDialog();
			}
		});

		return view;
	}

	/**
	 * Checks the folders that the launch shows.
	 */
	private void updateChecked() {
		Set<Long> folderIds = launchPropertiesListener.getLaunch().getProperty(LaunchPropertyKey.FOLDERS_KEY);
		for (int i = 0; i < adapter.getCount(); i++) {
			listView.setItemChecked(i, folderIds.contains(adapter.getItem(i).getId()));
		}
	}

	/**
	 * A new folder is put on the launchpad at once.
	 */
	private void showAddFolderDialog() {
		final EditText nameText = new EditText(getActivity());
		nameText.setHint(R.string.folder_name);

		new AlertDialog.Builder(getActivity()).setTitle(R.string.folder_add).setView(nameText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameText.getText().toString().trim();
						if (name.length() > 0) {
							Folder folder = FolderManager.add(getActivity(), System.currentTimeMillis(), name);
							FolderManager.save(getActivity());
							Launch launch = launchPropertiesListener.getLaunch();
							Set<Long> folderIds = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
							folderIds.add(folder.getId());
							launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folderIds);
							adapter.notifyDataSetChanged();
							updateChecked();
							launchPropertiesListener.onChange(launch);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Lists the folder's items: a tap removes an item; the buttons add an item or remove the
	 * folder.
	 */
	private void showFolderDialog(final Folder folder) {
		CharSequence[] titles = new CharSequence[folder.getItems().size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = folder.getItems().get(i).getTitle(getActivity());
		}

		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.folder_items_title, folder.getName()))
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						folder.getItems().remove(which);
						FolderManager.save(getActivity());
						launchPropertiesListener.onChange(launchPropertiesListener.getLaunch());
					}
				}).setPositiveButton(R.string.folder_add_item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showAddLaunchDialog(folder);
					}
				}).setNegativeButton(R.string.folder_remove, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FolderManager.remove(getActivity(), folder);
						FolderManager.save(getActivity());
						Launch launch = launchPropertiesListener.getLaunch();
						Set<Long> folderIds = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
						folderIds.remove(folder.getId());
						launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folderIds);
						adapter.notifyDataSetChanged();
						updateChecked();
						launchPropertiesListener.onChange(launch);
					}
				}).setNeutralButton(android.R.string.cancel, null).show();
	}

	private void showAddLaunchDialog(final Folder folder) {
		AddLaunchDialogFragment addLaunchDialogFragment = new AddLaunchDialogFragment();
		addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
			@Override
			public void onAddLaunchResult(Launch launch) {
				if (launch != null) {
					folder.getItems().add(launch);
					FolderManager.save(getActivity());
					launchPropertiesListener.onChange(launchPropertiesListener.getLaunch());
				}
			}
		});
		addLaunchDialogFragment.show(getFragmentManager(), AddLaunchDialogFragment.class.getName());
	}
}
