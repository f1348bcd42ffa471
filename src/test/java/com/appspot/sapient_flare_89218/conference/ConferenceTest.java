/*
 * Runs the generated Conference client against a live endpoint and checks one full cycle. The
 * cycle creates a conference, finds it by city and topic, registers and unregisters, and reads the
 * seat count after each step. It then checks that an unknown key gives an HTTP 404 and that a
 * first payment request reports no success.
 */
package com.appspot.sapient_flare_89218.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.appspot.sapient_flare_89218.conference.model.ConferenceForm;
import com.appspot.sapient_flare_89218.conference.model.ConferenceQueryForm;
import com.appspot.sapient_flare_89218.conference.model.PaymentRequestForm;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Runs the Conference client against the replacement API (stubs/server/conference.js, started by start.sh). */
public class ConferenceTest {

    @Test
    public void createsQueriesAndRegistersForAConference() throws Exception {
        // The null request initializer sends calls without any credentials.
        Conference api = new Conference.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName("otter-test").build();
        // A time-stamped city makes the city filter match only this run's conference, so the query
        // below finds exactly one.
        String city = "Singapore " + System.currentTimeMillis(); // the server keeps earlier runs' conferences

        com.appspot.sapient_flare_89218.conference.model.Conference created = api.createConference(new ConferenceForm()
                .setName("Cycling Summit").setCity(city).setTopics(Arrays.asList("Cycling")).setMaxAttendees(10))
                .execute();
        String key = created.getWebsafeKey();
        assertEquals("Cycling Summit", created.getName());
        // A new conference starts with seatsAvailable equal to maxAttendees.
        assertEquals(Integer.valueOf(10), created.getSeatsAvailable());

        List<com.appspot.sapient_flare_89218.conference.model.Conference> found = api.queryConferences(
                new ConferenceQueryForm().setFilters(Arrays.asList(
                        new ConferenceQueryForm.Filter().setField("CITY").setOperator("EQ").setValue(city),
                        new ConferenceQueryForm.Filter().setField("TOPIC").setOperator("EQ").setValue("Cycling"))))
                .execute().getItems();
        assertEquals(1, found.size());
        assertEquals(key, found.get(0).getWebsafeKey());

        assertTrue(api.registerForConference(key).execute().getResult());
        // Seats move 10 to 9 on registering and back to 10 on unregistering, read fresh with
        // getConference each time.
        assertEquals(Integer.valueOf(9), api.getConference(key).execute().getSeatsAvailable());
        assertTrue(api.unregisterFromConference(key).execute().getResult());
        assertEquals(Integer.valueOf(10), api.getConference(key).execute().getSeatsAvailable());

        // The client turns the error response into GoogleJsonResponseException; reaching fail
        // means the server answered an unknown key.
        try {
            api.getConference("no-such-key").execute();
            fail("unknown key answered");
        } catch (GoogleJsonResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
        assertFalse(api.createPaymentFirstTime(new PaymentRequestForm().setAmount(10.0)).execute().getSuccess());
    }
}
