/*
 * Takes the language setting through a plain, a regional and an automatic choice. Each code must
 * be stored exactly as given. Applying it must change both the returned context's resources and
 * the JVM's default Locale.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The language chosen in the app is stored and put on a context's resources; "auto" follows the device. */
@RunWith(RobolectricTestRunner.class)
public class LocaleContextHelperTest {

    @Test
    public void chosenLanguageIsStoredAndApplied() {
        Context context = RuntimeEnvironment.getApplication();
        // This is read before any language is set, so it gives the device locale that "auto" must
        // fall back to.
        Locale device = LocaleContextHelper.getLocale(Resources.getSystem());
        assertEquals("auto", LocaleContextHelper.getLanguage(context));
        // Each pair holds a stored code and the Locale.toString that code must produce; the hyphen
        // of a region code becomes an underscore, so pt-BR gives pt_BR.
        String[][] choices = {{"fr", "fr"}, {"pt-BR", "pt_BR"}, {"auto", device.toString()}};
        for (String[] choice : choices) {
            LocaleContextHelper.setLanguage(context, choice[0]);
            assertEquals(choice[0], LocaleContextHelper.getLanguage(context));
            Context applied = LocaleContextHelper.applyLocale(context);
            assertEquals(choice[1], LocaleContextHelper.getLocale(applied.getResources()).toString());
            // The process-wide default changes as well, not only the context that applyLocale
            // returned.
            assertEquals(choice[1], Locale.getDefault().toString());
        }
    }
}
