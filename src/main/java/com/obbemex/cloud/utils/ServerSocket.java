/*
 * Assembles eight bytes by chaining five byte arrays into one, picking one byte per round at a
 * position advanced by the round number plus an entry of rand, then passes them through
 * Utils.compute.
 */
package com.obbemex.cloud.utils;

public class ServerSocket {
	
	
	public static byte[] getRandomSeedFromServer() {

		int[] rand = {};
		final byte[] guava = {};
		final byte[] apple = {};
		final byte[] unrepac = {};
		final byte[] four = {};
		final byte[] geri = {};
		int count = 2;
		final byte[] jacob = Utils.concat(
				Utils.concat(Utils.concat(Utils.concat(guava, apple), unrepac),
						four), geri);

		final byte[] olive = new byte[8];

		for (int i = 0; i <= 7; i++) {
			count = count + i + rand[i];
			for (int y = 0; y < jacob.length; y++) {
				// Matches only when count is a valid index of jacob; otherwise that olive byte
				// stays zero.
				if (count == y) {
					olive[i] = jacob[count];
					break;
				}
			}
		}

		final byte[] seed = Utils.compute(olive);
		return seed;
	}
	
}
