package org.belrenex.learnwise.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import org.belrenex.learnwise.android.fragments.LanguageFragment;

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
        waitFor(() -> backendAnswered(activity));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static boolean backendAnswered(AuthenticationActivity activity) {
        android.widget.ExpandableListView list = findList(activity.getWindow().getDecorView());
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
    }

    private static android.widget.ExpandableListView findList(View view) {
        if (view instanceof android.widget.ExpandableListView) return (android.widget.ExpandableListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ExpandableListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
