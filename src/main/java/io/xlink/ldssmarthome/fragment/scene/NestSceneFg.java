/*
 * Edits a scene condition for a Nest device through three panels in one layout: a summary list, an
 * ambient-temperature threshold editor and a Home/Away editor. Tapping a summary row opens its
 * editor. Done in an editor copies the editor's choice into value/isGreater or isOpen, updates the
 * summary text and returns through back(). Done on the summary writes minValue/maxValue and passes
 * on to the base class.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddSceneActivity;

/**
 * Nest设备场景条件设置界面
 */
public class NestSceneFg extends BaseSceneSensorFg implements SeekBar.OnSeekBarChangeListener {
	
	private View fragment_scene_nest_l1;
	private TextView fragment_scene_nest_temp;
	private TextView fragment_scene_nest_status;
	private TextView condition_less;
	private TextView condition_greater;
	private SeekBar temp_seekbar;
	private TextView scene_temp_count;
	private View false_image,infrared_true,infrared_false ;
	private View true_image;
	
	private View fragment_scene_nest_temp_l,fragment_scene_nest_ah_l;
	private View fragment_scene_nest_temp_event,fragment_scene_nest_home_event;
	
	/**
	 * Whole degrees Celsius, matching the seek bar's 0..40 range; 16 is the start before
	 * setDeviceUi reads the device.
	 */
	private int value = 16;
	private boolean isGreater = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_nest, null);
    }

	@Override
	public void setDeviceUi() {
		// With isCreated set, the threshold starts from the device's current ambient temperature
		// cast to int, so 21.7 becomes 21. Otherwise the stored pair is read back, where a minimum
		// of 0 means "less than".
		if(isCreated){
			value = (int) device.getNestInfo().getAmbient_temperature_c();
		}else{
	        if (slaveDevice.getMinValue() == 0) {
	            value=maxValue;
	            isGreater=false;
	        } else {
	            value=minValue;
	            isGreater=true;
	        }
		}
         
		if(isGreater){
			fragment_scene_nest_temp.setText(getString(R.string.greater) + value + "℃");
		}else{
			fragment_scene_nest_temp.setText(getString(R.string.less_than) + value + "℃");
		}
		
		fragment_scene_nest_status.setText(isOpen ? "Home" : "Away");
	}
	
	@Override
	protected void findView(View v) {
		fragment_scene_nest_l1 = v.findViewById(R.id.fragment_scene_nest_l1);
		fragment_scene_nest_temp_event = v.findViewById(R.id.fragment_scene_nest_temp_event);
		fragment_scene_nest_home_event = v.findViewById(R.id.fragment_scene_nest_home_event);
		
		fragment_scene_nest_temp = (TextView) v.findViewById(R.id.fragment_scene_nest_temp);
		fragment_scene_nest_status = (TextView) v.findViewById(R.id.fragment_scene_nest_status);
		
		fragment_scene_nest_temp_event.setOnClickListener(this);
		fragment_scene_nest_home_event.setOnClickListener(this);
		
		fragment_scene_nest_temp_l = v.findViewById(R.id.fragment_scene_nest_temp_l);
		condition_less = (TextView) v.findViewById(R.id.condition_less);
		condition_greater = (TextView) v.findViewById(R.id.condition_greater);
		scene_temp_count = (TextView) v.findViewById(R.id.scene_temp_count);
		temp_seekbar = (SeekBar) v.findViewById(R.id.temp_seekbar);
		// No offset here, so progress equals value in degrees.
		temp_seekbar.setMax(40);
		temp_seekbar.setProgress(value);
		scene_temp_count.setText(value + "°");
		temp_seekbar.setOnSeekBarChangeListener(this);
		condition_less.setOnClickListener(this);
		condition_greater.setOnClickListener(this);
		setLessGreaterViewStatus(isGreater);

		fragment_scene_nest_ah_l = v.findViewById(R.id.fragment_scene_nest_ah_l);
		infrared_true = v.findViewById(R.id.infrared_true);
		infrared_false = v.findViewById(R.id.infrared_false);
		infrared_true.setOnClickListener(this);
		infrared_false.setOnClickListener(this);
		false_image = v.findViewById(R.id.false_image);
		true_image=  v.findViewById(R.id.true_image);
		setHomeAwayView(isOpen);
		
		// Only the summary panel starts visible.
		fragment_scene_nest_l1.setVisibility(View.VISIBLE);
		fragment_scene_nest_temp_l.setVisibility(View.GONE);
		fragment_scene_nest_ah_l.setVisibility(View.GONE);
		
		// Runs after every view is found because it writes into the summary text views.
		setDeviceUi();
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public AddSceneActivity getAct() {
		return (AddSceneActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fragment_scene_nest_temp_event:
				// Reloads the editor from the committed value and flag each time it opens, so
				// edits left without pressing done are dropped.
				scene_temp_count.setText(value + "°");
				temp_seekbar.setProgress(value);
				setLessGreaterViewStatus(isGreater);
				
				fragment_scene_nest_l1.setVisibility(View.GONE);
				fragment_scene_nest_temp_l.setVisibility(View.VISIBLE);
				fragment_scene_nest_ah_l.setVisibility(View.GONE);
				getAct().setTitle(R.string.around_temperature);
				break;
			case R.id.fragment_scene_nest_home_event:
				fragment_scene_nest_status.setText(isOpen ? "Home" : "Away");
				setHomeAwayView(isOpen);
				fragment_scene_nest_l1.setVisibility(View.GONE);
				fragment_scene_nest_temp_l.setVisibility(View.GONE);
				fragment_scene_nest_ah_l.setVisibility(View.VISIBLE);
				getAct().setTitle("Home/Away");
				break;
			case R.id.condition_less:
				// Only the highlight changes; doneClick reads isGreater back from which view is
				// selected.
				setLessGreaterViewStatus(false);
				break;
			case R.id.condition_greater:
				setLessGreaterViewStatus(true);
				break;
			case R.id.infrared_true:
				// Only the images change; doneClick derives isOpen from whether true_image is
				// visible.
				setHomeAwayView(true);
				break;
			case R.id.infrared_false:
				setHomeAwayView(false);
				break;
		}
		super.onClick(v);
	}
	
	@Override
	public void doneClick(View v) {
		// The visible panel decides what done means: on the summary it commits the condition, and
		// in an editor it commits only that editor and returns to the summary.
		if(fragment_scene_nest_l1.getVisibility() == View.VISIBLE){
			if (isGreater) {
				// A greater-than condition spans value..40, the top of the bar, and less-than
				// spans 0..value, e.g. 0..22 for "less than 22℃".
				minValue=value;
				maxValue=40;
			} else {
				minValue=0;
				maxValue=value;
			}
			super.doneClick(v);
		}else if(fragment_scene_nest_temp_l.getVisibility() == View.VISIBLE){
			if(condition_less.isSelected()){
				isGreater = false;
			}else{
				isGreater = true;
			}
			// The label follows the bar as it moves, but value changes only here.
			value = temp_seekbar.getProgress();
			if(isGreater){
				fragment_scene_nest_temp.setText(getString(R.string.greater) + value + "℃");
			}else{
				fragment_scene_nest_temp.setText(getString(R.string.less_than) + value + "℃");
			}
			back();
		}else if(fragment_scene_nest_ah_l.getVisibility() == View.VISIBLE){
			if(true_image.getVisibility() == View.VISIBLE){
				isOpen = true;
			}else{
				isOpen = false;
			}
			fragment_scene_nest_temp.setSelected(isOpen);
			fragment_scene_nest_status.setSelected(isOpen);
			fragment_scene_nest_status.setText(isOpen ? "Home" : "Away");
			back();
		}
	}
	
	@Override
	public boolean back() {
		boolean flag = false;
		// Restores the summary and title only when an editor is open, and returns false on the
		// summary panel, where there is nothing to go back from.
		if(fragment_scene_nest_l1.getVisibility() != View.VISIBLE){
			getAct().setTitle(device.getName());
			fragment_scene_nest_l1.setVisibility(View.VISIBLE);
			fragment_scene_nest_temp_l.setVisibility(View.GONE);
			fragment_scene_nest_ah_l.setVisibility(View.GONE);
			flag =  true;
		}
		return flag;
	}
	
	private void setLessGreaterViewStatus(boolean mIsGreater) {
		if (mIsGreater) {
			condition_less.setSelected(false);
			condition_greater.setSelected(true);
		} else {
			condition_less.setSelected(true);
			condition_greater.setSelected(false);
		}
	}
	
	private void setHomeAwayView(boolean mHome) {
		if (mHome) {
			false_image.setVisibility(View.INVISIBLE);
			true_image.setVisibility(View.VISIBLE);
		
		}else{
			true_image.setVisibility(View.INVISIBLE);
			false_image.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label follows the bar; value is taken from the bar in doneClick.
		scene_temp_count.setText(seekBar.getProgress() + "°");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
