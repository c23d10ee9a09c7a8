/*
 * Builds the settings screen for built-in gestures and ties each widget to a stored value.
 * onCreateView inflates the layout, and onActivityCreated then finds the widgets through the
 * activity. Each widget is first set from PropertiesRepository or GestureRepository, and then gets
 * a listener that writes every user change straight back. A spinner chooses between a multitouch
 * set (position 0) and a single-touch set (position 1) and shows only the matching layout group.
 * Toggle buttons switch single gestures on and off, and three checkboxes set a border-required
 * flag for the Back, BottomPad and Bar gestures.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.AltTabGesture;
import com.dalvodex.gesturecontrol.gesture.AltTabSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.BackGesture;
import com.dalvodex.gesturecontrol.gesture.BackSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.BarGesture;
import com.dalvodex.gesturecontrol.gesture.BarSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.BottomPadGesture;
import com.dalvodex.gesturecontrol.gesture.BottomPadSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.HomeGesture;
import com.dalvodex.gesturecontrol.gesture.HomeSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.LaunchPadGesture;
import com.dalvodex.gesturecontrol.gesture.LaunchPadSingletouchGesture;
import com.dalvodex.gesturecontrol.gesture.NextAppGesture;
import com.dalvodex.gesturecontrol.gesture.PrevAppGesture;
import com.dalvodex.gesturecontrol.gesture.ScreenOffGesture;
import com.dalvodex.gesturecontrol.gesture.ScreenOffSingletouchGesture;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

/**
 * Keeps no per-screen state apart from TAG; every value shown lives in the two repositories, which
 * are fetched again each time onActivityCreated runs.
 */
public class DefaultGesturesFragment extends Fragment{
	@SuppressWarnings("unused")
	static final String TAG = "GestureControl";
	
	
	
	/**
	 * Nothing is restored from savedInstanceState here, because onActivityCreated reloads every
	 * widget from the repositories anyway.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing true would attach it a second time.
		return inflater.inflate(R.layout.fragment_default_gestures, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * All widget setup happens here rather than in onCreateView, because activity.findViewById
	 * only finds these views once the fragment's view is part of the activity's hierarchy.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		
		super.onActivityCreated(savedInstanceState);
		
		// Held in a final local so the anonymous listeners below can capture it and pass it as the
		// Context each repository setter needs.
		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		final GestureRepository gr = GestureRepository.getInstance(activity);
		
		CheckBox check = (CheckBox)activity.findViewById(R.id.checkBoxDisableDefaultGesturesOnKeyboard);
		// The stored value is applied before the listener is attached, so loading it does not fire
		// onCheckedChanged and write the same value back.
		check.setChecked(prop.getDisableDefaultGesturesOnKeyboard());
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prop.setDisableDefaultGesturesOnKeyboard(activity, isChecked);
			}
		});
		
		Spinner spinnerGestureType = (Spinner)activity.findViewById(R.id.spinnerGestureType);
		// The entries of R.array.gesture_type must stay in this order, because the code reads
		// position 0 as multitouch and any other position as single-touch.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.gesture_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGestureType.setAdapter(adapter);
		// Maps the stored flag to a spinner position: true selects 0 (multitouch), false selects 1
		// (single-touch), which is the reverse of the mapping in onItemSelected.
		spinnerGestureType.setSelection(prop.getDefaultGesturesMultitouch(getActivity()) ? 0 : 1);
		spinnerGestureType.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        // Any position other than 0 counts as single-touch. For example, position 1 gives
		        // multitouch false, so the single-touch layout becomes VISIBLE and the multitouch
		        // layout GONE.
		        boolean multitouch=false;
		    	if(position==0)
		        	multitouch=true;
		    	prop.setDefaultGesturesMultitouch(activity, multitouch);
		    	// The layouts are looked up again on every selection instead of being cached, so
		    	// each call acts on whatever views the activity holds at that moment.
		    	LinearLayout single = (LinearLayout)activity.findViewById(R.id.LinearLayoutDefaultSingletouchGestures);
		    	LinearLayout multi = (LinearLayout)activity.findViewById(R.id.linearLayoutDefaultMultitouchGestures);
		    	single.setVisibility(multitouch ? View.GONE : View.VISIBLE);
		    	multi.setVisibility(multitouch ? View.VISIBLE : View.GONE);
		    	
		    	// Called only after the new mode has been stored. The per-gesture toggles below do
		    	// not call it; they just pass the activity to GestureRepository.
		    	TriggerManager.markDirty();
		    }

		    // An empty handler leaves the stored mode and the layout visibility unchanged.
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		        
		    }

		});
		
		// Every toggle below follows the same pattern: the gesture's Class object is the key for
		// both getDefaultGesture and setDefaultGestureEnabled, so the two calls must name the same
		// class, or the button would show one gesture's state and change another's. Each
		// getDefaultGesture result is dereferenced at once, so the repository must hold an entry
		// for every class used here.
		ToggleButton launchpad = (ToggleButton)activity.findViewById(R.id.toggleLaunchPad);
		launchpad.setChecked(gr.getDefaultGesture(LaunchPadGesture.class).isEnabled());
		launchpad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, LaunchPadGesture.class, isChecked);
			}
		});
		
		ToggleButton bottomPad = (ToggleButton)activity.findViewById(R.id.toggleBottomPad);
		bottomPad.setChecked(gr.getDefaultGesture(BottomPadGesture.class).isEnabled());
		bottomPad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BottomPadGesture.class, isChecked);
			}
		});
		
		ToggleButton home = (ToggleButton)activity.findViewById(R.id.toggleHomeGesture);
		home.setChecked(gr.getDefaultGesture(HomeGesture.class).isEnabled());
		home.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, HomeGesture.class, isChecked);
			}
		});
		
		ToggleButton back = (ToggleButton)activity.findViewById(R.id.toggleBackGesture);
		back.setChecked(gr.getDefaultGesture(BackGesture.class).isEnabled());
		back.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BackGesture.class, isChecked);
			}
		});
		
		ToggleButton bar = (ToggleButton)activity.findViewById(R.id.toggleBarGesture);
		bar.setChecked(gr.getDefaultGesture(BarGesture.class).isEnabled());
		bar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BarGesture.class, isChecked);
			}
		});
		
		ToggleButton prevApp = (ToggleButton)activity.findViewById(R.id.togglePrevAppGesture);
		prevApp.setChecked(gr.getDefaultGesture(PrevAppGesture.class).isEnabled());
		prevApp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, PrevAppGesture.class, isChecked);
			}
		});
		
		ToggleButton nextApp = (ToggleButton)activity.findViewById(R.id.toggleNextAppGesture);
		nextApp.setChecked(gr.getDefaultGesture(NextAppGesture.class).isEnabled());
		nextApp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, NextAppGesture.class, isChecked);
			}
		});
		
		ToggleButton altTab = (ToggleButton)activity.findViewById(R.id.toggleAltTabGesture);
		altTab.setChecked(gr.getDefaultGesture(AltTabGesture.class).isEnabled());
		altTab.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, AltTabGesture.class, isChecked);
			}
		});
		
		// From here on, each toggle is keyed by a Singletouch class. The exception is
		// screenOffMultitouch, which uses ScreenOffGesture.
		ToggleButton launchpadSingle = (ToggleButton)activity.findViewById(R.id.toggleLaunchPadSingle);
		launchpadSingle.setChecked(gr.getDefaultGesture(LaunchPadSingletouchGesture.class).isEnabled());
		launchpadSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, LaunchPadSingletouchGesture.class, isChecked);
			}
		});
		
		ToggleButton altTabSingle = (ToggleButton)activity.findViewById(R.id.toggleAltTabGestureSingle);
		altTabSingle.setChecked(gr.getDefaultGesture(AltTabSingletouchGesture.class).isEnabled());
		altTabSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, AltTabSingletouchGesture.class, isChecked);
			}
		});
		
		ToggleButton bottomPadSingle = (ToggleButton)activity.findViewById(R.id.toggleBottomPadGestureSingle);
		bottomPadSingle.setChecked(gr.getDefaultGesture(BottomPadSingletouchGesture.class).isEnabled());
		bottomPadSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BottomPadSingletouchGesture.class, isChecked);
			}
		});
		
		
		// This toggle sits in the single-touch run of bindings but is keyed by ScreenOffGesture,
		// so it reads and writes the same entry as the other non-Singletouch gestures.
		ToggleButton screenOffMultitouch = (ToggleButton)activity.findViewById(R.id.toggleScreenOffMultitouch);
		screenOffMultitouch.setChecked(gr.getDefaultGesture(ScreenOffGesture.class).isEnabled());
		screenOffMultitouch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, ScreenOffGesture.class, isChecked);
			}
		});
		
		ToggleButton homeSingle = (ToggleButton)activity.findViewById(R.id.toggleHomeSingle);
		homeSingle.setChecked(gr.getDefaultGesture(HomeSingletouchGesture.class).isEnabled());
		homeSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, HomeSingletouchGesture.class, isChecked);
			}
		});
		
		ToggleButton backSingle = (ToggleButton)activity.findViewById(R.id.toggleBackSingle);
		backSingle.setChecked(gr.getDefaultGesture(BackSingletouchGesture.class).isEnabled());
		backSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BackSingletouchGesture.class, isChecked);
			}
		});
		
		ToggleButton screenOffSingle = (ToggleButton)activity.findViewById(R.id.toggleScreenOffGestureSingle);
		screenOffSingle.setChecked(gr.getDefaultGesture(ScreenOffSingletouchGesture.class).isEnabled());
		screenOffSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, ScreenOffSingletouchGesture.class, isChecked);
			}
		});
		
		ToggleButton barSingle = (ToggleButton)activity.findViewById(R.id.toggleBarSingle);
		barSingle.setChecked(gr.getDefaultGesture(BarSingletouchGesture.class).isEnabled());
		barSingle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gr.setDefaultGestureEnabled(activity, BarSingletouchGesture.class, isChecked);
			}
		});
		
		{
			// Each border block sits in its own braces so the gestureClass and checkbox locals can
			// be final and captured by that block's listener without their names clashing with the
			// other blocks.
			final Class<? extends Gesture> gestureClass = BackGesture.class;
			final CheckBox backBorder = (CheckBox)activity.findViewById(R.id.checkBackBorder);
			backBorder.setChecked(gr.getDefaultGesture(gestureClass).isBorderRequired());
			// Uses a click listener instead of a checked-change listener, so only user taps save
			// the value; the setChecked call above does not trigger a write. CompoundButton
			// toggles its state before calling onClick, so isChecked() here already holds the new
			// value.
			backBorder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gr.setDefaultGestureBorderRequired(activity, gestureClass, backBorder.isChecked());
				}
			});
		}
		
		{
			// Same border binding as the Back block, keyed by BottomPadGesture; only these three
			// gesture classes get a border checkbox on this screen.
			final Class<? extends Gesture> gestureClass = BottomPadGesture.class;
			final CheckBox bottomPadBorder = (CheckBox)activity.findViewById(R.id.checkBottomPadBorder);
			bottomPadBorder.setChecked(gr.getDefaultGesture(gestureClass).isBorderRequired());
			bottomPadBorder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gr.setDefaultGestureBorderRequired(activity, gestureClass, bottomPadBorder.isChecked());
				}
			});
		}
		
		{
			// Same border binding again, keyed by BarGesture. Its single-touch counterpart has
			// only an enable toggle and no border option.
			final Class<? extends Gesture> gestureClass = BarGesture.class;
			final CheckBox barBorder = (CheckBox)activity.findViewById(R.id.checkBarBorder);
			barBorder.setChecked(gr.getDefaultGesture(gestureClass).isBorderRequired());
			barBorder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gr.setDefaultGestureBorderRequired(activity, gestureClass, barBorder.isChecked());
				}
			});
		}
		

	}
	
	/**
	 * Nothing needs saving on pause, because every listener above writes its change to a
	 * repository as soon as the user makes it.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
