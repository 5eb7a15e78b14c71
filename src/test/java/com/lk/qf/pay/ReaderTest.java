package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.callatro.pay.R;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lk.qf.pay.activity.AddCreditCardActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.beans.PosData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.reader.M1Reader;
import standin.server.PayServer;
import standin.server.Store;

/**
 * The card reader link for an M1 reader: scan, connect, sign the reader in, read a card. Android's own graphics
 * run here (native mode), so Fresco decodes the screen's animations with the platform's BitmapFactory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	private static final String PHONE = "13900000005", PASSWORD = "merchant55";
	private static final String KSN = "65010000004217", MASTER_KEY = "3B7C1F6A92D0E4581A6F0C3D8E2B7594";
	private static final String PAN = "6222020200112233445";

	private PayServer server;
	private Store.Terminal terminal;
	private M1Reader reader;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.merchant(PHONE, "李四", PASSWORD);
		terminal = server.addTerminal(KSN, MASTER_KEY, 1);
		reader = new M1Reader("M1-04217", "00:1B:35:0A:42:17", "P18030000004217", KSN, MASTER_KEY);
		ReaderRadio.place(reader);
	}

	@After
	public void tearDown() throws Exception {
		if (BLEConnectBinder.getInstance(null).getBluetoothState() == 2) {
			BLEConnectBinder.getInstance(null).disConnect(); // the link is process-wide; the next test starts unconnected
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		PayServer.start();
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.all_status)).getText().toString();
	}

	private String readCardInto(AddCreditCardActivity add, M1Reader.Card card) {
		reader.present(card);
		ReadCardByBlueActivity read = AppHost.startReading(add, defaultHandler);
		assertTrue("read screen still open: " + status(read), AppHost.waitUntil(read::isFinishing, 40000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		shadowOf(add).receiveResult(new Intent(add, ReadCardByBlueActivity.class), Activity.RESULT_OK, null);
		return ((TextView) add.findViewById(R.id.cardNumText)).getText().toString();
	}

	@Test
	public void readsTheSwipedCardWithABoundReader() {
		server.bindTerminal(PHONE, KSN);
		AppHost.logIn(PHONE, PASSWORD);
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
		M1Reader.Card card = new M1Reader.Card(PAN, "2711", "Li Si", "246810");

		assertEquals(PAN, readCardInto(add, card));

		// the reader was signed in with the keys the server issued for it
		assertEquals(M1Reader.hex(terminal.trackKey), M1Reader.hex(reader.workKey(6)));
		assertEquals(M1Reader.hex(terminal.pinKey), M1Reader.hex(reader.workKey(4)));
		PosData pos = PosData.getPosData();
		assertEquals(KSN, pos.getTermNo());
		assertEquals("021", pos.getServiceEntryMode());
		// the track came back encrypted under the track key, the PIN under the PIN key
		String track2 = pos.getTrack().substring(0, pos.getTrack().indexOf('|'));
		assertFalse(track2.equals(card.track2().replace('=', 'D')));
		assertEquals(card.track2().replace('=', 'D'), decryptTrack(terminal.trackKey, track2));
		byte[] block = M1Reader.des3(terminal.pinKey, M1Reader.hex(pos.getPinblock()), false);
		byte[] pan = M1Reader.hex("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1));
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		assertEquals("06246810FFFFFFFF", M1Reader.hex(block));
		assertEquals(1, server.boundTerminals(PHONE).size());
	}

	@Test
	public void aReaderNotYetBoundIsBoundToTheUser() {
		AppHost.logIn(PHONE, PASSWORD);
		assertTrue(server.boundTerminals(PHONE).isEmpty());
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();

		assertEquals(PAN, readCardInto(add, new M1Reader.Card(PAN, "2711", "Li Si", "246810")));
		assertEquals(java.util.Arrays.asList(KSN), server.boundTerminals(PHONE));
	}

	@Test
	public void anUnreachableReaderIsReportedAndFoundAgainByTheReSearch() {
		server.bindTerminal(PHONE, KSN);
		AppHost.logIn(PHONE, PASSWORD);
		reader.reachable = false;
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
		ReadCardByBlueActivity read = AppHost.startReading(add, defaultHandler);
		assertTrue(AppHost.waitUntil(() -> status(read).equals("连接设备失败，请确认设备并重新搜索"), 30000));
		assertFalse(read.isFinishing());
		assertFalse(reader.isConnected());
		reader.reachable = true; // the reader switched back on
		read.findViewById(R.id.bleConn).performClick();
		assertTrue(AppHost.waitUntil(reader::isSearching, 40000));
	}

	@Test
	public void aSearchCancelledOnTheReaderEndsTheRead() {
		server.bindTerminal(PHONE, KSN);
		AppHost.logIn(PHONE, PASSWORD);
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
		ReadCardByBlueActivity read = AppHost.startReading(add, defaultHandler);
		assertTrue(AppHost.waitUntil(reader::isSearching, 40000));
		assertEquals("此终端已经绑定,请用刷卡器刷卡/插卡...", status(read));
		reader.pressCancel();
		assertTrue(AppHost.waitUntil(read::isFinishing, 20000));
		assertTrue(AppHost.waitUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(Activity.RESULT_OK == shadowOf(read).getResultCode());
		assertEquals(null, PosData.getPosData().getCardNo());
	}

	@Test
	public void theReaderScreenAnimatesTheSearchThenTheCard() {
		server.bindTerminal(PHONE, KSN);
		AppHost.logIn(PHONE, PASSWORD);
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
		ReadCardByBlueActivity read = AppHost.startReading(add, defaultHandler);
		// the screen cast the view and set its controller (no ClassCastException caught on the way)
		SimpleDraweeView gif = (SimpleDraweeView) read.findViewById(R.id.gifView);
		assertNotNull(gif.getController());
		Uri search = Uri.parse("res://" + read.getPackageName() + "/" + R.drawable.gif_search_reader);
		Uri card = Uri.parse("res://" + read.getPackageName() + "/" + R.drawable.gif_swipe_card);
		assertTrue(gif.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(search).build()));
		assertTrue(AppHost.waitUntil(() -> shownColour(gif, search) == Color.rgb(33, 118, 222), 10000)); // the blue disc

		assertTrue(AppHost.waitUntil(reader::isSearching, 40000)); // connected and signed in: swipe the card
		assertTrue(gif.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(card).build()));
		assertTrue(AppHost.waitUntil(() -> shownColour(gif, card) == Color.rgb(240, 140, 30), 10000)); // the orange card
	}

	/** the centre pixel of the bitmap Fresco decoded for the uri, once the view shows an image; 0 before */
	private static int shownColour(SimpleDraweeView view, Uri uri) {
		if (!((GenericDraweeHierarchy) view.getHierarchy()).hasImage()) {
			return 0;
		}
		DataSource<CloseableReference<CloseableImage>> cached = Fresco.getImagePipeline().fetchImageFromBitmapCache(
				ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotateAtRenderTime()).build(), null); // as the controller asks
		CloseableReference<CloseableImage> image = cached.getResult();
		cached.close();
		if (image == null) {
			return 0;
		}
		Bitmap bitmap = ((CloseableStaticBitmap) image.get()).getUnderlyingBitmap();
		int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		CloseableReference.closeSafely(image);
		return colour;
	}

	/** the 8 bytes before the last one of the BCD track were encrypted with the track key */
	private static String decryptTrack(byte[] tdk, String hex) {
		String even = hex.length() % 2 == 0 ? hex : hex + "0";
		byte[] bcd = M1Reader.hex(even);
		int from = bcd.length - 9;
		byte[] clear = M1Reader.des3(tdk, java.util.Arrays.copyOfRange(bcd, from, from + 8), false);
		System.arraycopy(clear, 0, bcd, from, 8);
		return M1Reader.hex(bcd).substring(0, hex.length());
	}
}
