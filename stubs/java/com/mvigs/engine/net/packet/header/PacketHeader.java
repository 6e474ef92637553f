// Stand-in replacement of the outside engine (com.mvigs.engine): the base of the packet header classes.
package com.mvigs.engine.net.packet.header;

import com.mvigs.engine.net.util.PacketBuilder;

/** A fixed-layout packet header, read from and written to a byte array or a PacketBuilder. */
public abstract class PacketHeader {
	public abstract void setHeader(byte[] newHeadData);

	public abstract byte[] getHeader();

	public abstract void setPacketBuilder(PacketBuilder builder);

	public abstract PacketBuilder getPacketBuilder();

	public abstract void getPacketBuilder(PacketBuilder out_builder);
}
