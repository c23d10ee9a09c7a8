/*
 * Forms the top level of the add-launch dialog: one row per launch type not in the hidden set.
 * Each row shows the dialog's title for that type and a fixed icon. Choosing EMPTY reports an
 * empty launch and choosing DEFAULT reports null, and both close the dialog. Any other type asks
 * the manager to swap the list to that type's adapter. Back at this level closes the dialog.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.launchpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AddLaunchArrayAdapter extends ArrayAdapter<LaunchTypeEnum> implements ClickableAdapter
{
	private AddLaunchDialogFragment	dialog;
	private AdapterManager			manager;

	public AddLaunchArrayAdapter(AddLaunchDialogFragment dialog, AdapterManager manager, Set<LaunchTypeEnum> hiddenLaunchTypeSet)
	{
		super(dialog.getActivity(), android.R.layout.simple_spinner_item, getItems(hiddenLaunchTypeSet));
		this.manager = manager;
		this.dialog = dialog;
	}

	/**
	 * Keeps the enum's declaration order and drops the hidden types. For example, hiding only
	 * DEFAULT leaves every other type in order, and an empty set keeps them all.
	 */
	private static List<LaunchTypeEnum> getItems(Set<LaunchTypeEnum> hiddenLaunchTypeSet)
	{
		List<LaunchTypeEnum> items = new ArrayList<LaunchTypeEnum>(Arrays.asList(LaunchTypeEnum.values()));
		items.removeAll(hiddenLaunchTypeSet);
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			// inflate if necessary
			LayoutInflater inflater = dialog.getActivity().getLayoutInflater();
			row = inflater.inflate(R.layout.add_launch_row, parent, false);
		}

		LaunchTypeEnum rowData = getItem(position);

		TextView text = (TextView)row.findViewById(R.id.label);
		text.setText(dialog.getLaunchTypeTitle(rowData));

		ImageView icon = (ImageView)row.findViewById(R.id.icon);
		// A type without a case leaves whatever icon the recycled row already had.
		switch (rowData)
		{
		case LAUNCHPAD:
			icon.setImageResource(R.drawable.ic_launchpad);
			break;
		case ACTION:
			icon.setImageResource(R.drawable.ic_actions);
			break;
		case SHORTCUT:
			icon.setImageResource(R.drawable.ic_shortcuts);
			break;
		case APPLICATION:
			icon.setImageResource(R.drawable.ic_applications);
			break;
		case EMPTY:
			icon.setImageResource(R.drawable.ic_remove_action);
			break;
		case DEFAULT:
			icon.setImageResource(R.drawable.ic_remove_circle_outline_grey600_48dp);
			break;
		}

		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		LaunchTypeEnum rowData = getItem(position);
		if (rowData == LaunchTypeEnum.EMPTY)
		{
			Launch launch = new Launch(LaunchTypeEnum.EMPTY);

			dialog.onAddLaunchResult(launch);

			dialog.dismiss();
		}
		else if (rowData == LaunchTypeEnum.DEFAULT)
		{
			// DEFAULT delivers null instead of a Launch, so listeners must handle a null result.
			dialog.onAddLaunchResult(null);

			dialog.dismiss();
		}
		else
		{
			// The dialog stays open; the manager installs that type's adapter and retitles the
			// dialog.
			manager.setLaunchType(rowData);
		}
	}

	@Override
	public void onBack(DialogFragment dialog, AdapterManager manager)
	{
		dialog.dismiss();
	}

	@Override
	public CharSequence getTitle(Context context)
	{
		return context.getText(R.string.title_add_launch);
	}

}
