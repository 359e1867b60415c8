package com.mibetia.dict.index;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Every read applies the XOR key. On the JVM, readInt() goes through read() and read(byte[])
 * does not go through read(byte[], int, int), so all three are overridden.
 */
public final class XorRandomAccessFile extends RandomAccessFile {

	private int xorKey;
	
	public XorRandomAccessFile(String path, String mode, int xorKey) throws FileNotFoundException {
		super(path, mode);
		
		this.xorKey = xorKey;
	}

	@Override
	public final int read() throws IOException {
		int read = super.read();
		
		return read == -1 ? read : (read ^ xorKey) & 0xff;
	}
	
	@Override
	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		int read = super.read(b, off, len);
		
		// At end of file read is -1, so the loop does not run. Only the key's low 8 bits affect
		// each byte.
		for(int i = off; i < off + read; i++) {
			b[i] ^= xorKey;
		}			
		
		return read;
	}
}
