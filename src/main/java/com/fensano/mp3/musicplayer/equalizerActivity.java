/*
 * Runs an audio-effects screen whose five band bars, bass and virtualizer arcs, reverb and preset
 * spinners and on/off button drive the equalizer, bass boost, virtualizer and preset reverb
 * objects held by the songPlayer service. onCreate reads saved settings through PrefHelper, binds
 * the views, sets the enabled look, and starts and binds the service on a worker thread; the
 * effects can only be changed once onServiceConnected has fetched them. On the first connection
 * the device presets are copied into the database; the preset list is then loaded into eqPresets,
 * which the spinner adapter and the band listeners share. Each bar moved by hand switches the
 * selection to Custom and puts a Save row at the head of that list, which applyPreset either uses
 * to open the save dialog or removes.
 */
package com.fensano.mp3.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fensano.mp3.musicplayer.model.eqItem;
import com.fensano.mp3.musicplayer.util.CustomSpinner;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;

/**
 * The fields are filled in stages: views in bindViews and initBandSeekBars, effect objects only
 * when the service connects. So every handler that touches an effect either checks it for null or
 * runs inside a catch-all try.
 */
public class equalizerActivity extends AppCompatActivity {

	private Context context=null;
	/**
	 * Created during field initialisation with the activity as its context. Each method here opens
	 * it before use and closes it afterwards instead of keeping one connection open.
	 */
	private DBAdapter dbAdapter=new DBAdapter(this);
	private SharedPreferences prefs;
	private Equalizer equalizer;
	private PresetReverb presetReverb;
	private BassBoost bassBoost;
	private Virtualizer virtualizer;
	/**
	 * Index i holds the bar for equalizer band i; only bands 0 to 4 are driven from this screen.
	 */
	private SeekBar[] bandSeekBars = new SeekBar[5];
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; stopPlayerService unbinds
	 * only while it is true.
	 */
	private boolean serviceBound=false;
	/**
	 * Null until startPlayerService creates it, and that null check keeps the method from starting
	 * and binding the service twice.
	 */
	private Intent playerIntent;
	/**
	 * Service instance taken from the binder; it is null before the connection and again after
	 * stopPlayerService.
	 */
	public songPlayer player;

	private RelativeLayout presetLayout, reverbPresetLayout;
	private TextView titleView;
	private TextView label15dbView, label0dbView, labelMinus15dbView, label60hzView, label230hzView,
			label910hzView, label4khzView, label14khzView, presetNameView, reverbPresetNameView,
			virtualizerLabel, bassLabel;

	private ImageButton onOffButton;

	private ImageView backButton,presetArrow, reverbPresetArrow;
	private ImageView bassCircleImage, virtualizerCircleImage;

	private SeekArc bassArc, virtualizerArc;

	/**
	 * Reverb names in spinner order, built in initReverbSpinner. Their positions must match the
	 * preset mapping in the reverb selection listener.
	 */
	ArrayList<String> reverbPresetNames=null;

	/**
	 * The same list object is handed to eqPresetAdapter, so inserting or removing the Save row
	 * here changes what the spinner shows. loadPresetList clears it and refills it from the
	 * database.
	 */
	ArrayList<eqItem> eqPresets= new ArrayList<eqItem>();

	private CustomSpinner eqSpinner, reverbSpinner;

	/**
	 * Arc progress values read from preferences in onCreate. They are put back on the arcs after
	 * the service connects, once the effects exist.
	 */
	private int savedBassStrength=0;
	private int savedVirtualizerStrength=0;

	/**
	 * Mirrors the stored enabled flag; the on/off handler reloads it from preferences before
	 * flipping it.
	 */
	private boolean eqEnabled=false;

	//connect to the service
	private ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			//get service
			songPlayer.serviceBinder binder = (songPlayer.serviceBinder)service;
			//get service
			player = binder.getService();
			serviceBound = true;

			// The effect getters run only when the binder returned a player; otherwise all four
			// fields keep their current values, which are null on the first connection.
			if(player!=null){
				equalizer=player.getEqualizer();

				bassBoost=player.getBassBoost();

				virtualizer=player.getVirtualizer();

				presetReverb=player.getPresetReverb();
			}

			System.out.println("EqualizerDetail======equalizer==========="+String.valueOf(equalizer));
			System.out.println("EqualizerDetail======bassBoost==========="+String.valueOf(bassBoost));
			System.out.println("EqualizerDetail======mPresetReverb==========="+String.valueOf(presetReverb));

			// Each setup step has its own try, so a failure in the preset setup does not stop the
			// reverb spinner or the arcs from being restored.
			try{

				if(equalizer!=null) {

					// Seeds the database from the device presets only when it holds no preset
					// rows, so later launches keep saved custom presets.
					if(!hasSavedRecords()){
						initPresets();
					}

					// loadPresetList must run before initEqSpinner, which reads eqPresets.get(0)
					// and hands the list to the adapter.
					loadPresetList();
					initEqSpinner();

				}
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				initReverbSpinner();
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				if (bassBoost != null) {
					// Restores the arc position read in onCreate, and only when the matching
					// effect exists.
					bassArc.setProgress(savedBassStrength);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				if (virtualizer != null) {
					virtualizerArc.setProgress(savedVirtualizerStrength);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; player and the effect fields keep their references.
			serviceBound=false;
		}
	};

	/**
	 * Turns each of the four effects on or off (only those already fetched) and does the same to
	 * every control, then swaps the button image and the label colours between white for on and
	 * grey for off. onCreate calls it before the service connects, while the effect fields are
	 * still null, so at that point only the widgets change.
	 */
	private void setControlsEnabled(boolean enabled)
	{

		try {

			if(equalizer!=null){
				equalizer.setEnabled(enabled);
			}

			if(presetReverb!=null){
				presetReverb.setEnabled(enabled);
			}

			if(bassBoost!=null){
				bassBoost.setEnabled(enabled);
			}

			if(virtualizer!=null){
				virtualizer.setEnabled(enabled);
			}

			// These views come from initBandSeekBars and bindViews. If this runs before those, the
			// first null view throws and the catch-all below ends the call with the remaining
			// views unchanged.
			bandSeekBars[0].setEnabled(enabled);
			bandSeekBars[1].setEnabled(enabled);
			bandSeekBars[2].setEnabled(enabled);
			bandSeekBars[3].setEnabled(enabled);
			bandSeekBars[4].setEnabled(enabled);


			virtualizerArc.setEnabled(enabled);

			bassArc.setEnabled(enabled);

			presetLayout.setEnabled(enabled);

			reverbPresetLayout.setEnabled(enabled);

			presetNameView.setEnabled(enabled);

			reverbPresetNameView.setEnabled(enabled);

			if(enabled){

				onOffButton.setBackgroundResource(R.mipmap.eq_turn_on);

				presetNameView.setTextColor(Color.parseColor("#FFFFFF"));

				reverbPresetNameView.setTextColor(Color.parseColor("#FFFFFF"));

				virtualizerLabel.setTextColor(Color.parseColor("#FFFFFF"));

				bassLabel.setTextColor(Color.parseColor("#FFFFFF"));

			}else{
				onOffButton.setBackgroundResource(R.mipmap.eq_turn_off);

				presetNameView.setTextColor(Color.parseColor("#aeaeae"));

				reverbPresetNameView.setTextColor(Color.parseColor("#aeaeae"));

				virtualizerLabel.setTextColor(Color.parseColor("#aeaeae"));

				bassLabel.setTextColor(Color.parseColor("#aeaeae"));
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Applies the preset at position in eqPresets, where position counts the Save row when that
	 * row is present. It reads the five stored band progress values, applies the device preset for
	 * non-custom rows, and moves the bars so their listeners set each band level. It then saves
	 * the position without the Save row, drops that row and shows the preset name.
	 */
	private void applyPreset(int position){

		try{

			if(equalizer==null){
				return;
			}

			// Choosing the Save row opens the naming dialog and leaves the bars at their hand-set
			// values.
			if(eqPresets.get(position).getName().equalsIgnoreCase("save")){
				showSaveDialog();
				return;
			}

			eqItem item = eqPresets.get(position);
			// Each band defaults to progress 0 when the preset has no band row or the read fails.
			short bandProg[] = new short[]{0, 0, 0, 0, 0};

			int db_id = item.getId();

			try{

				dbAdapter.open();
				Cursor bandCur = dbAdapter.getEqPresetBands(db_id);
				// Only the first band row for the id is read.
				if (bandCur.getCount() > 0) {
					bandCur.moveToPosition(0);

					bandProg[0] = (short) bandCur.getInt(bandCur.getColumnIndex("band_1"));
					bandProg[1] = (short) bandCur.getInt(bandCur.getColumnIndex("band_2"));
					bandProg[2] = (short) bandCur.getInt(bandCur.getColumnIndex("band_3"));
					bandProg[3] = (short) bandCur.getInt(bandCur.getColumnIndex("band_4"));
					bandProg[4] = (short) bandCur.getInt(bandCur.getColumnIndex("band_5"));
				}
				bandCur.close();
				dbAdapter.close();
			}catch(SQLException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}

			//apply the built-in preset of the device
			short presetIndex = (short)item.getPresetPosition();

			// Only a device preset is applied here; custom presets are stored with preset position
			// 0, and applying that one would leave its levels on each band whose bar does not move.
			// The bar updates below set each changed band through the seek bar listeners.
			if(!"custom".equals(item.source))
				equalizer.usePreset(presetIndex);

			System.out.println("select band progress is=====");

			// fromUser is false for these calls, so the listeners set the band levels without
			// switching the label to Custom or adding a Save row. Example: a stored 1200 gives
			// level 1200 - 1500 = -300.
			for(int band=0; band<5; band++){

				System.out.println("select band progress is=="+band+"==="+bandProg[band]);

				//set gui progress
				bandSeekBars[band].setProgress(bandProg[band]);
			}

			// Stores the index in the list without the Save row, removed below, as initEqSpinner
			// rebuilds it and hands the index back to applyPreset on the next start.
			PrefHelper.putInt(PrefHelper.equalizerPresetPositionKey,eqPresets.get(0).getName().equalsIgnoreCase("save") ? position-1 : position);

			// Example: with the list [Save, Normal, Rock] and position 2, the stored value is 1
			// and the list becomes [Normal, Rock], where Rock now sits at index 1.
			if(eqPresets.get(0).getName().equalsIgnoreCase("save")){
				eqPresets.remove(0);
			}

			// item was fetched before the removal, so the name shown is still that of the chosen
			// preset.
			if(eqPresets.size()>0) {
				presetNameView.setText(item.getName());
			}

		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(UnsupportedOperationException e){
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Applies each device preset in turn to read its name and band levels, then stores it as an
	 * inbuilt preset row plus a band row. onServiceConnected calls it only when equalizer is set
	 * and no preset rows exist. The equalizer is left on the last device preset until something
	 * sets another.
	 */
	private void initPresets() {

		dbAdapter.open();
		//get number of presets the device supports
		short numberPresets = equalizer.getNumberOfPresets();

		System.out.println("equalizer init presetNum======" + numberPresets);

		// With zero device presets nothing is inserted, so hasSavedRecords stays false and seeding
		// is tried again on the next connection.
		for (short i = 0; i < numberPresets; i++) {

			equalizer.usePreset(i);
			String presetName = equalizer.getPresetName(equalizer.getCurrentPreset());

			System.out.println("equalizer init presetName====" + presetName);

			// The loop index i is stored as the preset position, which applyPreset later passes
			// back to usePreset.
			long presetInsertedId = dbAdapter.insertEqPreset(i, presetName, "inbuilt");

			System.out.println("equalizer init preset db generated id====" + presetInsertedId);

			short numberFrequencyBands = equalizer.getNumberOfBands();

			int equal60hz = 0;
			int equal230Hz = 0;
			int equal910Hz = 0;
			int equal4kHz = 0;
			int equal14kHz = 0;

			// Only bands 0 to 4 are kept. On a device with fewer bands the missing ones stay at 0,
			// and any band after the fifth is ignored.
			for (short j = 0; j < numberFrequencyBands; j++) {

				// store the band level shifted into the seek bar range
				int bandProgress = 1500 + equalizer.getBandLevel(j);

				System.out.println("equalizer init bandproress=====" + i + "========" + bandProgress);

				if (j == 0) {
					equal60hz = bandProgress;
				} else if (j == 1) {
					equal230Hz = bandProgress;
				} else if (j == 2) {
					equal910Hz = bandProgress;
				} else if (j == 3) {
					equal4kHz = bandProgress;
				} else if (j == 4) {
					equal14kHz = bandProgress;
				}
			}

			// parseInt turns the long row id into an int by way of its text. Only a positive id
			// gets a band row.
			int presetDBID = 0;
			if (presetInsertedId > 0) {
				presetDBID = Integer.parseInt(presetInsertedId + "");
			}

			if (presetDBID > 0) {
				long presetBandsInsertedId = dbAdapter.insertEqPresetBand(presetDBID, equal60hz, equal230Hz, equal910Hz, equal4kHz, equal14kHz);

				System.out.println("equalizer init preset band id======" + presetBandsInsertedId);
			}

		}

		dbAdapter.close();

	}

	/**
	 * Asks for a name and stores the current five bar positions as a custom preset. The Save
	 * button starts disabled, and the text watcher enables it only while the field holds text.
	 */
	private void showSaveDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Title");

		// context is the base context set in onCreate, while the builder itself takes the
		// activity.
		LayoutInflater li = LayoutInflater.from(context);
		final View dialogView = li.inflate(R.layout.view_dialog, null);
		final EditText nameInput= dialogView.findViewById(R.id.edt_new_playlist);
		builder.setView(dialogView);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The Save button is disabled while the field is empty, and this check adds a
				// toast as a second guard.
				String preset_name = nameInput.getText().toString();

				if(preset_name.equals("")){
					Toast.makeText(context, "Please enter preset name",Toast.LENGTH_SHORT).show();
					nameInput.requestFocus();
				}else{

					try {

						dbAdapter.open();

						// Custom presets get preset position 0, which applyPreset does not pass
						// to usePreset; it restores these band values alone.
						long presetInsertedId = dbAdapter.insertEqPreset(0, preset_name, "custom");

						// Bar progress is already in the 0..3000 form that initPresets stores, so
						// applyPreset can restore these values directly.
						int equal60hz = bandSeekBars[0].getProgress();
						int equal230Hz = bandSeekBars[1].getProgress();
						int equal910Hz = bandSeekBars[2].getProgress();
						int equal4kHz = bandSeekBars[3].getProgress();
						int equal14kHz = bandSeekBars[4].getProgress();

						if (presetInsertedId > 0) {
							dbAdapter.insertEqPresetBand(Integer.parseInt(presetInsertedId + ""), equal60hz, equal230Hz, equal910Hz, equal4kHz, equal14kHz);
						}

						dbAdapter.close();

						// Reloading rebuilds the list from the database, which drops any Save row
						// and adds the new preset.
						loadPresetList();

						presetNameView.setText(""+preset_name);

					}catch(SQLException e){
						e.printStackTrace();
					}catch(NumberFormatException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
		// getButton is called after show because the dialog creates its buttons when it is shown.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0)
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				else
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
		});

	}

	/**
	 * Clears eqPresets and refills it with one eqItem per preset row, in cursor order, copying the
	 * id, preset position, name and source. An empty table leaves the list empty.
	 */
	private void loadPresetList()
	{

		eqPresets.clear();

		dbAdapter.open();

		Cursor pCur = dbAdapter.getEqPresets();

		if(pCur.getCount()>0){
			for(int j=0; j < pCur.getCount(); j++){

				pCur.moveToPosition(j);

				int id=pCur.getInt(pCur.getColumnIndex("_id"));

				int presetPosition = pCur.getInt(pCur.getColumnIndex("presetposition"));

				String title=pCur.getString(pCur.getColumnIndex("preset_name"));
				String source=pCur.getString(pCur.getColumnIndex("preset_source"));

				eqItem preset=new eqItem();
				preset.setId(id);
				preset.setPresetPosition(presetPosition);
				preset.setName(title);
				preset.setSource(source);

				eqPresets.add(preset);

			}

		}
		pCur.close();

		dbAdapter.close();

	}


	/**
	 * Looks up every view except the band bars and wires the spinner, reverb, button and arc
	 * listeners. onCreate calls it before initBandSeekBars and setControlsEnabled, which both use
	 * these views.
	 */
	private void bindViews(){

		titleView=findViewById(R.id.txt_title);

		label15dbView=findViewById(R.id.txt15db);

		label0dbView=findViewById(R.id.txt0db);

		labelMinus15dbView =findViewById(R.id.txtMinus15db);

		label60hzView =findViewById(R.id.txt60hz);

		label230hzView =findViewById(R.id.txt230hz);

		label910hzView =findViewById(R.id.txt910hz);

		label4khzView =findViewById(R.id.txt4khz);

		label14khzView =findViewById(R.id.txt14khz);

		backButton=findViewById(R.id.img_back);

		bassCircleImage =findViewById(R.id.img_bass_circle);

		virtualizerCircleImage =findViewById(R.id.img_virtualizer_circle);

		bassArc =findViewById(R.id.seek_arc_bass);

		virtualizerArc =findViewById(R.id.seek_arc_virtualizer);

		bassLabel=findViewById(R.id.txt_bass);

		virtualizerLabel =findViewById(R.id.txt_virtualizer);

		onOffButton=findViewById(R.id.btn_eq_on_off);

		presetLayout=findViewById(R.id.ly_presets);

		reverbPresetLayout=findViewById(R.id.ly_reverb_presets);

		presetArrow=findViewById(R.id.img_preset_arrow);

		reverbPresetArrow=findViewById(R.id.img_reverb_preset_arrow);

		presetNameView=findViewById(R.id.txt_preset_name);

		reverbPresetNameView=findViewById(R.id.txt_reverb_preset_name);

		eqSpinner = findViewById(R.id.equalizer_spinner);

		reverbSpinner = findViewById(R.id.reverb_preset_spinner);

		// Open and close events swap the box background and the arrow icon so the box shows
		// whether the dropdown is open.
		eqSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
			@Override
			public void onSpinnerClosed() {
				presetLayout.setBackgroundResource(R.mipmap.preset_bg);
				presetArrow.setImageResource(R.mipmap.preset_down_arrow);
			}

			@Override
			public void onSpinnerOpened() {
				presetLayout.setBackgroundResource(R.mipmap.preset_dropdown_show);
				presetArrow.setImageResource(R.mipmap.preset_up_icon);
			}
		});

		reverbSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
			@Override
			public void onSpinnerClosed() {
				reverbPresetLayout.setBackgroundResource(R.mipmap.preset_bg);
				reverbPresetArrow.setImageResource(R.mipmap.preset_down_arrow);
			}

			@Override
			public void onSpinnerOpened() {
				reverbPresetLayout.setBackgroundResource(R.mipmap.preset_dropdown_show);
				reverbPresetArrow.setImageResource(R.mipmap.preset_up_icon);
			}
		});

		reverbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				try {
					System.out.println("reverbSetting=====musicSrv=====" + player);
					System.out.println("reverbSetting=====mPresetReverb=====" + String.valueOf(presetReverb));

					System.out.println("reverbSetting=====position=====" + position);

					// The position is stored before the effect is touched, so it is kept even when
					// the reverb is not available yet.
					PrefHelper.putInt(PrefHelper.equalizerPresetReverbPositionKey, position);

					if(reverbPresetNames.size()>0) {
						reverbPresetNameView.setText(reverbPresetNames.get(position));
					}

					if (player != null) {

						if (presetReverb != null) {
							// Positions follow the order of reverbPresetNames, from 0 None to 6
							// Plate; a position above 6 changes nothing.
							if (position == 0) {//none
								presetReverb.setPreset(PresetReverb.PRESET_NONE);
							} else if (position == 1) {//large hall
								player.getPresetReverb().setPreset(PresetReverb.PRESET_LARGEHALL);
							} else if (position == 2) {//large room
								player.getPresetReverb().setPreset(PresetReverb.PRESET_LARGEROOM);
							} else if (position == 3) {//medium hall
								player.getPresetReverb().setPreset(PresetReverb.PRESET_MEDIUMHALL);
							} else if (position == 4) {//medium room
								player.getPresetReverb().setPreset(PresetReverb.PRESET_MEDIUMROOM);
							} else if (position == 5) {//small room
								player.getPresetReverb().setPreset(PresetReverb.PRESET_SMALLROOM);
							} else if (position == 6) {//plate
								player.getPresetReverb().setPreset(PresetReverb.PRESET_PLATE);
							}
						}
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		presetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(eqSpinner!=null) {
					eqSpinner.performClick();
				}
			}
		});

		reverbPresetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(reverbSpinner!=null){
					reverbSpinner.performClick();
				}
			}
		});

		// Reads the stored flag rather than the field, flips it, stores it back and applies it, so
		// the field and the preference stay in step.
		onOffButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				eqEnabled= PrefHelper.getBoolean(PrefHelper.equalizerEnabledKey, false);

				eqEnabled=!eqEnabled;

				PrefHelper.putBoolean(PrefHelper.equalizerEnabledKey,eqEnabled);

				setControlsEnabled(eqEnabled);


			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});

		bassArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {

			}

			// Rotates the knob image by 180 plus the progress in degrees, stores the progress and
			// sets the bass strength. A failure while rotating returns before the preference or
			// the effect is touched.
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

				try {
					System.out.println("EqualizerDetail seek progress======" + progress);
					// 180 + progress is summed as ints before the string concatenation. Progress
					// 45 gives 225 degrees, not 18045.
					float deg = Float.parseFloat(180 + progress + "");
					bassCircleImage.setRotation(deg);
				}catch(IllegalStateException e){
					e.printStackTrace();
					return;
				}catch(IllegalArgumentException e){
					e.printStackTrace();
					return;
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
					return;
				}catch(Exception e){
					e.printStackTrace();
					return;
				}

				// scale the arc progress to the effect strength
				double bassStrength = progress * 3.7037037037037037;

				short strength = (short) bassStrength;

				try {

					System.out.println("EqualizerDetail bass progress======" + strength);

					// The progress is saved even when the check below skips the effect, and
					// onCreate reads back this raw progress, not the strength.
					PrefHelper.putInt(PrefHelper.bassProgressKey, progress);

					// A strength of 1000 or more is not applied. Smaller values go straight to the
					// effect; if the effect is null, the call throws and the catch below handles
					// it.
					if (strength < 1000) {
						bassBoost.setStrength(strength);

						System.out.println("EqualizerDetail bass progress==applied====");

					}

				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});

		virtualizerArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {

			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {

			}

			// Same steps as the bass arc: rotate the knob, store the raw progress, scale it, and
			// set the virtualizer strength when it is below 1000.
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

				try {
					float deg = Float.parseFloat(180 + progress + "");
					virtualizerCircleImage.setRotation(deg);
				}catch(IllegalStateException e){
					e.printStackTrace();
					return;
				}catch(IllegalArgumentException e){
					e.printStackTrace();
					return;
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
					return;
				}catch(Exception e){
					e.printStackTrace();
					return;
				}

				// scale the arc progress to the effect strength
				double virtualizerStrength = progress * 3.7037037037037037;

				short strength = (short) virtualizerStrength;

				try {

					System.out.println("EqualizerDetail virtualizer progress======" + strength);

					PrefHelper.putInt(PrefHelper.virtualizerProgressKey, progress);

					if (strength < 1000) {

						virtualizer.setStrength(strength);

						System.out.println("EqualizerDetail virtualizer progress==applied====");

					}

				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});

		hookExtraListeners();

	}

	/**
	 * Returns true when the preset table has at least one row. A database failure is logged and
	 * returns false, which makes onServiceConnected seed the presets again.
	 */
	private boolean hasSavedRecords()
	{

		boolean available=false;

		try {

			dbAdapter.open();
			Cursor presets = dbAdapter.getEqPresets();
			System.out.println("equalizer init isRecordsAvailable======" + presets.getCount());
			if (presets.getCount() >= 1) {
				available = true;
			}
			presets.close();
			dbAdapter.close();

		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		System.out.println("equalizer init isRecordsAvailable======" + available);

		return available;
	}

	/**
	 * Binds the five band bars, sets their range, and gives each one a listener that sets its own
	 * band level. The listeners are identical apart from the band index.
	 */
	private void initBandSeekBars(){

		bandSeekBars[0]=findViewById(R.id.seekbar_70hz);
		bandSeekBars[1]=findViewById(R.id.seekbar_240hz);
		bandSeekBars[2]=findViewById(R.id.seekbar_920hz);
		bandSeekBars[3]=findViewById(R.id.seekbar_5khz);
		bandSeekBars[4]=findViewById(R.id.seekbar_15khz);

		// progress 0..3000 maps to band level -1500..1500
		bandSeekBars[0].setMax(3000);
		bandSeekBars[1].setMax(3000);
		bandSeekBars[2].setMax(3000);
		bandSeekBars[3].setMax(3000);
		bandSeekBars[4].setMax(3000);

		// Each change sets band 0 to progress minus 1500; for example, progress 1800 gives 300. A
		// change made by the user also switches the label to Custom, stores position -1 and all
		// five bar values, and puts one Save row at the head of eqPresets. If eqPresets is empty,
		// get(0) throws after the preferences are written and the catch-all ends the call.
		bandSeekBars[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				short level = (short) (progress - 1500);

				try {
					//exit if equalizer is null
					if (equalizer == null)
						return;
					System.out.println("equlizer===band progress in seekbar progress changed====" + level);
					equalizer.setBandLevel((short) 0, level);

					if (fromUser) {

						System.out.println("equalizer user is touched now progress");

						presetNameView.setText("Custom");

						// Position -1 tells initEqSpinner to restore these five stored bar values
						// instead of applying a preset.
						PrefHelper.putInt(PrefHelper.equalizerPresetPositionKey, -1);
						PrefHelper.putInt(PrefHelper.equalizerBand1Key, bandSeekBars[0].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand2Key, bandSeekBars[1].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand3Key, bandSeekBars[2].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand4Key, bandSeekBars[3].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand5Key, bandSeekBars[4].getProgress());

						// This check keeps a single Save row at the head, however many times the
						// bars move.
						if (!eqPresets.get(0).getName().equalsIgnoreCase("save")) {
							eqItem item = new eqItem();
							item.setId(0);
							item.setPresetPosition(0);
							item.setName("Save");
							item.setSource("");

							eqPresets.add(0, item);
						}

					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Same as the band 0 listener, for band index 1.
		bandSeekBars[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				short level = (short) (progress - 1500);
				try {
					//exit if equalizer is null
					if (equalizer == null)
						return;
					System.out.println("equlizer===band progress in seekbar progress changed====" + level);
					equalizer.setBandLevel((short) 1, level);

					if (fromUser) {

						System.out.println("equalizer user is touched now progress");

						presetNameView.setText("Custom");

						PrefHelper.putInt(PrefHelper.equalizerPresetPositionKey, -1);
						PrefHelper.putInt(PrefHelper.equalizerBand1Key, bandSeekBars[0].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand2Key, bandSeekBars[1].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand3Key, bandSeekBars[2].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand4Key, bandSeekBars[3].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand5Key, bandSeekBars[4].getProgress());

						if (!eqPresets.get(0).getName().equalsIgnoreCase("save")) {
							eqItem item = new eqItem();
							item.setId(0);
							item.setPresetPosition(0);
							item.setName("Save");
							item.setSource("");

							eqPresets.add(0, item);
						}

					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Same as the band 0 listener, for band index 2.
		bandSeekBars[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				short level = (short) (progress - 1500);
				try {
					//exit if equalizer is null
					if (equalizer == null)
						return;
					System.out.println("equlizer===band progress in seekbar progress changed====" + level);
					equalizer.setBandLevel((short) 2, level);

					if (fromUser) {

						System.out.println("equalizer user is touched now progress");

						presetNameView.setText("Custom");

						PrefHelper.putInt(PrefHelper.equalizerPresetPositionKey, -1);
						PrefHelper.putInt(PrefHelper.equalizerBand1Key, bandSeekBars[0].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand2Key, bandSeekBars[1].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand3Key, bandSeekBars[2].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand4Key, bandSeekBars[3].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand5Key, bandSeekBars[4].getProgress());

						if (!eqPresets.get(0).getName().equalsIgnoreCase("save")) {
							eqItem item = new eqItem();
							item.setId(0);
							item.setPresetPosition(0);
							item.setName("Save");
							item.setSource("");

							eqPresets.add(0, item);
						}

					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Same as the band 0 listener, for band index 3.
		bandSeekBars[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				short level = (short) (progress - 1500);
				try {
					//exit if equalizer is null
					if (equalizer == null)
						return;
					System.out.println("equlizer===band progress in seekbar progress changed====" + level);
					equalizer.setBandLevel((short) 3, level);

					if (fromUser) {

						System.out.println("equalizer user is touched now progress");

						presetNameView.setText("Custom");

						PrefHelper.putInt(PrefHelper.equalizerPresetPositionKey, -1);
						PrefHelper.putInt(PrefHelper.equalizerBand1Key, bandSeekBars[0].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand2Key, bandSeekBars[1].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand3Key, bandSeekBars[2].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand4Key, bandSeekBars[3].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand5Key, bandSeekBars[4].getProgress());

						if (!eqPresets.get(0).getName().equalsIgnoreCase("save")) {
							eqItem item = new eqItem();
							item.setId(0);
							item.setPresetPosition(0);
							item.setName("Save");
							item.setSource("");

							eqPresets.add(0, item);
						}

					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Same as the band 0 listener, for band index 4.
		bandSeekBars[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				short level = (short) (progress - 1500);
				try {
					//exit if equalizer is null
					if (equalizer == null)
						return;
					System.out.println("equlizer===band progress in seekbar progress changed====" + level);
					equalizer.setBandLevel((short) 4, level);

					if (fromUser) {

						System.out.println("equalizer user is touched now progress");

						presetNameView.setText("Custom");

						PrefHelper.putInt(PrefHelper.equalizerPresetPositionKey, -1);
						PrefHelper.putInt(PrefHelper.equalizerBand1Key, bandSeekBars[0].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand2Key, bandSeekBars[1].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand3Key, bandSeekBars[2].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand4Key, bandSeekBars[3].getProgress());
						PrefHelper.putInt(PrefHelper.equalizerBand5Key, bandSeekBars[4].getProgress());

						if (!eqPresets.get(0).getName().equalsIgnoreCase("save")) {
							eqItem item = new eqItem();
							item.setId(0);
							item.setPresetPosition(0);
							item.setName("Save");
							item.setSource("");

							eqPresets.add(0, item);
						}

					}

				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(UnsupportedOperationException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	private void hookExtraListeners(){

	}


	/**
	 * Starts songPlayer and then binds to it on a worker thread. Starting it first keeps the
	 * service running after this activity unbinds, and the null check on playerIntent makes any
	 * repeat call do nothing.
	 */
	private void startPlayerService()
	{
		Thread thread = new Thread() {

			@Override
			public void run() {

				if(playerIntent==null){

					playerIntent = new Intent(context, songPlayer.class);
					startService(playerIntent);
					bindService(playerIntent, serviceConnection, BIND_AUTO_CREATE);

				}

			}
		};
		thread.start();
	}


	/**
	 * On a worker thread, unbinds when bound and clears player; it does not stop the started
	 * service.
	 */
	private void stopPlayerService()
	{
		Thread thread = new Thread() {

			@Override
			public void run() {
				try{

					if (serviceBound) {

						unbindService(serviceConnection);
					}
					player = null;

				}catch(Exception e){
					e.printStackTrace();
					player = null;
				}

			}
		};
		thread.start();
	}

	/**
	 * Fills the reverb spinner with the seven names and selects the stored position, which
	 * defaults to 0 (None). The selection listener set in bindViews handles that position.
	 */
	private void initReverbSpinner()
	{
		reverbPresetNames=new ArrayList<String>();

		reverbPresetNames.add("None");
		reverbPresetNames.add("Large Hall");
		reverbPresetNames.add("Large Room");
		reverbPresetNames.add("Medium Hall");
		reverbPresetNames.add("Medium Room");
		reverbPresetNames.add("Small Room");
		reverbPresetNames.add("Plate");

		reverbSpinner.setAdapter(new CustomAdapter(context, reverbPresetNames));

		//select last position
		int reverbPosition=PrefHelper.getInt(PrefHelper.equalizerPresetReverbPositionKey,0);

		reverbSpinner.setSelection(reverbPosition);

	}

	/**
	 * Restores the stored preset selection after loadPresetList has filled the list. Position -1
	 * means the bars were last set by hand: a Save row is added, the label shows Custom and the
	 * five stored bar values are restored. A position of 0 or more indexes the list without the
	 * Save row, which is its state in that branch, so it goes straight to applyPreset.
	 */
	private void initEqSpinner()
	{
		int savedPresetPosition=PrefHelper.getInt(PrefHelper.equalizerPresetPositionKey,0);

		if(savedPresetPosition==-1){
			// With an empty eqPresets this get(0) throws; the try in onServiceConnected catches
			// it, and the spinner gets no adapter.
			if(!eqPresets.get(0).getName().equalsIgnoreCase("save")){
				eqItem item=new eqItem();
				item.setId(0);
				item.setPresetPosition(0);
				item.setName("Save");
				item.setSource("");

				eqPresets.add(0,item);
			}
		}

		eqSpinner.setAdapter(new eqPresetAdapter(context,eqPresets));

		// Needs at least two rows, so a single preset without a Save row is neither applied nor
		// restored. Example: a stored -1 with one device preset gives [Save, preset], size 2, so
		// the bars are restored.
		if(eqPresets.size()>1){
			if(savedPresetPosition>=0) {
				applyPreset(savedPresetPosition);
			}else{

				presetNameView.setText("Custom");

				// Defaults of 0 put every band at level -1500 when nothing was stored.
				int prog1=PrefHelper.getInt(PrefHelper.equalizerBand1Key, 0);
				int prog2=PrefHelper.getInt(PrefHelper.equalizerBand2Key,0);
				int prog3=PrefHelper.getInt(PrefHelper.equalizerBand3Key,0);
				int prog4=PrefHelper.getInt(PrefHelper.equalizerBand4Key,0);
				int prog5=PrefHelper.getInt(PrefHelper.equalizerBand5Key,0);

				bandSeekBars[0].setProgress(prog1);
				bandSeekBars[1].setProgress(prog2);
				bandSeekBars[2].setProgress(prog3);
				bandSeekBars[3].setProgress(prog4);
				bandSeekBars[4].setProgress(prog5);
			}
		}

	}


	/**
	 * Reads the stored enabled flag and arc values, binds the views and bars, shows the enabled
	 * look, then starts the service; the effects arrive later in onServiceConnected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_equalizer);

		// Used for the inflaters, adapters, toasts and the service intent.
		context=getBaseContext();

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		eqEnabled= PrefHelper.getBoolean(PrefHelper.equalizerEnabledKey, false);

		savedBassStrength= PrefHelper.getInt(PrefHelper.bassProgressKey,0);

		savedVirtualizerStrength= PrefHelper.getInt(PrefHelper.virtualizerProgressKey,0);

		// eqPresets stays empty until loadPresetList fills it after the connection.
		eqPresets.clear();

		bindViews();

		initBandSeekBars();

		setControlsEnabled(eqEnabled);

		startPlayerService();

	}

	@Override
	protected void onDestroy() {

		// Unbinding is started on its own thread before super.onDestroy runs.
		stopPlayerService();

		super.onDestroy();
	}

	/**
	 * Shows plain strings for the reverb spinner. getItem returns null and getItemId returns 0, so
	 * selection is tracked only by position, which is what the reverb listener uses.
	 */
	public class CustomAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<String> items;
		Context context;

		public CustomAdapter(Context context , ArrayList<String> dataIN) {
			this.context = context;
			this.items = dataIN;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View itemView =inflater.inflate(R.layout.view_preset_item, null);

			if(parent != null){
				try{
					// When the parent is a ListView, its background is made fully transparent
					// (alpha 00 in #00000000) and its dividers are removed.
					if(parent instanceof ListView){
						ListView listView = null;
						try{
							listView = (ListView)parent;
						}catch(Exception e){
						}

						if(listView != null){
							listView.setBackgroundColor(Color.parseColor("#00000000"));
							listView.setDivider(null);
							listView.setDividerHeight(0);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			TextView title=itemView.findViewById(R.id.txt_title);
			title.setText(items.get(position));

			return itemView;
		}


	}

	/**
	 * Shows the shared eqPresets list in the preset spinner. This class sets no item-selected
	 * listener on eqSpinner, so each row handles its own tap and passes the tapped position to
	 * applyPreset.
	 */
	public class eqPresetAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<eqItem> items;
		Context context;

		public eqPresetAdapter(Context context , ArrayList<eqItem> dataIN) {
			this.context = context;
			this.items = dataIN;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView =inflater.inflate(R.layout.view_preset_item, null);

			if(parent != null){
				try{
					if(parent instanceof ListView){
						ListView listView = null;
						try{
							listView = (ListView)parent;
						}catch(Exception e){
						}

						if(listView != null){
							listView.setBackgroundColor(Color.parseColor("#00000000"));
							listView.setDivider(null);
							listView.setDividerHeight(0);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			RelativeLayout layoutBg=itemView.findViewById(R.id.ly_title);
			// The tag keeps the row's position for the click handler; getView runs once per row,
			// so each tag matches its own row.
			layoutBg.setTag(position);

			layoutBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The tag holds an Integer, which string concatenation and parseInt turn back
					// into an int.
					int tappedPosition=Integer.parseInt(v.getTag()+"");

					eqSpinner.onDetachedFromWindow();

					applyPreset(tappedPosition);

				}
			});

			TextView title=itemView.findViewById(R.id.txt_title);
			title.setText(items.get(position).getName());

			// The Save row is drawn in green to set it apart from the presets.
			if(items.get(position).getName().equalsIgnoreCase("save")){
				title.setTextColor(Color.GREEN);
			}else {
				title.setTextColor(Color.parseColor("#FFFFFF"));
			}

			return itemView;
		}


	}

}
