package com.ellebex.ellebex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.ellebex.ui.activities.MainActivity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the main screen shows at a phone's size, drawn as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLookTest extends AppTestBase {

    private MainActivity main;

    private void openInteractionsTab() {
        Backend.Member me = backend.addMember("+905550000000", "gizli1", "Ben", "1990");
        login(me.phone, "gizli1");
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        main = launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.img_interaction));
    }

    private static void assertOneLine(View view) {
        if (view instanceof TextView) {
            assertEquals(((TextView) view).getText().toString(), 1, ((TextView) view).getLineCount());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertOneLine(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void interactionsTabLabelsEachStayOnOneLine() {
        openInteractionsTab();
        assertOneLine(main.findViewById(R.id.tabs));
    }

    @Test
    public void tintedMenuIconsKeepFiveShapes() {
        openInteractionsTab();
        int[] ids = {R.id.img_search, R.id.img_like, R.id.img_call, R.id.img_interaction, R.id.img_profile};
        boolean[][] shapes = new boolean[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            shapes[i] = coveredPixels(main.findViewById(ids[i]));
            for (int j = 0; j < i; j++) {
                int differ = 0;
                int covered = 0;
                for (int p = 0; p < shapes[i].length; p++) {
                    differ += shapes[i][p] != shapes[j][p] ? 1 : 0;
                    covered += shapes[i][p] || shapes[j][p] ? 1 : 0;
                }
                assertTrue(i + " looks like " + j, differ * 10 > covered);
            }
        }
    }

    /** Where the icon view, drawn alone, is at least half opaque. */
    private static boolean[] coveredPixels(View icon) {
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        boolean[] covered = new boolean[drawn.getWidth() * drawn.getHeight()];
        for (int p = 0; p < covered.length; p++) {
            covered[p] = Color.alpha(drawn.getPixel(p % drawn.getWidth(), p / drawn.getWidth())) >= 128;
        }
        return covered;
    }
}
