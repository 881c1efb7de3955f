/*
 * Issues ids as the prefix plus an atomic counter starting at zero, so prefix "s" gives s0, s1,
 * s2.
 */
package xmpp.stream;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

	private final String prefix;
	private AtomicInteger counter;

	public IdGenerator(String prefix) {
		this.prefix = prefix;
		counter = new AtomicInteger(0);
	}

	public String nextId() {
		return prefix + String.valueOf(counter.getAndIncrement());
	}
}
