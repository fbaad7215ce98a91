/*
 * Starts a SuggestionTask for "harbor" against the shared search server. It polls the main looper
 * for up to about 10 seconds until the listener fires. It then checks the suggestions: exactly
 * ten, a fixed first two, and each containing the query regardless of case.
 */
package com.software.cohen.avi.amplitube.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.software.cohen.avi.amplitube.SuggestionTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTaskTest {

    @Test
    public void returnsAtMostTenCapitalisedSuggestions() throws Exception {
        SearchServer.shared();
        // An array, so the lambda can set the flag while the captured local stays effectively
        // final.
        final boolean[] ready = {false};
        // As EditArtistsActivity starts it for a typed query of two or more characters.
        SuggestionTask task = new SuggestionTask("harbor");
        task.listener = suggestions -> ready[0] = true;
        task.execute();
        for (int i = 0; i < 500 && !ready[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ready[0]);
        String[] suggestions = task.getSuggestions();
        assertEquals(10, suggestions.length);
        assertEquals("Velvet Harbor", suggestions[0]);
        assertEquals("Velvet Harbor Morning Lights", suggestions[1]);
        for (String s : suggestions)
            assertTrue(s, s.toLowerCase().contains("harbor"));
    }
}
