package ca.syberia.acq;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 The ring buffer file of one channel: a header, then fixed-size packet slots
 filled in turn; when all are full and wrapping is allowed, the oldest slot
 is reused.

 The header holds little-endian ints: MAGIC, file tag, instrument id, packet
 length, number of slots, offset of the first slot, packet count, oldest
 slot, newest slot (-1 when empty), length of the description; then the
 description (YFile.getHandle()).

 The file is memory-mapped, so whatever is written is in the file at once
 and read back from it. The append and insert buffer sizes set how many
 bytes may be written before they are forced to the disk; the flush calls
 force them sooner.
 */

public class RbfWrapper
{
	/** return codes */
	public static final int OK = 0;
	public static final int ERR_IO = 1;
	public static final int ERR_FORMAT = 2;
	public static final int ERR_SIZE = 3;
	public static final int ERR_FULL = 4;

	private static final int MAGIC = 0x31464252;	// "RBF1"

	/** header positions */
	private static final int H_TAG = 4;
	private static final int H_INSTRUMENT = 8;
	private static final int H_PACKET_LENGTH = 12;
	private static final int H_MAX_ENTRY = 16;
	private static final int H_DATA = 20;
	private static final int H_COUNT = 24;
	private static final int H_OLDEST = 28;
	private static final int H_NEWEST = 32;
	private static final int H_YFILE_LENGTH = 36;
	private static final int H_YFILE = 40;

	/** positions in a stored NMX packet */
	private static final int PKT_SECONDS = 1;
	private static final int PKT_SEQUENCE = 9;

	private MappedByteBuffer map = null;
	private int packetLength;
	private int maxEntry;
	private int dataOffset;
	private int count;
	private int oldest;
	private int newest;
	private boolean wrap = false;

	private int appendLimit = 0;
	private int appendPending = 0;
	private int insertLimit = 0;
	private int insertPending = 0;

	/**
	 Open the ring buffer file, or create it with as many slots as fit in the
	 given size.
	 @param path pathname of the file.
	 @param size size of a new file in bytes.
	 @param instrumentId id of the instrument of the channel.
	 @param length length of each packet in bytes.
	 @param header description of the channel, stored in a new file.
	 @param fileTag type of the channel's packets.
	 @return OK, or ERR_IO, ERR_FORMAT (not a ring buffer file of this packet
	 length), ERR_SIZE (size too small for one packet).
	 */

	public int createRingBuffer(String path, int size, int instrumentId,
		int length, byte[] header, int fileTag)
	{
		closeRingBuffer();
		try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
		{
			MappedByteBuffer m;
			if (file.length() == 0)
			{
				int data = H_YFILE + header.length;
				int slots = (size - data) / length;
				if (slots < 1)
				{
					return ERR_SIZE;
				}
				file.setLength(data + (long)slots * length);
				m = mapFile(file);
				m.putInt(0, MAGIC);
				m.putInt(H_TAG, fileTag);
				m.putInt(H_INSTRUMENT, instrumentId);
				m.putInt(H_PACKET_LENGTH, length);
				m.putInt(H_MAX_ENTRY, slots);
				m.putInt(H_DATA, data);
				m.putInt(H_COUNT, 0);
				m.putInt(H_OLDEST, 0);
				m.putInt(H_NEWEST, -1);
				m.putInt(H_YFILE_LENGTH, header.length);
				m.put(H_YFILE, header);
			}
			else
			{
				m = mapFile(file);
				if (m.capacity() < H_YFILE || m.getInt(0) != MAGIC
					|| m.getInt(H_PACKET_LENGTH) != length)
				{
					return ERR_FORMAT;
				}
			}
			packetLength = length;
			maxEntry = m.getInt(H_MAX_ENTRY);
			dataOffset = m.getInt(H_DATA);
			count = m.getInt(H_COUNT);
			oldest = m.getInt(H_OLDEST);
			newest = m.getInt(H_NEWEST);
			map = m;
			return OK;
		}
		catch (IOException e)
		{
			return ERR_IO;
		}
	}

	private static MappedByteBuffer mapFile(RandomAccessFile file)
		throws IOException
	{
		MappedByteBuffer m = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, file.length());
		m.order(ByteOrder.LITTLE_ENDIAN);
		return m;
	}

	public boolean isOpen()
	{
		return map != null;
	}

	public void closeRingBuffer()
	{
		if (map != null)
		{
			map.force();
			map = null;
		}
	}

	/**
	 @param canWrap true to let new packets replace the oldest when the file is full.
	 */
	public void setWrap(boolean canWrap)
	{
		wrap = canWrap;
	}

	/**
	 @param size bytes of a buffer of appended packets.
	 @param buffers number of such buffers filled before they are forced to disk.
	 */
	public void setAppendBuffer(int size, int buffers)
	{
		appendLimit = size * buffers;
	}

	/**
	 @param size bytes of inserted packets written before they are forced to disk.
	 */
	public void setInsertBuffer(int size)
	{
		insertLimit = size;
	}

	/**
	 @param size bytes to buffer while index times are read; the mapped file
	 is then loaded into memory, as a scan of all slots follows.
	 */
	public void setIndexBuffer(int size)
	{
		if (size > 0)
		{
			map.load();
		}
	}

	public void flushAppendBuffer()
	{
		map.force();
		appendPending = 0;
	}

	public void flushInsertBuffer()
	{
		map.force();
		insertPending = 0;
	}

	/**
	 Store a packet in the slot after the newest.
	 @return OK, or ERR_FULL when the file is full and may not wrap.
	 */
	public int addPacket(byte[] packet)
	{
		int slot = (newest + 1) % maxEntry;
		if (count < maxEntry)
		{
			if (count == 0)
			{
				oldest = slot;
			}
			count++;
		}
		else if (wrap)
		{
			oldest = (oldest + 1) % maxEntry;
		}
		else
		{
			return ERR_FULL;
		}
		newest = slot;
		map.put(slotPosition(slot), packet);
		map.putInt(H_COUNT, count);
		map.putInt(H_OLDEST, oldest);
		map.putInt(H_NEWEST, newest);
		appendPending += packet.length;
		if (appendPending >= appendLimit)
		{
			flushAppendBuffer();
		}
		return OK;
	}

	/**
	 Store a packet in a given slot, replacing what it held.
	 */
	public void insertPacket(byte[] packet, int index)
	{
		map.put(slotPosition(index), packet);
		insertPending += packet.length;
		if (insertPending >= insertLimit)
		{
			flushInsertBuffer();
		}
	}

	/**
	 @return the packet in a slot, or null when the slot holds none.
	 */
	public byte[] getPacket(int index)
	{
		if (!isFilled(index))
		{
			return null;
		}
		byte[] packet = new byte[packetLength];
		map.get(slotPosition(index), packet);
		return packet;
	}

	/**
	 @return the time (seconds since 1970) of the packet in a slot; 0 when the
	 slot holds none or a null packet.
	 */
	public long getIndexTime(int index)
	{
		if (!isFilled(index))
		{
			return 0;
		}
		return map.getInt(slotPosition(index) + PKT_SECONDS) & 0xffffffffL;
	}

	/**
	 @return sequence number of the newest packet, -1 when there is none.
	 */
	public int newestSequence()
	{
		if (count == 0)
		{
			return -1;
		}
		return map.getInt(slotPosition(newest) + PKT_SEQUENCE);
	}

	public int getPacketCount()
	{
		return count;
	}

	public int getOldestEntry()
	{
		return oldest;
	}

	public int getNewestEntry()
	{
		return newest;
	}

	public int getMaxEntry()
	{
		return maxEntry;
	}

	private boolean isFilled(int index)
	{
		return (index - oldest + maxEntry) % maxEntry < count;
	}

	private int slotPosition(int index)
	{
		return dataOffset + index * packetLength;
	}
}
