/*
 * Holds input and output cursors for a compression stream together with a checksum state; deflate
 * hands the buffer to an attached source, and transferChunk moves pending bytes from that source
 * into the output array.
 */
package unnamed;

public final class StreamBuffer {
	byte[] buffer;
	long totalLength;
	int position;
	int inputLeft;
	Adler32Util state;
	byte[] output;
	int outOffset;
	int outputLeft;
	long bytesCopied;
	ChunkSource source;
	long sourceOffset;

	StreamBuffer() {
		state = new Adler32Util();
	}

	// returns -2 when no source is attached
	final int deflate(int finish) {
		if(source == null)
			return -2;
		return source.deflate(this, finish);
	}

	final void transferChunk() {
		// Copies min(available, outputLeft) bytes and needs a source attached: with 10 bytes
		// pending and 4 free, 4 move and 6 remain. readPos goes back to 0 once the source is
		// empty.
		int count;
		if((count = source.available) > outputLeft)
			count = outputLeft;
		if(count == 0)
			return;
		System.arraycopy(source.data, source.readPos, output, outOffset, count);
		outOffset += count;
		source.readPos += count;
		bytesCopied += count;
		outputLeft -= count;
		source.available -= count;
		if(source.available == 0)
			source.readPos = 0;
	}
}
