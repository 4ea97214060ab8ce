/*
 * Loads and prepares the bitmap for each table slot. loadBitmap maps a slot index to a drawable
 * resource, decodes it, copies it into a bitmap of the chosen pixel format, and scales it. Card
 * faces come from cardImageLarge, while the named constants select the table background, the blank
 * card, the empty space and the knock pile. Slot 0 is the size reference: it keeps its decoded
 * size, and every other card-sized slot is scaled to the width and height of get(0). The
 * background alone is scaled to the screen.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

public class GinRummyBitmapManager extends AndroidBitmapManager {
    /**
     * Slot indices above the card range; BACKGROUND and BLANK_CARD also serve as resize-rule codes
     * in loadBitmap.
     */
    public static final int BACKGROUND = 53;
    public static final int BLANK_CARD = 54;
    public static final int EMPTY_SPACE = 55;
    public static final int KNOCK_DECK = 56;
    /**
     * Slot index of the reference card, and also the resize-rule code meaning the decoded size is
     * kept.
     */
    private static final int NO_RESIZE = 0;

    public GinRummyBitmapManager(Context context) {
        super(context);
        // Sixty slots cover indices 0 to 59, which include the card faces from cardImageLarge and
        // the special slots 53 to 56.
        setNumberOfBitmaps(60);
    }

    @Override
    protected Bitmap loadBitmap(int bitmapPos) {

        int bitmapResizeRule;
        int resInt;
        // RGB_565 has no alpha channel; the empty space and knock pile switch to ARGB_4444 below
        // so their alpha survives the copy.
        Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        switch (bitmapPos)
        {
        case BACKGROUND:
            resInt = R.drawable.wood;
            bitmapResizeRule = BACKGROUND;
            break;
        case BLANK_CARD:
            resInt = R.drawable.blankcard;
            bitmapResizeRule = BLANK_CARD;
            break;
        case EMPTY_SPACE:
            resInt = R.drawable.emptyspace;
            // The empty space and knock pile are drawn at card size, so they share the blank
            // card's resize rule.
            bitmapResizeRule = BLANK_CARD;
            bitmapConfig = Bitmap.Config.ARGB_4444;
            break;
        case KNOCK_DECK:
            resInt = R.drawable.knockpile;
            bitmapResizeRule = BLANK_CARD;
            bitmapConfig = Bitmap.Config.ARGB_4444;
            break;
        default:
            // Slot 0 keeps its decoded size because the other cards are scaled to it; for example,
            // slot 14 loads card2dl and is resized to get(0)'s width and height.
            if (bitmapPos == NO_RESIZE)
            {
                bitmapResizeRule = NO_RESIZE;
            }
            else
            {
                bitmapResizeRule = BLANK_CARD;
            }
            
            resInt = cardImageLarge(bitmapPos);
            break;
        }

        if (resInt == -1) {
            resInt = R.drawable.icon;
        }

        // The raw stream is closed in the finally block whether or not decoding throws; close
        // errors are ignored.
        InputStream stream = getContext().getResources().openRawResource(resInt);
        Bitmap newBmp;
        try {
            newBmp = BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        // Drawing the decoded image onto a fresh bitmap converts it to bitmapConfig, because
        // decodeStream chooses its own format.
        Bitmap returnBitmap = Bitmap.createBitmap(newBmp.getWidth(), newBmp
                .getHeight(), bitmapConfig);

        new Canvas(returnBitmap).drawBitmap(newBmp, 0, 0, null);

        switch (bitmapResizeRule)
        {
        case BACKGROUND:
            returnBitmap = resizeBitmap(returnBitmap, getScreenWidth(), getScreenHeight());
            break;
        case BLANK_CARD:
            // Calls get(0), so loading any card-sized slot depends on the reference card being
            // available through the base class.
            returnBitmap = resizeBitmap(returnBitmap, get(0).getWidth(), get(0).getHeight());
            break;
        }

        return returnBitmap;

    }
    
    /**
     * Maps card numbers to face resources in blocks of 13, one block per resource suffix cl, dl,
     * hl and sl. For example, 27 is 27 − 26 = 1 in the third block, giving card2hl. Any number
     * without a case, including 9 and any value outside 0 to 51, keeps the initial card10cl.
     */
    public int cardImageLarge(int cardNumber) {
        int resId = R.drawable.card10cl;
        switch (cardNumber) {
        case 0:
            resId = R.drawable.card1cl;
            break;
        case 1:
            resId = R.drawable.card2cl;
            break;
        case 2:
            resId = R.drawable.card3cl;
            break;
        case 3:
            resId = R.drawable.card4cl;
            break;
        case 4:
            resId = R.drawable.card5cl;
            break;
        case 5:
            resId = R.drawable.card6cl;
            break;
        case 6:
            resId = R.drawable.card7cl;
            break;
        case 7:
            resId = R.drawable.card8cl;
            break;
        case 8:
            resId = R.drawable.card9cl;
            break;
        case 10:
            resId = R.drawable.card11cl;
            break;
        case 11:
            resId = R.drawable.card12cl;
            break;
        case 12:
            resId = R.drawable.card13cl;
            break;
        case 13:
            resId = R.drawable.card1dl;
            break;
        case 14:
            resId = R.drawable.card2dl;
            break;
        case 15:
            resId = R.drawable.card3dl;
            break;
        case 16:
            resId = R.drawable.card4dl;
            break;
        case 17:
            resId = R.drawable.card5dl;
            break;
        case 18:
            resId = R.drawable.card6dl;
            break;
        case 19:
            resId = R.drawable.card7dl;
            break;
        case 20:
            resId = R.drawable.card8dl;
            break;
        case 21:
            resId = R.drawable.card9dl;
            break;
        case 22:
            resId = R.drawable.card10dl;
            break;
        case 23:
            resId = R.drawable.card11dl;
            break;
        case 24:
            resId = R.drawable.card12dl;
            break;
        case 25:
            resId = R.drawable.card13dl;
            break;
        case 26:
            resId = R.drawable.card1hl;
            break;
        case 27:
            resId = R.drawable.card2hl;
            break;
        case 28:
            resId = R.drawable.card3hl;
            break;
        case 29:
            resId = R.drawable.card4hl;
            break;
        case 30:
            resId = R.drawable.card5hl;
            break;
        case 31:
            resId = R.drawable.card6hl;
            break;
        case 32:
            resId = R.drawable.card7hl;
            break;
        case 33:
            resId = R.drawable.card8hl;
            break;
        case 34:
            resId = R.drawable.card9hl;
            break;
        case 35:
            resId = R.drawable.card10hl;
            break;
        case 36:
            resId = R.drawable.card11hl;
            break;
        case 37:
            resId = R.drawable.card12hl;
            break;
        case 38:
            resId = R.drawable.card13hl;
            break;
        case 39:
            resId = R.drawable.card1sl;
            break;
        case 40:
            resId = R.drawable.card2sl;
            break;
        case 41:
            resId = R.drawable.card3sl;
            break;
        case 42:
            resId = R.drawable.card4sl;
            break;
        case 43:
            resId = R.drawable.card5sl;
            break;
        case 44:
            resId = R.drawable.card6sl;
            break;
        case 45:
            resId = R.drawable.card7sl;
            break;
        case 46:
            resId = R.drawable.card8sl;
            break;
        case 47:
            resId = R.drawable.card9sl;
            break;
        case 48:
            resId = R.drawable.card10sl;
            break;
        case 49:
            resId = R.drawable.card11sl;
            break;
        case 50:
            resId = R.drawable.card12sl;
            break;
        case 51:
            resId = R.drawable.card13sl;
            break;
        }
        return resId;
    }
}
