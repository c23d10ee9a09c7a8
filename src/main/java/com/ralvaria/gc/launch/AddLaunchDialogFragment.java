/*
 * Presents a dialog for picking a launch, drilling through levels of a list that an
 * AdapterManagerImpl controls. Callers configure it before showing it with setListener,
 * hideLaunchType, setShowDefaultOption, setLaunchTypeTitle and setLaunchType. onCreateView builds
 * the manager and shows the top-level list, and onStart then switches to the configured starting
 * type. Row clicks and the back button are handed to whichever ClickableAdapter is installed at
 * that moment. Results reach the listener through onAddLaunchResult.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.launchpad.R;
import com.ralvaria.slf.SLF;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AddLaunchDialogFragment extends DialogFragment implements OnAddLaunchResultListener
{
	private boolean								includeHomeApp;
	private AdapterManagerImpl					manager;
	private Set<LaunchTypeEnum>					hiddenLaunchTypeSet	= new HashSet<LaunchTypeEnum>();
	private Map<LaunchTypeEnum, String>			launchTypeTitleMap	= new HashMap<LaunchTypeEnum, String>();
	private boolean								showDefaultOption;
	private OnAddLaunchResultListener			listener;
	private LaunchTypeEnum						launchType;

	public void setListener(OnAddLaunchResultListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		SLF.d("onActivityResult" + requestCode + " " + resultCode);
		if (manager != null)
		{
			// Activity results go only to the shortcut adapter, which is fetched through the
			// manager and created if it does not exist yet. That adapter must implement
			// ActivityResultReceiver; results whose request code does not match it are dropped.
			ActivityResultReceiver receiver = (ActivityResultReceiver)manager.getAdapter(LaunchTypeEnum.SHORTCUT);
			if (requestCode == receiver.getActivityResultId())
			{
				receiver.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void hideLaunchType(LaunchTypeEnum... types)
	{
		// Replaces the hidden set instead of adding to it, so a call with no arguments unhides
		// every type.
		hiddenLaunchTypeSet.clear();
		hiddenLaunchTypeSet.addAll(Arrays.asList(types));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setTitle(R.string.add_launch_dialog);

		View v = inflater.inflate(R.layout.add_launch_dialog, container, false);

		final ListView list = (ListView)v.findViewById(R.id.list);

		// The adapter is looked up when the click happens, so clicks follow whichever adapter the
		// manager installed last.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((ClickableAdapter)list.getAdapter()).onItemClick(parent, view, position, id);
			}
		});

		manager = new AdapterManagerImpl(this, list, includeHomeApp);
		// A null type shows the top-level list of launch types.
		manager.setLaunchType(null);

		TextView title = (TextView)v.findViewById(R.id.textViewTitle);
		title.setText(R.string.add_launch_dialog);

		Button back = (Button)v.findViewById(R.id.buttonBack);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If the list still shows the type the dialog opened on, back closes the dialog
				// instead of climbing a level. For example, a dialog opened at APPLICATION is
				// dismissed by back from the application list.
				if (manager.getLaunchType() == launchType)
				{
					dismiss();
				}
				else
				{
					((ClickableAdapter)list.getAdapter()).onBack(AddLaunchDialogFragment.this, manager);
				}
			}
		});

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs after onCreateView and again on each restart, so the list is reset to the
		// configured starting type. When that type is null, the top-level list is shown again.
		manager.setLaunchType(launchType);
	}

	@Override
	public void onAddLaunchResult(Launch launch)
	{
		// Without a listener, results are silently dropped.
		if (listener != null)
		{
			listener.onAddLaunchResult(launch);
		}
	}

	public Set<LaunchTypeEnum> getHiddenLaunchTypeSet()
	{
		// Adding DEFAULT changes the stored set, so it stays hidden even if
		// setShowDefaultOption(true) is called later, until hideLaunchType replaces the set.
		if (!showDefaultOption)
			hiddenLaunchTypeSet.add(LaunchTypeEnum.DEFAULT);
		return hiddenLaunchTypeSet;
	}

	public void setLaunchTypeTitle(LaunchTypeEnum type, String title)
	{
		launchTypeTitleMap.put(type, title);
	}

	public String getLaunchTypeTitle(LaunchTypeEnum type)
	{
		// A title set through setLaunchTypeTitle overrides the type's own title.
		String title = launchTypeTitleMap.get(type);
		if (title == null)
			title = type.getTitle();
		return title;
	}

	public void setShowDefaultOption(boolean showDefaultOption)
	{
		this.showDefaultOption = showDefaultOption;
	}

	public void setLaunchType(LaunchTypeEnum launchType)
	{
		this.launchType = launchType;
	}
}
