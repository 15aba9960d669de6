package io.xlink.ldssmarthome.listener;

/**
 * Called once the room list has been read from the gateway (code 0), or on failure.
 */
public abstract class GetRoomListener extends LeedarsonPacketListener {
}
