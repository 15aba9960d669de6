/*
 * Controls all lights of one room as a group: an on/off image, brightness and colour-temperature
 * bars, a colour wheel and eight colour swatches. onCreate takes the Room from the "ROOM" argument
 * and a representative device from DeviceManage, whose open flag, seeded from EXTRA_DATA, decides
 * whether deviceUpdateView enables or greys the controls. User actions send room-wide commands
 * through CmdManage.roomCtrlDevice with no reply listener, and local state changes at once. While
 * a bar is dragged, a floating bubble above it shows the value that will be sent.
 */
package io.xlink.ldssmarthome.fragment.room;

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

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.RgbView;

import java.io.Serializable;

public class RoomLightCtrlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView light_img;
	private SeekBar seekBarBrightness;
	private SeekBar seekBarTemp;
	private View light_brightness_layout;
	private TextView light_b_temp_text;
	private View rgb_layout;
	private RgbView rgbView;
	private Device device_open;
	private ViewGroup viewGroup;
	private TextView bright_text;
	private Room room;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a room, a tip is shown and the activity is finished; the rest of onCreate runs
		// only when a room is present.
		Serializable se = getArguments().getSerializable("ROOM");
		if (se == null) {
			XlinkUtils.shortTips(getString(R.string.error_room));
			getActivity().finish();
		} else {
			room = (Room) se;
			device_open = DeviceManage.getInstance().getRoomOpenDevice(room);
			// The on/off state comes from the caller's extra and defaults to off; it is not read
			// back from the devices.
			device_open.getDeviceCtrl().setOpen(getArguments().getBoolean(Constant.EXTRA_DATA, false));
			((CommonActivity) getActivity()).setTitle(room.getName());
			((CommonActivity) getActivity()).getRightBtnView().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_smart_light_layout, container, false);
		return view;
	}

	@Override
	protected void initData() {

	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void findView(View view) {
		light_img = (ImageView) view.findViewById(R.id.light_img);
		light_img.setOnClickListener(this);
		bright_text = (TextView) view.findViewById(R.id.bright_text);
		light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
		light_brightness_layout = view.findViewById(R.id.light_brightness_layout);
		seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
		// Progress 0 to 253 is sent as brightness+1, so the lights receive 1 to 254.
		int maxBrightness = 255 - 2;
		seekBarBrightness.setMax(maxBrightness);
		seekBarBrightness.setOnSeekBarChangeListener(this);

		rgbView = (RgbView) view.findViewById(R.id.rgb_view);

		seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp);
		// Progress 0 to 4500 is sent as temperature+2000, so the lights receive 2000 to 6500.
		seekBarTemp.setMax(6500 - 2000);
		seekBarTemp.setOnSeekBarChangeListener(this);
		rgb_layout = view.findViewById(R.id.rgb_layout);
		viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout);
		// Runs before the swatch listeners are attached, and needs viewGroup and every view above
		// to be assigned.
		deviceUpdateView();
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
		}
		rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {

			@Override
			public void onColorChanged(int pixel) {
				light_img.setBackgroundColor(pixel);
				// The colour where the finger is lifted is always sent.
				time = System.currentTimeMillis();
				ctrlColor(pixel);
			}

			@Override
			public void onMoveColor(int pixel) {
				// While dragging, a colour goes out at most once per 600 ms after the last send;
				// the preview still updates on every move.
				light_img.setBackgroundColor(pixel);
				if (System.currentTimeMillis() - time > 600) {
					time = System.currentTimeMillis();
					ctrlColor(pixel);
				}
			}
		});
	}

	private View.OnClickListener colorPickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (device_open.isOpen()) {
				// Reads the swatch's colour from its bitmap pixel at (10,10), so each swatch must
				// be an ImageView with a BitmapDrawable at least 11 px square. Taps do nothing
				// while the lights are off.
				Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
				int color = bitmap.getPixel(10, 10);
				light_img.setBackgroundColor(color);
				light_img.setBackgroundColor(color);
				ctrlColor(color);
			}
		}

	};
	private float y = 0;
	/**
	 * brightness starts at 3, the lowest value the percent text uses; temperature holds raw
	 * progress, not the value sent.
	 */
	private int brightness = 3;
	private int temperature;
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Places the bubble vertically 70 dp above the bar's window position, raised by its own
		// height plus 20 px.
		int location[] = new int[2];
		seekBar.getLocationInWindow(location);
		y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
		light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);
		light_brightness_layout.setVisibility(View.VISIBLE);

		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		int sliderSpan = getMarginLeftRight(seekBar);
		if (seekBar.getId() == R.id.light_bright) {
			light_b_temp_text.setText(String.valueOf(brightness + 1));
			// X assumes the bar is centred on screen: half the spare width plus progress times
			// span over max. Example: screen 1080, bar 1000 and bubble 80 give offset 40 and span
			// 920, so progress 126 of 253 puts the bubble at 40 + 115920/253 = 498.
			light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * sliderSpan / seekBar.getMax());
		} else {
			light_b_temp_text.setText(String.valueOf(temperature + 2000));
			light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * sliderSpan / seekBar.getMax());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// While off, only the percent text is reset to 0. The stored values stay, so
		// deviceUpdateView's setProgress(0) does not wipe brightness or temperature.
		if (device_open.isOpen() == false) {
			bright_text.setText(getString(R.string.brightness_percent, 0));
		} else {
			DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
			int marginLeftRight = dis.widthPixels - seekBar.getWidth();
			int sliderSpan = getMarginLeftRight(seekBar);
			if (seekBar.getId() == R.id.light_bright) {
				brightness = progress;
				// Values below 3 count as 3 and integer division truncates: progress 0 shows 1%,
				// 126 shows 49% and 253 shows 100%.
				bright_text.setText(getString(R.string.brightness_percent, (brightness >= 3 ? brightness : 3) * 100 / 253));
				
				light_b_temp_text.setText(String.valueOf(brightness + 1));
				light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * sliderSpan / seekBar.getMax());
			} else {
				temperature = progress;
				light_b_temp_text.setText(String.valueOf(progress + 2000));
				light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * sliderSpan / seekBar.getMax());
			}
		}
	}

	/**
	 * Returns the bar width minus the bubble width, which is how far the bubble's left edge can
	 * travel; the screen width cancels out.
	 */
	private int getMarginLeftRight(View view) {
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - view.getWidth();
		return dis.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		light_brightness_layout.setVisibility(View.INVISIBLE);
		// Commands go out only when a drag ends, not while it moves.
		switch (seekBar.getId()) {
		case R.id.light_bright:
			brightness = seekBar.getProgress();
			CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) ByteConstant.CTRL_TYPE_lIGHT, brightness + 1, null);
			break;
		case R.id.light_temp:
			temperature = seekBar.getProgress();
			CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) ByteConstant.CTRL_TYPE_COLOR_TEMP, temperature + 2000, null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_img: {
			// Sends on or off to the whole room and flips the local flag at once without waiting
			// for a reply, then redraws.
			if (device_open.isOpen()) {
				CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), ByteConstant.TYPE_CTRL_OFF, 0, null);
				device_open.getDeviceCtrl().setOpen(false);
			} else {
				CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), ByteConstant.TYPE_CTRL_ON, 0, null);
				device_open.getDeviceCtrl().setOpen(true);
			}
			deviceUpdateView();
			break;
		}
		}
	}

	@Override
	public boolean back() {
		getActivity().finish();
		return super.back();
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		
		if (device_open.isOpen()) {
			if(color == 0){
				light_img.setBackgroundColor(0xFFFF9920);
			} else{
				light_img.setBackgroundColor(color);
			}
			bright_text.setText(getString(R.string.brightness_percent, (brightness<3 ? 3: brightness)*100/253));
			seekBarBrightness.setProgress(brightness);
			seekBarTemp.setProgress(temperature);
			seekBarBrightness.setEnabled(true);
			seekBarTemp.setEnabled(true);
			light_img.setImageResource(R.drawable.light_on);
		} else {
			bright_text.setText(getString(R.string.brightness_percent, 0));
			seekBarBrightness.setEnabled(false);
			seekBarTemp.setEnabled(false);
			seekBarBrightness.setProgress(0);
			seekBarTemp.setProgress(0);
			light_img.setImageResource(R.drawable.light_off);
		}

		if (device_open.isOpen()) {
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
	}

	/**
	 * Last colour chosen; 0 means none yet, and deviceUpdateView then uses its fixed colour.
	 */
	int color;
	/**
	 * Sends a colour to the room unless its RGB matches the last colour sent. The bytes are laid
	 * out as 0, blue, green, red and turned into an int by XlinkUtils.bytesToInt. Because the
	 * last-sent fields start at 0, black counts as already sent until another colour goes out.
	 */
	private void ctrlColor(int color) {
		this.color = color;
		int pr = Color.red(color);
		int pg = Color.green(color);
		int pb = Color.blue(color);
		if (pr == lastRed && pg == lastGreen && pb == lastBlue) {
			Log("same color");
			return;
		}
		byte temp[] = new byte[4];
		temp[1] = (byte) (pb);
		temp[2] = (byte) (pg);
		temp[3] = (byte) (pr);
		lastRed = pr;
		lastGreen = pg;
		lastBlue = pb;
		int data = XlinkUtils.bytesToInt(temp);
		CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) ByteConstant.CTRL_TYPE_RGBW, data, null);
	}

	int lastRed, lastGreen, lastBlue;
	/**
	 * Time of the last colour sent from the wheel, used to throttle sends during a drag.
	 */
	private long time;


}
