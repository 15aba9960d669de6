/*
 * Builds the answer handed to command listeners, with the constructor choosing the display text
 * from the code. Both factories build the same object; their names only mark the caller's case.
 * The other fields start empty and are filled in by the code that builds the answer.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;

/**
 * The answer a listener gets for a command: code 0 is success, other values are the gateway's
 * error code or one of the codes below; codeStr is the text shown for it.
 */
public class ReceiveInfo {
	/** The gateway did not answer in time. */
	public static final int CODE_TIMEOUT = -1000;
	/** The command could not be sent to the gateway. */
	public static final int CODE_SEND_FAIL = -1001;

	public int code;
	public String codeStr;
	/** A room, scene or slave scene id, or the coordinator's version, as the command returns. */
	public int roomId;
	public int gw_version;
	public ByteArray deviceIP;
	/** The reply, for commands whose payload the caller reads. */
	public PacketParse parse;

	private ReceiveInfo(int code) {
		this.code = code;
		// Code 0 gets the success text, and the two negative constants get their own texts. Any
		// other code is placed into the other_error format string: for example, code 5 gives that
		// text with 5 filled in.
		switch (code) {
		case 0:
			codeStr = MyApp.getApp().getString(R.string.succeed);
			break;
		case CODE_TIMEOUT:
			codeStr = MyApp.getApp().getString(R.string.timeout);
			break;
		case CODE_SEND_FAIL:
			codeStr = MyApp.getApp().getString(R.string.send_data_error);
			break;
		default:
			codeStr = MyApp.getApp().getString(R.string.other_error, code);
			break;
		}
	}

	/** A reply that was read. */
	public static ReceiveInfo newParse(int code) {
		return new ReceiveInfo(code);
	}

	/** A failure; newError(0) is a reply that carried nothing more to read. */
	public static ReceiveInfo newError(int code) {
		return new ReceiveInfo(code);
	}
}
