package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ServiceLocatorTest {

	@Test
	public void instanceRegistrationsHandBackTheSameObject() throws Exception {
		Pausable handler = new Pausable() {
			public void setPaused(boolean paused) {
			}
		};
		ServiceLocator.registerInstance(Pausable.class, handler);

		assertSame(handler, ServiceLocator.create(Pausable.class));
		assertSame(handler, ServiceLocator.create(Pausable.class));
	}

	@Test
	public void factoryRegistrationsCreateOnEveryLookup() throws Exception {
		final int[] calls = new int[1];
		ServiceLocator.registerFactory(ValueProvider.class, new OtrException() {
			public Object create() {
				calls[0]++;
				return new Object();
			}
		});

		assertNotSame(ServiceLocator.create(ValueProvider.class), ServiceLocator.create(ValueProvider.class));
		assertEquals(2, calls[0]);
	}

	@Test
	public void registrationsAreCheckedAgainstTheirInterface() throws Exception {
		try {
			ServiceLocator.registerInstance(Pausable.class, new Object());
			fail("an object that does not implement the key was registered");
		} catch (IllegalArgumentException expected) {
		}
		try {
			ServiceLocator.registerInstance(Object.class, new Object());
			fail("a class was accepted as a key");
		} catch (IllegalArgumentException expected) {
		}
		try {
			ServiceLocator.create(Scheduler.class);
			fail("an unregistered key was looked up");
		} catch (IllegalArgumentException expected) {
		}
	}
}
