/*
 * Sets a two-state infrared sensor scene condition, where minValue holds 1 for the "true" option
 * and 0 for "false". The two option views and the checkbox each write minValue, and initData
 * redraws the selection from it. doneClick copies it into maxValue so the stored range is a single
 * value.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

/**
 * 红外感应设置界面
 */
public class InfraredSensorFg extends BaseSceneSensorFg {
	
	View infrared_true, infrared_false;
	View true_image, false_image;
	TextView true_text,false_text;
	private CheckBox checbox;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scene_sensor_infrared, null);
	}
	
	@Override
	protected void findView(View v) {
		infrared_true = v.findViewById(R.id.infrared_true);
		infrared_false = v.findViewById(R.id.infrared_false);
		true_text = (TextView) v.findViewById(R.id.true_text);
		false_text = (TextView) v.findViewById(R.id.false_text);
		true_image =  v.findViewById(R.id.true_image);
		false_image =  v.findViewById(R.id.false_image);
		checbox =  (CheckBox) v.findViewById(R.id.checbox);
		checbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					minValue = 1;
				}else{
					minValue = 0;
				}
			}
		});
		infrared_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				minValue =  1;
				// Redraws at once so the tick image and text follow the tap.
				initData();
			}

		});
		infrared_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				minValue =  0;
				initData();
			}
		});
	}

	@Override
	protected void initData() {
		// Any positive value counts as the "true" state.
		if (minValue >0) {
			true_image.setVisibility(View.VISIBLE);
			false_image.setVisibility(View.GONE);
			true_text.setSelected(true);
			false_text.setSelected(false);
		}else{
			true_image.setVisibility(View.GONE);
			false_image.setVisibility(View.VISIBLE);
			true_text.setSelected(false);
			false_text.setSelected(true);
		}
	}
	
	
	@Override
	public void doneClick(View v) {
		// Both ends of the range equal the chosen state, e.g. 1..1 for "true".
		maxValue =minValue;
		super.doneClick(v);
	}
	
	@Override
	public void setDeviceUi() {
	 // Setting the checkbox fires its listener, which writes the same 0 or 1 back into minValue
	 // before initData redraws.
	 if(minValue > 0){
		 checbox.setChecked(true);
	 }else{
		 checbox.setChecked(false); 
	 }
	 initData();
	}

}
