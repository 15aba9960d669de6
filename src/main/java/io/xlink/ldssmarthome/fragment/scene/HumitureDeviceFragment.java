/*
 * Edits the threshold condition of a temperature/humidity sensor scene, and the device type
 * decides whether the temperature panel, the humidity panel or both are shown. setDeviceUi reads
 * the stored min/max pair into the working fields value and humidityValue, along with a
 * less/greater flag for each. The seek bars and less/greater views update those fields as the user
 * edits. doneClick turns them back into minValue/maxValue, plus minValueH/maxValueH for the dual
 * device, before handing off to the base class. isOpen and isOpen2 mark which of the two
 * conditions is enabled.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

public class HumitureDeviceFragment extends BaseSceneSensorFg {

	/**
	 * Shown only for the dual-type device; its checked state is written into isOpen2, the humidity
	 * condition's flag.
	 */
	private CheckBox humidity_condition_checkbox;
	private CheckBox condition_checkbox;

	private View scene_temp_layout, scene_humidity_layout;
	private View condition_less, condition_greater, humidity_condition_less,
			humidity_condition_greater;
	private TextView scene_temp_count, scene_humidity_count;
	private SeekBar temp_seekbar, humidity_seekbar;
	/**
	 * True for a "greater than" temperature condition, stored as threshold..cap rather than
	 * 0..threshold.
	 */
	private boolean isGreater;
	private boolean isHumidityGreater;
	/**
	 * Temperature threshold in tenths of a degree: seek bar progress minus 200, so the bar's
	 * 0..800 covers -20.0℃ to 60.0℃.
	 */
	private int value;
	/**
	 * Humidity threshold; the listener sets it to progress × 10, so 0..1000 on the bar gives
	 * 0..10000, shown as 0 to 100%.
	 */
	private int humidityValue;
	/**
	 * Unchecking either box sets the other one checked, so at least one of the temperature and
	 * humidity conditions stays enabled.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			switch (buttonView.getId()) {
			case R.id.humidity_condition_checkbox:
				isOpen2 = isChecked;
				if(!isChecked){
					if(!isOpen2){
						// Checking the other box re-enters this listener for that box with
						// isChecked true, so the chain stops after one step.
						condition_checkbox.setChecked(true);
					}
				}
				break;
			case R.id.condition_checkbox:
				isOpen = isChecked;
				if(!isChecked){
					if(!isOpen){
						humidity_condition_checkbox.setChecked(true);
					}
				}
				break;
			default:
				break;
			}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_humiture_layout, container, false);
    }


	@Override
	protected void findView(View v) {

		humidity_condition_checkbox = ((CheckBox) v
				.findViewById(R.id.humidity_condition_checkbox));
		
		condition_checkbox = ((CheckBox) v
				.findViewById(R.id.condition_checkbox));
		
		// Both boxes share one listener, which tells them apart by view id.
		humidity_condition_checkbox.setOnCheckedChangeListener(checkedChangeListener);
		condition_checkbox.setOnCheckedChangeListener(checkedChangeListener);
		
		scene_temp_layout = v.findViewById(R.id.scene_temp_layout);
		scene_humidity_layout = v.findViewById(R.id.scene_humidity_layout);
		condition_less = v.findViewById(R.id.condition_less);
		condition_greater = v.findViewById(R.id.condition_greater);
		humidity_condition_less = v.findViewById(R.id.humidity_condition_less);
		humidity_condition_greater = v
				.findViewById(R.id.humidity_condition_greater);

		scene_temp_count = (TextView) v.findViewById(R.id.scene_temp_count);
		scene_humidity_count = (TextView) v
				.findViewById(R.id.scene_humidity_count);
		temp_seekbar = (SeekBar) v.findViewById(R.id.temp_seekbar);
		// Shows the current working values before the bars are wired; setDeviceUi rewrites these
		// labels from the stored condition.
		scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
				(double) value / 10)
				+ "℃");
		scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
				(double) humidityValue / 10)
				+ "%");
		humidity_seekbar = (SeekBar) v.findViewById(R.id.humidity_seekbar);
		// Humidity bar in tenths of a percent: progress 555 becomes humidityValue 5550, shown as
		// 55.5%.
		humidity_seekbar.setMax(1000);

		// 800 steps of 0.1℃; with the 200 offset in the listener, progress 450 gives value 250 and
		// a label of 25℃.
		temp_seekbar.setMax(800);
		// All four less/greater views go to onClick below through this fragment.
		condition_less.setOnClickListener(this);
		condition_greater.setOnClickListener(this);
		humidity_condition_less.setOnClickListener(this);
		humidity_condition_greater.setOnClickListener(this);


		//温度滚动条监听
		temp_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//温度有负值, 滚动条偏移200
				value=seekBar.getProgress() - 200;

				scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#", (double) value / 10)+ "℃");

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		//湿度滚动条监听
		humidity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Scaled to hundredths of a percent, the unit doneClick stores in
				// minValueH/maxValueH, hence the division by 100 for the label.
				humidityValue=seekBar.getProgress() *10;
				scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
						(double) humidityValue / 100)
						+ "%");
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
    }

	@Override
	protected void initData() {
        setDeviceUi();
	}
	
	@Override
	public void doneClick(View v) {
		// The dual sensor stores temperature in minValue/maxValue and humidity in
		// minValueH/maxValueH, each as threshold..cap or 0..threshold.
		if (slaveDevice.getType() == ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE) {//温度和湿度都可设置
			if (isGreater) {
	            // value is in tenths of a degree, so × 10 stores hundredths: 25.0℃ (value 250)
	            // becomes 2500, with cap 6000.
	            minValue=value * 10;
	            maxValue=6000;
	        } else {
	            minValue=0;
	            maxValue=value * 10;
	        }
			
			if(isHumidityGreater){
				// humidityValue is already in hundredths of a percent, so it is stored unchanged,
				// with 10000 meaning 100%.
				minValueH=humidityValue;
				maxValueH=10000;
			}else{
				minValueH=0;
				maxValueH=humidityValue;
			}
			
		} else {
			// A humidity-only device keeps its one condition in the min/max pair, from the
			// humidity bar and its less/greater choice.
			if (slaveDevice.getType() != ByteConstant.DEVICE_TYPE_SENSOR_TEMP) {
				// Divided by 10 so that the shared value × 10 below gives back humidityValue.
				value = humidityValue / 10;
				isGreater = isHumidityGreater;
			}
			if (isGreater) {
				minValue=value * 10;
				// For a greater-than condition, type 54 caps at 6000 (60℃, the top of the bar)
				// and the other types cap at 10000.
				if (slaveDevice.getType() == ByteConstant.DEVICE_TYPE_SENSOR_TEMP) {//温度板
					maxValue=6000;
				} else {
					maxValue=10000;
				}
			} else {
				minValue=0;
				maxValue=value * 10;
			}
		}
		super.doneClick(v);
	}

	@Override
	public void onClick(View v) {
		// Marks the tapped view, then redraws both pairs from the flags, which clears the opposite
		// option in the same pair and leaves the other pair as it was.
		super.onClick(v);
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.condition_less:
           isGreater = false;
			break;
		case R.id.condition_greater:
			isGreater = true;
			break;
		case R.id.humidity_condition_less:
			isHumidityGreater = false;
			break;
		case R.id.humidity_condition_greater:
			isHumidityGreater = true;
			break;
		default:
			break;
		}

		if (isGreater) {
			condition_greater.setSelected(true);
			condition_less.setSelected(false);
		}else{
			condition_greater.setSelected(false);
			condition_less.setSelected(true);
		}
		
		if (isHumidityGreater) {
			humidity_condition_less.setSelected(false);
			humidity_condition_greater.setSelected(true);
		}else{
			humidity_condition_greater.setSelected(false);
			humidity_condition_less.setSelected(true);
		}

	}
	
	@Override
	public void setDeviceUi() {
		
		// If neither condition is enabled, the temperature one is switched on so the screen starts
		// with one active condition.
		if(isOpen==false && isOpen2== false){
			isOpen = true;
		}
		
		// A stored minimum of 0 means a "less than" range 0..max, so the threshold is the max;
		// otherwise it is a "greater than" range with the threshold as min. Dividing by 10 turns
		// hundredths back into tenths.
		if (slaveDevice.getMinValue() == 0) {
           value=maxValue / 10;
           isGreater=false;
       } else {
           value=minValue / 10;
           isGreater=true;
       }

		if (slaveDevice.getMinValueH() == 0) {
			humidityValue=maxValueH / 10;
			isHumidityGreater=false;
		} else {
			humidityValue=minValueH / 10;
			isHumidityGreater=true;
		}

		if(slaveDevice.getType() == ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE){
			humidity_condition_checkbox.setVisibility(View.VISIBLE);//显示选择框
			condition_checkbox.setVisibility(View.VISIBLE);//显示选择框
			scene_temp_layout.setVisibility(View.VISIBLE);
			scene_humidity_layout.setVisibility(View.VISIBLE);
			scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					(double) value / 10)
					+ "℃");
			scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					(double) humidityValue / 10)
					+ "%");
			// Inverse of the listener's offset: value -50 (-5.0℃) sets progress 150.
			temp_seekbar.setProgress(value+200);
			humidity_seekbar.setProgress(humidityValue);
			
			humidity_condition_checkbox.setChecked(isOpen2);
			condition_checkbox.setChecked(isOpen);
			
		}else if(slaveDevice.getType() == ByteConstant.DEVICE_TYPE_SENSOR_TEMP){
			scene_temp_layout.setVisibility(View.VISIBLE);
			scene_humidity_layout.setVisibility(View.GONE);
			temp_seekbar.setProgress(value+200);
			scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					(double) value / 10) + "℃");
			humidity_condition_checkbox.setVisibility(View.GONE);
			condition_checkbox.setVisibility(View.GONE);
			isOpen2=false;//温度板时,湿度checkbox为不选择状态
		}else{
			humidity_condition_checkbox.setVisibility(View.GONE);
			condition_checkbox.setVisibility(View.GONE);
			// A humidity-only device keeps its one condition in minValue/maxValue, so it is copied
			// into the humidity fields: value 555 (55.5%) gives humidityValue 5550 and bar
			// progress 555.
			humidityValue = value * 10;
			isHumidityGreater = isGreater;
			humidity_seekbar.setProgress(value);
			scene_temp_layout.setVisibility(View.GONE);
			scene_humidity_layout.setVisibility(View.VISIBLE);
			scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",(double) value / 10) + "%");
			// Only the humidity condition applies here, so the temperature flag is cleared.
			isOpen=false;
		}
		
		// Redraws both less/greater pairs from the flags derived above.
		if (isGreater) {
			condition_greater.setSelected(true);
			condition_less.setSelected(false);
		}else{
			condition_greater.setSelected(false);
			condition_less.setSelected(true);
		}
		
		if (isHumidityGreater) {
			humidity_condition_less.setSelected(false);
			humidity_condition_greater.setSelected(true);
		}else{
			humidity_condition_greater.setSelected(false);
			humidity_condition_less.setSelected(true);
		}
		
	}
	
}
