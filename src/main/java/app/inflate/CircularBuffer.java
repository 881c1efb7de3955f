package app.inflate;

/**
 * A simple variable sized circular buffer with methods to copy bytes to & from buffer and to
 * query how much free space is available in the buffer.
 */
public class CircularBuffer {

	private byte[] buffer;
	private int capacity;
	private int readIndex;
	private int writeIndex;
	private int count;

	/**
	 * Constructor which allocates whatever memory is required to store the
	 * buffer contents.
	 * @param size the maximum capacity of the instance
	 */
	public CircularBuffer(final int size) {
		this(new byte[size]);
	}

	/**
	 * Constructor which uses a specified buffer to store the contents.	 
	 * @param buffer the actual buffer
	 * @exception NullPointerException is thrown if buffer is null
	 * @exception IllegalArgumentException is thrown if buffer's length is zero
	 */
	public CircularBuffer(final byte[] buffer) {
		if (null == buffer) {
			throw new NullPointerException("CircularBuffer::ctor");
		}

		if (buffer.length == 0) {
			throw new IllegalArgumentException("CircularBuffer::ctor");
		}

		this.buffer = buffer;
		capacity = buffer.length;
		readIndex = 0;
		writeIndex = 0;
		count = 0;
	}

	/**
	 * Copy the contents of the instance to buffer.
	 * @param buffer destination buffer for copy
	 * @return the number of bytes actually copied to buffer
	 * @exception NullPointerException is thrown if buffer is null
	 */
	public int read(final byte[] buffer) {
		if (null == buffer) {
			throw new NullPointerException("CircularBuffer::read");
		}

		return read(buffer, 0, buffer.length);
	}

	/**
	 * Copy the contents of the instance to buffer.
	 * @param buffer destination buffer for copy
	 * @param bufferOffset the offset in buffer to start writing to
	 * @param maxLength the maximumn number of bytes to copy
	 * @return the number of bytes actually copied to buffer
	 * @exception NullPointerException is thrown if buffer is null
	 * @exception IllegalArgumentException is thrown if bufferOffset + maxLength > buffer.length
	 */
	public int read(final byte[] buffer, final int bufferOffset, final int maxLength) {

		int copied = 0;

		if (null == buffer) {
			throw new NullPointerException("CircularBuffer::read");
		}

		if (bufferOffset + maxLength > buffer.length) {
			throw new IllegalArgumentException("CircularBuffer::read - Copy length larger than input buffer");
		}
		
		if (count != 0) {
			
			int originalLength = Math.min(maxLength, count);
			int bufferRemaining = originalLength;
			int offsetRemaining = bufferOffset;
			
			if (writeIndex <= readIndex) {
				
				int amountRead = Math.min(originalLength, capacity - readIndex);

				System.arraycopy(
					this.buffer,
					readIndex,
					buffer,
					offsetRemaining,
					amountRead);

				readIndex += amountRead;
				readIndex %= capacity;
				bufferRemaining -= amountRead;
				offsetRemaining += amountRead;

				count -= amountRead;
				
				copied += amountRead;
			}

			if (writeIndex > readIndex) {

				if (bufferRemaining > 0) {

					System.arraycopy(
						this.buffer,
						readIndex,
						buffer,
						offsetRemaining,
						bufferRemaining);
					
					readIndex += bufferRemaining;

					count -= bufferRemaining;

					copied += bufferRemaining;
				}
			}
		}
		return copied;
	}

	/**
	 * Append a single byte to the end of the buffer.
	 * @param b the byte to be added
	 * @exception ArrayIndexOutOfBoundsException
	 */
	public void writeByte(byte b) {
		write(new byte[]{b}, 0, 1);
	}

	/**
	 * Append the contents of buffer to the end of the instance buffer.
	 * @param buffer the buffer to read from
	 * @exception NullPointerException
	 * @exception ArrayIndexOutOfBoundsException
	 */
	public void write(final byte[] buffer) {
		if (null == buffer) {
			throw new NullPointerException("CircularBuffer::write");
		}

		write(buffer, 0, buffer.length);
    }

	/**
	 * Append the contents of buffer to the end of the instance buffer.
	 * @param buffer the buffer to read from
	 * @param bufferOffset the offset in buffer to start reading from
	 * @param maxLength the maximumn number of bytes to copy
	 * @exception NullPointerException
	 * @exception ArrayIndexOutOfBoundsException 	
	 */
	public void write(
		final byte[] buffer,
		final int bufferOffset,
		final int maxLength) {

		if (null == buffer) {
			throw new NullPointerException("CircularBuffer::write");
		}

		if (capacity - count < maxLength) {
			throw new ArrayIndexOutOfBoundsException(
				"CircularBuffer::write - Note enough space to write");
		}

		int remainingMaxLength = maxLength;
		int remainingBufferOffset = bufferOffset; 

		if (writeIndex >= readIndex) {
						
			int amountWritten =
				Math.min(remainingMaxLength, capacity - writeIndex);

			System.arraycopy(
				buffer,
				remainingBufferOffset,
				this.buffer,
				writeIndex,
				amountWritten);
			
			writeIndex += amountWritten;
			writeIndex %= capacity;

			remainingMaxLength -= amountWritten;
			remainingBufferOffset += amountWritten;

			count += amountWritten;
		}

		if (writeIndex < readIndex) {

			if (remainingMaxLength > 0) {

				System.arraycopy(
					buffer,
					remainingBufferOffset,
					this.buffer,
					writeIndex,
					remainingMaxLength);
				
				writeIndex += remainingMaxLength;
				
				count += remainingMaxLength;
			}
		}
	}
	
	/**
	 * @return the current number of bytes contained in the instance
	 */
	public int getSize() {
		return count;
	}

	/**
	 * @return the remaining number of bytes available for writing into
	 */
	public int getFreeSpace() {
		return capacity - count;
	}
	
	/**
	 * Appends distance bytes, copied from length bytes back from the write
	 * position, to the end of the buffer. The copied bytes repeat if distance
	 * is larger than length.
	 * @param distance the number of bytes to append
	 * @param length how far back from the write position to start copying
	 */
	public void copyToEnd(int distance, int length) {

		if ((distance <= 0) || (length <= 0)) {
			throw new IllegalArgumentException("CircularBuffer::copyToEnd - length or distance not positive");
		}
		
		if (length > capacity) {
			throw new IllegalArgumentException("CircularBuffer::copyToEnd - distance too far");
		}
		
		if (distance > (capacity - count)) {
			throw new IllegalArgumentException("CircularBuffer::copyToEnd - not enough room");
		}

		int actualLength = Math.min(distance, length);
		
		byte[] intermediate = new byte[actualLength];
				
		int currentReadIndex = writeIndex - length;
		
		if (writeIndex > 0) {

			int currentStart = Math.max(0, currentReadIndex);
			int currentIntermediateOffset = Math.abs(Math.min(0, currentReadIndex));
			int currentLength = Math.max(0, intermediate.length - currentIntermediateOffset);
			if (currentLength > 0) {
				System.arraycopy(buffer, currentStart, intermediate, currentIntermediateOffset, currentLength);
			}
		}

		if (currentReadIndex < 0) {
			
			int distanceToCopy = Math.min(intermediate.length, Math.abs(currentReadIndex));
			
			System.arraycopy(buffer, buffer.length + currentReadIndex, intermediate, 0, distanceToCopy);
		}
		
		do {
			int copyLength = Math.min(distance, actualLength);
			write(intermediate, 0, copyLength);
			distance -= actualLength;
		} while (distance > 0);
	}
}
