/*
 * Tests TicketListActivity for one city: one tab per known ticket type, the rows of each tab, the
 * company text, the banner, a tap on a ticket and the card animation. Some tests replace the
 * cached cities with cacheMilan() before or after opening the list, to change Milan's tickets or
 * its enabled flag. tab() finds a page by its title, shows it and returns its fragment's ListView,
 * so the rows checked are those of a created fragment.
 */
package it.vodafone.wallet.mobileticketing.activities.ticketlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.activities.purchase.PurchaseTicketActivity;
import it.vodafone.wallet.mobileticketing.model.City;
import it.vodafone.wallet.mobileticketing.model.Ticket;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The ticket list of a city: tabs by ticket type, rows, the banner, the card animation and taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketListTest {

	/**
	 * The context for TicketCache.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		TestSupport.resetCache();
	}

	/**
	 * Replaces Milan in the cache with the bundled Milan changed by the given values.
	 */
	private void cacheMilan(JSONObject extraTicket, int enabled) throws Exception {
		// Index 1 of the bundled catalog's cities is Milan and index 2 is the other city kept; no
		// other city is cached after this call.
		JSONArray cities = TestSupport.bundledCatalog().getJSONArray("cities");
		// An enabled of 0 lets a test disable Milan after its list is already open.
		JSONObject milan = cities.getJSONObject(1).put("enabled", enabled);
		if (extraTicket != null) {
			milan.getJSONArray("tickets").put(extraTicket);
		}
		List<City> cached = new ArrayList<City>();
		cached.add(new City(milan));
		cached.add(new City(cities.getJSONObject(2)));
		TicketCache.getInstance(app).setCities(cached);
	}

	private TicketListActivity open(Intent intent) {
		// idle() lets the pager create its fragments before a test reads them.
		TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static ViewPager pager(TicketListActivity list) {
		return (ViewPager) list.findViewById(MobileTicketingResources.IdResources.pager_ticketListActivity);
	}

	/**
	 * The ticket list of the tab whose title is given.
	 */
	private static ListView tab(TicketListActivity list, String title) {
		ViewPager pager = pager(list);
		// Tabs are searched by title because the tests do not rely on tab order.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (pager.getAdapter().getPageTitle(i).equals(title)) {
				// Moving without smooth scrolling, then idling, makes the fragment of that page
				// create its view.
				pager.setCurrentItem(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				TicketListFragment fragment = (TicketListFragment) ((TicketListActivity.TicketPagerAdapter) pager.getAdapter()).getItem(i);
				return (ListView) fragment.getView().findViewById(MobileTicketingResources.IdResources.lstTickets_ticketListFragment);
			}
		}
		// A missing tab fails the test with the title it looked for.
		throw new AssertionError("No tab " + title);
	}

	@Test
	public void oneTabPerKnownTypeWithTheTicketsInOrder() throws Exception {
		// A copy of a Milan ticket with id 109 and type "tram", a type that gets no tab of its
		// own, as the count below shows.
		JSONObject tram = TestSupport.bundledCatalog().getJSONArray("cities").getJSONObject(1).getJSONArray("tickets")
				.getJSONObject(1).put("id", 109).put("ticketType", "tram").put("ticketName", "Tram");
		cacheMilan(tram, 1);

		TicketListActivity list = open(new Intent().putExtra("city id", 1L));

		PagerAdapter adapter = pager(list).getAdapter();
		assertEquals(2, adapter.getCount());
		// Sets are compared so the titles are checked whatever their order.
		assertEquals(new HashSet<String>(Arrays.asList("Autobus", "Sosta")),
				new HashSet<CharSequence>(Arrays.asList(adapter.getPageTitle(0), adapter.getPageTitle(1))));
		ListView buses = tab(list, "Autobus");
		// The bus tab lists 101 and 103 in catalog order; 100, the position-zero ticket, is not
		// listed, and 102 is under Sosta.
		assertEquals(2, buses.getAdapter().getCount());
		assertEquals(101, ((Ticket) buses.getAdapter().getItem(0)).getId());
		assertEquals(103, ((Ticket) buses.getAdapter().getItem(1)).getId());
		View row = buses.getAdapter().getView(0, null, buses);
		assertEquals("Urbano 90 minuti", ((TextView) row.findViewById(MobileTicketingResources.IdResources.tvName_ticketRow)).getText().toString());
		assertEquals("Corsa singola", ((TextView) row.findViewById(MobileTicketingResources.IdResources.tvDescription_ticketRow)).getText().toString());
		// The company text is read from the fragment's page that holds the list.
		View page = ((View) buses.getParent());
		assertEquals("Trasporti Cittadini\n\nMilano",
				((TextView) page.findViewById(MobileTicketingResources.IdResources.tvCompany_ticketListFragment)).getText().toString());

		View banner = list.findViewById(MobileTicketingResources.IdResources.imgBanner_ticketListActivity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// The banner opens a link for the city, here city 1.
		assertEquals("https://ticketing.example/offers/1", shadowOf(list).getNextStartedActivity().getDataString());
		TestSupport.savePng(list.getWindow().getDecorView(), "ticket-list");
	}

	@Test
	public void tapOnAnEnabledTicketOpensItsPurchase() throws Exception {
		TicketListActivity list = open(new Intent().putExtra("city id", 1L));
		ListView parking = tab(list, "Sosta");

		// The id passed, 102, is the parking ticket the purchase screen must open.
		parking.performItemClick(parking.getAdapter().getView(0, null, parking), 0, 102);

		Intent purchase = shadowOf(list).getNextStartedActivity();
		assertEquals(PurchaseTicketActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals(102L, purchase.getLongExtra("ticket id", -1));
		assertEquals(1L, purchase.getLongExtra("city id", -1));
	}

	@Test
	public void tapOnATicketOfACityNoLongerEnabledIsRefused() throws Exception {
		TicketListActivity list = open(new Intent().putExtra("city id", 1L));
		ListView parking = tab(list, "Sosta");
		// Milan is disabled only after the list is open, so the check at tap time reads the
		// current cache, not the list's data.
		cacheMilan(null, 0);

		parking.performItemClick(parking.getAdapter().getView(0, null, parking), 0, 102);

		assertEquals(list.getString(MobileTicketingResources.StringResources.this_ticket_is_not_available),
				ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
	}

	@Test
	public void theCardOpensFromTheCellAndClosesBackToItOnBack() throws Exception {
		// The rectangle of the cell the card grows from: left 40, top 300, 100 by 100.
		TicketListActivity list = open(new Intent().putExtra("city id", 1L).putExtra("left", 40).putExtra("top", 300)
				.putExtra("width", 100).putExtra("height", 100));
		View root = list.findViewById(MobileTicketingResources.IdResources.lytRoot_ticketListActivity);
		// After a second the opening animation is over: full scale and no offset.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(1f, root.getScaleX(), 0.001f);
		assertEquals(0f, root.getTranslationX(), 0.001f);

		// Back starts the closing animation instead of finishing at once.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertTrue(list.isFinishing());
		// The card shrinks back to the cell: scale 100 divided by the root's width and an offset
		// of 40 within one pixel.
		assertEquals(100f / root.getWidth(), root.getScaleX(), 0.001f);
		assertEquals(40f, root.getTranslationX(), 1f);
	}
}
