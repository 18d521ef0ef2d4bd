package unnamed;

/**
 * The deflate state behind a StreamBuffer: it packs the buffer's input left into stored
 * (uncompressed) zlib blocks and keeps the packed bytes in data until transferChunk hands them on.
 */
final class ChunkSource {
	byte[] data;
	int readPos;
	int available;
	private long checksum;
	private boolean finished;

	// finish != 0 marks the last block and appends the Adler-32 trailer. Returns 1 once all of it
	// reached the output, 0 while the output is full or more input is awaited.
	final int deflate(StreamBuffer stream, int finish) {
		// The first call lays out the buffer: a 5-byte stored-block header, up to 65535 payload
		// bytes and the 4-byte trailer. It queues the 2-byte zlib header and starts Adler-32 at 1.
		if (data == null) {
			data = new byte[65535 + 9];
			data[0] = 0x78;
			data[1] = 0x01;
			available = 2;
			checksum = 1L;
		}
		while (true) {
			// Bytes still queued must be handed on before data is overwritten. If the output stays
			// full, the call returns 0 and is resumed later.
			if (available > 0) {
				stream.transferChunk();
				if (available > 0)
					return 0;
			}
			if (finished)
				return 1;
			// A stored block holds at most 65535 bytes.
			int count = stream.inputLeft < 65535 ? stream.inputLeft : 65535;
			if (count == 0 && finish == 0)
				return 0;
			// The block is final only when finishing and it takes all the remaining input. With no
			// input left it is an empty final block.
			boolean last = finish != 0 && count == stream.inputLeft;
			data[0] = (byte) (last ? 1 : 0);
			data[1] = (byte) count;
			data[2] = (byte) (count >> 8);
			// NLEN, the ones' complement of LEN, follows LEN low byte first.
			data[3] = (byte) ~count;
			data[4] = (byte) (~count >> 8);
			System.arraycopy(stream.buffer, stream.position, data, 5, count);
			checksum = Adler32Util.update(checksum, stream.buffer, stream.position, count);
			stream.position += count;
			stream.inputLeft -= count;
			stream.totalLength += count;
			available = 5 + count;
			if (last) {
				for (int shift = 24; shift >= 0; shift -= 8)
					data[available++] = (byte) (checksum >> shift);
				finished = true;
			}
			readPos = 0;
		}
	}
}
