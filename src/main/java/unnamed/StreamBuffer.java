package unnamed;

public final class StreamBuffer {
	byte[] buffer;
	long totalLength;
	int position;
	int pending;
	Adler32Util state;
	byte[] output;
	int outOffset;
	int remaining;
	long bytesCopied;
	ChunkSource source;
	long sourceOffset;

	StreamBuffer() {
		state = new Adler32Util();
	}

	// returns -2 when no source is attached
	final int readChunk(int requested) {
		if(source == null)
			return -2;
		return source.readInto(this, requested);
	}

	final void transferChunk() {
		int count;
		if((count = source.available) > remaining)
			count = remaining;
		if(count == 0)
			return;
		System.arraycopy(source.data, source.readPos, output, outOffset, count);
		outOffset += count;
		source.readPos += count;
		bytesCopied += count;
		remaining -= count;
		source.available -= count;
		if(source.available == 0)
			source.readPos = 0;
	}
}
