/*
 * Lists the actions of one action group as rows, each with a resized icon and a title. Actions
 * whose minimum SDK is above the running device's level are shown disabled and marked with an
 * alert icon. The list passed to the constructor becomes the adapter's backing list and is
 * refilled in place, so setActionGoup can switch groups without a new adapter. Clicking a row
 * builds an ACTION launch, reports it to the dialog and dismisses it; back returns to the action
 * group list.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.List;

public class AddActionArrayAdapter extends ArrayAdapter<ActionEnum> implements ClickableAdapter
{

	private AddLaunchDialogFragment dialog;
	private List<ActionEnum>		items;
	private ActionGroupEnum			actionGroup;

	public AddActionArrayAdapter(AddLaunchDialogFragment dialog, ActionGroupEnum actionGroup, List<ActionEnum> items)
	{
		super(dialog.getActivity(), android.R.layout.simple_spinner_item, getItems(dialog.getActivity(), items, actionGroup));
		this.dialog = dialog;
		this.items = items;
		this.actionGroup = actionGroup;
	}

	/**
	 * Clears and refills the caller's list and returns that same object. Because the ArrayAdapter
	 * holds this reference, refilling it changes the rows the adapter serves.
	 */
	private static List<ActionEnum> getItems(Context context, List<ActionEnum> items, ActionGroupEnum actionGroup)
	{
		items.clear();
		items.addAll(actionGroup.getActions(context));
		return items;
	}

	public void setActionGoup(ActionGroupEnum actionGroup)
	{
		getItems(dialog.getActivity(), items, actionGroup);
		this.actionGroup = actionGroup;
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

		ActionEnum rowData = getItem(position);

		// A new IconResizer is created on every getView call, recycled rows included.
		IconResizer resizer = new IconResizer(dialog.getActivity());

		TextView text = (TextView)row.findViewById(R.id.label);
		text.setText(rowData.getTitle());

		// Rows use the same enabled rule as isEnabled, so the alert marker appears exactly on the
		// rows reported as disabled.
		if (!isEnabled(position))
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_dialog_alert, 0);
		else
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		ImageView icon = (ImageView)row.findViewById(R.id.icon);
		icon.setImageDrawable(resizer.createIconThumbnail(dialog.getActivity().getResources().getDrawable(rowData.getIcon())));
		return row;
	}

	@Override
	public boolean isEnabled(int position)
	{
		ActionEnum rowData = getItem(position);
		// Example: an action with a minimum SDK of 21 on a device at 19 gives false. ListView does
		// not treat rows reporting false as clickable.
		return rowData.getMinSdk() <= Build.VERSION.SDK_INT;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ActionEnum rowData = getItem(position);

		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(rowData);

		dialog.onAddLaunchResult(launch);

		dialog.dismiss();
	}

	@Override
	public void onBack(DialogFragment dialog, AdapterManager manager)
	{
		// ACTION maps to the action group adapter in AdapterManagerImpl, so back climbs one level.
		manager.setLaunchType(LaunchTypeEnum.ACTION);
	}

	@Override
	public CharSequence getTitle(Context context)
	{
		// Example: a group titled "Media" holding 4 actions gives "Media (4)".
		return context.getText(actionGroup.getTitle()) + " (" + items.size() + ")";
	}
}
