/*
 * Lazily builds and caches one list adapter per launch type for the add-launch dialog, then
 * installs it into the dialog's list and retitles the dialog from it. getAdapter picks or creates
 * the adapter for a type. setLaunchType records the current type and pushes that adapter through
 * setListAdapter. The two-argument form keeps a single action adapter and refills it for each
 * chosen action group. Cached adapters live as long as the manager, so returning to a type shows
 * the same instance with its state.
 */
package com.ralvaria.gc.launch;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class AdapterManagerImpl implements AdapterManager
{
	private AddLaunchArrayAdapter		launchAdapter;
	private AddLaunchPadArrayAdapter	launchpadAdapter;
	private AddActionGroupArrayAdapter	actionGroupAdapter;
	private AddActionArrayAdapter		actionAdapter;
	private AddApplicationArrayAdapter	applicationAdapter;
	private AddShortcutArrayAdapter		shortcutAdapter;
	private AdapterView<ListAdapter>	list;
	private AddLaunchDialogFragment		dialog;
	private boolean						includeHomeApp;
	private LaunchTypeEnum				launchType;

	public AdapterManagerImpl(AddLaunchDialogFragment dialog, AdapterView<ListAdapter> list, boolean includeHomeApp)
	{
		this.list = list;
		this.dialog = dialog;
		this.includeHomeApp = includeHomeApp;
	}

	/**
	 * A null type, and any type without its own case (such as EMPTY or DEFAULT), resolves to the
	 * top-level type list. Adapters are created on first request, so a lookup can construct one as
	 * a side effect.
	 */
	public ListAdapter getAdapter(LaunchTypeEnum launchType)
	{
		ArrayAdapter launchAdapter = null;
		if (launchType == null)
		{
			if (this.launchAdapter == null)
			{
				// The hidden-type set is read only here, when the top-level adapter is first
				// built. The manager is passed in so that row clicks can call setLaunchType.
				this.launchAdapter = new AddLaunchArrayAdapter(dialog, this, dialog.getHiddenLaunchTypeSet());
			}
			launchAdapter = this.launchAdapter;
		}
		else
		{
			switch (launchType)
			{
			case LAUNCHPAD:
			{
				if (launchpadAdapter == null)
				{
					launchpadAdapter = new AddLaunchPadArrayAdapter(dialog);
				}
				launchAdapter = launchpadAdapter;
				break;
			}
			case ACTION:
			{
				if (actionGroupAdapter == null)
				{
					actionGroupAdapter = new AddActionGroupArrayAdapter(dialog, this);
				}
				launchAdapter = actionGroupAdapter;
				break;
			}
			case APPLICATION:
			{
				if (applicationAdapter == null)
				{
					applicationAdapter = new AddApplicationArrayAdapter(dialog, includeHomeApp);
				}
				launchAdapter = applicationAdapter;
				break;
			}
			case SHORTCUT:
			{
				if (shortcutAdapter == null)
				{
					shortcutAdapter = new AddShortcutArrayAdapter(dialog);
				}
				launchAdapter = shortcutAdapter;
				break;
			}
			default:
			{
				if (this.launchAdapter == null)
				{
					this.launchAdapter = new AddLaunchArrayAdapter(dialog, this, dialog.getHiddenLaunchTypeSet());
				}
				launchAdapter = this.launchAdapter;
			}
			}
		}

		return launchAdapter;
	}

	@Override
	public void setLaunchType(LaunchTypeEnum launchType)
	{
		this.launchType = launchType;
		setListAdapter(getAdapter(launchType));
	}

	@Override
	public void setLaunchType(LaunchTypeEnum launchType, ActionGroupEnum actionGroup)
	{
		this.launchType = launchType;
		// One action adapter serves every group: the first call creates it, and later calls refill
		// the same instance in place.
		if (actionAdapter == null)
		{
			actionAdapter = new AddActionArrayAdapter(dialog, actionGroup, new ArrayList<ActionEnum>());
		}
		else
		{
			actionAdapter.setActionGoup(actionGroup);
		}
		setListAdapter(actionAdapter);
	}

	public void setListAdapter(ListAdapter adapter)
	{
		list.setAdapter(adapter);
		// Every adapter installed here must implement ClickableAdapter, or this cast throws
		// ClassCastException. The dialog's title is taken from that adapter.
		dialog.getDialog().setTitle(((ClickableAdapter)adapter).getTitle(dialog.getActivity()));
	}

	public LaunchTypeEnum getLaunchType()
	{
		return launchType;
	}
}
