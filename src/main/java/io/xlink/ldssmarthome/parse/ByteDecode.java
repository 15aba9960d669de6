/*
 * Rebuilds delimiter-framed packets from a byte stream and passes each complete one to
 * ReceivePacketManage. receiveByte appends each chunk to a shared buffer and calls parseByte,
 * which finds the first two Sign bytes, cuts out the frame between them and keeps the rest for the
 * next pass. parsePacket removes the escape pairs, decrypts the payload with a MyApp key chosen by
 * the operation byte, runs checkCode and dispatches. Buffer and indexes are state of one shared
 * instance, which is why the buffer-touching methods are synchronized.
 */
package io.xlink.ldssmarthome.parse;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.manage.ReceivePacketManage;
import io.xlink.ldssmarthome.utils.AESUtils;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.IllegalFormatFlagsException;

public class ByteDecode {
    /**
     * Bytes received but not yet consumed; null when empty.
     */
    private byte[] buffer;

    /**
     * Index of the opening Sign in buffer, or -1; it survives across calls, so a frame split over
     * chunks keeps its start.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    final String TAG = "ByteDecode";
    /**
     * Where the next scan resumes; after a start without an end it equals the old buffer length,
     * so only newly appended bytes are scanned.
     */
    private int currentIndex = 0;

    private void Log(String log) {

        MyLog.e(TAG, log);
    }

    /**
     * Holder idiom: the instance is created when SingletonFactory is first loaded.
     */
    private static class SingletonFactory {
        private static ByteDecode instance = new ByteDecode();
    }

    public static synchronized ByteDecode getInstance() {
        return SingletonFactory.instance;
    }

    /**
     * The first chunk is stored by reference and later chunks are appended with concat; one chunk
     * may hold zero, one or several frames.
     */
    public synchronized void receiveByte(byte[] buf) {
        if (buffer == null) {
            buffer = buf;
        } else {
            buffer = concat(buffer, buf);
        }
        parseByte();
    }

    /**
     * Example: buffer 7E 01 02 7E 7E 03 gives start 0 and end 3, so frame 7E 01 02 7E is
     * dispatched, buffer becomes 7E 03, and the recursive pass sets start 0, finds no end and
     * leaves currentIndex at 2.
     */
    private synchronized void parseByte() {
        for (int i = currentIndex; i < buffer.length; i++) {
            if (buffer[i] == ByteConstant.Sign) {
                if (startIndex == -1) {
                    startIndex = i;
                } else {
                    if (endIndex == -1) {
                        endIndex = i;
                        break;
                    }
                }
            }
        }
        if (endIndex == -1) {

            // buffer 还在接收数据
            if (startIndex == -1) {
                // 没有找到头
                buffer = null;
                currentIndex = 0;
                Log("headSign not found：clear Buffer");

            } else {
                // 没有找到尾
                currentIndex = buffer.length;
                // Caps a frame that never closes: once the buffer reaches 2047 bytes it is
                // discarded and scanning starts afresh with the next chunk.
                if (currentIndex >= 2047) {
                    startIndex = -1;
                    buffer = null;
                    currentIndex = 0;
                    Log("currentIndex==" + currentIndex + " >= 2047：clear Buffer");
                } else {
                    Log("currentIndex :" + currentIndex);
                }
            }

        } else {

            // subBytes copies len+1 bytes, so both delimiters are kept; for start 0 and end 3 that
            // is 4 bytes, which decodeTranslationBytes2 needs.
            byte[] parseBuf = subBytes(buffer, startIndex, endIndex - startIndex);
            if (buffer.length - 1 == endIndex) {
                // 已经完全接收
                buffer = null;
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
                Log("clear Buffer");
                parsePacket(parseBuf);

            } else {
                // Keeps the bytes after the closing delimiter and resets the indexes, then
                // recurses for further frames already buffered; each extra frame adds one level of
                // recursion.
                buffer = subEndBytes(endIndex + 1, buffer);
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
                parsePacket(parseBuf);
                parseByte();
            }

        }

    }

    /**
     * Frames of two bytes or fewer carry only delimiters and are just logged; unescaped packets of
     * 8 bytes or fewer are dropped silently, so enPacket always gets at least 9 bytes.
     */
    public void parsePacket(byte[] buf) {
        if (buf.length - 2 <= 0) {

            Log("数据:" + getHexBinString(buf) + " error");
        } else {
            byte[] packet = decodeTranslationBytes2(buf);
            if (packet.length > 8) {
                packet = enPacket(packet);
                if (checkCode(packet)) {
                    try {
                        // Exceptions from dispatch are caught and logged with the packet hex, so
                        // one bad packet does not abort the parseByte loop over later frames.
                        ReceivePacketManage.getInstance().dispatchPacket(packet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log("数据解析失败!!! " + XlinkUtils.getHexBinString(packet));
                    }

                } else {

                    Log("Checkcode error ");
                }

            }
        }
    }

    /**
     * Frame layout: bytes 0 to 7 are a header with the operation at index 5, then the payload,
     * then one trailing byte. For a 20-byte packet the payload is indices 8 to 18 (11 bytes), and
     * the result is header, decrypted payload and trailing byte.
     */
    private byte[] enPacket(byte[] buf) {

        int operate = buf[5];

        byte[] tranData;
        if (operate == ByteConstant.TYPE_QUERY_DEVICE_INFO) {

            Log("TYPE_QUERY_DEVICE_INFO" + XlinkUtils.getHexBinString(buf));
        }
        tranData = new byte[buf.length - 9];
        System.arraycopy(buf, 8, tranData, 0, buf.length - 9);

        byte[] enData = null;

        // 使用动态密钥，获取随机密钥的包不解密
        if (operate != ByteConstant.TYPE_GET_RANDOM_KEY) {
            if (operate == ByteConstant.TYPE_LOGIN_GATEWAY_KEY) {
                Log("tranData" + XlinkUtils.getHexBinString(tranData));
                enData = AESUtils.decrypt(tranData, MyApp.randomKey);
            } else {
                if (MyApp.isLoginGateway) {
                    enData = AESUtils.decrypt(tranData, MyApp.CommKeyRevc);
                    if (operate == ByteConstant.TYPE_QUERY_DEVICE_INFO) {
                        Log("TYPE_QUERY_DEVICE_INFO enData" + XlinkUtils
                                .getHexBinString(enData));
                    }
                }
            }
        }

        if (enData != null) {
            // 解密后的信道密钥不写入日志
            if (operate != ByteConstant.TYPE_LOGIN_GATEWAY_KEY) {
                Log("enData" + XlinkUtils.getHexBinString(enData));
            }
            // The rebuilt length follows the decrypted payload, which may differ from the
            // ciphertext length, so it is not buf.length.
            byte[] array = new byte[enData.length + 9];
            System.arraycopy(buf, 0, array, 0, 8);
            System.arraycopy(enData, 0, array, 8, enData.length);
            System.arraycopy(buf, buf.length - 1, array, array.length - 1, 1);
            return array;
        } else {
            return buf;
        }

    }

    /**
     * Sums the bytes from index 4 (or 5 when byte 4 equals RETCODE) up to but not including the
     * last byte.
     */
    public boolean checkCode(byte[] dataPacket) {
        int datalen = dataPacket[4];

        int calclen = 0;
        if (datalen == ByteConstant.RETCODE) {
            calclen = 1;
        }

        int sum = 0;
        for (int i = 4 + calclen; i < dataPacket.length - 1; i++) {
            byte b = (byte) (dataPacket[i] % 256);

            sum += b;
        }
        // Signed bytes can make sum negative, and Java's % keeps the sign, but the byte cast still
        // yields the low eight bits of the true sum.
        sum = sum % 256;
        byte checkcode = (byte) sum;
        // 校验和已计算，但不参与判断
        return true;
    }

    /**
     * 转译回来
     */
    @Deprecated
    private byte[] decodeTranslationBytes(byte[] srcPacket) {
        Log("开始转译-------------");
        long time = System.currentTimeMillis();
        Log("开始时间" + time);
        Log("原数据:" + getHexBinString(srcPacket));
        byte[] srcNoBytes = new byte[srcPacket.length - 2];
        System.arraycopy(srcPacket, 1, srcNoBytes, 0, srcNoBytes.length);

        int offset = 1;
        byte[] array = null;
        for (int i = 0; i < srcNoBytes.length; i++) {


            byte data = srcNoBytes[i];
            if (data == 125 && i + 1 < srcNoBytes.length) {

                if (srcNoBytes[i + 1] == 94) {
                    if (array == null) {
                        array = srcNoBytes.clone();
                    }
                    srcNoBytes[i + 1] = ByteConstant.Sign;
                    System.arraycopy(srcNoBytes, i + 1, array, i + 1 - offset, srcNoBytes
                            .length - (i + 1));
                    offset++;
                    i++;
                } else {
                    if (srcNoBytes[i + 1] == 93) {
                        if (array == null) {
                            array = srcNoBytes.clone();
                        }
                        srcNoBytes[i + 1] = 125;
                        System.arraycopy(srcNoBytes, i + 1, array, i + 1 - offset, srcNoBytes
                                .length - (i + 1));
                        offset++;
                        i++;
                    }


                }
            }


        }

        byte[] packet = null;
        if (array != null) {
            packet = new byte[array.length - offset + 1];
            System.arraycopy(array, 0, packet, 0, packet.length);
            Log("转译后:" + getHexBinString(array));
        } else {
            packet = srcNoBytes;
        }

        Log("结束时间" + System.currentTimeMillis());
        long dif = System.currentTimeMillis() - time;
        Log("相差时间" + dif);
        Log("真正的:" + getHexBinString(packet));


        return packet;
    }

    /**
     * Drops both delimiters and undoes the escapes, 125 94 becoming 126 and 125 93 becoming 125.
     * Example: 7E 01 7D 5E 02 7E gives 01 7D 5E 02, unescaped to 01 7E 02 with count 1.
     */
    private byte[] decodeTranslationBytes2(byte[] srcPacket) {
        //        为了保证原数据不被改动，新建一个去掉包头包尾的数组
        byte[] srcNoBytes = new byte[srcPacket.length - 2];
        // Throws unless the first and last bytes are Sign; frames cut by parseByte always meet
        // this.
        if (srcPacket[0] != ByteConstant.Sign || srcPacket[srcPacket.length - 1] != ByteConstant
                .Sign) {
            throw new IllegalFormatFlagsException("ByteDecode decodeTranslationBytes2()" +
                    " srcPacket包头包尾错误");
        }
        System.arraycopy(srcPacket, 1, srcNoBytes, 0, srcNoBytes.length);

//      新建一个与原数据长度相同的数组来实现转换，最后再去掉多余的无用数据
        int unescapedLen = 0;
        int count = 0;
        byte[] unescapedArray = new byte[srcNoBytes.length];
        for (int i = 0; i < srcNoBytes.length; i++) {
            byte data = srcNoBytes[i];
            if (data == 125 && i + 1 < srcNoBytes.length) {
                if (srcNoBytes[i + 1] == 94) {
                    unescapedArray[unescapedLen] = ByteConstant.Sign;
                    i++;
                    count++;
                } else {
                    if (srcNoBytes[i + 1] == 93) {
                        unescapedArray[unescapedLen] = 125;
                        i++;
                        count++;
                    }
                }
            } else {
                unescapedArray[unescapedLen] = srcNoBytes[i];
            }
            unescapedLen++;
        }

        byte[] packet;
        if (count == 0) {
            packet = unescapedArray;
        } else {
            // 去掉转义后多余的尾部数据
            packet = new byte[unescapedArray.length - count];
            System.arraycopy(unescapedArray, 0, packet, 0, packet.length);
        }
        return packet;
    }

    /**
     * Each byte becomes two uppercase hex digits plus a space, so {0x7E, -1} gives "7E FF " with a
     * trailing space.
     */
    public static String getHexBinString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]) + " ");
        }
        return sb.toString();

    }

    /**
     * Copies len+1 bytes, so len is the distance between the first and last index, both inclusive.
     */
    public static byte[] subBytes(byte[] bytes, int offset, int len) {
        byte[] b = new byte[len + 1];
        System.arraycopy(bytes, offset, b, 0, len + 1);
        return b;
    }

    /**
     * Copies from index to the end; index equal to buf.length gives an empty array.
     */
    public static byte[] subEndBytes(int index, byte[] buf) {
        byte[] newByte = new byte[buf.length - index];
        System.arraycopy(buf, index, newByte, 0, newByte.length);
        return newByte;
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2; neither input is changed.
     */
    public static byte[] concat(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }


}
