/*
 * Tests two screens that read their input from static SdkConfig fields. The PDF viewer takes a
 * file path from customerRef and loads it into a bundled HTML page as the query string. The
 * language list adapter shows one row per language, uses server texts from extraParams over
 * resolved names, and passes clicks to a view model. Both fields are reset after each test so that
 * neither value carries over into another test.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.sdk.Activities.Activities_PDFViewer;
import de.valvidex.sdk.Activities.agentlanguage.LanguageAdapter;
import de.valvidex.sdk.Activities.agentlanguage.LanguageNameResolver;
import de.valvidex.sdk.Activities.agentlanguage.LanguageViewModel;
import de.valvidex.sdk.util.Util_CustomWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @After
    public void reset() {
        // customerRef goes back to an empty string and extraParams to null, the values the other
        // tests assume.
        SdkConfig.customerRef = "";
        SdkConfig.extraParams = null;
    }

    @Test
    public void pdfViewerOpensTheDownloadedFileThroughItsHtmlViewer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // The file goes under an IDnow folder in the app's files directory, as the viewer's
        // downloaded files do.
        File dir = new File(host.getFilesDir(), "IDnow");
        dir.mkdirs();
        File pdf = new File(dir, "IDnow-File-1.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A minimal body, just the PDF header and end marker; the test checks only how the
            // file is loaded, not how it renders.
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        // The viewer reads the path of the file it opens from this field.
        SdkConfig.customerRef = pdf.getPath();

        Activities_PDFViewer viewer = Robolectric.buildActivity(Activities_PDFViewer.class).setup().get();
        Util_CustomWebView webView = viewer.findViewById(ViewIds.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The path becomes the query string of the asset page, which reads it through
        // location.search, as the check on the page's HTML below confirms.
        assertEquals("file:///android_asset/pdfviewer.html?" + pdf.getPath(), url);
        // File access has to be on for the asset page and the local PDF to load, while universal
        // access from file URLs stays off.
        assertTrue(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        try (InputStream page = viewer.getAssets().open("pdfviewer.html")) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("location.search"));
        }
    }

    @Test
    public void languageListShowsTheLanguagesAndSelectingOneSetsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> texts = new HashMap<>();
        // A server text for DE, so the "de" row shows "Deutsch" and not the name the resolver
        // produces.
        texts.put("js.languages.DE", "Deutsch");
        SdkConfig.extraParams = texts;

        LanguageViewModel viewModel = new LanguageViewModel();
        LanguageAdapter adapter = new LanguageAdapter();
        // The listener is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        adapter.setOnItemClickListener(language -> {
            viewModel.selectLanguage(language);
            return kotlin.Unit.INSTANCE;
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Fixed 480 by 800 bounds, the same sizes layout() measures with, so the rows can be laid
        // out.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));

        // After the first list of one language and then a list of two, three rows are expected, so
        // the second call adds to the rows and does not replace them.
        adapter.setLanguages(Collections.singletonList(language(activity, "de")));
        // A RecyclerView creates its row views only during measure and layout; without this call
        // getChildCount would stay 0.
        layout(list);
        adapter.setLanguages(Arrays.asList(language(activity, "en"), language(activity, "FR")));
        layout(list);

        assertEquals(3, list.getChildCount());
        assertEquals(Arrays.asList("Deutsch", "English", "French"),
                Arrays.asList(text(list, 0), text(list, 1), text(list, 2)));

        list.getChildAt(2).performClick();
        // The row was built from "FR" in upper case, yet the selected code is expected as "fr".
        assertEquals("fr", viewModel.getLcode().getValue());
        assertEquals("French", viewModel.getLname().getValue());
    }

    private static LanguageViewModel.Language language(Activity context, String code) {
        // Builds a language the same way the screen does, with the display name resolved from the
        // context for the given code.
        return new LanguageViewModel.Language(code, LanguageNameResolver.Companion.resolveDisplayName(context, code));
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String text(RecyclerView list, int row) {
        // Reads the name text of a row that has already been laid out; a row that was not laid out
        // is not a child of the list.
        return ((TextView) list.getChildAt(row).findViewById(ViewIds.languageName)).getText().toString();
    }
}
