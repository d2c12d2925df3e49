/*
 * Checks that DetailsActivity turns its intent into the screen: "key2" becomes the action bar
 * title, and "key1" is percent-encoded and appended to document_viewer_url before the WebView
 * loads it.
 */
package com.belvetec.mcqguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void showsKey2AsTitleAndKey1InTheDocumentViewer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("key1", "https://example.com/notes/unit 3.pdf?alt=media")
                .putExtra("key2", "Unit 3");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        assertEquals("Unit 3", activity.getSupportActionBar().getTitle());
        // Uri.encode escapes all but letters, digits and a few marks such as '.', so ':' '/' '?'
        // '=' and the space become %3A, %2F, %3F, %3D and %20.
        assertEquals(activity.getString(R.string.document_viewer_url)
                        + "https%3A%2F%2Fexample.com%2Fnotes%2Funit%203.pdf%3Falt%3Dmedia",
                shadowOf(activity.webView).getLastLoadedUrl());
    }
}
