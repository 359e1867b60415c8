package com.mibetia.dict.index;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Only this read overload is overridden to apply the XOR key.
 */
public final class XorRandomAccessFile extends RandomAccessFile {

	private int xorKey;
	
	public XorRandomAccessFile(String path, String mode, int xorKey) throws FileNotFoundException {
		super(path, mode);
		
		this.xorKey = xorKey;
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
