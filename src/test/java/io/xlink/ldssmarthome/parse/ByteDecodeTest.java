// Rules of the gateway protocol: frames that CmdManage builds and ByteDecode reads.
package io.xlink.ldssmarthome.parse;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.utils.AESUtils;
import io.xlink.wifi.sdk.XlinkAgent;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteDecodeTest {
	private final ReceiveInfo[] answers = new ReceiveInfo[2];

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	private LeedarsonPacketListener listener(final int i) {
		return new LeedarsonPacketListener() {
			@Override
			public void onReceive(ReceiveInfo info) {
				answers[i] = info;
			}
		};
	}

	/** The body between the 0x7E delimiters, unescaped; fails on a 0x7E inside. */
	private static byte[] body(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i < frame.length - 1; i++) {
			assertEquals(false, frame[i] == 0x7E);
			out.write(frame[i] == 0x7D ? (frame[++i] == 0x5E ? 0x7E : 0x7D) : frame[i]);
		}
		return out.toByteArray();
	}

	/** The payload, as sent, of the first frame with this code. */
	private static byte[] payload(int code) {
		for (byte[] frame : XlinkAgent.getInstance().getSentPipeData(AppTestHelper.MAC)) {
			byte[] body = body(frame);
			if (body[5] == code) {
				return Arrays.copyOfRange(body, 8, body.length - 1);
			}
		}
		return null;
	}

	@Test
	public void escapedBytesSurviveBothWaysAndEachCodeHasItsKey() throws Exception {
		AppTestHelper.signIn("frames@test.io");
		AppTestHelper.addHome("Home");
		AppTestHelper.openMain();
		byte[] randomKey = new byte[32];
		Arrays.fill(randomKey, (byte) 0x7E);
		randomKey[5] = 0x7D;
		byte[] request = AppTestHelper.lastSent(0x66);
		byte[] frame = CmdManage.pack((byte) 0xF8, (byte) 0x66, ((request[6] & 0xFF) << 8) | (request[7] & 0xFF), randomKey, null);
		assertEquals(41 + 32 + 2, frame.length);
		AppTestHelper.deliver(frame);
		assertArrayEquals(randomKey, MyApp.randomKey);
		AppTestHelper.handshake();

		assertEquals(0, payload(0x66).length);
		assertArrayEquals(AESUtils.encrypt(cat(text("admin", 16), text("admin", 16)), randomKey), payload(0x60));
		assertArrayEquals(AESUtils.encrypt(shorts(0), MyApp.CommKey), payload(0x51));
	}

	@Test
	public void replyReachesTheTaskOfItsMsgIdAndAnErrorReplyFailsIt() throws Exception {
		AppTestHelper.connected();
		CmdManage.getInstance().getVersion(listener(0));
		int first = AppTestHelper.sent().size() - 1;
		CmdManage.getInstance().getVersion(listener(1));
		byte[] second = AppTestHelper.lastSent(0x4E);
		AppTestHelper.reply(0x4E, shorts(7, 1));
		assertNull(answers[0]);
		assertEquals(1, answers[1].gw_version);

		byte[] request = AppTestHelper.sent().get(first);
		int msgId = ((request[6] & 0xFF) << 8) | (request[7] & 0xFF);
		AppTestHelper.deliver(AppTestHelper.frame(0xFF, msgId, new byte[] { 0x46, 9 }));
		assertNull(answers[0]);
		AppTestHelper.deliver(AppTestHelper.frame(0xFF, msgId, new byte[] { 0x4E, 9 }));
		assertEquals(9, answers[0].code);
		assertEquals(false, Arrays.equals(request, second));
	}

	@Test
	public void aFrameSplitOverTwoReceivesIsJoined() throws Exception {
		AppTestHelper.connected();
		CmdManage.getInstance().getVersion(listener(0));
		byte[] request = AppTestHelper.lastSent(0x4E);
		byte[] frame = AppTestHelper.frame(0x4E, ((request[6] & 0xFF) << 8) | (request[7] & 0xFF), shorts(7, 1));
		AppTestHelper.deliver(Arrays.copyOf(frame, 6));
		AppTestHelper.deliver(Arrays.copyOfRange(frame, 6, frame.length));
		assertEquals(1, answers[0].gw_version);
	}
}
