package com.obvelor.util;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Generate Globally Unique IDs of 128 bits.  Time based GUIDs use the
 * MAC address of the machine.
 *
 * You can also use the static methods to generate time or random based GUIDs.
 *
 * Type 1 is time based using the MAC address and the current time.
 * Type 2 is DCE Security version
 * Type 3 is name based version
 * Type 4 is random based.
 */

public class GUID {

	/**
	 * The types of UUIDs we can generate.  This is about defining the
	 * algorithm used to generate the UUID.
	 */
	public enum Type { 
		/**
		 * Version 1
		 */
		TIME, 

		/**
		 * Version 2
		 */
		DCE_SECURITY, 

		/**
		 * Version 3
		 */
		NAME, 

		/**
		 * Version 4
		 */
		RANDOM 
	};

	/**
	 * Get a new GUID string that was time based.  This will be time stamp
	 * based.
	 *
	 * @return a 32 hex digit (128 bit) String in upper case for the GUID
	 */
	public static String newGUID() { return new GUID().toString(); }

	/**
	 * Get a new GUID string generated according to the given type.
	 *
	 * @param type time or other.
	 * @return a 32 hex digit (128 bit) String in upper case for the GUID.
	 */
	public static String newGUID(Type type) { return new GUID(type).toString(); }

	/**
	 * Get a new GUID string that was time based.  This will be time stamp
	 * based.  Same as newGUID().
	 *
	 * @return a 32 hex digit (128 bit) String in upper case for the GUID
	 */
	public static String newGUIDHex() { return newGUID(); }

	/**
	 * Every GUID wraps one UUID; equality, hashing and the hex form all come from it.
	 */
	private UUID guts;

	// single generator instance so the network interface is looked up only once
	private static final EthernetAddress ETHERNET_ADDRESS = EthernetAddress.fromInterface();
	private static final TimeBasedGenerator UUID_GENERATOR = Generators.timeBasedGenerator(ETHERNET_ADDRESS);

	/**
	 * Create a time based GUID.
	 */
	public GUID() { this(Type.TIME); }

	/**
	 * Create a GUID based on the type given.
	 *
	 * @param type time or other.
	 */
	public GUID(Type type) {
		// Only TIME and RANDOM produce a value; DCE_SECURITY and NAME throw
		// UnsupportedOperationException.
		if (type == Type.TIME) {
			guts = UUID_GENERATOR.generate();
		} else if (type == Type.DCE_SECURITY) {
			throw new UnsupportedOperationException();
		} else if (type == Type.NAME) {
			throw new UnsupportedOperationException();
		} else if (type == Type.RANDOM) {
			guts = UUID.randomUUID();
		}
	}

	/**
	 * Compare a GUID to another GUID.
	 *
	 * @param o the other item to compare
	 * @return true if the other item is a GUID with the same underlying UUID
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires the exact same class, so a subclass instance never equals a GUID.
		if (o == null || getClass() != o.getClass())
			return false;
		GUID guid = (GUID) o;
		if (!guts.equals(guid.guts))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return guts.hashCode();
	}

	/**
	 * Get a hex representation uppercase String of the GUID.
	 *
	 * @return 32 hex digits (128 bits) 
	 */
	@Override
	public String toString() {
		// Joins the two halves as zero-padded hex without hyphens, unlike UUID.toString, and
		// upper-cases the result.
		String str = String.format("%016x%016x", guts.getMostSignificantBits(), guts.getLeastSignificantBits());
		return str.toUpperCase();
	}

	/**
	 * Return the lower 64 bits.
	 *
	 * @return the long as the lower 64 bits
	 */
	public long getLeastSignificantBits() {
		return guts.getLeastSignificantBits();
	}

	/**
	 * Return the upper 64 bits as a long value.
	 *
	 * @return the long as the upper 64 bits
	 */
	public long getMostSignificantBits() {
		return guts.getMostSignificantBits();
	}

	/**
	 * Benchmark: 20 rounds of 500,000 time-based then random GUIDs, printing each duration, the
	 * random/time ratio, and any duplicate found within a round.
	 */
	public static void main(String[] args) {
		System.out.println("ETHERNET_ADDRESS = " + ETHERNET_ADDRESS);
		System.out.println(String.format("%10s%10s%6s", "TIME", "RANDOM", "x"));

		for(int j = 0; j < 20; j++) {
			List<String> strs = new LinkedList<String>();
			List<String> strs2 = new LinkedList<String>();

			long start = System.currentTimeMillis();
			long howMany = 500000;
			for(long i = 0; i < howMany; i++) {
				String s = GUID.newGUID();
				strs.add(s);
			}  
			long end = System.currentTimeMillis();
			long l = end - start;
			System.out.print(String.format("%8s%s", l, "ms"));

			start = System.currentTimeMillis();
			for(long i = 0; i < howMany; i++) {
				String s = GUID.newGUID(Type.RANDOM);
				strs2.add(s);
			}  
			end = System.currentTimeMillis();
			long l2 = end - start;
			System.out.print(String.format("%8s%s", l2, "ms"));

			// Double division, so a 0 ms time-based run prints Infinity or NaN rather than
			// throwing.
			System.out.println(String.format("%5.1f%s", ((double)l2 / l), "x"));

			Set<String> set = new LinkedHashSet<String>();
			for(String s : strs) { set.add(s); }
			// A set smaller than the list means a duplicate string was generated.
			if(set.size() != strs.size()) { System.err.println("Found dup in time based"); }

			Set<String> set2 = new LinkedHashSet<String>();
			for(String s : strs2) { set2.add(s); }
			if(set2.size() != strs2.size()) { System.err.println("Found dup in random"); }

			// Collects garbage and pauses between rounds so one round's leftovers weigh less on
			// the next timing.
			Runtime.getRuntime().gc();
			try {Thread.currentThread().sleep(2000L);}catch(InterruptedException ie){;}
		}
	}
}
