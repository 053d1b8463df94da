/*
 * A DES SecretKey in RAW format whose eight bytes are fixed in the code. Each call to getEncoded
 * returns a new array.
 */
package com.jf.shapingdiet.free.model;

import javax.crypto.SecretKey;

/**
 * The fixed DES key of the backups.
 */
public final class DesSecretKey implements SecretKey {

	private static final long serialVersionUID = 1L;

	@Override
	public String getAlgorithm() {
		return "DES";
	}

	@Override
	public String getFormat() {
		return "RAW";
	}

	@Override
	public byte[] getEncoded() {
		return new byte[] { 0x4A, 0x46, 0x53, 0x68, 0x61, 0x70, 0x65, 0x44 };
	}
}
