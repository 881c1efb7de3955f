package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.services.RecordStoreFactoryLocator;
import app.storage.ObjectStore;

/** The configuration the application started with (ManggaApplication), saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void savedConfigIsReadBackByANewInstance() throws Exception {
		AppConfig config = AppConfig.getInstance();
		MutableAccount account = MutableAccount.createPartnerAccount();
		account.setUsername("6281100@localhost");
		account.setPassword("se<c>ret");
		config.getRoster().saveAccount(account);
		config.setSignature("sent from my phone");
		config.setShowAvatars(false);
		config.save();

		ObjectStore store = new ObjectStore();
		store.setStoreFactory(RecordStoreFactoryLocator.getRecordStoreFactory());
		AppConfig read = (AppConfig) store.load("Config");

		assertEquals(config.getDeviceId(), read.getDeviceId());
		assertEquals("sent from my phone", read.getSignature());
		assertFalse(read.isShowAvatars());
		Account back = read.getFirstAccount();
		assertEquals("6281100@localhost", back.getUsername());
		assertEquals("se<c>ret", back.getPassword());
		assertEquals(config.getFirstAccount().getDeviceId(), back.getDeviceId());
		assertArrayEquals(config.getSecretKey().getEncoded(), read.getSecretKey().getEncoded());
	}
}
