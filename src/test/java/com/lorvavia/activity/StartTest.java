/*
 * Starts the app from its splash screen and lets 1500 ms pass so that the main screen opens. It
 * checks the main screen's home sections, its six tabs and the cart item in the drawer. It then
 * prints every visible text of the window and renders the window's view tree into a 1080×1920 PNG
 * at target/main-screen.png. GraphicsMode NATIVE makes Robolectric draw real pixels, so the
 * picture has content.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lorvavia.AppTest;
import com.lorvavia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, from the launcher: also the README's start command, which prints the texts of
 * the main screen and writes its picture to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void splashOpensTheMainScreenWithItsHomeSections() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Lets 1500 ms pass, which must be enough for the splash to start the main screen that the
        // next line takes.
        pass(1500);
        NithraBookStore_MainBookActivity main = next(splash, NithraBookStore_MainBookActivity.class);
        // The splash must close itself once it hands over to the main screen.
        assertTrue(splash.isFinishing());

        LinearLayout sections = main.findViewById(R.id.main_lay);
        waitFor(() -> sections.getChildCount() > 0);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.my_cart) != null);

        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Main screen:" + texts);
        // The window is never shown on a real screen here, so it is measured and laid out at
        // exactly 1080×1920 before drawing; otherwise the views would have zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates target if it is absent; if it already exists, mkdirs returns false and that
        // result is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children, so only texts a
        // user could see are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text goes on its own indented line, in depth-first order of the view
            // tree.
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
