/*
 * Door-contact version of the sensor scene screen: it reuses the infrared layout with door open
 * and door closed labels, and stores the choice in both minValue and maxValue, 2 for open and 1
 * for closed.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

public class DoorContactSceneFragment extends BaseSceneSensorFg {
	View true_image, false_image;
	TextView true_text, false_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scene_sensor_infrared, container, false);
		return view;
	}

	@Override
	public void setDeviceUi() {
		// Redrawing goes through initData, which needs the views that findView sets up.
		initData();

	}

	@Override
	protected void findView(View view) {
		true_text = (TextView) view.findViewById(R.id.true_text);
		false_text = (TextView) view.findViewById(R.id.false_text);
		view.findViewById(R.id.infrared_true).setOnClickListener(this);
		view.findViewById(R.id.infrared_false).setOnClickListener(this);
		true_image = view.findViewById(R.id.true_image);
		false_image = view.findViewById(R.id.false_image);
		true_text.setText(R.string.when_door_open);
		false_text.setText(R.string.when_door_close);
	}

	@Override
	protected void initData() {
		// Any value other than 2 is shown as the closed choice.
		if (minValue == 2) {
			true_image.setVisibility(View.VISIBLE);
			false_image.setVisibility(View.GONE);
			true_text.setSelected(true);
			false_text.setSelected(false);

		} else {
			true_image.setVisibility(View.GONE);
			false_image.setVisibility(View.VISIBLE);
			true_text.setSelected(false);
			false_text.setSelected(true);
		}

	}

	@Override
	public void onClick(View v) {
		// Lets the base class handle its delete button first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.infrared_true: {
			maxValue = 2;
			minValue = 2;

		}
			break;
		case R.id.infrared_false: {
			maxValue = 1;
			minValue = 1;
		}
			break;

		default:
			break;
		}
		// Redraws after every click so the highlight follows the new value.
		initData();

	}
}
