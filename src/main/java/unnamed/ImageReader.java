package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Encodes an image as a PNG (8-bit RGB, no filter) whose pixel data is deflated in stored blocks
 * through a StreamBuffer.
 */
final class ImageReader {

	static byte[] encodePng(Image image) throws IOException {
		int width = image.getWidth();
		int height = image.getHeight();
		// Each row starts with one filter-type byte, left at 0 (no filter), then 3 bytes per
		// pixel, so a 100-pixel row takes 301 bytes.
		int rowLength = 1 + width * 3;
		byte[] raw = new byte[rowLength * height];
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			image.getRGB(row, 0, width, 0, y, width, 1);
			int offset = y * rowLength + 1;
			for (int x = 0; x < width; x++) {
				raw[offset++] = (byte) (row[x] >> 16);
				raw[offset++] = (byte) (row[x] >> 8);
				raw[offset++] = (byte) row[x];
			}
		}
		StreamBuffer stream = new StreamBuffer();
		stream.buffer = raw;
		stream.inputLeft = raw.length;
		// Each stored block adds 5 header bytes per up to 65535 input bytes, and zlib adds a
		// 2-byte header and a 4-byte checksum. For 30100 raw bytes: 30100 + (0 + 1) * 5 + 6 =
		// 30111.
		stream.output = new byte[raw.length + (raw.length / 65535 + 1) * 5 + 6];
		stream.outputLeft = stream.output.length;
		stream.source = new ChunkSource();
		// One call with finish set; afterwards outOffset is taken as the length of the complete
		// zlib stream.
		stream.deflate(1);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream(stream.outOffset + 64);
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		ByteArrayOutputStream header = new ByteArrayOutputStream(13);
		DataOutputStream headerOut = new DataOutputStream(header);
		headerOut.writeInt(width);
		headerOut.writeInt(height);
		// Bit depth 8, colour type 2 (truecolour RGB), then compression, filter and interlace
		// methods 0.
		headerOut.write(new byte[] {8, 2, 0, 0, 0});
		writeChunk(out, "IHDR", header.toByteArray(), header.size());
		writeChunk(out, "IDAT", stream.output, stream.outOffset);
		writeChunk(out, "IEND", new byte[0], 0);
		out.flush();
		return bytes.toByteArray();
	}

	private static void writeChunk(DataOutputStream out, String type, byte[] data, int length) throws IOException {
		byte[] typeBytes = type.getBytes();
		out.writeInt(length);
		out.write(typeBytes);
		out.write(data, 0, length);
		// The CRC covers the type bytes and then the data, not the length; it starts from all ones
		// and the result is inverted, as PNG requires.
		int crc = crc32(0xFFFFFFFF, typeBytes, typeBytes.length);
		out.writeInt(~crc32(crc, data, length));
	}

	// CRC-32 (polynomial 0xEDB88320) over the first length bytes, bit by bit
	private static int crc32(int crc, byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			// For each bit, the CRC shifts right and XORs the reversed polynomial when the low bit
			// was 1. -(crc & 1) is all ones or zero, so it selects the polynomial without a
			// branch.
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
		}
		return crc;
	}
}
