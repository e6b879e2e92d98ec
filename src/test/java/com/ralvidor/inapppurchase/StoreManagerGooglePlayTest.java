/*
 * Tests StoreManagerGooglePlay through the singleton that launching SkipBoActivity leaves in
 * place, with billing set up by BillingAccountForTests. Calls to the native game show up as lines
 * starting with "[native]" in output captured by TestSupport.Output, and nativeCalls filters those
 * lines out. Each test sets the account (paid, owned SKUs, queued failures) before calling
 * purchase, restorePurchases or flushQueuedPurchases, then matches or counts the native lines. The
 * system property standin.refuseTransactions makes processTransaction answer refused.
 */
package com.ralvidor.inapppurchase;

import android.os.Looper;

import com.ralvidor.inapppurchase.googleplayutil.BillingAccountForTests;
import com.ralvidor.inapppurchase.googleplayutil.IabHelper;
import com.ralvidor.skipBo.SkipBoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The store manager as the native game drives it: the instance the launched activity set. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerGooglePlayTest
{
	private ActivityController<SkipBoActivity> controller;
	private StoreManagerGooglePlay store;
	private TestSupport.Output out;

	@Before
	public void launch()
	{
		// The reset and the cleared property come before the launch, so nothing left by an earlier
		// test reaches start-up.
		BillingAccountForTests.reset();
		System.clearProperty("standin.refuseTransactions");
		controller = Robolectric.buildActivity(SkipBoActivity.class).setup();
		// getInstance is called after setup, so it returns the manager the launched activity put
		// in place.
		store = StoreManagerGooglePlay.getInstance();
		out = new TestSupport.Output();
	}

	@After
	public void close()
	{
		out.close();
		System.clearProperty("standin.refuseTransactions");
	}

	/** What reached the native game so far (GL-thread posts run first). */
	private String nativeCalls()
	{
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder calls = new StringBuilder();
		// Each call reads all the text captured so far, so repeated calls return the growing
		// record, not only new lines.
		for (String line : out.text().split("\n"))
		{
			if (line.startsWith("[native]"))
			{
				calls.append(line.trim()).append('\n');
			}
		}
		return calls.toString();
	}

	private int count(String text, String part)
	{
		// With limit -1, trailing empty pieces are kept, so the number of pieces minus one is the
		// number of matches: "a-b-" split on "-" gives 3 pieces, 2 matches. quote makes the part
		// match literally.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void unpaidPurchaseReportsTheMappedFailure()
	{
		store.purchase("coins_100");
		// An unpaid flow reaches native as transactionFailed with USER_CANCELLED and response code
		// 1, and processTransaction is never called.
		assertTrue(nativeCalls(), nativeCalls().startsWith("[native] transactionFailed(coins_100, " + Types.FAIL_REASON_USER_CANCELLED + ", 1, "));
		assertFalse(nativeCalls().contains("processTransaction"));
	}

	@Test
	public void restoreReportsNoPurchasesAndFlushHasNothing()
	{
		store.restorePurchases();
		// With 0 purchases there is exactly one native line, and the flush returns true without
		// adding another.
		assertEquals("[native] restorePurchasesQuerySuccessful(0 purchases)\n", nativeCalls());
		assertTrue(store.flushQueuedPurchases());
		assertEquals(1, count(nativeCalls(), "[native]"));
	}

	@Test
	public void failedRestoreIsReportedAsAFailure()
	{
		// A queued inventory failure makes the restore report restorePurchasesQueryFailed instead
		// of a purchase count.
		BillingAccountForTests.failNextInventoryQuery(IabHelper.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE);
		store.restorePurchases();
		assertTrue(nativeCalls(), nativeCalls().startsWith("[native] restorePurchasesQueryFailed("));
	}

	@Test
	public void paidPurchaseIsConsumedThenAccepted()
	{
		BillingAccountForTests.setPaid(true);
		store.purchase("coins_100");
		// A paid purchase is processed and accepted, and it is consumed, so nothing stays owned.
		assertEquals("[native] processTransaction(Purchase(sku: coins_100, orderId: stand-in-order-1, token: stand-in-token-1)) -> accepted\n", nativeCalls());
		assertTrue(BillingAccountForTests.ownedPurchases().isEmpty());
	}

	@Test
	public void refusedPurchaseStaysQueuedUntilFlushed()
	{
		BillingAccountForTests.setPaid(true);
		System.setProperty("standin.refuseTransactions", "true");
		// With refusal on, processTransaction is refused once during the purchase and once more by
		// the flush, which returns false: two refused lines.
		store.purchase("coins_100");
		assertFalse(store.flushQueuedPurchases());
		assertEquals(2, count(nativeCalls(), "-> refused"));

		System.clearProperty("standin.refuseTransactions");
		// Once refusal is off, the first flush hands the queued purchase on and returns true; the
		// second has nothing left, also returns true, and the accepted count stays 1.
		assertTrue(store.flushQueuedPurchases());
		assertTrue(store.flushQueuedPurchases());
		assertEquals(1, count(nativeCalls(), "-> accepted"));
	}

	@Test
	public void alreadyOwnedIsReportedThenConsumedAndHandedOn()
	{
		// Owned before the flow, so the purchase answers 7, which is reported as
		// PRODUCT_ALREADY_PURCHASED; the owned purchase is then consumed and processed exactly
		// once.
		BillingAccountForTests.addOwnedPurchase("coins_100");
		store.purchase("coins_100");
		String calls = nativeCalls();
		assertTrue(calls, calls.contains("transactionFailed(coins_100, " + Types.FAIL_REASON_PRODUCT_ALREADY_PURCHASED + ", 7, "));
		assertEquals(calls, 1, count(calls, "processTransaction(Purchase(sku: coins_100, orderId: stand-in-order-1,"));
		assertTrue(BillingAccountForTests.ownedPurchases().isEmpty());
	}

	@Test
	public void consumeFailingWithSixIsRetriedOtherFailuresDrop()
	{
		BillingAccountForTests.setPaid(true);
		// A consume failing with response 6 is retried, so the purchase still reaches
		// processTransaction once.
		BillingAccountForTests.failNextConsume(IabHelper.BILLING_RESPONSE_RESULT_ERROR);
		store.purchase("coins_100");
		assertEquals(1, count(nativeCalls(), "processTransaction(Purchase(sku: coins_100,"));

		// the batch consumption after response 7
		BillingAccountForTests.addOwnedPurchase("gems_10");
		// The consume that follows response 7 is retried in the same way: gems_10 is handed on
		// once, and nothing stays owned.
		BillingAccountForTests.failNextConsume(IabHelper.BILLING_RESPONSE_RESULT_ERROR);
		store.purchase("gems_10");
		assertEquals(1, count(nativeCalls(), "processTransaction(Purchase(sku: gems_10,"));
		assertTrue(BillingAccountForTests.ownedPurchases().isEmpty());

		// Any other consume failure drops the purchase: native never hears of chips_5, and it
		// stays owned.
		BillingAccountForTests.failNextConsume(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED);
		store.purchase("chips_5");
		assertFalse(nativeCalls().contains("chips_5"));
		assertEquals(1, BillingAccountForTests.ownedPurchases().size());
	}

	@Test
	public void destroyDisposesTheStoreManager()
	{
		// After the activity is destroyed, purchase must throw IllegalStateException; if it
		// returns normally, fail ends the test.
		controller.pause().stop().destroy();
		try
		{
			store.purchase("coins_100");
			fail("purchase after destroy");
		}
		catch (IllegalStateException expected)
		{
		}
	}
}
