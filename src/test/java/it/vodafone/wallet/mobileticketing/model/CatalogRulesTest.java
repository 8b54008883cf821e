/*
 * Checks the catalog rules that the model classes apply when built from the bundled catalog's
 * JSON. readCatalog() reads the cities array again before each test, so a test can change its JSON
 * without touching the others. city() builds a City from the entry with the wanted id, and the
 * tests read tickets, payment visibilities and additional fields through it.
 */
package it.vodafone.wallet.mobileticketing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.vodafone.wallet.mobileticketing.TestSupport;

import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalog's rules, read from the bundled catalog through the model classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

	/**
	 * Read before each test; a test that changes a JSON object here leaves the next one
	 * unaffected.
	 */
	private JSONArray cities;

	@Before
	public void readCatalog() throws Exception {
		// Read from the file itself, so the model classes see the catalog as it is bundled.
		cities = new JSONObject(new String(Files.readAllBytes(TestSupport.BUNDLED_CATALOG.toPath()), "UTF-8"))
				.getJSONArray("cities");
	}

	private City city(long id) throws Exception {
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getLong("id") == id) {
				// Found by its id field rather than by position in the array.
				return new City(cities.getJSONObject(i));
			}
		}
		// A missing id fails the test with that id.
		throw new AssertionError("No city " + id);
	}

	@Test
	public void cityWithoutVisibleTicketsIsDisabled() throws Exception {
		City napoli = city(3);
		// The JSON flag says enabled, yet the City is disabled because none of its tickets is
		// visible.
		assertTrue(cities.getJSONObject(3).getInt("enabled") == 1);
		assertFalse(napoli.isEnabled());
		assertTrue(city(1).isEnabled());
	}

	@Test
	public void positionZeroTicketIsTheMainTicketAndNotListed() throws Exception {
		City milano = city(1);
		// The ticket at position zero becomes the main ticket: id 100 here, which getTicket() does
		// not find and the list of 3 leaves out.
		assertEquals(100, milano.getMainTicket().getId());
		assertNull(milano.getTicket(100));
		assertEquals(3, milano.getTickets().size());
	}

	@Test
	public void paymentMethodsSetTheTwoVisibilities() throws Exception {
		Ticket parking = city(1).getTicket(102);
		// The parking ticket can be paid from mobile credit, while the other method is shown but
		// cannot be used.
		assertEquals(Ticket.Visibility.SHOW, parking.getMobilePayVisibility());
		assertEquals(Ticket.Visibility.DISABLED, parking.getOtherVisibility());
		Ticket rome = city(2).getTicket(202);
		// "-1" is not a change: the method stays invisible
		assertEquals(Ticket.Visibility.INVISIBLE, rome.getMobilePayVisibility());
		assertEquals(Ticket.Visibility.SHOW, rome.getOtherVisibility());
		// An empty payment method leaves both methods invisible.
		JSONObject none = cities.getJSONObject(1).getJSONArray("tickets").getJSONObject(1).put("paymentMethod", "");
		assertEquals(Ticket.Visibility.INVISIBLE, new Ticket(none).getMobilePayVisibility());
		assertEquals(Ticket.Visibility.INVISIBLE, new Ticket(none).getOtherVisibility());
	}

	@Test
	public void additionalInfoBecomesTicketInfos() throws Exception {
		// The parking ticket has two additional fields; the first is the plate, with a count of 5
		// and a total of 8.
		List<TicketInfo> infos = city(1).getTicket(102).getAdditionalInfo();
		assertEquals(2, infos.size());
		TicketInfo plate = infos.get(0);
		assertEquals("TARGA", plate.getCode());
		assertEquals(5, plate.getCount());
		assertEquals(8, plate.getTotal());
		assertTrue(plate.isValid());
		assertEquals("Targa del veicolo", plate.getLabel());
		// The second field fails isValid(), so screens checking it can leave it out.
		assertFalse(infos.get(1).isValid());
		// A ticket without additional fields gives an empty list.
		assertTrue(city(1).getTicket(101).getAdditionalInfo().isEmpty());
	}
}
