/*
 * Light control page. findView wires the image, both bars, the colour wheel and the swatches to
 * send commands through the host's ctrlDevice. deviceUpdateView redraws every control from the
 * host's Device, and it runs again when the host pushes new state. Commands never touch the views
 * directly; what the user sees comes only from the device's reported values.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.RgbView;

/**
 * Controls one light (types 1 to 4) through the host's ctrlDevice: a tap on the image switches it,
 * the brightness bar sends 1..254, types 3 and 4 have a temperature bar over the device's range
 * D22..D24, and type 4 the colour wheel and eight swatches. The page shows the device's state, so
 * it changes when the gateway answers.
 */
public class NewSmartLightFragment extends BaseDeviceFg implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Swatch drawables, in the same order as the children of imgs_layout. deviceUpdateView indexes
	 * that layout's children with this array's length.
	 */
	private static final int[] COLORS = { R.drawable.color1, R.drawable.color2,
			R.drawable.color3, R.drawable.color4, R.drawable.color5,
			R.drawable.color6, R.drawable.color7, R.drawable.color8 };
	private ImageView light_img;
	private TextView bright_text;
	private TextView light_b_temp_text;
	private View light_brightness_layout;
	private SeekBar seekBarBrightness;
	private SeekBar seekBarTemp;
	private View rgb_layout;
	private RgbView rgbView;
	private ViewGroup viewGroup;
	/**
	 * Time of the last colour sent during a drag. It starts at 0, so the first move of a drag
	 * always sends.
	 */
	private long time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_smart_light_layout, container,
				false);
	}

	@Override
	protected void findView(View view) {
		light_img = (ImageView) view.findViewById(R.id.light_img);
		light_img.setOnClickListener(this);
		bright_text = (TextView) view.findViewById(R.id.bright_text);
		light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
		light_brightness_layout = view.findViewById(R.id.light_brightness_layout);
		seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
		// Progress runs 0..253 and is sent as progress + 1. For example, progress 0 sends 1 and
		// progress 253 sends 254.
		seekBarBrightness.setMax(253);
		seekBarBrightness.setOnSeekBarChangeListener(this);
		seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp);
		seekBarTemp.setOnSeekBarChangeListener(this);
		rgb_layout = view.findViewById(R.id.rgb_layout);
		rgbView = (RgbView) view.findViewById(R.id.rgb_view);
		viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
		}
		// a drag sends at most one colour per 600 ms; the colour where the finger is lifted is
		// always sent
		rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {

			@Override
			public void onColorChanged(int pixel) {
				ctrlColor(pixel);
			}

			@Override
			public void onMoveColor(int pixel) {
				if (System.currentTimeMillis() - time > 600) {
					time = System.currentTimeMillis();
					ctrlColor(pixel);
				}
			}
		});
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// The host may ask for a redraw while this fragment has no view; the fields set in
		// findView would then be unusable.
		if (getView() == null) {
			return;
		}
		Device device = getAct().getDevice();
		Icon icon = IconManage.getInstance().getPowerImageByName(device.getImage());
		boolean open = device.isOpen();
		light_img.setImageResource(open ? icon.getImageId() : icon.getImageId_off());
		// Percent is D19 * 100 / 253 in integer math, at least 1 while on. For example, D19 126
		// gives 49 and D19 2 gives 0, which shows as 1; when off it shows 0.
		bright_text.setText(getString(R.string.brightness_percent,
				open ? Math.max(1, device.getD19() * 100 / 253) : 0));
		seekBarBrightness.setProgress(open ? device.getD19() : 0);
		// The bar covers D22..D24 as an offset from D22. For example, D22 27, D24 65 and D20 40
		// give max 38 and progress 13.
		seekBarTemp.setMax(device.getD24() - device.getD22());
		seekBarTemp.setProgress(open ? device.getD20() - device.getD22() : 0);
		// Bars are disabled while off, so no brightness or temperature command can be sent until
		// the light is on.
		seekBarBrightness.setEnabled(open);
		seekBarTemp.setEnabled(open);
		seekBarTemp.setVisibility(device.getType() == ByteConstant.DEVICE_TYPE_Color_Temp_LIGHT || device.getType() == ByteConstant.DEVICE_TYPE_RGBW_LIGHT ? View.VISIBLE : View.GONE);
		rgb_layout.setVisibility(device.getType() == ByteConstant.DEVICE_TYPE_RGBW_LIGHT ? View.VISIBLE : View.GONE);
		rgbView.setOpen(open);
		for (int i = 0; i < COLORS.length; i++) {
			((ImageView) viewGroup.getChildAt(i)).setImageResource(open ? COLORS[i] : R.drawable.gray_color);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.light_img) {
			// The command is the opposite of the state known now; the image only changes once the
			// device's state is updated and redrawn.
			getAct().ctrlDevice(getAct().getDevice().isOpen() ? ByteConstant.CTRL_TYPE_OFF : ByteConstant.CTRL_TYPE_ON, 0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.light_bright) {
			// The label shows the value that lifting the finger would send. It is also set on
			// progress changes made by deviceUpdateView, because fromUser is not checked.
			light_b_temp_text.setText(String.valueOf(progress + 1));
		} else {
			light_b_temp_text.setText(String.valueOf(progress + getAct().getDevice().getD22()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The value label is shown only while a bar is being dragged.
		light_brightness_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		light_brightness_layout.setVisibility(View.INVISIBLE);
		if (seekBar.getId() == R.id.light_bright) {
			// Commands are sent only when the drag ends, not on each progress step.
			getAct().ctrlDevice(ByteConstant.CTRL_TYPE_lIGHT, seekBar.getProgress() + 1);
		} else {
			// Progress is turned back into the device's range. With D22 27, progress 13 sends 40.
			getAct().ctrlDevice(ByteConstant.CTRL_TYPE_COLOR_TEMP, seekBar.getProgress() + getAct().getDevice().getD22());
		}
	}

	private View.OnClickListener colorPickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// swatches are grey and do nothing while the light is off
			if (getAct().getDevice().isOpen()) {
				// The colour is sampled from the swatch's own bitmap at (10, 10), so the sent
				// colour follows the drawable.
				Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
				ctrlColor(bitmap.getPixel(10, 10));
			}
		}
	};

	/**
	 * Sends the colour packed as 0, blue, green, red.
	 */
	private void ctrlColor(int pixel) {
		// bs[0] stays 0.
		byte[] bs = new byte[4];
		bs[1] = (byte) Color.blue(pixel);
		bs[2] = (byte) Color.green(pixel);
		bs[3] = (byte) Color.red(pixel);
		getAct().ctrlDevice(ByteConstant.CTRL_TYPE_RGBW, XlinkUtils.bytesToInt(bs));
	}
}
