/*
 * Shows and stores the settings of one launchpad, chosen by the TYPE argument, in a dialog built
 * around a reorderable TouchListView whose header row holds the option spinners, the animation
 * toggle and the add button. Each spinner writes its choice straight to PropertiesRepository under
 * the current type. The list rows come from LaunchListRepository through adapters cached per key
 * in getAdapter. Drag, swipe removal and context-menu actions change the list and save it back to
 * the repository. Outside code can ask for a redraw through the static updateLaunchList, which
 * only has an effect between onStart and onStop.
 */
package com.ralvaria.gc.launchpad;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.MessageContainer.MessageKey;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.LaunchArrayAdapter;
import com.ralvaria.gc.view.LaunchpadItemSizeEnum;
import com.ralvaria.gc.view.LaunchpadLabelSizeEnum;
import com.ralvaria.gc.view.TouchListView;
import com.ralvaria.gclib.R;

import java.util.HashMap;
import java.util.Map;

public class LaunchpadSettingsDialogFragment extends DialogFragment {
	
	/**
	 * Inner, non-static handler, so it redraws the adapter of the fragment instance that created
	 * it in onStart; it runs on the looper passed in, which is the main one.
	 */
	class StatusChangeHandler extends Handler {
		/** Event code for launch list change. */
		public static final int LAUNCH_LIST = 0;

		/**
		 * Instantiates a new status change handler.
		 *
		 * @param looper the looper
		 */
		public StatusChangeHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Handle change of the launch list.
		 *
		 * @param msg the message
		 */
		@Override
		public void handleMessage(Message msg) {
			// Message codes other than LAUNCH_LIST are ignored.
			if (msg.what == LAUNCH_LIST) {
				LaunchArrayAdapter adapter = getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** The status change handler. */
	private static StatusChangeHandler statusChangeHandler;
	
	/** The width. */
	private int width;

	/** The argument that names the launchpad type (a LaunchpadTypeEnum). */
	public static final String TYPE = "type";

	/** The type, CENTER unless the TYPE argument names another. */
	private LaunchpadTypeEnum type = LaunchpadTypeEnum.CENTER;
	
	/** The itemType. */
	private LaunchpadItemTypeEnum itemType;
	
	/** The adapter map. */
	private Map<LaunchpadTypeEnum, LaunchArrayAdapter> adapterMap = new HashMap<LaunchpadTypeEnum, LaunchArrayAdapter>();
	
	/** The list view. */
	private TouchListView tlv;
	
	/** The drop listener. */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		// Called by the list after a drag ends, with the row's old index and the index where it
		// was dropped.
		@Override
		public void drop(int from, int to) {
			// Dropping a row on its own place changes nothing and skips the save.
			if (from != to) {
				LaunchArrayAdapter adapter = getAdapter();
				Launch item = adapter.getItem(from);
				adapter.remove(item);
				// Removing first shrinks the list by one, so the target is clamped to the new
				// count; e.g. with 5 rows, dragging from 1 to 4 leaves 4 rows and inserts at
				// min(4, 4) = 4, the new end.
				adapter.insert(item, Math.min(to, adapter.getCount()));
				// Saves the list stored under this dialog's type, whichever adapter is shown.
				LaunchListRepository.getInstance().save(getActivity(), type);
			}
		}
	};

	/** Adds the launch chosen in the add-launch dialog to the list. */
	private OnAddLaunchResultListener addResultListener = new OnAddLaunchResultListener() {
		// Used both by the add button and by the Add context item; the launch is stored in the
		// repository, then the adapter is told to redraw.
		@Override
		public void onAddLaunchResult(Launch launch) {
			LaunchListRepository.getInstance().addLaunch(getActivity(), type, launch);
			getAdapter().notifyDataSetChanged();
		}
	};

	/** The remove listener. */
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		// The index is taken as an adapter position; the row is removed from the adapter and the
		// list under this dialog's type is saved.
		@Override
		public void remove(int which) {
			LaunchArrayAdapter adapter = getAdapter();
			adapter.remove(adapter.getItem(which));
			LaunchListRepository.getInstance().save(getActivity(), type);
		}
	};

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments or without the TYPE key, the field keeps its CENTER default.
		if (getArguments() != null && getArguments().containsKey(TYPE)) {
			type = (LaunchpadTypeEnum) getArguments().getSerializable(TYPE);
		}
	}
	
	/**
	 * Gets the adapter.
	 *
	 * @return the adapter
	 */
	private LaunchArrayAdapter getAdapter() {
		// Recent-apps lists are keyed by null, so every launchpad type in that mode shares one
		// adapter, while user lists get one adapter per type.
		LaunchpadTypeEnum type = itemType == LaunchpadItemTypeEnum.USER_ITEMS ? this.type : null;
		if (!adapterMap.containsKey(type)) {
			// Built lazily on first use for a key and then reused, so switching item type back and
			// forth keeps the same adapter object.
			adapterMap.put(type, new LaunchArrayAdapter(getActivity(), R.layout.folder_row, LaunchListRepository.getInstance().getLaunchList(getActivity(), type)));
		}
		return adapterMap.get(type);
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list view must be found before init, which wires it up; the header is added inside
		// init.
		View view = inflater.inflate(R.layout.touch_list_view, container, false);
		tlv = (TouchListView) view.findViewById(R.id.tlv);
		init();
		return view;
	}

	/**
	 * Inits the dialog.
	 */
	private void init() {
		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View header = inflater.inflate(R.layout.fragment_launchpad_settings, null);
		// The header is added before setAdapter, which older Android list views require.
		tlv.addHeaderView(header);
		// itemType has to be set before getAdapter, because it picks the adapter key.
		itemType = prop.getRecentAppsPad(activity, type) ? LaunchpadItemTypeEnum.RECENT_APPS
				: LaunchpadItemTypeEnum.USER_ITEMS;
		tlv.setAdapter(getAdapter());
		
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);
		
		// Lets onCreateContextMenu below build the menu for long presses on list rows.
		registerForContextMenu(tlv);

		
		final Spinner spinner = (Spinner) header.findViewById(R.id.spinnerLaunchpadType);
		final ArrayAdapter<MessageContainer<LaunchpadItemTypeEnum>> adapter = new ArrayAdapter<MessageContainer<LaunchpadItemTypeEnum>>(activity, 
				android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadItemTypeEnum.values()));
		spinner.setAdapter(adapter);
		itemType = prop.getRecentAppsPad(activity, type) ? LaunchpadItemTypeEnum.RECENT_APPS : LaunchpadItemTypeEnum.USER_ITEMS;
		// Selecting by ordinal assumes the spinner lists the enum values in declaration order, so
		// position 0 is USER_ITEMS and 1 is RECENT_APPS.
		spinner.setSelection(itemType.ordinal());
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Stores the mode as a boolean, swaps in the adapter for the new key and hides the add
			// button in recent-apps mode; INVISIBLE keeps its space in the layout.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				itemType = adapter.getItem(position).getValue();
				prop.setRecentAppsPad(activity, type, itemType == LaunchpadItemTypeEnum.RECENT_APPS);
				tlv.setAdapter(getAdapter());
				Button add = (Button) header.findViewById(R.id.buttonAddLaunch);
				add.setVisibility(itemType != LaunchpadItemTypeEnum.USER_ITEMS ? View.INVISIBLE : View.VISIBLE);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Spinner spinner2 = (Spinner) header.findViewById(R.id.spinnerIconSize);
		final ArrayAdapter<LaunchpadItemSizeEnum> adapter2 = new ArrayAdapter<LaunchpadItemSizeEnum>(activity, 
				android.R.layout.simple_spinner_dropdown_item, LaunchpadItemSizeEnum.values());
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		// Icon and label size spinners use the enums' own toString for their labels and their
		// ordinal for the saved selection.
		spinner2.setSelection(prop.getLaunchpadItemSize(activity, type).ordinal());
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the stored size changes; unlike width and position, no repository timestamp
				// is touched.
				prop.setLaunchpadItemSize(activity, (LaunchpadItemSizeEnum) parent.getItemAtPosition(position), type);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Spinner spinner3 = (Spinner) header.findViewById(R.id.spinnerLabelSize);
		final ArrayAdapter<LaunchpadLabelSizeEnum> adapter3 = new ArrayAdapter<LaunchpadLabelSizeEnum>(activity, 
				android.R.layout.simple_spinner_dropdown_item, LaunchpadLabelSizeEnum.values());
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner3.setAdapter(adapter3);
		spinner3.setSelection(prop.getLaunchpadLabelSize(activity, type).ordinal());
		spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prop.setLaunchpadLabelSize(activity, (LaunchpadLabelSizeEnum) parent.getItemAtPosition(position), type);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Spinner spinner4 = (Spinner) header.findViewById(R.id.spinnerWidth);
		final ArrayAdapter<LaunchpadWidthEnum> adapter4 = new ArrayAdapter<LaunchpadWidthEnum>(activity, 
				android.R.layout.simple_spinner_dropdown_item, LaunchpadWidthEnum.values());
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner4.setAdapter(adapter4);
		spinner4.setSelection(prop.getLaunchpadWidth(activity, type).ordinal());
		spinner4.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Width changes, like both position changes, also call updateTimestamp for this
				// type after storing the value.
				prop.setLaunchpadWidth(activity, (LaunchpadWidthEnum) parent.getItemAtPosition(position), type);
				LaunchListRepository.getInstance().updateTimestamp(type);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// CENTER shows both position rows; TOP and BOTTOM show only the horizontal one, LEFT and
		// RIGHT only the vertical one. GONE removes the hidden row's space.
		boolean horizontalPosition = type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.TOP ||type == LaunchpadTypeEnum.BOTTOM;
		boolean verticalPosition = type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.LEFT ||type == LaunchpadTypeEnum.RIGHT;
		
		
		header.findViewById(R.id.layoutHorizontalPosition).setVisibility(horizontalPosition ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.layoutVerticalPosition).setVisibility(verticalPosition ? View.VISIBLE : View.GONE);
		
		final Spinner spinner5 = (Spinner) header.findViewById(R.id.spinnerHorizontalPosition);
		final ArrayAdapter<MessageContainer<LaunchpadHorizontalPositionEnum>> adapter5 = new ArrayAdapter<MessageContainer<LaunchpadHorizontalPositionEnum>>(activity, 
				android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadHorizontalPositionEnum.values()));
		spinner5.setAdapter(adapter5);
		spinner5.setSelection(prop.getLaunchpadHorizontalPosition(activity, type).ordinal());
		spinner5.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prop.setLaunchpadHorizontalPosition(activity, adapter5.getItem(position).getValue(), type);
				LaunchListRepository.getInstance().updateTimestamp(type);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Spinner spinner6 = (Spinner) header.findViewById(R.id.spinnerVerticalPosition);
		final ArrayAdapter<MessageContainer<LaunchpadVerticalPositionEnum>> adapter6 = new ArrayAdapter<MessageContainer<LaunchpadVerticalPositionEnum>>(activity, 
				android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadVerticalPositionEnum.values()));
		spinner6.setAdapter(adapter6);
		spinner6.setSelection(prop.getLaunchpadVerticalPosition(activity, type).ordinal());
		spinner6.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prop.setLaunchpadVerticalPosition(activity, adapter6.getItem(position).getValue(), type);
				LaunchListRepository.getInstance().updateTimestamp(type);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		final ToggleButton toggle = (ToggleButton) header.findViewById(R.id.toggleLaunchpadAnimation);
		// Animation is read and written without a launchpad type, so this toggle shows and changes
		// one setting for all launchpads.
		toggle.setChecked(prop.getLaunchpadAnimated());
		toggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prop.setLaunchpadAnimated(activity, toggle.isChecked());
			}
		});
		
		final Spinner spinner7 = (Spinner) header.findViewById(R.id.spinnerLaunchpadTheme);
		final ArrayAdapter<MessageContainer<LaunchpadThemeEnum>> adapter7 = new ArrayAdapter<MessageContainer<LaunchpadThemeEnum>>(activity, 
				android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, LaunchpadThemeEnum.values()));
		spinner7.setAdapter(adapter7);
		spinner7.setSelection(prop.getLaunchpadTheme(activity, type).ordinal());
		spinner7.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LaunchpadThemeEnum item = (LaunchpadThemeEnum) adapter7.getItem(position).getValue();
				prop.setLaunchpadTheme(activity, item, type);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Button add = (Button) header.findViewById(R.id.buttonAddLaunch);
		// Matches the rule in the item-type listener: the button shows only for user items.
		add.setVisibility(itemType == LaunchpadItemTypeEnum.USER_ITEMS ? View.VISIBLE : View.INVISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is handed to AddLaunchDialog before the activity shows the dialog
				// by its DialogEnum ordinal id.
				AddLaunchDialog.setResultListener(addResultListener);
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Only long presses on the list get this menu; other views fall back to the default.
		if (v == tlv) {
			menu.clear();
			// Ids 0, 1 and 2 stand for Add, Edit and Remove; the list is set as each item's action
			// view so onContextItemSelected can tell these items apart from other menus' items.
			menu.add(0, 0, 0, "Add").setActionView(tlv);
			menu.add(0, 1, 0, "Edit").setActionView(tlv);
			menu.add(0, 2, 0, "Remove").setActionView(tlv);
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// tlv.getAdapter returns the adapter that wraps the header, so positions count the
			// header row; for the header, getItem gives null, which leads to the generic title.
			Launch menuLaunch = (Launch) tlv.getAdapter().getItem(info.position);
			if (menuLaunch != null) {
				menu.setHeaderTitle(menuLaunch.getTitle(getActivity()));
			} else {
				menu.setHeaderTitle("Launch Pad");
			}
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items whose action view is not the list are passed straight to the default handling.
		if (item.getActionView() == tlv) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			final Launch menuLaunch = (Launch) tlv.getAdapter().getItem(info.position);
			// Add works even from the header row; Edit and Remove need a real launch under the
			// press.
			if (item.getItemId() == 0) {
				AddLaunchDialog.setResultListener(addResultListener);
				getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			} else if (item.getItemId() == 1 && menuLaunch != null) {
				// Edit reuses the add dialog but with a one-off listener that copies the result
				// into the pressed launch, saves the list and redraws.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					@Override
					public void onAddLaunchResult(Launch launch) {
						menuLaunch.copy(launch);
						LaunchListRepository.getInstance().save(getActivity(), type);
						getAdapter().notifyDataSetChanged();
					}
				});
				getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			} else if (item.getItemId() == 2 && menuLaunch != null) {
				// Removes through the repository rather than the adapter, then only asks the
				// adapter to redraw.
				LaunchListRepository.getInstance().remove(getActivity(), type, menuLaunch);
				LaunchArrayAdapter adapter = getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
		// Always returns the default result, whether or not an item was handled here.
		return super.onContextItemSelected(item);
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getActivity();
		// Built in onStart and dropped in onStop, so updateLaunchList only has an effect while the
		// fragment is started.
		statusChangeHandler = new StatusChangeHandler(activity.getMainLooper());
	}
	
	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the static field turns later updateLaunchList calls into no-ops and drops the
		// handler's link to this fragment.
		statusChangeHandler = null;
	}

	/**
	 * Update launch list.
	 */
	public static void updateLaunchList() {
		// With no started fragment, the request is dropped rather than queued.
		if (statusChangeHandler != null) {
			Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.LAUNCH_LIST);
			// The message is handled on the main looper the handler was built with, so the redraw
			// runs on that thread whichever thread calls this method.
			statusChangeHandler.sendMessage(msg);
		}
	}

	/**
	 * The Enum LaunchpadItemTypeEnum.
	 */
	public static enum LaunchpadItemTypeEnum implements MessageKey {
		
		/** The user items. */
		USER_ITEMS(R.string.launchpad_user_items_type),

		/** The recent apps. */
		RECENT_APPS(R.string.launchpad_recent_apps_type);

		/** The message key. */
		private int messageKey;

		/**
		 * Instantiates a new launchpad item type enum.
		 *
		 * @param messageKey the message key
		 */
		private LaunchpadItemTypeEnum(int messageKey) {
			// Holds the string resource id given to the constant, returned by getMessageKey.
			this.messageKey = messageKey;
		}

		@Override
		public int getMessageKey() {
			return messageKey;
		}

	}
	
	/**
	 * The Enum LaunchpadThemeEnum.
	 */
	public static enum LaunchpadThemeEnum implements MessageKey {
		
		/** The theme. */
		TRANSPARENT(R.string.launchpad_theme_transparent), HOLO_DARK(R.string.launchpad_theme_dark), HOLO_LIGHT(R.string.launchpad_theme_light);
		
		/** The message key. */
		private int messageKey;

		/**
		 * Instantiates a new launchpad theme enum.
		 *
		 * @param messageKey the message key
		 */
		private LaunchpadThemeEnum(int messageKey) {
			// Same pattern as the item-type enum: each theme keeps the string resource id for its
			// label.
			this.messageKey = messageKey;
		}

		@Override
		public int getMessageKey() {
			return messageKey;
		}

	}
	
	/**
	 * The Enum LaunchpadWidthEnum.
	 */
	public static enum LaunchpadWidthEnum {
		
		/** The number of items. */
		ITEM_1(1), ITEM_2(2), ITEM_3(3), ITEM_4(4), ITEM_5(5), ITEM_6(6), ITEM_7(7), ITEM_8(8);
		
		/** The width. */
		private int width;

		
		/**
		 * Instantiates a new launchpad width enum.
		 *
		 * @param width the width
		 */
		private LaunchpadWidthEnum(int width) {
			// Each constant's width equals the number in its name, from 1 to 8.
			this.width = width;
		}

		/**
		 * To string.
		 *
		 * @return the string
		 */
		@Override
		public String toString() {
			// The width spinner's ArrayAdapter uses this text as its label, e.g. ITEM_3 shows as
			// "3 items".
			return width + " items";
		}
		
		/**
		 * Gets the width.
		 *
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}
		
		/**
		 * Gets the value with the given width.
		 *
		 * @param width the width
		 * @return the matching value, or null if none
		 */
		public static LaunchpadWidthEnum getByWidth(int width) {
			// Linear search over the 8 constants; any width outside 1 to 8 gives null.
			for (LaunchpadWidthEnum lwe : values()) {
				if (lwe.getWidth() == width) {
					return lwe;
				}
			}
			return null;
		}
	}

	

}
