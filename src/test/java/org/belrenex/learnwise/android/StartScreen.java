/*
 * Launches the app, waits on the language screen until its list has at least one group from the
 * backend, then prints every visible non-empty text depth-first and draws the decor view into an
 * ARGB_8888 bitmap. The bitmap is saved as a full-quality PNG.
 */
package org.belrenex.learnwise.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import org.belrenex.learnwise.android.fragments.LanguageFragment;
import org.belrenex_foundation.learnwise.android.R;

/**
 * The start: the README's start command runs this alone. It starts the backend stand-in and the app
 * from its launcher under Robolectric, prints the texts the first screen shows and writes
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTestBase {

    @Test
    public void start() throws Exception {
        AuthenticationActivity activity = launch();
        waitForScreen(activity, LanguageFragment.class);
        // The language list fills from a backend answer, so the screen is captured only after it
        // has groups.
        waitFor(() -> backendAnswered(activity));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view already has its laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static boolean backendAnswered(AuthenticationActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.rv_language);
        return list.getExpandableListAdapter().getGroupCount() > 0;
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their whole subtree, so nothing inside a GONE or
        // INVISIBLE group is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
