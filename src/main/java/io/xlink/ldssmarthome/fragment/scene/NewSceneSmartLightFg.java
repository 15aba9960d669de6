/*
 * Sends a smart light's control commands for a scene and mirrors the device's state on screen:
 * tapping the icon toggles power, a brightness bar and a colour-temperature bar send their value
 * when released, and RGBW lights also get a colour wheel and a row of preset swatches. setDeviceUi
 * redraws every control from the device's stored values. User input goes out through ctrlDevice,
 * ctrlColor or CmdManage. While a bar is dragged, a floating label follows its thumb and shows the
 * value that will be sent on release. Colour sends share one timestamp for throttling and the last
 * sent red, green and blue, so an unchanged colour is not sent again.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.RgbView;

public class NewSceneSmartLightFg extends BaseSceneDeviceFg implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBarBrightness;
	private SeekBar seekBarTemp;
	private View light_brightness_layout;
	private TextView bright_text;
	private TextView light_b_temp_text;
	private ImageView light_img;

	private View rgb_layout;
	private ViewGroup viewGroup;
	private RgbView rgbView;

	/**
	 * Window Y position set in onStartTrackingTouch, used to place the floating label above the
	 * bar being dragged.
	 */
	private float y = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scene_smartlight, container,false);
	}

	@Override
	public void setDeviceUi() {
		// The view fields are bound only once the view exists, so nothing is drawn before that.
		if (getView() != null) {
			if (device.isOpen()) {
				// A stored colour of 0 falls back to a fixed orange icon background.
				if (device.getDeviceCtrl().tempColor == 0) {
                    light_img.setBackgroundColor(0xffff9920);
                } else {
                    light_img.setBackgroundColor(device.getDeviceCtrl().tempColor);
                }
				// Scales the raw 0..253 brightness to a percentage with integer division and a
				// floor of 1: D19 = 2 gives 200/253 = 0, shown as 1%, and D19 = 253 gives 100%.
				bright_text.setText(getString(R.string.brightness_percent, (device.getD19() * 100 / 253) < 1 ? 1 : device.getD19() * 100 / 253));
				seekBarBrightness.setProgress(device.getD19());
				// The temperature bar holds an offset from getD22, as stored by
				// onStopTrackingTouch, not an absolute value.
				seekBarTemp.setProgress(device.getTempTemperature());
				seekBarBrightness.setEnabled(true);
				seekBarTemp.setEnabled(true);
				light_img.setImageResource(IconManage
						.getInstance()
						.getPowerImageByName(device.getImage()).getImageId());
			} else {
				// Off state: both bars are zeroed and disabled, and the icon gets a grey
				// background and its off image.
				bright_text.setText(getString(R.string.brightness_percent, 0));
				seekBarBrightness.setEnabled(false);
				seekBarTemp.setEnabled(false);
				seekBarBrightness.setProgress(0);
				seekBarTemp.setProgress(0);
				light_img.setBackgroundColor(0xFFECECEC);
				light_img.setImageResource(IconManage
						.getInstance()
						.getPowerImageByName(device.getImage())
						.getImageId_off());
			}

			// the temperature bar is only shown for device types 3 and 4
			if (device.getType() == ByteConstant.DEVICE_TYPE_RGBW_LIGHT || device.getType() == ByteConstant.DEVICE_TYPE_Color_Temp_LIGHT) {
				seekBarTemp.setVisibility(View.VISIBLE);
			} else {
				seekBarTemp.setVisibility(View.GONE);
			}

			if (device.getType() == ByteConstant.DEVICE_TYPE_RGBW_LIGHT) {
				if (device.isOpen()) {
					// imgs_layout must hold at least eight ImageView children at indexes 0 to 7,
					// because each one is cast and updated here.
					rgbView.setOpen(true);
					((ImageView) viewGroup.getChildAt(0)).setImageResource(R.drawable.color1);
					((ImageView) viewGroup.getChildAt(1)).setImageResource(R.drawable.color2);
					((ImageView) viewGroup.getChildAt(2)).setImageResource(R.drawable.color3);
					((ImageView) viewGroup.getChildAt(3)).setImageResource(R.drawable.color4);
					((ImageView) viewGroup.getChildAt(4)).setImageResource(R.drawable.color5);
					((ImageView) viewGroup.getChildAt(5)).setImageResource(R.drawable.color6);
					((ImageView) viewGroup.getChildAt(6)).setImageResource(R.drawable.color7);
					((ImageView) viewGroup.getChildAt(7)).setImageResource(R.drawable.color8);
				} else {
					rgbView.setOpen(false);
					((ImageView) viewGroup.getChildAt(0)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(1)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(2)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(3)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(4)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(5)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(6)).setImageResource(R.drawable.gray_color);
					((ImageView) viewGroup.getChildAt(7)).setImageResource(R.drawable.gray_color);
				}
				rgb_layout.setVisibility(View.VISIBLE);
			} else {
				rgb_layout.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void findView(View view) {
		light_img = (ImageView) view.findViewById(R.id.light_img);
		// Icon taps go to this fragment's onClick, which toggles power.
		light_img.setOnClickListener(this);
		bright_text = (TextView) view.findViewById(R.id.bright_text);
		light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
		light_brightness_layout = view
				.findViewById(R.id.light_brightness_layout);

		seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
		// Brightness progress 0..253 is sent as progress + 1, so commands carry 1..254.
		seekBarBrightness.setMax(253);
		seekBarBrightness.setOnSeekBarChangeListener(this);

		rgbView = (RgbView) view.findViewById(R.id.rgb_view);
		seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp);
		// The bar spans D24 - D22, so progress 0 stands for D22 and the maximum for D24. For
		// example, D22 = 10 and D24 = 50 give a max of 40, and progress 15 is sent as 25.
		seekBarTemp.setMax(device.getD24()-device.getD22());
		seekBarTemp.setOnSeekBarChangeListener(this);

		rgb_layout = view.findViewById(R.id.rgb_layout);

		viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout);
		this.deviceUpdateView();

		// Each swatch child sends its colour through colorPickListener.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
		}
		// colour moves are sent at most once every 600 ms; the colour where the finger is lifted
		// is always sent
		rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int pixel) {
				// A final colour is always sent, and it resets the shared timestamp so the next
				// move waits another 600 ms.
				light_img.setBackgroundColor(pixel);
				time = System.currentTimeMillis();
				ctrlColor(pixel);
			}

			@Override
			public void onMoveColor(int pixel) {
				if (System.currentTimeMillis() - time > 600) {
					light_img.setBackgroundColor(pixel);
					time = System.currentTimeMillis();
					ctrlColor(pixel);
				}
			}
		});
	}

	@Override
	protected void initData() {
		setDeviceUi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_img:
			if (device.isOpen()) {
				// Picks the command from the local open flag, then flips that flag right away so
				// the next tap sends the opposite command.
				CmdManage.getInstance().ctrlDevice(device, ByteConstant.CTRL_TYPE_OFF, 0);
			} else {
				CmdManage.getInstance().ctrlDevice(device, ByteConstant.CTRL_TYPE_ON, 0);

			}
			device.getDeviceCtrl().setOpen(!device.isOpen());
			break;
		default:
			// Any other view id is left to the base class.
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		// Half of screen width minus bar width is the label's left offset. getMarginLeftRight
		// gives the travel span, and the label goes to offset + progress × span / max. For
		// example, a 1080 px screen, a 1000 px bar and a 100 px label give an offset of 40 and a
		// span of 900, so progress 126 of 253 puts the label at 40 + 448 = 488.
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		int sliderSpan = getMarginLeftRight(seekBar);
		if (seekBar.getId() == R.id.light_bright) {
			// Shows progress + 1, the same value onStopTrackingTouch sends.
			light_b_temp_text.setText(String.valueOf(progress + 1));
			light_brightness_layout
					.setX(marginLeftRight / 2 + (seekBar.getProgress() * sliderSpan)
					/ seekBar.getMax());
		} else {
			// Shows the absolute temperature D22 + progress, matching the command sent on release.
			light_b_temp_text.setText(String.valueOf(device.getD22() + progress));
			light_brightness_layout
					.setX(marginLeftRight / 2 + (seekBar.getProgress() * sliderSpan)
							/ seekBar.getMax());
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int[] location = new int[2];
		seekBar.getLocationInWindow(location);
		// Takes the bar's top in window coordinates minus 70 dip, then places the label its own
		// height plus 20 px above that point.
		y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
		light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		int sliderSpan = getMarginLeftRight(seekBar);
		// The label appears when a drag starts and is hidden again in onStopTrackingTouch.
		light_brightness_layout.setVisibility(View.VISIBLE);
		if (seekBar.getId() == R.id.light_bright) {
			light_b_temp_text.setText(String.valueOf(seekBar
					.getProgress() + 1));
			light_brightness_layout
					.setX(marginLeftRight / 2
							+ (seekBar.getProgress() * sliderSpan)
							/ seekBar.getMax());
		} else {
			light_b_temp_text.setText(String.valueOf(seekBar
					.getProgress() + device.getD22()));
			light_brightness_layout
					.setX(marginLeftRight / 2
							+ (seekBar.getProgress() * sliderSpan)
							/ seekBar.getMax());
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		light_brightness_layout.setVisibility(View.INVISIBLE);
		switch (seekBar.getId()) {
		case R.id.light_bright:
			// Brightness is sent as progress + 1, in the range 1..254.
			ctrlDevice(ByteConstant.CTRL_TYPE_lIGHT, seekBar.getProgress() + 1);
			break;
		case R.id.light_temp:
			// The temperature is sent as an absolute value, D22 plus the bar offset.
			ctrlDevice(ByteConstant.CTRL_TYPE_COLOR_TEMP, seekBar.getProgress() + device.getD22());
			// Stores the raw progress, which setDeviceUi later puts back on the bar unchanged.
			device.setTempTemperature(seekBar.getProgress());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the view's width minus the label's width; the screen width cancels out (w - (w -
	 * viewWidth)). This is how far the label's left edge can travel along the bar.
	 */
	private int getMarginLeftRight(View view) {
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - view.getWidth();
		return ((dis.widthPixels) - marginLeftRight)
				- light_brightness_layout.getWidth();
	}

	/**
	 * Only acts while the light is on. The swatch's colour is read from pixel (10, 10) of its
	 * bitmap, so each swatch drawable must be a BitmapDrawable at least 11 × 11 pixels in size.
	 */
	private View.OnClickListener colorPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (device.isOpen()) {
				Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable())
						.getBitmap();
				int color = bitmap.getPixel(10, 10);
				ctrlColor(color);
			}
		}
	};

	/**
	 * Time of the last colour send, shared by onColorChanged and onMoveColor for the 600 ms
	 * throttle.
	 */
	private long time = 0;

	/**
	 * Only RGBW lights react; for any other type the colour is dropped without a command.
	 */
	private void ctrlColor(int pixel) {
		if (device.getType() == ByteConstant.DEVICE_TYPE_RGBW_LIGHT) {
			int pr = Color.red(pixel);
			int pg = Color.green(pixel);
			int pb = Color.blue(pixel);
			// Skips the send when the red, green and blue all equal the last sent colour; alpha is
			// ignored.
			if (pr == lastRed && pg == lastGreen && pb == lastBlue) {
				this.Log("same color");
			} else {
				// packed as 0, blue, green, red
				byte[] bs = new byte[4];
				bs[1] = (byte) pb;
				bs[2] = (byte) pg;
				bs[3] = (byte) pr;
				lastRed = pr;
				lastGreen = pg;
				lastBlue = pb;
				int data = XlinkUtils.bytesToInt(bs);
				// The full pixel is stored as tempColor, which setDeviceUi later uses as the icon
				// background.
				device.getDeviceCtrl().setTempColor(pixel);
				ctrlDevice(ByteConstant.CTRL_TYPE_RGBW, data);
			}
		}
	}

	/**
	 * These start at 0, so if the first colour picked is pure black (0, 0, 0), it is treated as
	 * unchanged and not sent.
	 */
	int lastRed;
	int lastGreen;
	int lastBlue;

}
