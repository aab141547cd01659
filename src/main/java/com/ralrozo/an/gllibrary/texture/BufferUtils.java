package com.ralrozo.an.gllibrary.texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/*
 * BufferUtils.java
 * Class:
 * - This is a static class that is responsible for buffer utilities
 */
public final class BufferUtils {

	/**
	 * size counts ints at 4 bytes each, so 16 ints take 64 bytes. The buffer is direct and in
	 * native byte order.
	 */
	public static IntBuffer allocateIntBuffer(int size) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		return byteBuffer.asIntBuffer();
	}

	public static ByteBuffer allocateByteBuffer(int size) {
		ByteBuffer newBuffer = ByteBuffer.allocateDirect(size);
		newBuffer.order(ByteOrder.nativeOrder());
		return newBuffer;
	}
}
